// Stand-in for the cocos2d-android engine: turns a node by an angle (degrees, clockwise).
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.nodes.CCNode;

public class CCRotateBy extends CCAction {
	private final float angle;
	private float startAngle;

	private CCRotateBy(float d, float angle) {
		super(d);
		this.angle = angle;
	}

	public static CCRotateBy action(float d, float angle) {
		return new CCRotateBy(d, angle);
	}

	@Override
	public void start(CCNode node) {
		super.start(node);
		startAngle = node.getRotation();
	}

	@Override
	public void update(float t) {
		target.setRotation(startAngle + angle * t);
	}
}
