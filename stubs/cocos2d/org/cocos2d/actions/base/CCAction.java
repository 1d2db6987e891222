// Stand-in for the cocos2d-android engine: an action that changes a node over a duration.
// step(dt) advances the time; update(t) applies progress t from 0 to 1.
package org.cocos2d.actions.base;

import org.cocos2d.nodes.CCNode;

public class CCAction {
	protected CCNode target;
	protected final float duration;
	float elapsed;
	private boolean firstTick;

	protected CCAction(float duration) {
		this.duration = duration;
	}

	public CCNode getTarget() {
		return target;
	}

	public float getDuration() {
		return duration;
	}

	public void start(CCNode node) {
		target = node;
		elapsed = 0;
		firstTick = true;
	}

	public void step(float dt) {
		if (firstTick)
			firstTick = false;
		else
			elapsed += dt;
		update(duration <= 0 ? 1 : Math.min(1, elapsed / duration));
	}

	public boolean isDone() {
		return elapsed >= duration;
	}

	public void update(float t) {
	}

	public void stop() {
	}
}
