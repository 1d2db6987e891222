// Stand-in for the cocos2d-android engine: a layer of menu items. A touch down on a visible item
// shows it selected; lifting the finger inside it activates it.
package org.cocos2d.menus;

import android.view.MotionEvent;

import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

public class CCMenu extends CCLayer {
	private boolean tracking;
	private CCMenuItem selectedItem;

	private CCMenu() {
		isTouchEnabled_ = true;
		CGSize s = CCDirector.sharedDirector().winSize();
		setPosition(s.width / 2, s.height / 2);
	}

	public static CCMenu menu(CCMenuItem... items) {
		CCMenu m = new CCMenu();
		for (CCMenuItem i : items)
			m.addChild(i, 0);
		return m;
	}

	/** Stacks the items top to bottom, centred on the menu's origin. */
	public void alignItemsVertically(float padding) {
		float height = -padding;
		for (CCNode n : getChildren())
			height += n.getContentSize().height * n.getScaleY() + padding;
		float y = height / 2;
		for (CCNode n : getChildren()) {
			float h = n.getContentSize().height * n.getScaleY();
			n.setPosition(0, y - h / 2);
			y -= h + padding;
		}
	}

	@Override
	public void registerWithTouchDispatcher() {
		CCTouchDispatcher.sharedDispatcher().addDelegate(this, -128);
	}

	private CCMenuItem itemAt(MotionEvent e) {
		for (CCNode n = this; n != null; n = n.getParent())
			if (!n.getVisible())
				return null;
		int i = e.getActionIndex();
		CGPoint g = CCDirector.sharedDirector().convertToGL(CGPoint.make(e.getX(i), e.getY(i)));
		CGPoint p = convertToNodeSpace(g.x, g.y);
		for (CCNode n : getChildren()) {
			CGSize s = n.getContentSize();
			CGPoint a = n.getAnchorPoint(), q = n.getPosition();
			if (n instanceof CCMenuItem && n.getVisible()
					&& CGRect.containsPoint(CGRect.make(q.x - s.width * a.x, q.y - s.height * a.y, s.width, s.height), p))
				return (CCMenuItem) n;
		}
		return null;
	}

	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		if (tracking)
			return false;
		selectedItem = itemAt(event);
		if (selectedItem == null)
			return false;
		tracking = true;
		selectedItem.selected();
		return true;
	}

	@Override
	public boolean ccTouchesMoved(MotionEvent event) {
		if (!tracking)
			return false;
		CCMenuItem i = itemAt(event);
		if (i != selectedItem) {
			if (selectedItem != null)
				selectedItem.unselected();
			selectedItem = i;
			if (i != null)
				i.selected();
		}
		return true;
	}

	@Override
	public boolean ccTouchesEnded(MotionEvent event) {
		if (!tracking)
			return false;
		CCMenuItem s = selectedItem, i = itemAt(event);
		ccTouchesCancelled(event);
		if (s != null && s == i)
			s.activate();
		return true;
	}

	@Override
	public boolean ccTouchesCancelled(MotionEvent event) {
		if (!tracking)
			return false;
		tracking = false;
		if (selectedItem != null)
			selectedItem.unselected();
		selectedItem = null;
		return true;
	}
}
