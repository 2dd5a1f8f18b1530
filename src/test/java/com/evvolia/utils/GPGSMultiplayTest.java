/*
 * Plays real-time matches against an opponent driven through the room's listeners. The tests cover
 * the SYNCHRO handshake after the waiting room, in-match packets in both directions, rematch,
 * leaving, a version mismatch and a waiting-room cancel. Outgoing packets are read from
 * service().sentMessages, and what the game is told is read from ShadowJNIManager.told.
 */
package com.evvolia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;
import com.google.android.gms.games.multiplayer.realtime.Room;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.cocos2dx.cpp.AppActivity.MESSAGE;
import org.cocos2dx.cpp.ShadowJNIManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GPGSMultiplayTest extends LaunchedGame {
	/**
	 * Participant id of the auto-matched opponent; every packet this side sends in these tests
	 * must be addressed to it.
	 */
	private static final String OPPONENT = "p_" + RealTimeMultiplayer.AUTO_MATCHED_PLAYER_ID;
	/**
	 * Tie-break bytes set all to 0x7f, the largest signed byte, or all to zero, to put the
	 * opponent above or below this side's bytes.
	 */
	private static final byte[] HIGHEST = {0x7f, 0x7f, 0x7f, 0x7f};
	private static final byte[] LOWEST = {0, 0, 0, 0};

	/** The opponent's SYNCHRO packet: version, tie-break bytes, mode, map level, country, wins, losses. */
	private static byte[] synchro(int version, byte[] tieBreak, int mode, int mapLevel, String country, int win, int lose) {
		// The packet is 18 bytes. Type, version, four tie-break bytes, mode and map level take
		// eight; the country takes two; win and loss counts take four each, big-endian. A country
		// longer than two bytes overflows the buffer.
		return ByteBuffer.allocate(18).put((byte) MESSAGE.SYNCHRO.ordinal()).put((byte) version).put(tieBreak)
				.put((byte) mode).put((byte) mapLevel).put(country.getBytes()).putInt(win).putInt(lose).array();
	}

	private void fromOpponent(byte... packet) {
		// Delivers the packet as the service would, through the listener the room was created
		// with, then runs what that posted to the main looper.
		service().room.config.getMessageReceivedListener().onRealTimeMessageReceived(new RealTimeMessage(packet));
		idle();
	}

	/** The next packet sent, which must be for the opponent. */
	private byte[] sentPacket() throws InterruptedException {
		waitFor(() -> !service().sentMessages.isEmpty());
		// Removing the entry lets the next call read the packet sent after this one.
		Map.Entry<String, byte[]> packet = service().sentMessages.remove(0);
		assertEquals(OPPONENT, packet.getKey());
		return packet.getValue();
	}

	private ShadowActivity.IntentForResult quickMatch() {
		// The opponent's SYNCHRO must carry version 5 to match. Mode 2 and map level 3 go into
		// this side's packet, and 5 is the waiting room's request code.
		ShadowJNIManager.networkVersion = 5;
		ShadowJNIManager.mode = 2;
		ShadowJNIManager.mapLevel = 3;
		return screenAfterSignIn(MESSAGE.MULTIPLAY, 5, RealTimeMultiplayer.ACTION_SHOW_WAITING_ROOM);
	}

	/** A quick match played up to gameStart, the opponent's tie-break bytes the highest. */
	private void startMatch() throws InterruptedException {
		ShadowActivity.IntentForResult waitingRoom = quickMatch();
		told();
		answer(waitingRoom, Activity.RESULT_OK, null);
		sentPacket();
		fromOpponent(synchro(5, HIGHEST, 2, 6, "KR", 4, 1));
		// gameStart, then TOUCH_RESTORE as the wait dialog closes
		waitFor(() -> ShadowJNIManager.told.contains("TOUCH_RESTORE"));
		told();
	}

	@Test
	public void quickMatchHandshakeStartsBothOnOneMapLevel() throws InterruptedException {
		ShadowJNIManager.winCount = 7;
		ShadowJNIManager.loseCount = 2;
		ShadowActivity.IntentForResult waitingRoom = quickMatch();
		assertEquals(Arrays.asList("TOUCH_RESTORE", "ENEMY_NAME " + RealTimeMultiplayer.AUTO_MATCHED_PLAYER_ID), told());

		answer(waitingRoom, Activity.RESULT_OK, null);
		byte[] mine = sentPacket();
		// Bytes 2 to 5 are this side's tie-break, which is not known in advance, so they are
		// copied into the expected packet.
		byte[] tieBreak = Arrays.copyOfRange(mine, 2, 6);
		// The test locale's country is US, and wins 7 and losses 2 come from the counts set above.
		assertEquals(Arrays.toString(synchro(5, tieBreak, 2, 3, "US", 7, 2)), Arrays.toString(mine));

		// The opponent's bytes are higher, so it takes this side's map level, and this side keeps it.
		fromOpponent(synchro(5, HIGHEST, 2, 6, "KR", 4, 1));
		waitFor(() -> ShadowJNIManager.told.size() == 5);
		// gameStart 3 is this side's map level, not the opponent's 6, and the touch restore comes
		// last.
		assertEquals(Arrays.asList("ENEMY_NATIONAL KR", "ENEMY_WINCOUNT 4 0", "ENEMY_LOSECOUNT 1 0", "gameStart 3",
				"TOUCH_RESTORE"), told());
	}

	@Test
	public void versionMismatchLeavesTheRoom() throws InterruptedException {
		answer(quickMatch(), Activity.RESULT_OK, null);
		sentPacket();
		// Version 4 against this side's 5: the room is left, an INCORRECT_VERSION toast is shown
		// and no game starts.
		fromOpponent(synchro(4, HIGHEST, 2, 3, "KR", 0, 0));

		waitFor(() -> service().room == null);
		idle();
		assertTrue(ShadowToast.showedToast("INCORRECT_VERSION"));
		assertFalse(told().stream().anyMatch(line -> line.startsWith("gameStart")));
	}

	@Test
	public void packetsInAMatch() throws InterruptedException {
		startMatch();
		send(MESSAGE.READY_FOR_START);
		JNIManager.sendData(MESSAGE.STATUS.ordinal(), new byte[] {1, 2, 3, 4});
		JNIManager.sendData(MESSAGE.ATTACK.ordinal(), new byte[] {5, 6, 7, 8});
		send(MESSAGE.GAMECLEAR);
		send(MESSAGE.GAMEOVER);
		send(MESSAGE.GIVEUP);
		byte[][] packets = {
				{(byte) MESSAGE.READY_FOR_START.ordinal()},
				{(byte) MESSAGE.STATUS.ordinal(), 1, 2, 3, 4},
				{(byte) MESSAGE.ATTACK.ordinal(), 5, 6, 7, 8},
				{(byte) MESSAGE.GAMECLEAR.ordinal()},
				{(byte) MESSAGE.GAMEOVER.ordinal()},
				{(byte) MESSAGE.GIVEUP.ordinal()}};
		for (byte[] packet : packets) {
			assertEquals(Arrays.toString(packet), Arrays.toString(sentPacket()));
		}

		// The same packets from the opponent; STATUS and ATTACK shorter than five bytes are dropped.
		fromOpponent(new byte[] {(byte) MESSAGE.STATUS.ordinal(), 1, 2});
		fromOpponent(new byte[] {(byte) MESSAGE.ATTACK.ordinal(), 1, 2});
		for (byte[] packet : packets) {
			fromOpponent(packet);
		}
		assertEquals(Arrays.asList("READY_FOR_START",
				"STATUS " + Arrays.toString(Arrays.copyOf(new byte[] {1, 2, 3, 4}, 64)),
				"ATTACK [5, 6, 7, 8]", "GAMECLEAR", "GAMEOVER", "GIVEUP"), told());
	}

	@Test
	public void rematchExchangesAgain() throws InterruptedException {
		startMatch();
		send(MESSAGE.REMATCH);
		assertEquals("[" + MESSAGE.REMATCH.ordinal() + "]", Arrays.toString(sentPacket()));
		fromOpponent((byte) MESSAGE.REMATCH.ordinal());
		// The opponent's REMATCH makes this side send a fresh 18-byte SYNCHRO.
		assertEquals(18, sentPacket().length);

		// The opponent's bytes are lower now, so this side takes its map level.
		fromOpponent(synchro(5, LOWEST, 2, 6, "KR", 4, 1));
		waitFor(() -> ShadowJNIManager.told.contains("gameStart 6"));
	}

	@Test
	public void leavingTheMatch() throws InterruptedException {
		startMatch();
		Room room = service().room;
		room.config.getRoomStatusUpdateListener().onPeerLeft(room, Collections.singletonList(OPPONENT));
		assertEquals(Collections.singletonList("ENEMY_LEFT"), told());

		send(MESSAGE.LEFT_GAME);
		// Leaving sends a GIVEUP packet, then leaves the room.
		assertEquals("[" + MESSAGE.GIVEUP.ordinal() + "]", Arrays.toString(sentPacket()));
		assertNull(service().room);
	}

	@Test
	public void inAMatchAFriendsInvitationOnlyToasts() throws InterruptedException {
		startMatch();
		Room room = service().room;
		// Accepting a friend's invitation mid-match only shows a toast: the game hears nothing and
		// the room stays the same.
		service().receiveInvitation(new Invitation("inv_1", new Participant("p_friend", "friend", "Friend")));
		send(MESSAGE.ACCEPT_INVITE);
		assertTrue(ShadowToast.showedToast("INVITED_FRIEND"));
		assertEquals(Collections.emptyList(), told());
		assertSame(room, service().room);
	}

	@Test
	public void waitingRoomCancelLeavesAndRestoresTouch() {
		ShadowActivity.IntentForResult waitingRoom = quickMatch();
		assertEquals(Arrays.asList("TOUCH_RESTORE", "ENEMY_NAME " + RealTimeMultiplayer.AUTO_MATCHED_PLAYER_ID), told());
		told();
		answer(waitingRoom, Activity.RESULT_CANCELED, null);

		List<String> lines = told();
		// Cancelling leaves the room, shows a USER_CANCEL toast and ends with touch restored.
		assertEquals("TOUCH_RESTORE", lines.get(lines.size() - 1));
		assertTrue(ShadowToast.showedToast("USER_CANCEL"));
		assertNull(service().room);
	}
}
