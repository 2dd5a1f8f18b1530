/*
 * Stand-in for Google's Play Games client library and the Play Games service behind it: the
 * connection of the one signed-in player, and what the service holds for that player, in memory.
 * The side that plays the service (a run or a test) reads and fills these fields.
 */
package com.google.android.gms.common.api;

import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.snapshot.Snapshot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class GoogleApiClient {
	/** The player id of the one signed-in player. */
	public static final String PLAYER_ID = "player";

	private volatile boolean mConnected = false;

	public final Set<String> unlockedAchievements = new HashSet<>();
	public final Map<String, Integer> achievementSteps = new HashMap<>();
	/** Steps that unlock each incremental achievement, filled by the side playing the service. */
	public final Map<String, Integer> achievementTotals = new HashMap<>();
	public final Map<String, Long> bestScores = new HashMap<>();
	public final Map<String, Integer> eventCounts = new HashMap<>();
	/** Saved games by unique name. */
	public final Map<String, Snapshot> snapshots = new ConcurrentHashMap<>();
	/** Invitations held for the player, by invitation id. */
	public final Map<String, Invitation> invitations = new ConcurrentHashMap<>();
	public OnInvitationReceivedListener invitationListener = null;
	/** The real-time room the player is in, or null. */
	public volatile Room room = null;
	/** Each packet sent, with its recipient's participant id. */
	public final List<Map.Entry<String, byte[]>> sentMessages = Collections.synchronizedList(new ArrayList<>());

	public boolean isConnected() {
		return mConnected;
	}

	/**
	 * Connects at once and calls no connection callbacks, unlike the library, where connecting
	 * completes asynchronously.
	 */
	public void connect() {
		mConnected = true;
	}

	public void disconnect() {
		mConnected = false;
	}

	/** A friend's invitation reaches the service: it is held, and the registered listener told. */
	public void receiveInvitation(Invitation invitation) {
		invitations.put(invitation.getInvitationId(), invitation);
		if (mConnected && invitationListener != null) {
			invitationListener.onInvitationReceived(invitation);
		}
	}
}
