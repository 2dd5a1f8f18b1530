/*
 * Stand-in for Google's Play Games client library and service: saved games, kept by unique name
 * in the client's service state. This service makes no conflicts.
 */
package com.google.android.gms.games.snapshot;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.games.GamesStatusCodes;

public final class Snapshots {
	public static final String EXTRA_SNAPSHOT_METADATA = "com.google.android.gms.games.SNAPSHOT_METADATA";
	public static final String EXTRA_SNAPSHOT_NEW = "com.google.android.gms.games.SNAPSHOT_NEW";

	public static class OpenSnapshotResult extends Result {
		private final Snapshot mSnapshot;
		private final Snapshot mConflictingSnapshot;

		public OpenSnapshotResult(int statusCode, Snapshot snapshot, Snapshot conflictingSnapshot) {
			super(statusCode);
			mSnapshot = snapshot;
			mConflictingSnapshot = conflictingSnapshot;
		}

		public Snapshot getSnapshot() {
			return mSnapshot;
		}

		public Snapshot getConflictingSnapshot() {
			return mConflictingSnapshot;
		}
	}

	public static class CommitSnapshotResult extends Result {
		public CommitSnapshotResult(int statusCode) {
			super(statusCode);
		}
	}

	/** Opens a copy of the saved game, or a new empty one when createIfNotFound is set. */
	public PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String fileName, boolean createIfNotFound) {
		if (!client.isConnected()) {
			return open(GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED, null);
		}
		Snapshot stored = client.snapshots.get(fileName);
		if (stored != null) {
			return open(GamesStatusCodes.STATUS_OK, stored);
		}
		if (!createIfNotFound) {
			return open(GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND, null);
		}
		return open(GamesStatusCodes.STATUS_OK, new Snapshot(new SnapshotMetadata(fileName, "", 0), new byte[0]));
	}

	public PendingResult<OpenSnapshotResult> open(GoogleApiClient client, SnapshotMetadata metadata) {
		return open(client, metadata.getUniqueName(), false);
	}

	/** Stores the snapshot's bytes under its name, with the change's description. */
	public PendingResult<CommitSnapshotResult> commitAndClose(GoogleApiClient client, Snapshot snapshot,
			SnapshotMetadataChange metadataChange) {
		if (!client.isConnected()) {
			return new PendingResult<>(new CommitSnapshotResult(GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED));
		}
		// A change without a description clears it here; in the library, fields the change leaves
		// unset keep their values.
		SnapshotMetadata metadata = new SnapshotMetadata(snapshot.getMetadata().getUniqueName(),
				metadataChange.getDescription(), System.currentTimeMillis());
		client.snapshots.put(metadata.getUniqueName(), new Snapshot(metadata, snapshot.getSnapshotContents().mBytes));
		return new PendingResult<>(new CommitSnapshotResult(GamesStatusCodes.STATUS_OK));
	}

	/** Closes an opened snapshot unwritten. Each open hands out a copy, so the stored game stays as it was. */
	public void discardAndClose(GoogleApiClient client, Snapshot snapshot) {
	}

	private static PendingResult<OpenSnapshotResult> open(int statusCode, Snapshot snapshot) {
		Snapshot copy = snapshot == null ? null
				: new Snapshot(snapshot.getMetadata(), snapshot.getSnapshotContents().mBytes);
		return new PendingResult<>(new OpenSnapshotResult(statusCode, copy, null));
	}
}
