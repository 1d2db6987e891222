// Stand-in for the cocos2d-android engine: moves a node to a position.
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

public class CCMoveTo extends CCAction {
	private final CGPoint end;
	CGPoint start, delta;

	CCMoveTo(float d, CGPoint end) {
		super(d);
		this.end = end == null ? null : CGPoint.make(end.x, end.y);
	}

	public static CCMoveTo action(float d, CGPoint pos) {
		return new CCMoveTo(d, pos);
	}

	@Override
	public void start(CCNode node) {
		super.start(node);
		start = node.getPosition();
		if (end != null)
			delta = CGPoint.make(end.x - start.x, end.y - start.y);
	}

	@Override
	public void update(float t) {
		target.setPosition(start.x + delta.x * t, start.y + delta.y * t);
	}
}
