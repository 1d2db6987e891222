// Stand-in for the cocos2d-android engine: runs its action a number of times in a row.
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.nodes.CCNode;

public class CCRepeat extends CCAction {
	private final CCAction other;
	private final int times;
	private int done;

	private CCRepeat(CCAction other, int times) {
		super(other.getDuration() * times);
		this.other = other;
		this.times = times;
	}

	public static CCRepeat action(CCAction other, int times) {
		return new CCRepeat(other, times);
	}

	@Override
	public void start(CCNode node) {
		super.start(node);
		done = 0;
		other.start(node);
	}

	@Override
	public void update(float t) {
		float time = t * times;
		while (done < times && time >= done + 1) {
			other.update(1);
			other.stop();
			if (++done < times)
				other.start(target);
		}
		if (done < times)
			other.update(time - done);
	}
}
