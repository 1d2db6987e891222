// Stand-in for the cocos2d-android engine: runs its action along a bounce-out curve.
package org.cocos2d.actions.ease;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.nodes.CCNode;

public class CCEaseBounceOut extends CCAction {
	private final CCAction other;

	private CCEaseBounceOut(CCAction other) {
		super(other.getDuration());
		this.other = other;
	}

	public static CCEaseBounceOut action_3(CCAction other) {
		return new CCEaseBounceOut(other);
	}

	@Override
	public void start(CCNode node) {
		super.start(node);
		other.start(node);
	}

	@Override
	public void update(float t) {
		float k = 7.5625f, add;
		if (t < 1 / 2.75f) {
			add = 0;
		} else if (t < 2 / 2.75f) {
			t -= 1.5f / 2.75f;
			add = 0.75f;
		} else if (t < 2.5f / 2.75f) {
			t -= 2.25f / 2.75f;
			add = 0.9375f;
		} else {
			t -= 2.625f / 2.75f;
			add = 0.984375f;
		}
		other.update(k * t * t + add);
	}

	@Override
	public void stop() {
		other.stop();
	}
}
