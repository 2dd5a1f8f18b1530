/*
 * Stand-in for Google's Play Games client library: a packet from another participant.
 */
package com.google.android.gms.games.multiplayer.realtime;

/**
 * Unlike the library's, it keeps no sender id.
 */
public class RealTimeMessage {
	private final byte[] mMessageData;

	public RealTimeMessage(byte[] messageData) {
		mMessageData = messageData;
	}

	public byte[] getMessageData() {
		return mMessageData;
	}
}
