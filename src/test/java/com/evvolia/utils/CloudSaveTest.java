/*
 * Checks cloud saves through the game's messages. A SAVE_SAVEDGAME writes the service's slot, and
 * the next sign-in hands it back in LOAD_SAVEDGAME. Saves sent before any load, or with null
 * content, are dropped, and a conflict resolves to the snapshot modified last.
 */
package com.evvolia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.Snapshots;

import java.util.Arrays;
import java.util.Collections;

import org.cocos2dx.cpp.AppActivity.MESSAGE;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CloudSaveTest extends LaunchedGame {
	/**
	 * The unique name the saved game is kept under in service().snapshots.
	 */
	private static final String SLOT = "snapshotTemp";

	@Test
	public void saveIsWrittenAndLoadedAtTheNextSignIn() throws Exception {
		signIn();
		JNIManager.sendData(MESSAGE.SAVE_SAVEDGAME.ordinal(), "{\"stage\":3}");
		idle();
		assertEquals(Collections.singletonList("SAVE_SAVEDGAME"), told());
		// The slot holds exactly the string the game sent, read back as bytes.
		assertEquals("{\"stage\":3}", new String(service().snapshots.get(SLOT).getSnapshotContents().readFully()));

		send(MESSAGE.SIGNOUT);
		send(MESSAGE.SIGNIN);
		// Signing in again reloads, so the saved JSON reaches the game after TOUCH_RESTORE and
		// SIGNIN.
		assertEquals(Arrays.asList("SIGNOUT", "TOUCH_RESTORE", "SIGNIN", "LOAD_SAVEDGAME {\"stage\":3}"), told());
	}

	@Test
	public void saveBeforeLoadAndNullSaveAreDropped() {
		// Signed out, nothing has been loaded.
		JNIManager.sendData(MESSAGE.SAVE_SAVEDGAME.ordinal(), "{\"stage\":1}");
		signIn();
		JNIManager.sendData(MESSAGE.SAVE_SAVEDGAME.ordinal(), (String) null);
		idle();

		assertTrue(told().isEmpty());
		assertTrue(service().snapshots.isEmpty());
	}

	@Test
	public void conflictKeepsTheSnapshotModifiedLast() {
		Snapshot older = new Snapshot(new SnapshotMetadata(SLOT, "", 1000), new byte[0]);
		Snapshot newer = new Snapshot(new SnapshotMetadata(SLOT, "", 2000), new byte[0]);
		int conflict = GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT;

		// With modified times of 1000 and 2000, newer is returned whichever side of the conflict
		// it sits on, so the choice goes by time, not by position.
		assertSame(newer, activity._googlePlay.processSnapshotOpenResult(4,
				new Snapshots.OpenSnapshotResult(conflict, older, newer), 0));
		assertSame(newer, activity._googlePlay.processSnapshotOpenResult(4,
				new Snapshots.OpenSnapshotResult(conflict, newer, older), 0));
	}
}
