/*
 * Checks the ways into a room with a friend: picking them on the select-opponents screen, choosing
 * their invitation in the inbox, accepting an invitation the game was told of, and launching from
 * one. Each way ends in the waiting room with the friend's name told to the game.
 */
package com.evvolia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Invitations;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.AppActivity.MESSAGE;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InvitationTest extends LaunchedGame {
	private static Invitation fromFriend(String invitationId) {
		return new Invitation(invitationId, new Participant("p_friend", "friend", "Friend"));
	}

	/** In a room with the friend: the waiting room is started and the game told the friend's name. */
	private void assertInRoomWithFriend(String displayName) {
		// The room must map the friend's player id to participant p_friend, and 5 is the waiting
		// room's request code.
		assertEquals("p_friend", service().room.getParticipantId("friend"));
		assertEquals(5, nextScreen().requestCode);
		// The name is the player id when the friend was picked on the select-opponents screen, and
		// the display name when joined through an invitation.
		assertTrue(told().contains("ENEMY_NAME " + displayName));
	}

	@Test
	public void inviteFriendsMakesARoomWithThem() {
		ShadowActivity.IntentForResult screen =
				screenAfterSignIn(MESSAGE.SHOW_INVITE, 6, RealTimeMultiplayer.ACTION_SHOW_SELECT_OPPONENTS);
		answer(screen, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(Games.EXTRA_PLAYER_IDS, new ArrayList<>(Arrays.asList("friend"))));
		assertInRoomWithFriend("friend");

		send(MESSAGE.SHOW_INVITE);
		answer(nextScreen(), Activity.RESULT_CANCELED, null);
		// Cancelling the picker only restores touch.
		assertEquals(Collections.singletonList("TOUCH_RESTORE"), told());
	}

	@Test
	public void inboxJoinsTheChosenInvitation() {
		ShadowActivity.IntentForResult screen =
				screenAfterSignIn(MESSAGE.SHOW_INVITE_INBOX, 7, Invitations.ACTION_SHOW_INVITATIONS);

		Invitation invitation = fromFriend("inv_1");
		service().receiveInvitation(invitation);
		answer(screen, Activity.RESULT_OK, new Intent().putExtra(Multiplayer.EXTRA_INVITATION, invitation));
		assertInRoomWithFriend("Friend");
	}

	@Test
	public void friendsInvitationIsShownThenDeclinedOrAccepted() {
		signIn();
		service().receiveInvitation(fromFriend("inv_1"));
		// The game is told the inviter's display name.
		assertEquals(Collections.singletonList("RECEIVED_INVITE Friend"), told());

		// Declining uses up the invitation, so the accept after it finds none and joins no room.
		send(MESSAGE.DECLINE_INVITE);
		send(MESSAGE.ACCEPT_INVITE);
		assertTrue(service().invitations.isEmpty());
		assertNull(service().room);

		service().receiveInvitation(fromFriend("inv_2"));
		send(MESSAGE.ACCEPT_INVITE);
		assertInRoomWithFriend("Friend");
	}

	@Test
	public void acceptingAWithdrawnInvitationClosesTheWaitDialog() {
		signIn();
		service().receiveInvitation(fromFriend("inv_1"));
		// The invitation is withdrawn after the game was told of it. Accepting then only restores
		// touch and closes the wait dialog.
		service().invitations.clear();
		told();
		send(MESSAGE.ACCEPT_INVITE);
		assertEquals(Collections.singletonList("TOUCH_RESTORE"), told());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void launchFromAnInvitationJoinsItAtSignIn() {
		// Launched with an invitation in its intent, the first sign-in joins it with no
		// ACCEPT_INVITE sent.
		activity = Robolectric.buildActivity(AppActivity.class,
				new Intent(Intent.ACTION_MAIN).putExtra(Multiplayer.EXTRA_INVITATION, fromFriend("inv_1"))).setup().get();
		send(MESSAGE.SIGNIN);
		assertInRoomWithFriend("Friend");
	}
}
