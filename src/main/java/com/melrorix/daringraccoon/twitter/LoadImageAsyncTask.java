package com.melrorix.daringraccoon.twitter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.melrorix.daringraccoon.download.resultC;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads one image (an avatar) off the UI thread. The result is named by the URL's text, which is
 * also the key the rows use for the avatar cache.
 */
public class LoadImageAsyncTask extends AsyncTask<URL, Void, resultC> {

	public interface LoadImageAsyncTaskResponder {
		public void imageLoading();
		public void imageLoadCancelled();
		public void imageLoaded(String url, Bitmap bm);
	}

	private LoadImageAsyncTaskResponder responder;

	public LoadImageAsyncTask(LoadImageAsyncTaskResponder responder) {
		this.responder = responder;
	}

	@Override
	protected void onPreExecute() {
		responder.imageLoading();
	}

	@Override
	protected resultC doInBackground(URL... params) {
		resultC result = new resultC();
		result.name = params[0].toString();
		// A failed load leaves bm null; the responders then show no avatar and cache nothing.
		try {
			InputStream in = params[0].openStream();
			try {
				result.bm = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onCancelled() {
		responder.imageLoadCancelled();
	}

	@Override
	protected void onPostExecute(resultC result) {
		responder.imageLoaded(result.name, result.bm);
	}
}
