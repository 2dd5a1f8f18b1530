/*
 * Stand-in for Google's Play Games client library and service: events, whose counts are kept
 * in the client's service state.
 */
package com.google.android.gms.games.event;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Events {
	public void increment(GoogleApiClient client, String eventId, int incrementAmount) {
		if (client.isConnected()) {
			client.eventCounts.merge(eventId, incrementAmount, Integer::sum);
		}
	}
}
