/*
 * Screen where a built stage gets a title and is then saved or posted as a tweet. onCreate takes
 * the scene and stage passed through AppData, packs the stage with the stored Twitter user name,
 * and limits the title field so the title plus the packed stage fit in 140 characters. Save and
 * tweet both call saveStage, which stores the title, a timestamp and a rendered image, writes the
 * row and marks the scene saved. Tweet then posts the title followed by the packed stage through
 * PostTweetAsyncTask. The task reports back through tweetPosting, which opens a progress dialog,
 * and tweetPosted, which closes it and either shows an error or finishes the screen.
 */
package com.melrorix.daringraccoon.build;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.openfeint.api.resource.Achievement;
import com.melrorix.daringraccoon.AppData;
import com.melrorix.daringraccoon.R;
import com.melrorix.daringraccoon.SceneManager;
import com.melrorix.daringraccoon.twitter.OAuthHelper;
import com.melrorix.daringraccoon.twitter.PostTweetAsyncTask;
import com.melrorix.daringraccoon.utils.AudioController;
import com.melrorix.daringraccoon.utils.RenderStage;
import com.melrorix.daringraccoon.utils.Utils;
import com.melrorix.daringraccoon.utils.drActivity;
import com.melrorix.daringraccoon.utils.rowStage;

import java.text.SimpleDateFormat;
import java.util.Date;

import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;

public class SaveAndTweetActivity extends drActivity implements PostTweetAsyncTask.PostTweetResponder {
	/**
	 * The 140 characters are shared by the title and the packed stage, so the field's length
	 * filter and the remaining counter both subtract the packed stage length.
	 */
	static final int MAX_CHARS_TWEET = 140;
	
	BuildStageScene scene;
	rowStage stage;
	EditText tf;
	ImageButton btnTweet;
	ImageButton btnCancel;
	ImageButton btnSave;
	
	TextView remainCount;

    /**
     * Stays empty when no Twitter user name is stored, which leaves all 140 characters for the
     * title.
     */
    String compressedStage;
	
	/**
	 * Static and reused: each onCreate overwrites its single slot with a length filter for the
	 * current packed stage.
	 */
	static  InputFilter[] filters = new InputFilter[ 1 ];
	
	ProgressDialog progressDialog;
	
	
	
	public void onCreate(Bundle savedInstanceState) {		
		this.overridePendingTransition(SceneManager.sharedManager().animIn, SceneManager.sharedManager().animOut);		
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.saveandtweet);	
		
		SceneManager.sharedManager().setAdView((RelativeLayout) this
				.findViewById(R.id.ss_adview), 0);				
	    
	    // This handoff is one-shot: both AppData fields are cleared right after being read, so
	    // they must be set before this activity starts. The code below reads stage without a null
	    // check.
	    scene = AppData.sharedData().bss;
	    stage = AppData.sharedData().rS;
	    AppData.sharedData().bss = null;
	    AppData.sharedData().rS = null;

	    btnSave = (ImageButton) findViewById(R.id.bss_save);	    
	    btnSave.setOnClickListener(lnSave);
	    
	    btnTweet= (ImageButton) findViewById(R.id.bss_upload);
	    btnTweet.setOnClickListener(lnUpload);
	    
	    btnCancel = (ImageButton)findViewById(R.id.bss_cancel);
	    btnCancel.setOnClickListener(lnCancel);
	    
	    tf = (EditText) findViewById(R.id.editText1);
	    tf.addTextChangedListener(textWatcherInput);	    
	    remainCount = (TextView) findViewById(R.id.textRemains);	
	    
	    // Compute remaining characters at the beginning
	    
	    String screenName = AppData.sharedData().getString("twitterUser");    
	     
	    compressedStage = "";
	    
	    // Without a stored user name the stage is not packed, and the title is never trimmed.
	    if (screenName!=null) {
	    	compressedStage = Utils.compressStage(stage,screenName);	    	
	    	if (stage.TITLE.length()+compressedStage.length()>MAX_CHARS_TWEET) {
	    		// Try to resize Title
	    		if (compressedStage.length()<=130) {
	    			// The title is cut so that title plus packed stage is exactly 140, e.g. a
	    			// 100-char packed stage and a 60-char title leave the title at 40 chars. This
	    			// only happens when the packed stage is at most 130.
	    			stage.TITLE = stage.TITLE.substring(0, MAX_CHARS_TWEET-compressedStage.length());
	    		}
	    	}
	    }
	    
	    if (stage.TITLE.length()>0) {
	    	tf.setText(stage.TITLE); // Name of previous state
	    }
	    // A packed stage over 130 characters replaces the title with an error text and disables
	    // tweeting, though saving stays enabled.
	    if (compressedStage.length()>130) {
	    	tf.setText("Error. Too long Stage");
	    	btnTweet.setEnabled(false);
	    }
	    
		// Title limit is 140 minus the packed length, so a 100-character packed stage leaves 40
		// characters for the title.
		filters[0] = new InputFilter.LengthFilter(MAX_CHARS_TWEET-compressedStage.length());
		tf.setFilters(filters);
		
		// Calc remains characters
		remainCount.setText(String.format("%d", 
		    		MAX_CHARS_TWEET - compressedStage.length() - tf.getText().toString().length() ));
	    
	}

    /**
     * Shared exit for cancel, save and a successful tweet: it hides the keyboard before finishing,
     * then plays the slide-out animation.
     */
    public void finishThis() {
    	hideIME();
        finish();
		overridePendingTransition(R.anim.hold, R.anim.up_move_out);
    }
	
	@Override
	public void onBackPressed(){
	  super.onBackPressed();
	  overridePendingTransition(R.anim.hold, R.anim.up_move_out);
	}
		

	@Override
	public void onDestroy() {
		 super.onDestroy();		 
	}
	
	

	@Override
	public void tweetPosted(Status tweet) {
		// Dismisses the dialog created in tweetPosting, so that callback must have run first or
		// progressDialog is still null.
		progressDialog.dismiss();
		
		// A null status means the post failed. The three buttons disabled before posting are
		// enabled again, and the stage saved before the post stays saved.
		if (tweet==null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setMessage(getResources().getString(R.string.bss_error_uploading)).setTitle("UPLOAD")
		           .setCancelable(true)
		           .setPositiveButton("OK", new DialogInterface.OnClickListener() {  
		               public void onClick(DialogInterface dialog, int id) {	               
		               }
		           });
			AlertDialog ad = builder.create();
	        ad.show();	
			btnCancel.setEnabled(true);
			btnSave.setEnabled(true);
		    btnTweet.setEnabled(true);	        
		} else {		
			// Loads the achievement and unlocks it only if it is not already unlocked, then plays
			// the tweet sound and closes the screen.
			final Achievement achievement = new Achievement("488684");
			achievement.load(new Achievement.LoadCB() {
				@Override
				public void onSuccess() {
					if (!achievement.isUnlocked) {
						achievement.unlock(null);
					}
				}
			});			
			AudioController.sharedAudioController().soundEffect(AudioController.AUDIO_TWEETING); 
			finishThis();
		}
	}

	@Override
	public void tweetPosting() {	
		// Kept in a field so tweetPosted can dismiss it later.
		progressDialog = ProgressDialog.show(SaveAndTweetActivity.this, "", getResources().getString(R.string.bss_uploading_stage));		
	}
	
	private View.OnClickListener lnCancel = new View.OnClickListener() {
		public void onClick(View v) {
			AudioController.sharedAudioController().soundEffect(AudioController.AUDIO_CLICK); 
			finishThis();
		}
	};
		
	private View.OnClickListener lnUpload = new View.OnClickListener() {
		public void onClick(View v) {						
			
			AudioController.sharedAudioController().soundEffect(AudioController.AUDIO_CLICK); 
			
			OAuthHelper oAuthHelper = new OAuthHelper(SaveAndTweetActivity.this);
			// Checks run in order (logged in, stage tested, title typed). Each failure shows an
			// alert and stops without saving or posting.
			if (!oAuthHelper.userLoggedIn()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(SaveAndTweetActivity.this);
			    builder.setMessage(getResources().getString(R.string.bss_has_no_twitter_account)).setTitle("UPLOAD")
			           .setCancelable(true)
			           .setPositiveButton("OK", new DialogInterface.OnClickListener() {  
			               public void onClick(DialogInterface dialog, int id) {	               
			               }
			           });
				AlertDialog ad = builder.create();
		        ad.show();	                
				
				return;
			}
			
			// A stage whose TEST field is 0 is refused for upload.
			if (stage.TEST==0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(SaveAndTweetActivity.this);
			    builder.setMessage(getResources().getString(R.string.bss_only_tested_stage_posted)).setTitle("UPLOAD")
			           .setCancelable(true)
			           .setPositiveButton("OK", new DialogInterface.OnClickListener() {  
			               public void onClick(DialogInterface dialog, int id) {	               
			               }
			           });
				AlertDialog ad = builder.create();
		        ad.show();
				return;
			}
			
			String tStr = tf.getText().toString();
			if (tStr.length()==0)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(SaveAndTweetActivity.this);
			    builder.setMessage(getResources().getString(R.string.bss_please_type_in_title)).setTitle("UPLOAD")
			           .setCancelable(true)
			           .setPositiveButton("OK", new DialogInterface.OnClickListener() {  
			               public void onClick(DialogInterface dialog, int id) {	               
			               }
			           });
				AlertDialog ad = builder.create();
		        ad.show();
			} else {
				
				// Buttons stay disabled while the post runs, so no second save or post can start;
				// only the failure path in tweetPosted enables them again.
				btnCancel.setEnabled(false);
				btnSave.setEnabled(false);
				btnTweet.setEnabled(false);	
				
				// Save Stage
				saveStage();

				// A new Twitter client is given the OAuth settings and the access token held by
				// the helper before it is used.
				Twitter twitter = new TwitterFactory().getInstance();
				oAuthHelper.configureOAuth(twitter);
				oAuthHelper.setAccessToken(twitter);
				
				// The title, just set from the field by saveStage, is joined directly to the
				// packed stage; the length filter keeps the sum within 140.
				String msg = stage.TITLE+compressedStage;
				
				new PostTweetAsyncTask(SaveAndTweetActivity.this,twitter).execute(msg);
			}									
		}
	};
	
	// Text input listener.
    // -----------------------------------------------------------------
    TextWatcher textWatcherInput = new TextWatcher() {		
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) { }
		// Recomputes the remaining count on every edit with the same formula used in onCreate.
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			// Calc remains chars
			remainCount.setText(String.format("%d", 
					MAX_CHARS_TWEET - compressedStage.length() - tf.getText().toString().length() ));
			
		}
		public void afterTextChanged(Editable s) { 
		}
	};
	
	// SAVE BUTTON
	// ------------------------------------------------------------------------
	//
	private View.OnClickListener lnSave = new View.OnClickListener() {
		public void onClick(View v) {
			AudioController.sharedAudioController().soundEffect(AudioController.AUDIO_CLICK); 
			// Saving needs a non-empty title, just like tweeting.
			if (tf.getText().toString().length()==0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(SaveAndTweetActivity.this);
				String message = SceneManager.sharedManager().getString(R.string.bss_please_type_in_title);
				String okLabel = SceneManager.sharedManager().getString(R.string.ok);

				builder.setMessage(message)
						.setCancelable(true)
						.setNegativeButton(okLabel, new DialogInterface.OnClickListener() {															
							public void onClick(DialogInterface dialog, int id) {
								
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
				
			}
			else {				
				// Save Stage
				saveStage();
				// Finish activity
				finishThis();
			}
		}
	};
	
	public void hideIME() {
		// Hides the keyboard by setting the field's input type to 0; it is called just before the
		// activity finishes.
		tf.setInputType(0);
	}
	
	// ----------------------------------------------------------------------------------
    // saveStage
    // ----------------------------------------------------------------------------------
	public void saveStage() {
		
		// The title comes from the field, and the CU, BS and TS fields are reset to 0 on every
		// save.
		stage.TITLE = tf.getText().toString();
		stage.CU = stage.BS = stage.TS = 0;
		// The timestamp includes the time zone offset.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZZ");
		stage.CREATED = df.format(new Date());
		
		// Renders the stage layout in capture mode and stores the resulting image data in BLOBIMG
		// alongside the row.
		RenderStage rS = new RenderStage(stage.STAGE, RenderStage.RENDERTYPE_CAPTURESTAGE, 2 );
		stage.BLOBIMG = rS.getStageImageData();		
		
		// SAVE - possibly new stage.
		if (stage.NUM==-1) {			
			stage.NUM = AppData.sharedData().addRowDB2(stage);
		} 
		else {
			AppData.sharedData().updateRowDB2(stage);
		}
		// The scene taken from AppData in onCreate is flagged saved and asked to refresh its
		// status.
		scene.isSaved = true;
		scene.updateStatus();
	}
}
