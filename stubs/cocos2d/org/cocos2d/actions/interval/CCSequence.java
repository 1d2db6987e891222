// Stand-in for the cocos2d-android engine: runs its actions one after another.
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.nodes.CCNode;

public class CCSequence extends CCAction {
	private final CCAction[] actions;
	private int current;
	private boolean currentStarted;
	private float currentStart;

	private CCSequence(CCAction[] actions) {
		super(total(actions));
		this.actions = actions;
	}

	private static float total(CCAction[] actions) {
		float d = 0;
		for (CCAction a : actions)
			d += a.getDuration();
		return d;
	}

	public static CCSequence actions(CCAction... actions) {
		return new CCSequence(actions);
	}

	@Override
	public void start(CCNode node) {
		super.start(node);
		current = 0;
		currentStart = 0;
		currentStarted = false;
	}

	/** Finishes every action whose end has passed, then moves the one now running. */
	@Override
	public void update(float t) {
		float time = t * duration;
		while (current < actions.length) {
			CCAction a = actions[current];
			if (!currentStarted) {
				a.start(target);
				currentStarted = true;
			}
			if (t < 1 && a.getDuration() > 0 && time < currentStart + a.getDuration()) {
				a.update((time - currentStart) / a.getDuration());
				return;
			}
			a.update(1);
			a.stop();
			currentStart += a.getDuration();
			current++;
			currentStarted = false;
		}
	}
}
