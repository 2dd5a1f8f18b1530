/*
 * Stand-in for Google's Play Games client library: an invitation to a real-time room, from the
 * player who made the room.
 */
package com.google.android.gms.games.multiplayer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Lacking a CREATOR, it cannot be unparcelled, unlike the library's.
 */
public class Invitation implements Parcelable {
	private final String mInvitationId;
	private final Participant mInviter;

	public Invitation(String invitationId, Participant inviter) {
		mInvitationId = invitationId;
		mInviter = inviter;
	}

	public String getInvitationId() {
		return mInvitationId;
	}

	public Participant getInviter() {
		return mInviter;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mInvitationId);
		dest.writeString(mInviter.getParticipantId());
		dest.writeString(mInviter.getPlayerId());
		dest.writeString(mInviter.getDisplayName());
	}
}
