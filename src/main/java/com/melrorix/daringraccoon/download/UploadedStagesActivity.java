/*
 * Lists mention tweets that carry stages, with a header row that fetches newer tweets and a footer
 * row that fetches older ones. onCreate builds an authorized Twitter client. onResume loads the
 * first page on a background thread only when no adapter is set, then posts finishedLoadingList
 * through the handler to add the load rows, attach the adapter and close the dialog. Header and
 * footer clicks start a LoadMoreAsyncTask whose results return to statusesLoaded, are filtered,
 * and are added at the matching end. Any other row opens StageDetailActivity with its status.
 */
package com.melrorix.daringraccoon.download;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.melrorix.daringraccoon.R;
import com.melrorix.daringraccoon.twitter.LoadMoreAsyncTask;
import com.melrorix.daringraccoon.twitter.LoadMoreListItem;
import com.melrorix.daringraccoon.twitter.OAuthHelper;

import java.util.ArrayList;

import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;

public class UploadedStagesActivity extends ListActivity implements LoadMoreAsyncTask.LoadMoreStatusesResponder {

	/**
	 * This handler is created with the activity on the main thread, so runnables posted to it run
	 * there.
	 */
	private final Handler handler = new Handler();
    protected ProgressDialog progressDialog;
    private LoadMoreListItem footerView;
	private LoadMoreListItem headerView;

    /**
     * This is posted from the loading thread so that adapter and view changes happen on the main
     * thread.
     */
    private Runnable finishedLoadingListTask = new Runnable() {
		public void run() {
			finishedLoadingList();
	    }
	};

	private UploadedStageListAdapter adapter;
	private Twitter twitter;
	private OAuthHelper oAuthHelper;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		oAuthHelper = new OAuthHelper(this);
		twitter = new TwitterFactory().getInstance();
		oAuthHelper.configureOAuth(twitter);
		oAuthHelper.setAccessToken_DR(twitter);
		// Window features must be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.uploadedstages);
	}


	@Override
	protected void onResume() {
		super.onResume();
		loadTimelineIfNotLoaded();
	}

	@Override
	protected void onDestroy() {
		twitter = null;
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
		adapter = null;
		super.onDestroy();
	}
	
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		if (v.equals(headerView)) {
			headerView.showProgress();
			loadNewerTweets();
		} else if (v.equals(footerView)) {
			footerView.showProgress();
			loadOlderTweets();
		} else {
	        // The position counts the header row, so the item is read through the ListView rather
	        // than the adapter.
	        Status status = (Status) getListView().getItemAtPosition(position);
	        Intent intent = new Intent(this, StageDetailActivity.class);
	        intent.putExtra("status", status);
	        startActivity(intent);
		}
	}
	
	private void loadTimelineIfNotLoaded() {
		// The adapter is null only before the first load finishes; later resumes just redraw rows,
		// which recomputes each downloaded mark.
		if (getListAdapter() == null) {
			progressDialog = ProgressDialog.show(UploadedStagesActivity.this, "" , getResources().getString(R.string.loading_uploadedstages));
			Thread loadTimelineThread = new Thread() {
				public void run() {
					loadTimeline();
					handler.post(finishedLoadingListTask);
				}
			};
			loadTimelineThread.start();
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	private void loadTimeline() {
		try {
            // On TwitterException the list starts empty, and its load rows try again.
            ArrayList<Status> statii = OAuthHelper.filterStages(twitter.getMentions());
			// This runs off the main thread; the adapter is only attached later, in
			// finishedLoadingList.
			adapter = new UploadedStageListAdapter(this, statii);
		} catch (TwitterException e) {
			e.printStackTrace();
			adapter = new UploadedStageListAdapter(this, new ArrayList<Status>());
		}
	}

	protected void finishedLoadingList() {
		// The header and footer go in before setListAdapter, and setLoadMoreViews skips when an
		// adapter is already set, so they are added once.
		setLoadMoreViews();
		setListAdapter(adapter);
		// Position 1 is the first status, so the header row starts just above the visible area.
		getListView().setSelection(1);
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}


	public void loadingMoreStatuses() {
		setProgressBarIndeterminateVisibility(true);
	}

	public void statusesLoaded(LoadMoreAsyncTask.LoadMoreStatusesResult result) {
		setProgressBarIndeterminateVisibility(false);
		if (result.newer) {
			headerView.hideProgress();
            adapter.appendNewer(OAuthHelper.filterStages(result.statuses));
			// Newer items push the list down, so the selection returns to the first status with
			// the header hidden again.
			getListView().setSelection(1);
		} else {
			footerView.hideProgress();
            adapter.appendOlder(OAuthHelper.filterStages(result.statuses));
		}
	}
	
	private void loadNewerTweets() {
		headerView.showProgress();
		// getFirstId gives 0 when the list is empty.
		LoadMoreAsyncTask task = new LoadMoreAsyncTask(this, twitter, adapter.getFirstId(), true);
		task.listStatusType = 0;
		task.execute();
	}

	private void loadOlderTweets() {
		footerView.showProgress();
		// This passes one below the oldest id shown; with an empty list getLastId is 0, so this
		// passes -1.
		LoadMoreAsyncTask task = new LoadMoreAsyncTask(this, twitter, adapter.getLastId() - 1, false);
		task.listStatusType = 0;
		task.execute();
	}

	private void setLoadMoreViews() {
		if (getListAdapter() == null) {
			headerView = (LoadMoreListItem) getLayoutInflater().inflate(R.layout.load_more, null);
			headerView.showHeaderText();
			footerView = (LoadMoreListItem) getLayoutInflater().inflate(R.layout.load_more, null);
			footerView.showFooterText();
			getListView().addHeaderView(headerView);
			getListView().addFooterView(footerView);
		}
	}




	/**
	 * Rows are UploadedStageListRow views inflated from the row layout, or reused when the list
	 * passes one back.
	 */
	public class UploadedStageListAdapter extends ArrayAdapter<Status> {
    
		private Context context;
    
		public UploadedStageListAdapter(Context context, ArrayList<Status> statii) {
			super(context, R.layout.uploadedstages_row, statii);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			UploadedStageListRow v;
			if (convertView == null) {
				v = (UploadedStageListRow) View.inflate(context, R.layout.uploadedstages_row, null);
			} else {
				v = (UploadedStageListRow) convertView;
			}
			v.setStatus((Status) getItem(position));
			// Even and odd positions alternate between two background drawables.
			if (position % 2 == 0) {
				v.setBackgroundResource(R.drawable.item_state);
			} else {
				v.setBackgroundResource(R.drawable.item_state2);	
			}
			return v;
		}
		
		public long getFirstId() {
			Status firstStatus = getCount() > 0 ? getItem(0) : null;
			return (firstStatus == null ? 0 : firstStatus.getId());
		}
		
		public long getLastId() {
			Status lastStatus = getCount() > 0 ? getItem(getCount() - 1) : null;
			return (lastStatus == null ? 0 : lastStatus.getId());
		}
		
		public void appendNewer(ArrayList<Status> statii) {
			// Notification is held back until every status is in, so the list redraws once.
			setNotifyOnChange(false);
			for (Status status : statii) {
				// Each status goes to index 0 in turn, so an input of a then b ends up as b, a
				// above the old first item.
				this.insert(status, 0);
			}
			this.notifyDataSetChanged();
		}
		
		public void appendOlder(ArrayList<Status> statii) {
			setNotifyOnChange(false);
			// Statuses are appended in the given order after the current last item.
			for (Status status : statii) {
				this.add(status);
			}
			this.notifyDataSetChanged();
		}
	}
}
