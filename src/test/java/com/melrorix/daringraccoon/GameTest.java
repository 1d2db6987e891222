package com.melrorix.daringraccoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.melrorix.daringraccoon.utils.AudioController;

import java.lang.reflect.Field;
import java.time.Duration;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part for the tests: starts the game as Android would, moves time on the main looper,
 * touches the game view and builds the screens the game starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
	protected SceneManager game;

	@Before
	public void setUpHost() throws Exception {
		// Robolectric's media player needs to be told how long a sound is; a long one keeps looping music from flooding the looper.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		// The game's singletons outlive a test's application: start each test afresh.
		Field f = AppData.class.getDeclaredField("_sharedData");
		f.setAccessible(true);
		f.set(null, null);
		AudioController.purgeSharedEngine();
	}

	/** Builds the launcher activity and runs the splash into the main menu. */
	protected SceneManager startGame() {
		game = Robolectric.buildActivity(SceneManager.class).setup().get();
		idle(2);
		return game;
	}

	protected static void idle(double seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
	}

	protected static CCScene scene() {
		return CCDirector.sharedDirector().getRunningScene();
	}

	/** The running scene, checked to be of the class given. */
	protected static <T> T scene(Class<T> cls) {
		CCScene s = scene();
		assertEquals(cls, s.getClass());
		return cls.cast(s);
	}

	/** A touch event at a point of the 960x640 layout, sent to the game view. */
	protected void touch(int action, float x, float y) {
		View v = game.getWindow().getDecorView().findViewById(android.R.id.content);
		v = ((android.view.ViewGroup) v).getChildAt(0);
		float k = v.getWidth() / SceneManager.screenSize.width;
		float px = (x + SceneManager.sceneAnchor.x) * k;
		float py = v.getHeight() - (y + SceneManager.sceneAnchor.y) * k;
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, px, py, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Touches down and up at a point of the 960x640 layout, then lets a frame pass. */
	protected void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		idle(0.05);
		touch(MotionEvent.ACTION_UP, x, y);
		idle(0.05);
	}

	/** Builds the next activity the game started, checked to be of the class given. */
	protected static <T extends Activity> T next(Class<T> cls) {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no activity started", i);
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}
}
