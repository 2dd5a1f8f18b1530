/*
 * Stand-in for Google's Play Games client library: result codes of its screens, beside
 * Activity.RESULT_OK and RESULT_CANCELED.
 */
package com.google.android.gms.games;

public final class GamesActivityResultCodes {
	public static final int RESULT_RECONNECT_REQUIRED = 10001;
	public static final int RESULT_LEFT_ROOM = 10002;

	private GamesActivityResultCodes() {
	}
}
