package com.melrorix.daringraccoon.twitter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melrorix.daringraccoon.R;

/**
 * The "load more" row (R.layout.load_more) used as a list's header and footer: a label and a
 * small progress spinner shown while loading.
 */
public class LoadMoreListItem extends LinearLayout {

	private TextView text;
	private ProgressBar progress;

	public LoadMoreListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		text = (TextView) findViewById(R.id.load_more_text);
		progress = (ProgressBar) findViewById(R.id.load_more_progress);
	}

	public void showHeaderText() {
		text.setText(R.string.load_more_header);
	}

	public void showFooterText() {
		text.setText(R.string.load_more_footer);
	}

	public void showProgress() {
		progress.setVisibility(View.VISIBLE);
	}

	public void hideProgress() {
		progress.setVisibility(View.GONE);
	}
}
