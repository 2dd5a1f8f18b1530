/*
 * Stand-in for Google's Play Games client library: an opened saved game, its metadata and its
 * contents.
 */
package com.google.android.gms.games.snapshot;

public class Snapshot {
	private final SnapshotMetadata mMetadata;
	private final SnapshotContents mContents;

	public Snapshot(SnapshotMetadata metadata, byte[] contents) {
		mMetadata = metadata;
		mContents = new SnapshotContents(contents);
	}

	public SnapshotMetadata getMetadata() {
		return mMetadata;
	}

	public SnapshotContents getSnapshotContents() {
		return mContents;
	}
}
