// Stand-in for the cocos2d-android engine: restarts its action each time it ends, forever.
package org.cocos2d.actions.base;

import org.cocos2d.nodes.CCNode;

public class CCRepeatForever extends CCAction {
	private final CCAction other;

	private CCRepeatForever(CCAction other) {
		super(0);
		this.other = other;
	}

	public static CCRepeatForever action(CCAction other) {
		return new CCRepeatForever(other);
	}

	@Override
	public void start(CCNode node) {
		super.start(node);
		other.start(node);
	}

	@Override
	public void step(float dt) {
		other.step(dt);
		if (other.isDone()) {
			float over = other.elapsed - other.duration;
			other.start(target);
			other.step(0);
			other.step(over);
		}
	}

	@Override
	public boolean isDone() {
		return false;
	}
}
