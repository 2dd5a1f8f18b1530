package com.evvolia.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.ShadowJNIManager;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Launches AppActivity as the device does, and talks to it as the game does. */
public abstract class LaunchedGame {
	protected AppActivity activity;

	@Before
	public void launch() {
		// Background work runs as soon as it is asked for, so each step ends before the next.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// ShadowJNIManager keeps its state in statics, so each test starts from these values.
		ShadowJNIManager.told.clear();
		ShadowJNIManager.networkVersion = 1;
		ShadowJNIManager.winCount = 0;
		ShadowJNIManager.loseCount = 0;
		ShadowJNIManager.mapLevel = 1;
		ShadowJNIManager.mode = 1;
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		// Lets the sign-in that starts at launch run to its end.
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the main looper run until the condition holds, or fails after five seconds. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls every 10 ms.
		for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean(); Thread.sleep(10)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out; the game was told " + ShadowJNIManager.told);
			}
			idle();
		}
	}

	protected static void send(AppActivity.MESSAGE type) {
		JNIManager.sendData(type.ordinal());
		idle();
	}

	protected GoogleApiClient service() {
		return activity._googlePlay._gameHelper.getApiClient();
	}

	protected void signIn() {
		send(AppActivity.MESSAGE.SIGNIN);
		// Drops what sign-in told the game.
		ShadowJNIManager.told.clear();
	}

	/** What the game was told since the last call. */
	protected static List<String> told() {
		// Copies and then clears, so each call sees only the lines that are new since the last
		// one.
		List<String> lines = new ArrayList<>(ShadowJNIManager.told);
		ShadowJNIManager.told.clear();
		return lines;
	}

	/** The next screen the activity started for a result. */
	protected ShadowActivity.IntentForResult nextScreen() {
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	/** Signed out, the request signs in first, then starts its screen; told() keeps what came after sign-in. */
	protected ShadowActivity.IntentForResult screenAfterSignIn(AppActivity.MESSAGE request, int requestCode,
			String action) {
		told();
		send(request);
		// The first three lines are the sign-in. Clearing this view removes them from told, and
		// what came after stays.
		List<String> signIn = ShadowJNIManager.told.subList(0, 3);
		assertEquals(Arrays.asList("TOUCH_RESTORE", "SIGNIN", "LOAD_SAVEDGAME "), signIn);
		signIn.clear();
		ShadowActivity.IntentForResult screen = nextScreen();
		assertEquals(requestCode, screen.requestCode);
		assertEquals(action, screen.intent.getAction());
		return screen;
	}

	/** The screen's answer, given as the activity result. */
	protected void answer(ShadowActivity.IntentForResult screen, int resultCode, Intent data) {
		shadowOf(activity).receiveResult(screen.intent, resultCode, data);
		idle();
	}
}
