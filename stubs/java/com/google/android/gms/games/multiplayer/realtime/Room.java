/*
 * Stand-in for Google's Play Games client library and service: a real-time room. It keeps the
 * RoomConfig it was made with, so that the side playing the other participants reaches its
 * listeners.
 */
package com.google.android.gms.games.multiplayer.realtime;

import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;
import java.util.List;

public class Room {
	private final String mRoomId;
	private final ArrayList<Participant> mParticipants;
	public final RoomConfig config;

	public Room(String roomId, RoomConfig config, List<Participant> participants) {
		mRoomId = roomId;
		this.config = config;
		mParticipants = new ArrayList<>(participants);
	}

	public String getRoomId() {
		return mRoomId;
	}

	public ArrayList<Participant> getParticipants() {
		return mParticipants;
	}

	public ArrayList<String> getParticipantIds() {
		ArrayList<String> ids = new ArrayList<>();
		for (Participant p : mParticipants) {
			ids.add(p.getParticipantId());
		}
		return ids;
	}

	/** The participant id of a player in this room, or null. */
	public String getParticipantId(String playerId) {
		for (Participant p : mParticipants) {
			if (p.getPlayerId().equals(playerId)) {
				return p.getParticipantId();
			}
		}
		return null;
	}

	public Participant getParticipant(String participantId) {
		for (Participant p : mParticipants) {
			if (p.getParticipantId().equals(participantId)) {
				return p;
			}
		}
		throw new IllegalStateException("no participant " + participantId + " in room " + mRoomId);
	}
}
