// Stand-in for the cocos2d-android engine: runs its actions at the same time.
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.nodes.CCNode;

public class CCSpawn extends CCAction {
	private final CCAction[] actions;

	private CCSpawn(CCAction[] actions, float d) {
		super(d);
		this.actions = actions;
	}

	public static CCSpawn actions(CCAction... actions) {
		float d = 0;
		for (CCAction a : actions)
			d = Math.max(d, a.getDuration());
		return new CCSpawn(actions, d);
	}

	@Override
	public void start(CCNode node) {
		super.start(node);
		for (CCAction a : actions)
			a.start(node);
	}

	@Override
	public void update(float t) {
		for (CCAction a : actions)
			a.update(a.getDuration() <= 0 ? 1 : Math.min(1, t * duration / a.getDuration()));
	}

	@Override
	public void stop() {
		for (CCAction a : actions)
			a.stop();
	}
}
