package com.melrorix.daringraccoon;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import com.melrorix.daringraccoon.Play.EndingScene;
import com.melrorix.daringraccoon.Play.IntroScene;
import com.melrorix.daringraccoon.Play.PlayScene;
import com.melrorix.daringraccoon.Play.TweetFeedbackActivity;
import com.melrorix.daringraccoon.Play.TweetScoreActivity;
import com.melrorix.daringraccoon.build.BuildStageActivity;
import com.melrorix.daringraccoon.build.BuildStageScene;
import com.melrorix.daringraccoon.build.SaveAndTweetActivity;
import com.melrorix.daringraccoon.download.DownloadActivity;
import com.melrorix.daringraccoon.twitter.AuthorizationActivity;
import com.melrorix.daringraccoon.utils.drActivity;
import com.melrorix.daringraccoon.utils.rowStage;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.opengl.CCGLSurfaceView;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

/**
 * The main activity: holds the game view, switches the game scenes and starts the Android
 * screens.
 */
public class SceneManager extends drActivity {

	private static SceneManager _sharedManager = null;

	// The logical size of the whole view; the 960x640 layout sits at sceneAnchor inside it.
	public static CGSize screenSize = CGSize.make(960, 640);
	public static CGPoint sceneAnchor = CGPoint.zero();
	// Margin on each side when the view is wider than 3:2, else 0.
	public static float offsetLR = 0;
	public static float zoom960 = 1;

	// The scene BlackScene switches to, and how.
	public String nextScene;
	public rowStage nextRs;
	public int nextTransitionType;

	// Animations the next started screen comes in with.
	public int animIn = R.anim.left_move_in;
	public int animOut = R.anim.left_move_out;

	private CCGLSurfaceView glView;
	private Handler handler;

	public static SceneManager sharedManager() {
		return _sharedManager;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_sharedManager = this;
		handler = new Handler();
		glView = new CCGLSurfaceView(this);
		setContentView(glView);
		CCDirector.sharedDirector().attachInView(glView);

		// Wider than 3:2: the height is 640 and the sides get margins; otherwise the width is 960.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		float aspect = (float) dm.widthPixels / dm.heightPixels;
		if (aspect > 1.5f) {
			screenSize = CGSize.make(640 * aspect, 640);
		} else {
			screenSize = CGSize.make(960, 960 / aspect);
		}
		offsetLR = (screenSize.width - 960) / 2;
		sceneAnchor = CGPoint.ccp(offsetLR, (screenSize.height - 640) / 2);
		zoom960 = screenSize.width / 960;
		CCDirector.sharedDirector().setScreenSize(screenSize.width, screenSize.height);

		CCDirector.sharedDirector().runWithScene(new SplashScene());
	}

	public Context getContext() {
		return this;
	}

	/**
	 * Shows the black scene, which frees the textures and then calls changeSceneFromBlack. A
	 * change asked for by a closing Android screen (ATO_) runs on the game's thread.
	 */
	public void changeScene(String to, rowStage rs) {
		nextScene = to;
		nextRs = rs;
		if (to.startsWith("ATO_")) {
			nextTransitionType = 1;
			handler.post(new Runnable() {
				public void run() {
					CCDirector.sharedDirector().replaceScene(new BlackScene());
				}
			});
		} else {
			nextTransitionType = 0;
			CCDirector.sharedDirector().replaceScene(new BlackScene());
		}
	}

	public void changeSceneFromBlack(String to, rowStage rs) {
		CCScene scene = null;
		if (to.equals("TO_MAINMENU") || to.equals("ATO_MAINMENU") || to.equals("BACKTO_MAINMENU")) {
			scene = new MenuScene();
		} else if (to.equals("TO_CONFIG") || to.equals("ATO_CONFIG")) {
			scene = new ConfigScene();
		} else if (to.equals("TO_PLAYSCENE") || to.equals("ATO_PLAYSCENE")) {
			scene = new PlayScene(rs);
		} else if (to.equals("TO_BUILDSCENE") || to.equals("ATO_BUILDSCENE")) {
			scene = new BuildStageScene(rs);
		} else if (to.equals("ATO_INTROSCENE")) {
			scene = new IntroScene();
		} else if (to.equals("TO_ENDINGSCENE")) {
			scene = new EndingScene();
		}
		scene.setPosition(sceneAnchor);
		CCDirector.sharedDirector().replaceScene(scene);
	}

	/**
	 * Starts the Android screen named; it comes in with animIn / animOut.
	 */
	public void changeActivity(String to) {
		Class<?> cls = null;
		animIn = R.anim.left_move_in;
		animOut = R.anim.left_move_out;
		if (to.equals("TO_SELECTSTAGE") || to.equals("BACKTO_SELECTSTAGE")) {
			cls = SelectStageActivity.class;
		} else if (to.equals("TO_BUILDSTAGE") || to.equals("BACKTO_BUILDSTAGE")) {
			cls = BuildStageActivity.class;
		} else if (to.equals("TO_DOWNLOAD")) {
			cls = DownloadActivity.class;
		} else {
			// The forms close with hold / up_move_out, so they come in with the mirror.
			animIn = R.anim.down_move_in;
			animOut = R.anim.hold;
			if (to.equals("TO_TWITTER_AUTH")) {
				cls = AuthorizationActivity.class;
			} else if (to.equals("TO_SAVEANDTWEET")) {
				cls = SaveAndTweetActivity.class;
			} else if (to.equals("TO_TWEETSCORE")) {
				cls = TweetScoreActivity.class;
			} else if (to.equals("TO_TWEETFEEDBACK")) {
				cls = TweetFeedbackActivity.class;
			}
		}
		startActivity(new Intent(this, cls));
	}

	/**
	 * The ad slot. No ad network is linked, so the slot stays empty.
	 */
	public void setAdView(RelativeLayout slot, int mode) {
	}

	public void gotoStore() {
		startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + getPackageName())));
	}
}
