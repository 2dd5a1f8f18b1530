/*
 * Checks what launching and signing in tell the game, and that the app name is read from the
 * string resource.
 */
package com.evvolia.utils;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.cocos2dx.cpp.AppActivity.MESSAGE;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest extends LaunchedGame {
	@Test
	public void firstLaunchFailsAutomaticSignIn() {
		// Launch tries to sign in and fails, so the game is told to restore touch, then that it is
		// signed out.
		assertEquals(Arrays.asList("TOUCH_RESTORE", "SIGNOUT"), told());
	}

	@Test
	public void appNameComesFromTheStringResource() {
		assertEquals("TenTen", JNIManager.getAppName());
	}

	@Test
	public void signInLoadsTheSave() {
		told();
		send(MESSAGE.SIGNIN);
		// Signing in asks for the save; none was written, so nothing follows LOAD_SAVEDGAME.
		assertEquals(Arrays.asList("TOUCH_RESTORE", "SIGNIN", "LOAD_SAVEDGAME "), told());
	}
}
