// Stand-in for the cocos2d-android engine: runs the actions of running nodes each frame.
package org.cocos2d.actions;

import java.util.ArrayList;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.nodes.CCNode;

public class CCActionManager {
	private static final CCActionManager shared = new CCActionManager();
	private final ArrayList<CCAction> actions = new ArrayList<CCAction>();

	public static CCActionManager sharedManager() {
		return shared;
	}

	public void addAction(CCAction action, CCNode target) {
		actions.add(action);
		action.start(target);
	}

	public void removeAllActions() {
		actions.clear();
	}

	public void removeAllActions(CCNode target) {
		actions.removeIf(a -> a.getTarget() == target);
	}

	/** Steps each action whose node is running; finished actions are stopped and dropped. */
	public void update(float dt) {
		for (CCAction a : new ArrayList<CCAction>(actions)) {
			if (!actions.contains(a) || !a.getTarget().isRunning())
				continue;
			a.step(dt);
			if (a.isDone()) {
				a.stop();
				actions.remove(a);
			}
		}
	}
}
