// Stand-in for OpenFeint's Leaderboard resource: only names a leaderboard by its id.
package com.openfeint.api.resource;

public class Leaderboard {
	public final String resourceID;

	public Leaderboard(String resourceID) {
		this.resourceID = resourceID;
	}
}
