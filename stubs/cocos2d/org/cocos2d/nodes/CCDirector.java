// Stand-in for the cocos2d-android engine: runs one scene at a time in a CCGLSurfaceView, with a
// frame loop on the main looper that ticks actions and schedules, then redraws the view.
package org.cocos2d.nodes;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.actions.CCActionManager;
import org.cocos2d.layers.CCScene;
import org.cocos2d.opengl.CCGLSurfaceView;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class CCDirector {
	/** There is no GL here; nodes draw on a Canvas, so this stays null. */
	public static GL10 gl;
	private static final CCDirector shared = new CCDirector();
	static final long FRAME_MS = 16;

	final ArrayList<Timer> timers = new ArrayList<Timer>();
	private CCGLSurfaceView view;
	private CGSize winSize = CGSize.make(960, 640);
	private CCScene running;
	private boolean paused;
	private Handler handler;
	private long last;
	private final Runnable frame = new Runnable() {
		public void run() {
			tick();
		}
	};

	public static CCDirector sharedDirector() {
		return shared;
	}

	public void attachInView(CCGLSurfaceView v) {
		if (handler != null)
			handler.removeCallbacks(frame);
		view = v;
		handler = new Handler(Looper.getMainLooper());
		paused = false;
		startLoop();
	}

	/** The logical size of the whole view in game units. */
	public void setScreenSize(float w, float h) {
		winSize = CGSize.make(w, h);
	}

	public CGSize winSize() {
		return CGSize.make(winSize.width, winSize.height);
	}

	public Activity getActivity() {
		return view == null ? null : (Activity) view.getContext();
	}

	/** View pixels (origin top left) to game units (origin bottom left). */
	public CGPoint convertToGL(CGPoint p) {
		float vw = view == null || view.getWidth() == 0 ? winSize.width : view.getWidth();
		float vh = view == null || view.getHeight() == 0 ? winSize.height : view.getHeight();
		float k = winSize.width / vw;
		return CGPoint.make(p.x * k, (vh - p.y) * k);
	}

	public void runWithScene(CCScene scene) {
		replaceScene(scene);
	}

	/** Exits and cleans up the running scene, then enters the new one at once. */
	public void replaceScene(CCScene scene) {
		CCScene old = running;
		running = scene;
		if (old != null) {
			old.onExit();
			old.cleanup();
		}
		scene.onEnter();
		scene.onEnterTransitionDidFinish();
	}

	public CCScene getRunningScene() {
		return running;
	}

	public void pause() {
		paused = true;
		if (handler != null)
			handler.removeCallbacks(frame);
	}

	public void resume() {
		paused = false;
		startLoop();
	}

	private void startLoop() {
		if (view == null || paused)
			return;
		handler.removeCallbacks(frame);
		last = SystemClock.uptimeMillis();
		handler.postDelayed(frame, FRAME_MS);
	}

	private void tick() {
		long now = SystemClock.uptimeMillis();
		float dt = (now - last) / 1000f;
		last = now;
		handler.postDelayed(frame, FRAME_MS);
		CCActionManager.sharedManager().update(dt);
		for (Timer t : new ArrayList<Timer>(timers))
			if (timers.contains(t) && t.node.isRunning())
				t.fire(dt);
		view.invalidate();
	}

	/** Draws the running scene on the view's canvas, scaled from game units to view pixels. */
	public void drawScene(Canvas c) {
		if (running == null || view == null)
			return;
		float vw = view.getWidth() > 0 ? view.getWidth() : c.getWidth();
		float vh = view.getHeight() > 0 ? view.getHeight() : c.getHeight();
		float k = vw / winSize.width;
		c.save();
		c.translate(0, vh);
		c.scale(k, -k);
		CCNode.canvas = c;
		try {
			running.visit(gl);
		} finally {
			CCNode.canvas = null;
			c.restore();
		}
	}

	/** Opens an asset of the running application (of the attached view's context if none is known). */
	public InputStream openAsset(String path) {
		try {
			Context ctx = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
			if (ctx == null && view != null)
				ctx = view.getContext();
			if (ctx == null)
				throw new IllegalStateException("No context to read asset " + path);
			return ctx.getAssets().open(path);
		} catch (IOException e) {
			throw new RuntimeException("Missing asset: " + path, e);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	static class Timer {
		final CCNode node;
		final Method method;

		Timer(CCNode node, String name) {
			this.node = node;
			try {
				method = node.getClass().getMethod(name, float.class);
				method.setAccessible(true);
			} catch (NoSuchMethodException e) {
				throw new RuntimeException("No public method " + name + "(float) in " + node.getClass().getName(), e);
			}
		}

		void fire(float dt) {
			try {
				method.invoke(node, dt);
			} catch (InvocationTargetException e) {
				throw rethrow(e.getCause());
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Rethrows the exception a reflective call threw, unchanged if unchecked. */
	public static RuntimeException rethrow(Throwable t) {
		if (t instanceof RuntimeException)
			throw (RuntimeException) t;
		if (t instanceof Error)
			throw (Error) t;
		throw new RuntimeException(t);
	}
}
