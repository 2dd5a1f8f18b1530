/*
 * Stand-in for Google's Play Games client library: the players API.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Players {
	public String getCurrentPlayerId(GoogleApiClient client) {
		return GoogleApiClient.PLAYER_ID;
	}
}
