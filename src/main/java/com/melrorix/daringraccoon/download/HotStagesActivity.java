/*
 * Shows the stage tweets from one account's timeline, fetched with twitter4j, in a list with
 * load-more rows at the top and bottom. The first resume starts a thread that fetches the
 * timeline, keeps only stage tweets via OAuthHelper.filterStages and builds the adapter. The
 * handler then runs finishedLoadingList on the main thread, which adds the header and footer,
 * attaches the adapter and closes the progress dialog. Tapping the header or footer starts a
 * LoadMoreAsyncTask, whose result returns through statusesLoaded; tapping a stage opens
 * StageDetailActivity.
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

/**
 * Lists the stages published on the stage feed's timeline.
 */
public class HotStagesActivity extends ListActivity implements LoadMoreAsyncTask.LoadMoreStatusesResponder {
	
	/**
	 * Array-backed list of Status objects, with the newest first, drawn with HotStageListRow; it
	 * also reports the ids at each end of the loaded range.
	 */
	public class HotStageListAdapter extends ArrayAdapter<Status> {
        private Context context;
        
        public HotStageListAdapter(Context context, ArrayList<Status> statii) {
            super(context, R.layout.hotstages_row, statii);
            this.context = context;
        }
        
        public View getView(int position, View convertView, ViewGroup parent) {
            HotStageListRow v;
            if (convertView == null) {
                // hotstages_row must have HotStageListRow as its root element for this cast to
                // succeed.
                v = (HotStageListRow)View.inflate(context, R.layout.hotstages_row, null);
            } else {
                v = (HotStageListRow)convertView;
            }
            // setStatus cancels any avatar load still running from the Status this recycled view
            // showed before.
            v.setStatus(getItem(position));
            
        	if (position % 2 == 0) {
        		v.setBackgroundResource(R.drawable.item_state);
        	} else {
        		v.setBackgroundResource(R.drawable.item_state2);
        	}
            
            return v;
        }
        
        /**
         * Id of the newest loaded tweet, or 0 when the list is empty; loadNewerTweets passes it to
         * LoadMoreAsyncTask.
         */
        public long getFirstId() {
            Status firstStatus = getCount() > 0 ? getItem(0) : null;
            return (firstStatus == null) ? 0 : firstStatus.getId();
        }
        
        /**
         * Id of the oldest loaded tweet, or 0 when the list is empty; loadOlderTweets passes it
         * minus one.
         */
        public long getLastId() {
            Status lastStatus = getCount() > 0 ? getItem(getCount() - 1) : null;
            return (lastStatus == null) ? 0 : lastStatus.getId();
        }
        
        /**
         * Each status is inserted at index 0, so a batch ends up reversed: [c, b, a] added in
         * front of [x] gives [a, b, c, x]. The list is notified once after the loop rather than
         * after each insert.
         */
        public void appendNewer(ArrayList<Status> statii) {
            setNotifyOnChange(false);
            for (Status status : statii) {
                insert(status, 0);
            }
            notifyDataSetChanged();
        }
        
        /**
         * Adds the batch to the end in the order given and notifies the list once after the loop.
         */
        public void appendOlder(ArrayList<Status> statii) {
            setNotifyOnChange(false);
            for (Status status : statii) {
                add(status);
            }
            notifyDataSetChanged();
        }
    }

    private OAuthHelper oAuthHelper;
    private Twitter twitter;

    private HotStageListAdapter adapter;
    protected ProgressDialog progressDialog;

    private LoadMoreListItem headerView;
    private LoadMoreListItem footerView;

    
    /**
     * Created on the main thread, so runnables posted from the loader thread run there.
     */
    private final Handler handler = new Handler();

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The client is set up with the app's OAuth configuration, and its access token is set to
        // null.
        oAuthHelper = new OAuthHelper(this);
        twitter = new TwitterFactory().getInstance();
        oAuthHelper.configureOAuth(twitter);
        twitter.setOAuthAccessToken(null);
        
        // Has to come before setContentView. It turns on the title-bar spinner that
        // loadingMoreStatuses shows while more tweets load.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.hotstages);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list adapter stays set after the first load, so later resumes only refresh the rows.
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
    	// if the headerView/footerView was clicked,
    	// the position will be 0/adapter.getCount()+1
    	if(v.equals(headerView)) {
    		headerView.showProgress();
    		loadNewerTweets();
    	} else if(v.equals(footerView)) {
    		footerView.showProgress();
    		loadOlderTweets();
    	} else {
	        // List positions count the header row, so the list view, not the adapter, maps the
	        // tapped position to its Status.
	        Status status = (Status) getListView().getItemAtPosition(position);
	        Intent intent = new Intent(this, StageDetailActivity.class);
	        
	        intent.putExtra(StageDetailActivity.STATUS, status);
	        // A value of 1 makes StageDetailActivity look up and show the stage owner's profile.
	        intent.putExtra("hotstage",1);
	        startActivity(intent);
    	}
    }

    private void loadTimelineIfNotLoaded() {
        if (getListAdapter() == null) {
            // Shown before the thread starts and dismissed in finishedLoadingList.
            progressDialog = ProgressDialog.show(
                    HotStagesActivity.this, "",getResources().getString(R.string.loading_hotstages));
            Thread loadTimelineThread = new Thread() {
                public void run() {
                    // The network fetch runs off the main thread, and the adapter is attached only
                    // later from the posted task, which runs on the main thread.
                    loadTimeline();
                    handler.post(finishedLoadingListTask);
                }
            };
            loadTimelineThread.start();
        }
        else {
            adapter.notifyDataSetChanged();
        }
    }
    
    private void loadTimeline() {
        try {
            // Only tweets that filterStages keeps become list items.
            ArrayList<Status> statii = OAuthHelper.filterStages(twitter.getUserTimeline("ExampleStageFeed"));
            adapter = new HotStageListAdapter(this, statii);
        } catch (TwitterException e) {
            // Failure in downloading stage tweets: the list starts empty, and its load rows try again.
            e.printStackTrace();
            adapter = new HotStageListAdapter(this, new ArrayList<Status>());
        }
    }
    
    private Runnable finishedLoadingListTask = new Runnable() {
        public void run() {
            finishedLoadingList();
        }
    };
    
    /**
     * Runs once per first load, after loadTimeline has set the adapter.
     */
    protected void finishedLoadingList() {
        setLoadMoreViews();
        setListAdapter(adapter);
        // Position 1 is the first stage after the header row, so the list opens with the
        // load-newer row just above the visible top.
        getListView().setSelection(1);
        // onDestroy drops the dialog when the screen goes while the first load runs.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
    
    public void loadingMoreStatuses() {
    	setProgressBarIndeterminateVisibility(true);
    }
    
    /**
     * Hides the spinner turned on by loadingMoreStatuses and the tapped row's progress, then
     * filters the batch to stage tweets. Newer tweets are put at the top and the list jumps back
     * past the header; older tweets are put at the bottom.
     */
    public void statusesLoaded(LoadMoreAsyncTask.LoadMoreStatusesResult result) {
		setProgressBarIndeterminateVisibility(false);
    	if(result.newer) {
    		headerView.hideProgress();
    		adapter.appendNewer(OAuthHelper.filterStages(result.statuses));
    		getListView().setSelection(1);
    	} else {
    		footerView.hideProgress();
    		adapter.appendOlder(OAuthHelper.filterStages(result.statuses));
    	}
    }
    
    private void loadNewerTweets() {
		headerView.showProgress();
    	// The true flag marks this as a newer request, which comes back as result.newer;
    	// listStatusType is set before execute so the task has it when it runs.
    	LoadMoreAsyncTask task = new LoadMoreAsyncTask(this,twitter,adapter.getFirstId(),true);
    	task.listStatusType = 1;
    	task.execute();
    }
    private void loadOlderTweets() {
		footerView.showProgress();
    	// Passes one below the oldest loaded id, so an oldest id of 1000 sends 999.
    	LoadMoreAsyncTask task = new LoadMoreAsyncTask(this,twitter,adapter.getLastId() -1,false);
    	task.listStatusType = 1;
    	task.execute();
    }
    /**
     * Both rows come from load_more and are told which text to show. They are added before
     * setListAdapter, because finishedLoadingList calls this first.
     */
    private void setLoadMoreViews() {
    	headerView = (LoadMoreListItem) getLayoutInflater().inflate(R.layout.load_more, null);
    	headerView.showHeaderText();
    	
    	footerView = (LoadMoreListItem) getLayoutInflater().inflate(R.layout.load_more, null);
    	footerView.showFooterText();
    	
    	getListView().addHeaderView(headerView);
    	getListView().addFooterView(footerView);
    }
    
}
