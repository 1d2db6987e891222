// Stand-in for the cocos2d-android engine: hands each MotionEvent of the game view to the
// registered layers, lowest priority value first (among equal values the newest first), until
// one returns true.
package org.cocos2d.events;

import android.view.MotionEvent;

import java.util.ArrayList;

import org.cocos2d.layers.CCLayer;

public class CCTouchDispatcher {
	private static final CCTouchDispatcher shared = new CCTouchDispatcher();
	private final ArrayList<CCLayer> delegates = new ArrayList<CCLayer>();
	private final ArrayList<Integer> priorities = new ArrayList<Integer>();

	public static CCTouchDispatcher sharedDispatcher() {
		return shared;
	}

	public void addDelegate(CCLayer delegate, int priority) {
		removeDelegate(delegate);
		int i = 0;
		while (i < priorities.size() && priorities.get(i) < priority)
			i++;
		delegates.add(i, delegate);
		priorities.add(i, priority);
	}

	public void removeDelegate(CCLayer delegate) {
		int i = delegates.indexOf(delegate);
		if (i >= 0) {
			delegates.remove(i);
			priorities.remove(i);
		}
	}

	/** Down / pointer down go to ccTouchesBegan, move to Moved, up / pointer up to Ended. */
	public boolean onTouchEvent(MotionEvent event) {
		for (CCLayer d : new ArrayList<CCLayer>(delegates)) {
			if (!delegates.contains(d))
				continue;
			boolean handled;
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				handled = d.ccTouchesBegan(event);
				break;
			case MotionEvent.ACTION_MOVE:
				handled = d.ccTouchesMoved(event);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				handled = d.ccTouchesEnded(event);
				break;
			case MotionEvent.ACTION_CANCEL:
				handled = d.ccTouchesCancelled(event);
				break;
			default:
				return false;
			}
			if (handled)
				return true;
		}
		return false;
	}
}
