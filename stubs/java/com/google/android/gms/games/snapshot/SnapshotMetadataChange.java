/*
 * Stand-in for Google's Play Games client library: the metadata that a commit changes.
 */
package com.google.android.gms.games.snapshot;

public class SnapshotMetadataChange {
	private final String mDescription;

	private SnapshotMetadataChange(String description) {
		mDescription = description;
	}

	public String getDescription() {
		return mDescription;
	}

	public static final class Builder {
		private String mDescription = null;

		public Builder setDescription(String description) {
			mDescription = description;
			return this;
		}

		public SnapshotMetadataChange build() {
			return new SnapshotMetadataChange(mDescription);
		}
	}
}
