/*
 * Lets the player tweet a score for a numbered stage. onCreate takes the result layer from
 * AppData, prefills a random message and a fixed score line built from stageNo, coonsUsed and
 * totalScore, and caps the editable message so both fit in 140 characters. The tweet button checks
 * the OAuth login and a non-empty message, then posts message plus score line through
 * PostTweetAsyncTask, which calls tweetPosting and then tweetPosted. Success plays a sound and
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

public class TweetScoreActivity extends drActivity implements PostTweetAsyncTask.PostTweetResponder{
	
	static final int MAX_CHARS_TWEET = 140;
	static final int MAX_DEFAULTMSG = 8;

	int[] defaultMsgId = { R.string.tsa_mes1, R.string.tsa_mes2, 
			R.string.tsa_mes3, R.string.tsa_mes4,
			R.string.tsa_mes5, R.string.tsa_mes6,
			R.string.tsa_mes7, R.string.tsa_mes8 };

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
			// The remaining count is 140 minus the score line minus the message, the same limit
			// the length filter enforces.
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
	 public void onCreate(Bundle savedInstanceState) 
	 {
	    super.onCreate(savedInstanceState);
		//Override Animation
		overridePendingTransition(SceneManager.sharedManager().animIn,
				SceneManager.sharedManager().animOut);
		 
	    setContentView(R.layout.tweetscore);
	    
	    SceneManager.sharedManager().setAdView(((RelativeLayout)findViewById(R.id.ss_adview)), 0);
	    
	    // The layer and stage come through AppData and the slots are then cleared, so the caller
	    // must fill them before starting this activity. The layer is needed again on close.
	    layer = AppData.sharedData().sdl;
	    	    
	    stage = AppData.sharedData().rS;
	    
	    AppData.sharedData().sdl = null;
	    AppData.sharedData().rS = null;
	    
	    btnTweet = (ImageButton) findViewById(R.id.tsa_tweet);
	    btnTweet.setOnClickListener(lnTweet);
	    
	    btnCancel = (ImageButton) findViewById(R.id.tsa_cancel);
	    btnCancel.setOnClickListener(lnCancel);

	    tf = (EditText) findViewById( R.id.tsa_message );
	    tf.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// When the message field loses focus, the ad view is set up again in the same slot
				// used in onCreate.
				if(!hasFocus)
					SceneManager.sharedManager().setAdView(((RelativeLayout)TweetScoreActivity.this.findViewById(R.id.ss_adview)), 0);
			}
		});
	    tf.addTextChangedListener(textWatcherInput  );
	    	    
	    remainCount = (TextView) findViewById(R.id.textRemains);
	    
	    // This is empty rather than null because setText below fires the watcher, which reads
	    // scoreString's length.
	    scoreString = "";

	    
	    // 미리 만들어진 멘트 중 하나를 랜덤으로 고른다.
	    String tempstr = new String(getResources().getString(defaultMsgId[(int) (Math.random() * MAX_DEFAULTMSG)]));
	    tf.setText(tempstr);
	    
	    // The leading space keeps the score line apart from the message after concatenation, and
	    // the stage is identified here by layer.stageNo.
	    scoreString = " " + String.format(getResources().getString(R.string.tsa_tweetstring), layer.stageNo, layer.coonsUsed, layer.totalScore, "http://link.example/game");

	    EditText tfScore = (EditText) findViewById(R.id.tsa_score);
	    tfScore.setText(scoreString);

	    // The message may use only what the score line leaves of 140; for example, a 70-character
	    // score line leaves 70.
	    filters[0] = new InputFilter.LengthFilter(MAX_CHARS_TWEET - scoreString.length());
	    tf.setFilters(filters);
	    // Recomputes the count with the final scoreString, because the watcher ran during setText
	    // while it was still empty.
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
	    	 
			  OAuthHelper oAuthHelper = new OAuthHelper(TweetScoreActivity.this);
		     	  
			  // Without a login, only an instructions dialog appears and nothing is posted.
			  if(!oAuthHelper.userLoggedIn())
			  {
				  AlertDialog.Builder builder = new AlertDialog.Builder(TweetScoreActivity.this);
				  builder.setMessage(TweetScoreActivity.this.getResources().getString(R.string.tsa_dialog_howtotweet))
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
	                  AlertDialog.Builder builder = new AlertDialog.Builder(TweetScoreActivity.this);
					  builder.setMessage(TweetScoreActivity.this.getResources().getString(R.string.tsa_dialog_tweetnomessage))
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
	            		
	            	  // Both buttons stay off until tweetPosted reports a failure, which blocks a
	            	  // second post while one is running.
	            	  btnCancel.setEnabled(false);
	            	  btnTweet.setEnabled(false);
	            	  
	            	  Twitter twitter = new TwitterFactory().getInstance();
					  oAuthHelper.configureOAuth(twitter);
					  oAuthHelper.setAccessToken(twitter);
					    
					  // The sent score text is scoreString, not the contents of the score field.
					  String msg = tf.getText() + scoreString;
					  new PostTweetAsyncTask(TweetScoreActivity.this, twitter).execute(msg);
	              }
	          } 
	    }
	  };
	  
	  public void finishThis()
	  {
		  // Sets menuStatus to 1 on the result layer before closing, matching onBackPressed.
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
			// progressDialog is assigned only in tweetPosting, so that callback must come first.
			progressDialog.dismiss();
			
			// A null status means the post failed, and the buttons are re-enabled for a retry or
			// cancel.
			if (tweet == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(TweetScoreActivity.this);

				builder.setMessage(getResources().getString( R.string.tsa_error_tweeting) )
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
				AudioController.sharedAudioController().soundEffect(AudioController.AUDIO_TWEETING);
				finishThis();
			}
			
				
		}

		@Override
		public void tweetPosting() {
			 progressDialog = ProgressDialog.show(TweetScoreActivity.this
					                , ""
					                , getResources().getString(R.string.tsa_tweeting));
			
		}
		
		
		/**
		 * TYPE_NULL turns off text input on the message field, and finishThis calls this just
		 * before finish().
		 */
		public void hideIME()
		{
			//hide ime
			tf.setInputType(InputType.TYPE_NULL);
		}

	  
}
