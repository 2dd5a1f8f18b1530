/*
 * Stand-in for the game's C++ library (cocos2d-x): the native side of JNIManager, as a Robolectric
 * shadow. Each call into the game is kept in order and printed as one line, the MESSAGE name
 * first; getStr answers the key itself, and the game's state is in the fields a run sets.
 */
package org.cocos2dx.cpp;

import com.evvolia.utils.JNIManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JNIManager.class)
public class ShadowJNIManager {
	/** What the game was told, one line a call. */
	public static final List<String> told = Collections.synchronizedList(new ArrayList<>());

	public static volatile int networkVersion = 1;
	public static volatile int winCount = 0;
	public static volatile int loseCount = 0;
	public static volatile int mapLevel = 1;
	public static volatile int mode = 1;

	private static void tell(String line) {
		told.add(line);
		System.out.println("game told: " + line);
	}

	private static String name(int msgType) {
		return AppActivity.MESSAGE.values()[msgType].name();
	}

	@Implementation
	protected static void gameStart(int mode) {
		tell("gameStart " + mode);
	}

	@Implementation
	protected static String getStr(String key) {
		return key;
	}

	@Implementation
	protected static void receiveData(int msgType) {
		tell(name(msgType));
	}

	@Implementation
	protected static void receiveDataII(int msgType, int value1, int value2) {
		tell(name(msgType) + " " + value1 + " " + value2);
	}

	@Implementation
	protected static void receiveDataString(int msgType, String data) {
		tell(name(msgType) + " " + data);
	}

	@Implementation
	protected static void receiveDataByteArray(int msgType, byte[] data) {
		tell(name(msgType) + " " + Arrays.toString(data));
	}

	@Implementation
	protected static int getNetworkVersion() {
		return networkVersion;
	}

	@Implementation
	protected static int getWinCount() {
		return winCount;
	}

	@Implementation
	protected static int getLoseCount() {
		return loseCount;
	}

	@Implementation
	protected static int getMapLevel() {
		return mapLevel;
	}

	@Implementation
	protected static int getMode() {
		return mode;
	}

	@Implementation
	protected static void callbackAchievement(int achievementID) {
		tell("callbackAchievement " + achievementID);
	}
}
