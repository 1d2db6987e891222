// Stand-in for the cocos2d-android engine: runs its action along a bounce-out curve.
package org.cocos2d.actions.ease;

import org.cocos2d.actions.base.CCAction;

public class CCEaseBounceOut extends CCEaseAction {
	private CCEaseBounceOut(CCAction other) {
		super(other);
	}

	public static CCEaseBounceOut action(CCAction other) {
		return new CCEaseBounceOut(other);
	}

	@Override
	float ease(float t) {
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
		return k * t * t + add;
	}
}
