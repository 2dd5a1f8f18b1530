/*
 * Stand-in for Google's Play Games client library: the bytes of an opened saved game.
 */
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public class SnapshotContents {
	byte[] mBytes;

	public SnapshotContents(byte[] bytes) {
		mBytes = bytes.clone();
	}

	public boolean writeBytes(byte[] content) {
		mBytes = content.clone();
		return true;
	}

	public byte[] readFully() throws IOException {
		return mBytes.clone();
	}
}
