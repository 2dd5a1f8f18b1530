/*
 * Stand-in for Google's Play Games client library and service: events, whose counts are kept
 * in the client's service state. Like the library, it refuses a client that is not connected.
 */
package com.google.android.gms.games.event;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Events {
	public void increment(GoogleApiClient client, String eventId, int incrementAmount) {
		if (!client.isConnected()) {
			throw new IllegalStateException("The client is not connected");
		}
		client.eventCounts.merge(eventId, incrementAmount, Integer::sum);
	}
}
