/*
 * Stand-in for Google's Play Games client library: a player in a room or an invitation.
 */
package com.google.android.gms.games.multiplayer;

public class Participant {
	private final String mParticipantId;
	private final String mPlayerId;
	private final String mDisplayName;
	/** Set by the service once the participant is connected to the room. */
	public volatile boolean connectedToRoom = false;

	public Participant(String participantId, String playerId, String displayName) {
		mParticipantId = participantId;
		mPlayerId = playerId;
		mDisplayName = displayName;
	}

	public String getParticipantId() {
		return mParticipantId;
	}

	public String getPlayerId() {
		return mPlayerId;
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	public boolean isConnectedToRoom() {
		return connectedToRoom;
	}
}
