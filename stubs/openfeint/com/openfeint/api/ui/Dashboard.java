// Stand-in for OpenFeint's dashboard (com.openfeint.api.ui): shows nothing, only keeps which
// leaderboard was asked for, so a test can check it.
package com.openfeint.api.ui;

public class Dashboard {
	/** Id of the leaderboard opened last, null until one is opened. */
	public static String openedLeaderboard;

	public static void openLeaderboard(String leaderboardID) {
		openedLeaderboard = leaderboardID;
	}
}
