/*
 * Shows one uploaded-stage tweet as a list row. setStatus finds the child views, decodes the tweet
 * text into a stage to show its title, and marks whether that stage is already downloaded. It
 * fills the avatar from the shared bitmap cache, or else starts an asynchronous image load. The
 * row is that load's responder: imageLoading clears the avatar, and imageLoaded shows the bitmap
 * and caches it under the given name. Because rows are reused, a pending load is cancelled before
 * the next status is shown.
 */
package com.melrorix.daringraccoon.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorix.daringraccoon.AppData;
import com.melrorix.daringraccoon.R;
import com.melrorix.daringraccoon.twitter.LoadImageAsyncTask;
import com.melrorix.daringraccoon.utils.Utils;
import com.melrorix.daringraccoon.utils.rowStage;

import java.net.URL;

import twitter4j.Status;
import twitter4j.User;

public class UploadedStageListRow extends RelativeLayout implements LoadImageAsyncTask.LoadImageAsyncTaskResponder {
    
	private ImageView avatarView;
	private TextView screenName;
	private TextView statusText;
	private TextView created;
	private TextView downloaded;

	/**
	 * This is the load started for the last status shown, kept so a reused row can cancel it
	 * before loading another avatar.
	 */
	private AsyncTask<URL, Void, resultC> latestLoadTask;


	public UploadedStageListRow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	
	public void setStatus(Status status) {
		User user = status.getUser();
		
		// The view fields are filled here, so this must run before any of them is set; it repeats
		// on every call.
		findViews();
		
		rowStage aStage = Utils.deCompressTweet(status.getText());
		screenName.setText(user.getScreenName());
		statusText.setText(aStage.TITLE);
		created.setText(status.getCreatedAt().toLocaleString());
		String str = getResources().getString(R.string._row_downloaded);
		// A positive count from isDownloadedDB2 shows the localized downloaded label, and zero or
		// less shows a dash.
		downloaded.setText((AppData.sharedData().isDownloadedDB2(aStage) > 0 ? str : "-"));
		
		if (latestLoadTask != null) {
			latestLoadTask.cancel(true);
		}
		Bitmap bm = AppData.sharedData().getCachedDB2(user.getProfileImageURL().toString());
		if (bm != null) {
            avatarView.setImageBitmap(bm);
		} else {
            // The cached-bitmap path leaves latestLoadTask pointing at the earlier, now cancelled
            // task.
            latestLoadTask = new LoadImageAsyncTask(this).execute(user.getProfileImageURL());
		}
	}
	
	public void imageLoading() {
		avatarView.setImageDrawable(null);
	}
	
	public void imageLoadCancelled() {
	}

	public void imageLoaded(String name, Bitmap bitmap) {
		avatarView.setImageBitmap(bitmap);
		// A null bitmap still clears the avatar but is not cached.
		if (bitmap != null) {
            AppData.sharedData().addCacheDB2(name, bitmap);
		}
	}
	
	private void findViews() {
		this.avatarView = (ImageView) findViewById(R.id.uslr_avatar);
		this.screenName = (TextView) findViewById(R.id.uslr_user_name_text);
		this.statusText = (TextView) findViewById(R.id.uslr_text);
		this.created = (TextView) findViewById(R.id.uslr_date);
		this.downloaded = (TextView) findViewById(R.id.uslr_downloaded);
	}
	
}
