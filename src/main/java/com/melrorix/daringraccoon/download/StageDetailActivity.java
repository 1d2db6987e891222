/*
 * Shows one stage tweet in detail: it decodes the tweet text into a rowStage, renders the stage
 * picture, and fills in the poster's name, location and avatar. For hot stages, a thread looks up
 * the stage owner's account, and the handler then swaps in that user's details and avatar. If the
 * stage is not yet in the local database, the download button stores it. It renders a smaller
 * capture as the row image, zeroes the counters, records the tweet's date and adds the row, then
 * unlocks an achievement and closes the screen.
 */
package com.melrorix.daringraccoon.download;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.openfeint.api.resource.Achievement;
import com.melrorix.daringraccoon.AppData;
import com.melrorix.daringraccoon.R;
import com.melrorix.daringraccoon.SceneManager;
import com.melrorix.daringraccoon.twitter.LoadImageAsyncTask;
import com.melrorix.daringraccoon.twitter.OAuthHelper;
import com.melrorix.daringraccoon.utils.AudioController;
import com.melrorix.daringraccoon.utils.RenderStage;
import com.melrorix.daringraccoon.utils.Utils;
import com.melrorix.daringraccoon.utils.rowStage;

import java.net.URL;
import java.text.SimpleDateFormat;

import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;

/**
 * An Activity to view the details of a Twitter Status.
 */
public class StageDetailActivity extends Activity implements LoadImageAsyncTask.LoadImageAsyncTaskResponder {

    /**
     * Intent extra key for the Status to show; the value is read back with getSerializableExtra.
     */
    public static final String STATUS = "status";
    
    private ImageView stageImage;
    private ImageView avatarImage;
    private TextView createdText;
    private TextView screenNameText;
    private TextView userNameText;
    private TextView locationText;
    private TextView helpText;
    private TextView titleText;
    private ImageButton downloadButton;
    /**
     * 1 when opened from the hot stages list, otherwise the default of 0.
     */
    private int isHotStage;
    
    /**
     * Held so a later showStatus call can cancel an avatar load that is still running.
     */
    private AsyncTask<URL, Void, resultC> latestLoadTask;
    private Status status;
	private rowStage aStage;
	/**
	 * Built when the activity is constructed on the main thread, so doUI posted from the lookup
	 * thread runs there.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Set by the lookup thread and read in doUI only after a successful lookup; on failure it
	 * stays null and nothing is posted.
	 */
	private User newUser;

    private void setUpViews() {
        stageImage = (ImageView) findViewById(R.id.stage_stage);
        avatarImage = (ImageView) findViewById(R.id.stage_avatar);
        createdText = (TextView) findViewById(R.id.stage_created);
        screenNameText = (TextView) findViewById(R.id.stage_screenname);
        userNameText = (TextView) findViewById(R.id.stage_username);
        locationText = (TextView) findViewById(R.id.stage_location);
        helpText = (TextView) findViewById(R.id.stage_help);
        titleText = (TextView) findViewById(R.id.stage_title);
        downloadButton = (ImageButton) findViewById(R.id.stage_download);
        // lnSave is a field initializer, so it is already set when onCreate calls this.
        downloadButton.setOnClickListener(lnSave);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stage_detail);
        SceneManager.sharedManager().setAdView((RelativeLayout)findViewById(R.id.ss_adview),5);
        setUpViews();
        // The Status extra has to be present; its text is decoded once here, and both showStatus
        // and the download listener use the result.
        status = (Status) getIntent().getSerializableExtra(STATUS);
        aStage = Utils.deCompressTweet(status.getText());
        isHotStage = getIntent().getIntExtra("hotstage",0);
        showStatus();
    }
    
    private void showStatus() {
        if (latestLoadTask != null) {
            latestLoadTask.cancel(true);
        }
    	
        User user = status.getUser();
        userNameText.setText(user.getName());
        screenNameText.setText(user.getScreenName());
        createdText.setText(status.getCreatedAt().toLocaleString());
        locationText.setText(user.getLocation());
        titleText.setText(aStage.TITLE);
        
        // A positive count from isDownloadedDB2 means the stage is already stored, so the download
        // button is hidden and only the notice remains.
        if (AppData.sharedData().isDownloadedDB2(aStage) > 0) {
        	helpText.setText(getString(R.string._aleradydown));
        	downloadButton.setVisibility(View.GONE);
        } else {
            helpText.setText(getString(R.string.howtodownload));
        }
        
        // Displayed with the big capture type; the stored copy uses RENDERTYPE_CAPTURESTAGE
        // instead.
        RenderStage rs = new RenderStage(aStage.STAGE,RenderStage.RENDERTYPE_CAPTURESTAGE_BIG,1);
        stageImage.setImageBitmap(rs.getStageImage());
        
        if (isHotStage == 1) {
        	
            final Runnable doUI = new Runnable() {
                public void run() {
                	userNameText.setText(newUser.getName());
                	screenNameText.setText(newUser.getScreenName());
                	locationText.setText(newUser.getLocation());

                	// Started inside the posted runnable, so it runs on the main thread, as
                	// AsyncTask.execute requires.
                	latestLoadTask = new LoadImageAsyncTask(StageDetailActivity.this).execute(newUser.getProfileImageURL());
                }
            };
            // Hot stages show the stage owner's profile rather than the posting account's
            new Thread(new Runnable() {
                public void run() {
                    {
                        OAuthHelper oAuthHelper;

                        oAuthHelper = new OAuthHelper(StageDetailActivity.this);
                        Twitter twitter = new TwitterFactory().getInstance();
                        oAuthHelper.configureOAuth(twitter);
                        twitter.setOAuthAccessToken(null);
                       
                        try {
							// Looks up the account named in the decoded OWNER field; if a
							// TwitterException occurs, the posting account's details stay on
							// screen.
							newUser = twitter.showUser(aStage.OWNER);
						} catch (TwitterException e) {
							newUser = null;
						}
                        if (newUser != null) {
                            mHandler.post(doUI);
                        }
                    }
                }
            }).start();
        	
        } else {
            // Other stages show the posting account's avatar, taken from the cache when present;
            // this screen does not add loaded avatars to the cache.
            Bitmap bm = AppData.sharedData().getCachedDB2(user.getProfileImageURL().toString()); 
            if (bm != null) {
                avatarImage.setImageBitmap(bm);
            } else {
                latestLoadTask = new LoadImageAsyncTask(this).execute(user.getProfileImageURL());
            }
        }
    }
    
	public void imageLoading() {
	    avatarImage.setImageDrawable(null);
	}
	
	public void imageLoadCancelled() {
	}
	
	public void imageLoaded(String url,Bitmap bm) {
	    // A null bitmap leaves the view as imageLoading cleared it.
	    if (bm != null) {
	    	avatarImage.setImageBitmap(bm);
	    }
	}
	
    private View.OnClickListener lnSave = new View.OnClickListener() {
  	  	public void onClick(View v) {
  	  		AudioController.sharedAudioController().soundEffect(AudioController.AUDIO_CLICK);
  	  		
  	  		// Renders the stage again at the storage size and keeps the encoded bytes in BLOBIMG,
  	  		// which DownloadedStagesActivity decodes for its row images.
  	  		RenderStage rs = new RenderStage(aStage.STAGE,RenderStage.RENDERTYPE_CAPTURESTAGE,2);
  	  		aStage.BLOBIMG = rs.getStageImageData();
  	  		aStage.TEST = 1;
  	  		// The stored copy starts with CU, TS and BS at zero and TEST set to 1.
  	  		aStage.CU = aStage.TS = aStage.BS = 0; 
  	  		// The tweet's date, stored with the row
  	  	    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZZ");
  	  		// Uses the same pattern that DownloadedStageListRow parses, so the downloaded list can
  	  		// show this date instead of falling back to the current one.
  	  		aStage.CREATED = df.format(status.getCreatedAt());

  	  		AppData.sharedData().addRowDB2(aStage);
  	  		
  	  		helpText.setText("Download succeeded.");

  	  		Achievement achievement = new Achievement("488704");
  	  		// The unlock runs only after the achievement has loaded and only when it is not
  	  		// unlocked yet.
  	  		achievement.load(new Achievement.LoadCB() {
  	  			
  	  	         public void onSuccess() {
  	  	        	 if(! achievement.isUnlocked) {
  	  	        		achievement.unlock(null);
  	  	        	 }
  	  	         }
  	  	       });
  	  		downloadButton.setSelected(true);
  	  		// Closes the screen right away without waiting for the achievement callback; the hot
  	  		// list then refreshes on resume, so its rows check isDownloadedDB2 again.
  	  		finish();
  	  	}
  	};
  	  	
}
