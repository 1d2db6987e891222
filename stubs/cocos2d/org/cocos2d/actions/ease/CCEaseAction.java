// Stand-in for the cocos2d-android engine: runs another action along an easing curve.
package org.cocos2d.actions.ease;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.nodes.CCNode;

abstract class CCEaseAction extends CCAction {
	private final CCAction other;

	CCEaseAction(CCAction other) {
		super(other.getDuration());
		this.other = other;
	}

	/** The curve: the other action's progress at progress t. */
	abstract float ease(float t);

	@Override
	public void start(CCNode node) {
		super.start(node);
		other.start(node);
	}

	@Override
	public void update(float t) {
		other.update(ease(t));
	}

	@Override
	public void stop() {
		other.stop();
	}
}
