package com.melrorix.daringraccoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melrorix.daringraccoon.Play.NextStageLayer;
import com.melrorix.daringraccoon.Play.PlayScene;
import com.melrorix.daringraccoon.utils.AudioController;
import com.openfeint.api.resource.Achievement;
import com.openfeint.api.resource.Score;
import com.openfeint.api.ui.Dashboard;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.cocos2d.layers.CCScene;
import org.cocos2d.menus.CCMenuItem;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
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
		// What the OpenFeint stand-in was sent by an earlier test.
		Dashboard.openedLeaderboard = null;
		Score.submitted.clear();
		Achievement.unlocked.clear();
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

	/** A touch event with one pointer (ids 0, 1 ..) per x, y pair of the 960x640 layout, sent to the game view. */
	protected void touch(int action, float... xy) {
		touchPointers(action, null, xy);
	}

	/** A touch event with pointers of the ids given (null: 0, 1 ..), one per x, y pair. */
	protected void touchPointers(int action, int[] ids, float... xy) {
		View v = ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
		float k = v.getWidth() / SceneManager.screenSize.width;
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			pp[i] = new MotionEvent.PointerProperties();
			pp[i].id = ids == null ? i : ids[i];
			pc[i] = new MotionEvent.PointerCoords();
			pc[i].x = (xy[2 * i] + SceneManager.sceneAnchor.x) * k;
			pc[i].y = v.getHeight() - (xy[2 * i + 1] + SceneManager.sceneAnchor.y) * k;
		}
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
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

	/** Lets virtual time pass in steps of 0.1 s until c holds; fails after the seconds given. */
	protected static void waitFor(BooleanSupplier c, double seconds) {
		for (double t = 0; !c.getAsBoolean(); t += 0.1) {
			assertTrue("timed out", t < seconds);
			idle(0.1);
		}
	}

	/** A field of o or of its superclasses, whatever its access. */
	protected static Object get(Object o, String name) {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		throw new RuntimeException("no field " + name);
	}

	/** The texts of the labels under n, n first; a wrapped label's lines are joined by spaces. */
	@SuppressWarnings("unchecked")
	protected static List<String> texts(CCNode n) {
		List<String> t = new ArrayList<String>();
		if (n instanceof CCLabel)
			t.add(String.join(" ", (List<String>) get(n, "lines")));
		if (n.getChildren() != null)
			for (CCNode c : n.getChildren())
				t.addAll(texts(c));
		return t;
	}

	/** The first direct child of n of the class given, or null. */
	protected static <T> T child(CCNode n, Class<T> cls) {
		for (CCNode c : n.getChildren())
			if (cls.isInstance(c))
				return cls.cast(c);
		return null;
	}

	/** The message of the latest dialog, checked to be showing; dismisses it. */
	protected static String dialogMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("no dialog", d);
		assertTrue(d.isShowing());
		String m = shadowOf(d).getMessage().toString();
		d.dismiss();
		return m;
	}

	/** Clicks row pos of a list, with a row view the list's adapter makes for it. */
	protected static void clickRow(ListView l, int pos) {
		l.performItemClick(l.getAdapter().getView(pos, null, l), pos, l.getItemIdAtPosition(pos));
	}

	/** Waits for the banner's Continue, taps it and waits for the stage to start. */
	protected void startStage(PlayScene ps) {
		CCNode banner = child(ps, NextStageLayer.class);
		waitFor(() -> item(banner, "continueCallBack") != null, 2);
		CGPoint p = at(banner, "continueCallBack");
		tap(p.x, p.y);
		waitFor(ps::isStageStarted, 1);
	}

	protected void tapItem(String sel) {
		CGPoint p = at(scene(), sel);
		tap(p.x, p.y);
	}

	/** The centre of the menu item under root whose callback is named sel, in the 960x640 layout. */
	protected static CGPoint at(CCNode root, String sel) {
		CCMenuItem it = item(root, sel);
		assertNotNull("no menu item " + sel, it);
		CGPoint p = CGPoint.zero();
		for (CCNode n = it; !(n instanceof CCScene); n = n.getParent()) {
			p.x += n.getPosition().x;
			p.y += n.getPosition().y;
		}
		return p;
	}

	/** The shown menu item under n whose callback is named sel. */
	protected static CCMenuItem item(CCNode n, String sel) {
		if (!n.getVisible())
			return null;
		if (n instanceof CCMenuItem && sel.equals(get(n, "selector")))
			return (CCMenuItem) n;
		if (n.getChildren() != null)
			for (CCNode c : n.getChildren()) {
				CCMenuItem i = item(c, sel);
				if (i != null)
					return i;
			}
		return null;
	}
}
