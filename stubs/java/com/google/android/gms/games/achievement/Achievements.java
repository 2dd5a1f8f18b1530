/*
 * Stand-in for Google's Play Games client library and service: achievements. Unlocked ids and
 * steps are kept in the client's service state.
 */
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.ArrayList;

public final class Achievements {
	public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

	public static class UpdateAchievementResult extends Result {
		public UpdateAchievementResult(int statusCode) {
			super(statusCode);
		}
	}

	/** The achievements screen, showing the unlocked ids. */
	public Intent getAchievementsIntent(GoogleApiClient client) {
		return new Intent(ACTION_SHOW_ACHIEVEMENTS)
				.putStringArrayListExtra("unlocked", new ArrayList<>(client.unlockedAchievements));
	}

	public PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, String id) {
		if (!client.isConnected()) {
			return result(GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED);
		}
		client.unlockedAchievements.add(id);
		return result(GamesStatusCodes.STATUS_OK);
	}

	/** Keeps the highest steps given; reaching the achievement's total unlocks it. */
	public PendingResult<UpdateAchievementResult> setStepsImmediate(GoogleApiClient client, String id, int numSteps) {
		if (!client.isConnected()) {
			return result(GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED);
		}
		int steps = Math.max(numSteps, client.achievementSteps.getOrDefault(id, 0));
		client.achievementSteps.put(id, steps);

		Integer total = client.achievementTotals.get(id);
		if (total == null || steps < total) {
			return result(GamesStatusCodes.STATUS_OK);
		}
		client.unlockedAchievements.add(id);
		return result(GamesStatusCodes.STATUS_ACHIEVEMENT_UNLOCKED);
	}

	private static PendingResult<UpdateAchievementResult> result(int statusCode) {
		return new PendingResult<>(new UpdateAchievementResult(statusCode));
	}
}
