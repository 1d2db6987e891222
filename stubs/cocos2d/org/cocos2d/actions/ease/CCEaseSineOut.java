// Stand-in for the cocos2d-android engine: runs its action along a sine ease-out curve.
package org.cocos2d.actions.ease;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.nodes.CCNode;

public class CCEaseSineOut extends CCAction {
	private final CCAction other;

	private CCEaseSineOut(CCAction other) {
		super(other.getDuration());
		this.other = other;
	}

	public static CCEaseSineOut action_3(CCAction other) {
		return new CCEaseSineOut(other);
	}

	@Override
	public void start(CCNode node) {
		super.start(node);
		other.start(node);
	}

	@Override
	public void update(float t) {
		other.update((float) Math.sin(t * Math.PI / 2));
	}

	@Override
	public void stop() {
		other.stop();
	}
}
