package com.melrorix.daringraccoon.twitter;

import android.os.AsyncTask;

import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;

/**
 * Posts one tweet off the UI thread. The responder hears when posting starts and gets the posted
 * Status back, or null when the post failed.
 */
public class PostTweetAsyncTask extends AsyncTask<String, Void, Status> {

	public interface PostTweetResponder {
		public void tweetPosting();
		public void tweetPosted(twitter4j.Status tweet);
	}

	private PostTweetResponder responder;
	private Twitter twitter;

	public PostTweetAsyncTask(PostTweetResponder responder, Twitter twitter) {
		this.responder = responder;
		this.twitter = twitter;
	}

	@Override
	protected void onPreExecute() {
		responder.tweetPosting();
	}

	@Override
	protected twitter4j.Status doInBackground(String... params) {
		try {
			return twitter.updateStatus(params[0]);
		} catch (TwitterException e) {
			// The responder takes null as a failed post.
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(twitter4j.Status tweet) {
		responder.tweetPosted(tweet);
	}
}
