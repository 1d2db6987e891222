// Stand-in for the cocos2d-android engine: moves a node by an offset from where it starts.
package org.cocos2d.actions.interval;

import org.cocos2d.types.CGPoint;

public class CCMoveBy extends CCMoveTo {
	private CCMoveBy(float d, CGPoint by) {
		super(d, null);
		delta = CGPoint.make(by.x, by.y);
	}

	public static CCMoveBy action(float d, CGPoint by) {
		return new CCMoveBy(d, by);
	}
}
