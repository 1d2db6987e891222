// Stand-in for OpenFeint's Score resource: submitting keeps the score in memory (in `submitted`,
// oldest first) instead of sending it to OpenFeint's server.
package com.openfeint.api.resource;

import java.util.ArrayList;
import java.util.List;

public class Score {
	public interface SubmitToCB {
		void onSuccess();
	}

	/** Every score submitted so far, oldest first. */
	public static final List<Score> submitted = new ArrayList<Score>();

	public final long score;
	public String displayText;
	public String customData;
	/** The leaderboard this score was submitted to. */
	public Leaderboard leaderboard;

	public Score(long score) {
		this.score = score;
	}

	public void submitTo(Leaderboard leaderboard, SubmitToCB cb) {
		this.leaderboard = leaderboard;
		submitted.add(this);
		if (cb != null) {
			cb.onSuccess();
		}
	}
}
