// Stand-in for the cocos2d-android engine: the game view, a plain View that draws the running
// scene on its Canvas and passes its touches to CCTouchDispatcher.
package org.cocos2d.opengl;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.nodes.CCDirector;

public class CCGLSurfaceView extends View {
	public CCGLSurfaceView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		CCDirector.sharedDirector().drawScene(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		CCTouchDispatcher.sharedDispatcher().onTouchEvent(event);
		return true;
	}
}
