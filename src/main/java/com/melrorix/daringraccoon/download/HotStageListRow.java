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

/**
 * A single Twitter Status row within a ListView.
 */
public class HotStageListRow extends RelativeLayout implements LoadImageAsyncTask.LoadImageAsyncTaskResponder {

	public HotStageListRow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private ImageView avatarView;
    private TextView screenName;
    private TextView statusText;
	private TextView created;
	private TextView downloaded;
    
    /**
     * This is the pending avatar load for whichever status this possibly recycled row last showed.
     */
    private AsyncTask<URL, Void, resultC> latestLoadTask;

    /**
     * Sets the Twitter Status associated with this row.
     * Attempts to load any profile image via a LoadImageAsyncTask, which
     * is cancelled if loading should be occurred while already loading.  This 
     * might happen (temporarily) if the user scrolls past this row and then 
     * scrolls back again while the image is still loading.
     */
	 public void setStatus(Status status) {
        User user = status.getUser();

        findViews();
        
        // Owner and title are decoded from the tweet text, so the owner shown can differ from the
        // posting account.
        rowStage aStage = Utils.deCompressTweet(status.getText());
        screenName.setText(aStage.OWNER);
        statusText.setText(aStage.TITLE);
        created.setText(status.getCreatedAt().toLocaleString());
        String str = getResources().getString(R.string._row_downloaded);
        // A positive count means the stage is already stored locally. Otherwise a single space
        // blanks the label left over from a recycled row.
        downloaded.setText(AppData.sharedData().isDownloadedDB2(aStage) > 0 ? str : " "); 
        	
        // The old load is cancelled before the cache check, so even a cache hit cannot be
        // overwritten by a previous status's late image.
        if (latestLoadTask != null) {
            latestLoadTask.cancel(true);
        }
        // The cache is keyed by the profile image URL string, the same key imageLoaded stores
        // under.
        Bitmap bm = AppData.sharedData().getCachedDB2(user.getProfileImageURL().toString()); 
        if (bm != null) {
        	avatarView.setImageBitmap(bm);
        } else {
        	latestLoadTask = new LoadImageAsyncTask(this).execute(user.getProfileImageURL());
        }
    }
    
	/**
	 * Clearing the image stops a recycled row from showing the previous user's avatar while
	 * loading.
	 */
	public void imageLoading() {
        avatarView.setImageDrawable(null);
	}
	
	public void imageLoadCancelled() {
	}
	
	public void imageLoaded(String url,Bitmap bm) {
        avatarView.setImageBitmap(bm);
        // Only non-null bitmaps are cached. A failed load leaves the avatar empty and will be
        // retried next time.
        if (bm != null) {
            AppData.sharedData().addCacheDB2(url, bm);
        }
	}
	
    
    /**
     * Convenience method to find each of the important view elements within this row.
     */
    private void findViews() {
        avatarView = (ImageView) findViewById(R.id.hot_avatar);
        screenName = (TextView) findViewById(R.id.hot_user_name_text);
        statusText = (TextView) findViewById(R.id.hot_text);
        created = (TextView) findViewById(R.id.hot_date);
        downloaded = (TextView) findViewById(R.id.hot_downloaded);
    }



	
	
	
}
