/*
 * Lets the player tweet about a finished stage and its creator. onCreate takes the stage and its
 * result layer from AppData, prefills a random message and a fixed score line, and caps the
 * editable message so both fit in 140 characters. The tweet button checks the OAuth login and a
 * non-empty message, then posts message plus score line through PostTweetAsyncTask, which calls
 * back through tweetPosting and tweetPosted. Success unlocks an achievement, plays a sound and
 * closes the screen; failure shows an error and re-enables the buttons. finishThis and
 * onBackPressed both set the layer's menuStatus to 1.
 */
package com.melrorix.daringraccoon.Play;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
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
import com.melrorix.daringraccoon.utils.drActivity;
import com.melrorix.daringraccoon.utils.rowStage;

import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;

public class TweetFeedbackActivity extends drActivity implements PostTweetAsyncTask.PostTweetResponder{
	
	static final int MAX_CHARS_TWEET = 140;
	static final int MAX_DEFAULTMSG = 8;

	int[] defaultMsgId = { R.string.tfa_mes1, R.string.tfa_mes2, 
			R.string.tfa_mes3, R.string.tfa_mes4,
			R.string.tfa_mes5, R.string.tfa_mes6,
			R.string.tfa_mes7, R.string.tfa_mes8 };

	rowStage stage;  
	StageDoneLayer layer;
	
	ImageButton btnTweet;
	ImageButton btnCancel;
	EditText tf;

	TextView remainCount;
	 
	String scoreString;
	
	static InputFilter[] filters = new InputFilter[1];
	
	ProgressDialog progressDialog;

	TextWatcher textWatcherInput = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The remaining count is 140 minus the score line minus the current message, which
			// matches the cap the length filter enforces.
			remainCount.setText(String.format("%d", MAX_CHARS_TWEET - scoreString.length() - tf.getText().toString().length()));
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	 @Override
	 public void onCreate(Bundle savedInstanceState) {
		 
		 super.onCreate(savedInstanceState);
		//Override Animation
		overridePendingTransition(SceneManager.sharedManager().animIn,
				SceneManager.sharedManager().animOut);
		 
	    setContentView(R.layout.tweetfeedback);

	    SceneManager.sharedManager().setAdView(((RelativeLayout)findViewById(R.id.ss_adview)), 0);
	    
	    // The layer and stage are handed over through AppData and the slots are then cleared, so
	    // they must be set before this activity starts. layer is used again when the screen
	    // closes.
	    layer = AppData.sharedData().sdl;
	    	    
	    stage = AppData.sharedData().rS;
	    
	    AppData.sharedData().sdl = null;
	    AppData.sharedData().rS = null;
	    
	    btnTweet = (ImageButton) findViewById(R.id.tfa_tweet);
	    btnTweet.setOnClickListener(lnTweet);
	    
	    btnCancel = (ImageButton) findViewById(R.id.tfa_cancel);
	    btnCancel.setOnClickListener(lnCancel);

	    tf = (EditText) findViewById( R.id.tfa_message );
	    tf.addTextChangedListener(textWatcherInput  );
	    	    
	    remainCount = (TextView) findViewById(R.id.textRemains);
	    
	    // This is empty rather than null because setText below fires the watcher, and the watcher
	    // reads scoreString's length.
	    scoreString = "";

	    
	    // 미리 만들어진 멘트 중 하나를 랜덤으로 고른다.
	    String tempstr = new String(getResources().getString(defaultMsgId[(int) (Math.random() * MAX_DEFAULTMSG)]));
	    tf.setText(tempstr);
	    
	    String stagetitle;
	    // Titles over 20 characters are cut to their first 19; for example, a 25-character title
	    // keeps 19. A title of exactly 20 characters is kept whole.
	    if (stage.TITLE.length() > 20)
	    	stagetitle = stage.TITLE.substring(0, 19);
	    else
	    	stagetitle = new String(stage.TITLE);
	    
	    // The leading space keeps the score line apart from the message when the two are joined at
	    // posting time.
	    scoreString = " " + String.format(getResources().getString(R.string.tfa_tweetstring), stage.OWNER, stagetitle, layer.coonsUsed, layer.totalScore, "http://link.example/game");

	    EditText tfScore = (EditText) findViewById(R.id.tfa_score);
	    tfScore.setText(scoreString);
	    
	    tempstr = String.format(getResources().getString(R.string.tfa_stage_createdby), stage.OWNER);
	    TextView tfCreator = (TextView)findViewById(R.id.tfa_creatorid);
	    tfCreator.setText(tempstr);	    
	  
	    // Caps the message at whatever the score line leaves of 140. For example, a 62-character
	    // score line allows 78 message characters.
	    filters[0] = new InputFilter.LengthFilter(MAX_CHARS_TWEET - scoreString.length());
	    tf.setFilters(filters);
	    // Recomputes the count now that scoreString is final, since the watcher ran during setText
	    // while scoreString was still empty.
	    remainCount.setText(String.format("%d", MAX_CHARS_TWEET -scoreString.length() - tf.getText().toString().length()) );
	  }
	 
	  
	  private View.OnClickListener lnCancel               
	  = new View.OnClickListener()
	  {  
	    public void onClick(View v)
	    {
	    	AudioController.sharedAudioController().soundEffect(AudioController.AUDIO_CLICK);
			finishThis();
	    } 
	  };
	  
	  
	  private View.OnClickListener lnTweet               
	  = new View.OnClickListener()
	  { 
	    public void onClick(View v)
	    {
	    	 String tStr;     
		    	
	    	 AudioController.sharedAudioController().soundEffect(AudioController.AUDIO_CLICK);
	    	 
	    	 OAuthHelper oAuthHelper = new OAuthHelper(TweetFeedbackActivity.this);
	     	  
			  // Without a login, only an instructions dialog is shown and nothing is posted.
			  if(!oAuthHelper.userLoggedIn())
			  {
				  AlertDialog.Builder builder = new AlertDialog.Builder(TweetFeedbackActivity.this);
				  builder.setMessage(TweetFeedbackActivity.this.getResources().getString(R.string.tfa_dialog_howtotweet))
				         .setTitle("TWEET")
				         .setCancelable(true)
				         .setPositiveButton("OK",
				         new DialogInterface.OnClickListener() {
				  			public void onClick(DialogInterface dialog, int id) {
				  			}
				  		});

				  AlertDialog ad = builder.create();
				  ad.show();
			  }
	          else  // 로그인이 되어 있는 경우
	          {
	              tStr = tf.getText().toString();

	              // An empty message is refused even though the score line alone would not be
	              // empty.
	              if (tStr.length() == 0)
	              {
	                  AlertDialog.Builder builder = new AlertDialog.Builder(TweetFeedbackActivity.this);
					  builder.setMessage(TweetFeedbackActivity.this.getResources().getString(R.string.tfa_dialog_tweetnomessage))
					         .setTitle("TWEET")
					         .setCancelable(true)
					         .setPositiveButton("OK",
					         new DialogInterface.OnClickListener() {
					  			public void onClick(DialogInterface dialog, int id) {
					  			}
					  		});
	
					  AlertDialog ad = builder.create();
					  ad.show();
	              }
	              else	
	              {   // 트위터 정상 호출
	            		
	            	  // Both buttons stay disabled until tweetPosted reports a failure, so a
	            	  // second tap cannot start another post.
	            	  btnCancel.setEnabled(false);
	            	  btnTweet.setEnabled(false);
	            	  
	            	  Twitter twitter = new TwitterFactory().getInstance();
					  oAuthHelper.configureOAuth(twitter);
					  oAuthHelper.setAccessToken(twitter);
					    
					  // The posted score line is scoreString itself, not the text of the score
					  // field, so edits made there are not sent.
					  String msg = tf.getText() + scoreString;
					  new PostTweetAsyncTask(TweetFeedbackActivity.this, twitter).execute(msg);
	              }
	          } 
	    }
	  };
		  
	  public void finishThis()
	  {
		  // Sets the result layer's menuStatus to 1 before closing, the same value onBackPressed
		  // sets.
		  layer.menuStatus = 1;
		  hideIME();
		  finish();
		  overridePendingTransition(R.anim.hold, R.anim.up_move_out);
	  }
	  
	  @Override 
	  public void onBackPressed()
	  {
		  super.onBackPressed();

		  layer.menuStatus = 1;
		  overridePendingTransition(R.anim.hold, R.anim.up_move_out);
	  }
	  

	  @Override
	  public void onDestroy()
	  {
		  super.onDestroy();
	  }


		@Override
		public void tweetPosted(Status tweet) {
			// progressDialog is assigned only in tweetPosting, so that callback must run before
			// this one.
			progressDialog.dismiss();
			
			// A null status means the post failed. The buttons are re-enabled so the user can
			// retry or cancel.
			if (tweet == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(TweetFeedbackActivity.this);

				builder.setMessage(getResources().getString( R.string.tfa_error_tweeting) )
						.setTitle("TWEET")
						.setCancelable(true)
						.setPositiveButton( "OK", 
						new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
								}
						});

				AlertDialog ad = builder.create();
				ad.show();
				
				btnCancel.setEnabled(true);
				btnTweet.setEnabled(true);
			} 
			else {
				//  achievement success
				Achievement achievement = new Achievement("488714");
				// The achievement is loaded and unlocked only if it is not already unlocked.
				// Closing does not wait for this load.
				achievement.load(new Achievement.LoadCB() {
				@Override
				public void onSuccess() {
					if (!achievement.isUnlocked) {
						achievement.unlock(null);
					}
				}});
				
				AudioController.sharedAudioController().soundEffect(AudioController.AUDIO_TWEETING);
				finishThis();
			}
			
				
		}

		@Override
		public void tweetPosting() {
			 progressDialog = ProgressDialog.show(TweetFeedbackActivity.this
					                , ""
					                , getResources().getString(R.string.tfa_tweeting));
			
		}
		
		
		/**
		 * Setting the input type to TYPE_NULL turns off text input on the message field, and
		 * finishThis does this before finish().
		 */
		public void hideIME()
		{
			//hide ime
			tf.setInputType(InputType.TYPE_NULL);
		}

	  
}
