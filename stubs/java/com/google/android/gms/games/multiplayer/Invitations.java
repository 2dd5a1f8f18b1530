/*
 * Stand-in for Google's Play Games client library and service: the invitations held for the
 * player (kept in the client's service state; GoogleApiClient.receiveInvitation hands one in).
 */
package com.google.android.gms.games.multiplayer;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;

public final class Invitations {
	public static final String ACTION_SHOW_INVITATIONS = "com.google.android.gms.games.SHOW_INVITATIONS";

	/** The inbox screen, showing the held invitations. */
	public Intent getInvitationInboxIntent(GoogleApiClient client) {
		return new Intent(ACTION_SHOW_INVITATIONS)
				.putParcelableArrayListExtra("invitations", new ArrayList<>(client.invitations.values()));
	}

	public void registerInvitationListener(GoogleApiClient client, OnInvitationReceivedListener listener) {
		client.invitationListener = listener;
	}
}
