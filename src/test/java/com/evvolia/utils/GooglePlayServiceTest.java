/*
 * Checks GooglePlayService through the game's messages. It covers screens opened after a sign-in
 * or at once, and sign-out or a reconnect-required screen result dropping later requests. It also
 * covers achievements unlocking and calling back, and scores and events reaching service().
 */
package com.evvolia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

import java.util.Collections;

import org.cocos2dx.cpp.AppActivity.MESSAGE;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayServiceTest extends LaunchedGame {
	@Test
	public void signOutStopsAchievements() {
		signIn();
		send(MESSAGE.SIGNOUT);
		// Signed out, the achievement is dropped: nothing is unlocked and no callback comes.
		JNIManager.sendData(MESSAGE.SEND_ACHIEVEMENT.ordinal(), "first_win", 4);
		idle();

		assertEquals(Collections.singletonList("SIGNOUT"), told());
		assertTrue(service().unlockedAchievements.isEmpty());
	}

	@Test
	public void showAchievementSignsInFirstThenOpensTheScreen() {
		screenAfterSignIn(MESSAGE.SHOW_ACHIEVEMENT, 1, Achievements.ACTION_SHOW_ACHIEVEMENTS);

		// Now connected, the screen opens at once and the game is told nothing.
		send(MESSAGE.SHOW_ACHIEVEMENT);
		ShadowActivity.IntentForResult screen = nextScreen();
		assertEquals(1, screen.requestCode);
		assertTrue(told().isEmpty());

		// The screen says the client must reconnect: the game is signed out, and requests dropped.
		answer(screen, GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);
		// Requests after a reconnect-required result are dropped, so this leaderboard opens no
		// screen.
		JNIManager.sendData(MESSAGE.SHOW_LEADERBOARD.ordinal(), "best_time");
		idle();
		assertEquals(Collections.singletonList("SIGNOUT"), told());
		assertNull(nextScreen());
	}

	@Test
	public void achievementsUnlockAndCallBack() {
		signIn();
		service().achievementTotals.put("ten_games", 10);

		JNIManager.sendData(MESSAGE.SEND_ACHIEVEMENT.ordinal(), "first_win", 4);
		idle();
		assertEquals(Collections.singletonList("callbackAchievement 4"), told());
		assertTrue(service().unlockedAchievements.contains("first_win"));

		// An incremental one calls back only once its steps reach the total; 0 steps is not sent.
		JNIManager.sendData(MESSAGE.SEND_ACHIEVEMENT_STEP.ordinal(), "ten_games", "7", "0");
		// Steps of 9 stay under the total of 10 set above, so no callback comes. Later, 10 reaches
		// the total and the game is told the 7 from str1.
		JNIManager.sendData(MESSAGE.SEND_ACHIEVEMENT_STEP.ordinal(), "ten_games", "7", "9");
		idle();
		assertTrue(told().isEmpty());
		assertEquals(9, (int) service().achievementSteps.get("ten_games"));

		JNIManager.sendData(MESSAGE.SEND_ACHIEVEMENT_STEP.ordinal(), "ten_games", "7", "10");
		idle();
		assertEquals(Collections.singletonList("callbackAchievement 7"), told());
		assertTrue(service().unlockedAchievements.contains("ten_games"));
	}

	@Test
	public void leaderboardScreens() {
		screenAfterSignIn(MESSAGE.SHOW_LEADERBOARDS, 3, Leaderboards.ACTION_SHOW_LEADERBOARDS);

		JNIManager.sendData(MESSAGE.SHOW_LEADERBOARD.ordinal(), "best_time");
		idle();
		ShadowActivity.IntentForResult screen = nextScreen();
		// A single leaderboard uses request code 2, apart from code 3 for all leaderboards, and
		// names its board in the leaderboard extra.
		assertEquals(2, screen.requestCode);
		assertEquals("best_time", screen.intent.getStringExtra("leaderboard"));
	}

	@Test
	public void scoresAndEventsReachTheService() {
		// Signed out, an event is dropped.
		JNIManager.sendData(MESSAGE.SUBMIT_EVENT.ordinal(), "games_played", 1);
		signIn();
		JNIManager.sendData(MESSAGE.SEND_LEADERBOARD.ordinal(), "high_score", 500);
		JNIManager.sendData(MESSAGE.SEND_LEADERBOARD.ordinal(), "high_score", 300);
		JNIManager.sendData(MESSAGE.SUBMIT_EVENT.ordinal(), "games_played", 2);
		JNIManager.sendData(MESSAGE.SUBMIT_EVENT.ordinal(), "games_played", 3);
		idle();

		// Scores keep the best, so 500 stays after 300. Events add up, 2 + 3 = 5, and the 1 sent
		// while signed out is not counted.
		assertEquals(500L, (long) service().bestScores.get("high_score"));
		assertEquals(5, (int) service().eventCounts.get("games_played"));
	}
}
