/*
 * Stand-in for Google's Play Games client library: told of each packet that reaches the player.
 */
package com.google.android.gms.games.multiplayer.realtime;

public interface RealTimeMessageReceivedListener {
	void onRealTimeMessageReceived(RealTimeMessage message);
}
