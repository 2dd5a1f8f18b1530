/*
 * Stand-in for Google's Play Games client library and service: leaderboards. Each board's best
 * score is kept in the client's service state.
 */
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;

public final class Leaderboards {
	public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
	public static final String ACTION_SHOW_LEADERBOARDS = "com.google.android.gms.games.SHOW_LEADERBOARDS";

	/** One board's screen, showing its id and best score. */
	public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
		return new Intent(ACTION_SHOW_LEADERBOARD)
				.putExtra("leaderboard", leaderboardId)
				.putExtra("score", client.bestScores.getOrDefault(leaderboardId, 0L));
	}

	/** The screen of all boards that hold a score. */
	public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
		return new Intent(ACTION_SHOW_LEADERBOARDS)
				.putStringArrayListExtra("leaderboards", new ArrayList<>(client.bestScores.keySet()));
	}

	public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
		if (client.isConnected()) {
			client.bestScores.merge(leaderboardId, score, Math::max);
		}
	}
}
