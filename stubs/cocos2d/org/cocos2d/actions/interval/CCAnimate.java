// Stand-in for the cocos2d-android engine: shows a sprite's animation frames in turn, then
// restores the frame it had.
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;

public class CCAnimate extends CCAction {
	private final CCAnimation animation;
	private CCSpriteFrame original;

	private CCAnimate(CCAnimation a) {
		super(a.frames().size() * a.delay());
		animation = a;
	}

	public static CCAnimate action(CCAnimation a) {
		return new CCAnimate(a);
	}

	@Override
	public void start(CCNode node) {
		super.start(node);
		original = ((CCSprite) node).displayedFrame();
	}

	@Override
	public void update(float t) {
		int n = animation.frames().size();
		if (n > 0)
			((CCSprite) target).setDisplayFrame(animation.frames().get(Math.min(n - 1, (int) (t * n))));
	}

	@Override
	public void stop() {
		((CCSprite) target).setDisplayFrame(original);
	}
}
