/*
 * Stand-in for Google's Play Games client library: the status codes of its results.
 */
package com.google.android.gms.games;

public final class GamesStatusCodes {
	public static final int STATUS_OK = 0;
	/** The call went through a client that is not connected, and changed nothing. */
	public static final int STATUS_CLIENT_RECONNECT_REQUIRED = 1;
	public static final int STATUS_ACHIEVEMENT_UNLOCKED = 2;
	public static final int STATUS_SNAPSHOT_NOT_FOUND = 3;
	public static final int STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE = 4;
	public static final int STATUS_SNAPSHOT_CONFLICT = 5;
	public static final int STATUS_SNAPSHOT_FOLDER_UNAVAILABLE = 6;
	/** A room was asked to join through an invitation that the service does not hold. */
	public static final int STATUS_INVITATION_NOT_FOUND = 7;

	private GamesStatusCodes() {
	}
}
