/*
 * Stand-in for Google's Play Games client library: what the service keeps beside a saved
 * game's bytes.
 */
package com.google.android.gms.games.snapshot;

public class SnapshotMetadata {
	private final String mUniqueName;
	private final String mDescription;
	private final long mLastModifiedTimestamp;

	public SnapshotMetadata(String uniqueName, String description, long lastModifiedTimestamp) {
		mUniqueName = uniqueName;
		mDescription = description;
		mLastModifiedTimestamp = lastModifiedTimestamp;
	}

	public String getUniqueName() {
		return mUniqueName;
	}

	public String getDescription() {
		return mDescription;
	}

	public long getLastModifiedTimestamp() {
		return mLastModifiedTimestamp;
	}
}
