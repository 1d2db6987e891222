// Stand-in for OpenFeint's Achievement resource: the unlocked achievement ids are kept in memory
// (in `unlocked`), and load reports an achievement's kept state.
package com.openfeint.api.resource;

import java.util.LinkedHashSet;
import java.util.Set;

public class Achievement {
	public interface LoadCB {
		void onSuccess();
	}

	public interface UnlockCB {
		void onSuccess();
	}

	/** Ids of the achievements unlocked so far, in unlock order. */
	public static final Set<String> unlocked = new LinkedHashSet<String>();

	public final String resourceID;
	public boolean isUnlocked;

	public Achievement(String resourceID) {
		this.resourceID = resourceID;
	}

	public void load(LoadCB cb) {
		isUnlocked = unlocked.contains(resourceID);
		cb.onSuccess();
	}

	public void unlock(UnlockCB cb) {
		unlocked.add(resourceID);
		isUnlocked = true;
		if (cb != null) {
			cb.onSuccess();
		}
	}
}
