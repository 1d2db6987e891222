// Stand-in for the cocos2d-android engine: runs its action along a sine ease-out curve.
package org.cocos2d.actions.ease;

import org.cocos2d.actions.base.CCAction;

public class CCEaseSineOut extends CCEaseAction {
	private CCEaseSineOut(CCAction other) {
		super(other);
	}

	public static CCEaseSineOut action(CCAction other) {
		return new CCEaseSineOut(other);
	}

	@Override
	float ease(float t) {
		return (float) Math.sin(t * Math.PI / 2);
	}
}
