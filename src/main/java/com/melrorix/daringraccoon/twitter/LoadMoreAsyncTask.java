package com.melrorix.daringraccoon.twitter;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import twitter4j.Paging;
import twitter4j.Twitter;
import twitter4j.TwitterException;

/**
 * Loads the statuses newer or older than a given id for the list screens' header and footer
 * rows, off the UI thread.
 */
public class LoadMoreAsyncTask extends AsyncTask<Void, Void, LoadMoreAsyncTask.LoadMoreStatusesResult> {

	public interface LoadMoreStatusesResponder {
		public void loadingMoreStatuses();
		public void statusesLoaded(LoadMoreStatusesResult result);
	}

	public static class LoadMoreStatusesResult {
		public List<twitter4j.Status> statuses;
		public boolean newer;

		public LoadMoreStatusesResult(List<twitter4j.Status> statuses, boolean newer) {
			this.statuses = statuses;
			this.newer = newer;
		}
	}

	// The account whose timeline HotStagesActivity lists.
	static final String STAGE_FEED_USER = "ExampleStageFeed";

	/**
	 * 0 reads the mentions timeline (UploadedStagesActivity), 1 the stage feed's user timeline
	 * (HotStagesActivity).
	 */
	public int listStatusType;

	private LoadMoreStatusesResponder responder;
	private Twitter twitter;
	private long id;
	private boolean newer;

	/**
	 * With newer set, the statuses after id are loaded; otherwise those up to and including id.
	 */
	public LoadMoreAsyncTask(LoadMoreStatusesResponder responder, Twitter twitter, long id, boolean newer) {
		this.responder = responder;
		this.twitter = twitter;
		this.id = id;
		this.newer = newer;
	}

	@Override
	protected void onPreExecute() {
		responder.loadingMoreStatuses();
	}

	@Override
	protected LoadMoreStatusesResult doInBackground(Void... params) {
		// Paging takes only ids above 0; an empty list (id 0 or -1) asks for the latest page.
		Paging paging = new Paging();
		if (id > 0) {
			if (newer) {
				paging.setSinceId(id);
			} else {
				paging.setMaxId(id);
			}
		}
		List<twitter4j.Status> statuses;
		try {
			if (listStatusType == 0) {
				statuses = twitter.getMentions(paging);
			} else {
				statuses = twitter.getUserTimeline(STAGE_FEED_USER, paging);
			}
		} catch (TwitterException e) {
			// A failed load adds no rows; the responder still hides its progress.
			e.printStackTrace();
			statuses = new ArrayList<twitter4j.Status>();
		}
		// Twitter gives newest first; the adapters put each newer status on top in turn, so a
		// newer batch goes to them oldest first.
		if (newer) {
			statuses = new ArrayList<twitter4j.Status>(statuses);
			Collections.reverse(statuses);
		}
		return new LoadMoreStatusesResult(statuses, newer);
	}

	@Override
	protected void onPostExecute(LoadMoreStatusesResult result) {
		responder.statusesLoaded(result);
	}
}
