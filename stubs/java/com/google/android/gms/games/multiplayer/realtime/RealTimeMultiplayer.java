/*
 * Stand-in for Google's Play Games client library and service: real-time rooms. A room is made
 * at once (a joined one once join returns) and its listeners told in the service's order; packets
 * sent are kept in the client's service state for the side that plays the other participants.
 */
package com.google.android.gms.games.multiplayer.realtime;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.Participant;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;

public final class RealTimeMultiplayer {
	public static final String ACTION_SHOW_WAITING_ROOM = "com.google.android.gms.games.SHOW_WAITING_ROOM";
	public static final String ACTION_SHOW_SELECT_OPPONENTS = "com.google.android.gms.games.SHOW_SELECT_OPPONENTS";
	/** The player id of the opponent that auto-matching finds. */
	public static final String AUTO_MATCHED_PLAYER_ID = "auto_matched_player";

	/** Told when a reliable packet is delivered; a null one is allowed. */
	public interface ReliableMessageSentCallback {
	}

	private int mRoomCount = 0;

	/** Makes a room of the player and the invitees, or one auto-matched opponent. */
	public void create(GoogleApiClient client, RoomConfig config) {
		if (!client.isConnected()) {
			return;
		}
		List<Participant> others = new ArrayList<>();
		for (String playerId : config.getInvitedPlayerIds()) {
			others.add(participant(playerId));
		}
		if (config.getAutoMatchCriteria() != null) {
			// One opponent, whatever the criteria's minimum and maximum; the library matches
			// within that range.
			others.add(participant(AUTO_MATCHED_PLAYER_ID));
		}
		open(client, config, others, false);
	}

	/** Joins the room of a held invitation. The service answers after join returns, on the main thread. */
	public void join(final GoogleApiClient client, final RoomConfig config) {
		if (!client.isConnected()) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(() -> {
			Invitation invitation = config.getInvitationId() == null ? null
					: client.invitations.remove(config.getInvitationId());
			if (invitation == null) {
				config.getRoomUpdateListener().onJoinedRoom(GamesStatusCodes.STATUS_INVITATION_NOT_FOUND, null);
				return;
			}
			List<Participant> others = new ArrayList<>();
			others.add(invitation.getInviter());
			open(client, config, others, true);
		});
	}

	public void leave(GoogleApiClient client, RoomUpdateListener listener, String roomId) {
		if (!client.isConnected()) {
			return;
		}
		// The room is dropped and the listener told before leave returns; the library answers
		// later.
		client.room = null;
		listener.onLeftRoom(GamesStatusCodes.STATUS_OK, roomId);
	}

	/** Keeps the packet with its recipient, and answers its token. */
	public int sendReliableMessage(GoogleApiClient client, ReliableMessageSentCallback callback, byte[] messageData,
			String roomId, String recipientParticipantId) {
		if (!client.isConnected()) {
			return -1;
		}
		// The callback and roomId are ignored; the library tells the callback of each delivery.
		client.sentMessages.add(new AbstractMap.SimpleEntry<>(recipientParticipantId, messageData.clone()));
		return client.sentMessages.size();
	}

	public void declineInvitation(GoogleApiClient client, String invitationId) {
		if (client.isConnected()) {
			client.invitations.remove(invitationId);
		}
	}

	/** The waiting room's screen, showing the room. */
	public Intent getWaitingRoomIntent(GoogleApiClient client, Room room, int minParticipantsToStart) {
		return new Intent(ACTION_SHOW_WAITING_ROOM)
				.putExtra("room", room.getRoomId())
				.putExtra("min_participants", minParticipantsToStart);
	}

	/** The screen to pick the players to invite. */
	public Intent getSelectOpponentsIntent(GoogleApiClient client, int minPlayers, int maxPlayers) {
		return new Intent(ACTION_SHOW_SELECT_OPPONENTS)
				.putExtra(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, minPlayers)
				.putExtra(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, maxPlayers);
	}

	private static Participant participant(String playerId) {
		return new Participant("p_" + playerId, playerId, playerId);
	}

	private void open(GoogleApiClient client, RoomConfig config, List<Participant> others, boolean joined) {
		List<Participant> participants = new ArrayList<>(others);
		participants.add(0, participant(GoogleApiClient.PLAYER_ID));
		List<String> peers = new ArrayList<>();
		for (Participant p : others) {
			peers.add(p.getParticipantId());
		}
		Room room = new Room("room_" + (++mRoomCount), config, participants);
		client.room = room;

		RoomUpdateListener rooms = config.getRoomUpdateListener();
		RoomStatusUpdateListener status = config.getRoomStatusUpdateListener();
		if (joined) {
			rooms.onJoinedRoom(GamesStatusCodes.STATUS_OK, room);
		} else {
			rooms.onRoomCreated(GamesStatusCodes.STATUS_OK, room);
		}
		status.onPeerJoined(room, peers);
		for (Participant p : participants) {
			p.connectedToRoom = true;
		}
		status.onConnectedToRoom(room);
		status.onPeersConnected(room, peers);
		rooms.onRoomConnected(GamesStatusCodes.STATUS_OK, room);
	}
}
