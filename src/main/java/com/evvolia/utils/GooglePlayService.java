/*
 * Wraps Google Play Games sign-in, achievements, leaderboards, events and snapshot saved games,
 * and reports outcomes to native code through JNIManager. GameHelper owns the connection, and its
 * listener sets _isConnect, which checkConnect pairs with the API client's live state to gate most
 * Games calls. A successful sign-in loads the current snapshot in a background task, and reading
 * it sets _isSavedGameSaveAble, which saveSnapshot requires, so a save is written only after a
 * load since the last onStop. Snapshot opens that conflict are settled by keeping the most
 * recently modified version.
 */
package com.evvolia.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;
import com.google.example.games.basegameutils.GameHelper;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.Random;

import org.cocos2dx.cpp.AppActivity;

/**
 *	Google Play Games service wrapper
 */
public class GooglePlayService {
	/**
	 * Log tag used by debugToast.
	 */
	private final String TAG = "GooglePlayService";

	public GameHelper _gameHelper = null;
	Activity _activity = null;
	
	/**
	 * Request codes for startActivityForResult; onActivityResult branches on them to pick either
	 * snapshot-name handling or the reconnect check.
	 */
	private final int RC_ACHIEVEMENT	= 1;			//ACHIOEVEMENT
	private final int RC_LEADERBOARD	= 2;			//RANK SELECT
	private final int RC_LEADERBOARDS	= 3;			//ALL RANK GOTO
	private final int RC_SAVEDGAMES    = 4;
	
    /**
     * Unique name opened for both load and save when no metadata is given; onActivityResult
     * replaces it with a picked or freshly generated name.
     */
    public String currentSaveName 		 = "snapshotTemp";
	/**
	 * Holds the JSON from the latest accepted saveSnapshot call; writeSnapshot reads it only when
	 * the background open finishes, so a newer save made before then is the one written.
	 */
	private String _json = null;	//SAVE DATA
	
	/**
	 * Set by the sign-in listener and cleared by setDisconnect or a failed sign-in; checkConnect
	 * needs it true together with a connected API client.
	 */
	private boolean _isConnect = false;
	/**
	 * Set true only in readSavedGame and cleared in onStop, so cloud data is never overwritten by
	 * a save made before it has been loaded.
	 */
	private boolean _isSavedGameSaveAble = false;
	/**
	 * Ordinal of an AppActivity.MESSAGE naming an action to run once sign-in succeeds; reset to 0
	 * on both success and failure.
	 */
	public int _signinWith = 0;
	
	public GooglePlayService(Activity activity)
	{
		_activity = activity;
		_gameHelper = new GameHelper(activity, 11); 
		
		// No error dialogs are shown by the helper.
		_gameHelper.setShowErrorDialogs(false);
		_gameHelper.enableDebugLog(false);

		GameHelper.GameHelperListener listener = new GameHelper.GameHelperListener() 
		{
			@Override
			public void onSignInSucceeded() {
				// The flag is set before the calls below because loadFromSnapshot and the show
				// methods all go through checkConnect.
				_isConnect = true;
				
				// Both outcomes send TOUCH_RESTORE first, then the new sign-in state.
				JNIManager.receiveData(AppActivity.MESSAGE.TOUCH_RESTORE.ordinal());
				JNIManager.receiveData(AppActivity.MESSAGE.SIGNIN.ordinal());

				AppActivity.Instance._gpgsMulti.onSigninSuccess();

				// Null metadata makes the load open currentSaveName.
				loadFromSnapshot(null);

				// Runs the deferred action; e.g. if _signinWith holds the SHOW_ACHIEVEMENT
				// ordinal, the achievements screen opens right after connecting.
				if(_signinWith == AppActivity.MESSAGE.SHOW_ACHIEVEMENT.ordinal()) {
					showAchievement();
				}
				else if(_signinWith == AppActivity.MESSAGE.SHOW_LEADERBOARDS.ordinal()) {
					showLeaderboards();
				}
				else if(_signinWith == AppActivity.MESSAGE.MULTIPLAY.ordinal()){
					AppActivity.Instance._gpgsMulti.startQuickGame();
				}
				else if(_signinWith == AppActivity.MESSAGE.SHOW_INVITE.ordinal()){
					AppActivity.Instance._gpgsMulti.showInvite();
				}
				else if(_signinWith == AppActivity.MESSAGE.SHOW_INVITE_INBOX.ordinal()){
					AppActivity.Instance._gpgsMulti.showInviteInbox();
				}

				// Cleared so a later sign-in does not repeat the same action.
				_signinWith = 0;
			}

			@Override
			public void onSignInFailed() {
				JNIManager.receiveData(AppActivity.MESSAGE.TOUCH_RESTORE.ordinal());
				JNIManager.receiveData(AppActivity.MESSAGE.SIGNOUT.ordinal());
				
				_isConnect = false;
				_signinWith = 0;
			}
		};
		
		_gameHelper.setup(listener);
	}
	
	public void onStop() {
		// After a restart, saving stays blocked until a new load has read the snapshot again.
		_isSavedGameSaveAble = false;
		
		if(_gameHelper != null) {
			_gameHelper.onStop();
		}
	}
	
	public void onStart(Activity activity) {
		if(_gameHelper != null && activity != null) {
			_gameHelper.onStart(activity);
		}
	}
	
	public void onActivityResult (int requestCode, int resultCode, Intent data) 
	{
        // GameHelper sees every result first, so its own sign-in resolution codes are handled
        // there.
        if(_gameHelper != null)
    		_gameHelper.onActivityResult(requestCode, resultCode, data);
		
		// An existing pick adopts its unique name; a new one gets a random 281-bit integer in base
		// 13 (digits 0-9 and a-c) appended to "snapshotTemp-". Null data leaves the name
		// unchanged.
		if ( requestCode == RC_SAVEDGAMES ) {
			if (data != null) {
				if (data.hasExtra(Snapshots.EXTRA_SNAPSHOT_METADATA)) {
					// Load a snapshot.
					SnapshotMetadata snapshotMetadata = (SnapshotMetadata)data.getParcelableExtra(Snapshots.EXTRA_SNAPSHOT_METADATA);
					currentSaveName = snapshotMetadata.getUniqueName();
				} else if (data.hasExtra(Snapshots.EXTRA_SNAPSHOT_NEW)) {
					// Create a new snapshot named with a unique string
					String unique = new BigInteger(281, new Random()).toString(13);
					currentSaveName = "snapshotTemp-" + unique;
				}
			}			
		} 
		else if (requestCode == RC_LEADERBOARD || requestCode == RC_ACHIEVEMENT || requestCode == RC_LEADERBOARDS) {
			// The Games UI reported that a reconnect is needed, so the connection is dropped and
			// native code is told of the sign-out.
			if(resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
				setDisconnect();
			} 
		}
	}

	public void signIn() 
	{
		_activity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() {
				// Posted to the UI thread because user-initiated sign-in may show UI.
				_gameHelper.beginUserInitiatedSignIn();
			}
		});
	}
	
	public void signOut()
	{
		_gameHelper.signOut();
		// Native code is told of the sign-out straight away, without waiting for a listener
		// callback.
		JNIManager.receiveData(AppActivity.MESSAGE.SIGNOUT.ordinal());
	}
	
	public void setDisconnect() 
	{
		_isConnect = false;
		_gameHelper.getApiClient().disconnect();
		JNIManager.receiveData(AppActivity.MESSAGE.SIGNOUT.ordinal());
	}

	public boolean checkConnect()
	{
		// Both are needed: the flag alone can be stale once the client drops, and the client can
		// connect before the listener has run.
		if(_gameHelper.getApiClient().isConnected() && _isConnect) {
			return true;
		}
		
		return false;
	}
	
	public void showAchievement()
	{
		if(checkConnect()) 
		{
			_activity.startActivityForResult(Games.Achievements.getAchievementsIntent
					(_gameHelper.getApiClient()), RC_ACHIEVEMENT);
		}
	}
	
	public void sendAchievement(final int type, String achiID)
	{
		if(checkConnect()) 
		{
        	// Either STATUS_ACHIEVEMENT_UNLOCKED or STATUS_OK reports the same type back, and a
        	// result carries a single status, so native code is called at most once per unlock.
        	Games.Achievements.unlockImmediate(_gameHelper.getApiClient(), achiID).setResultCallback(
			        new ResultCallback<Achievements.UpdateAchievementResult>() {
			            @Override
			            public void onResult(final Achievements.UpdateAchievementResult result) {
			                if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_ACHIEVEMENT_UNLOCKED) {
			                	JNIManager.callbackAchievement(type);
			                }
			                if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
			                	JNIManager.callbackAchievement(type);
			                }
			            }
			        });
		}
	}
	
	public void sendAchievementStep(final int type, String achiID, int step) 
	{
		// Non-positive steps are ignored; the callback fires only when setting the steps unlocks
		// the achievement.
		if(checkConnect() && step > 0) 
		{
        	Games.Achievements.setStepsImmediate(_gameHelper.getApiClient(), achiID, step).setResultCallback(
			        new ResultCallback<Achievements.UpdateAchievementResult>() {
			            @Override
			            public void onResult(final Achievements.UpdateAchievementResult result) {
			                if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_ACHIEVEMENT_UNLOCKED) {
			                	JNIManager.callbackAchievement(type);
			                }
			            }
			        });
		}
	}
	
	public void showLeaderboard(final String leaderBoardID)
	{
		if(checkConnect()) 
		{
			_activity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent
					(_gameHelper.getApiClient(), leaderBoardID), RC_LEADERBOARD);
		}
	}
	
	public void showLeaderboards()
	{
		if(checkConnect()) 
		{
			_activity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent
					(_gameHelper.getApiClient()), RC_LEADERBOARDS);
		}
	}
	
	public void sendLeaderboard(String leaderID, int score)
	{
		if(checkConnect())
		{
			// The score is submitted with no result reported back.
			Games.Leaderboards.submitScore(_gameHelper.getApiClient(), leaderID, score);
		}
	}
	
	public void showQuest()
	{
		if(!checkConnect())
		{
		}
	}
	
	public void submitEvent(String eventID, int increment) 
	{
		if(checkConnect())
		{
			Games.Events.increment(_gameHelper.getApiClient(), eventID, increment);
		}
	}
	
	/**
	 * Checks run as null JSON, then connection, then loaded flag; any failure drops the save
	 * without storing the JSON.
	 */
	public void saveSnapshot(String json) {

		if ( json == null ) {
			return;
		}

		if ( !checkConnect() ) {
			return;
		}

		// saving is only allowed after the saved game has been loaded
		if (!_isSavedGameSaveAble) {
			return;
		}

		_json = json;

		// Null metadata makes the background task open currentSaveName with create set to true.
		saveSnapshotMeta( null );
	}

	public void saveSnapshotMeta(final SnapshotMetadata snapshotMetadata ) {

		// await blocks, so the open runs in an AsyncTask, and the result is handled on the UI
		// thread in onPostExecute.
		AsyncTask<Void, Void, Snapshots.OpenSnapshotResult> task = new AsyncTask<Void, Void, Snapshots.OpenSnapshotResult>() {
			@Override
			protected Snapshots.OpenSnapshotResult doInBackground(Void... params) {
				Snapshots.OpenSnapshotResult result = null;

				if ( snapshotMetadata == null ) {
					try {
						result = Games.Snapshots.open(_gameHelper.getApiClient(), currentSaveName, true).await();
					}
					catch ( Exception e ) {
						e.printStackTrace();
					}
				}
				else {
					try {
						result = Games.Snapshots.open(_gameHelper.getApiClient(), snapshotMetadata).await();
					}
					catch ( Exception e ) {
						e.printStackTrace();
					}
				}

				return result;
			}

			@Override
			protected void onPostExecute(Snapshots.OpenSnapshotResult result) {
				// A null result means open threw, and nothing is saved in that case. The snapshot
				// that processSnapshotOpenResult hands back, conflicts resolved, is written.
				if ( result != null ) {
					// Conflicts are settled here as well, so a conflicting open still yields a
					// snapshot to write.
					Snapshot snapshot = processSnapshotOpenResult(RC_SAVEDGAMES, result, 0);

					if ( snapshot != null ) {
						writeSnapshot(snapshot);
					}
				}
			}
		};

		task.execute();
	}

	public String writeSnapshot(Snapshot snapshot) {
		// Encoded with the platform default charset, matching the decoding in readSavedGame.
		snapshot.getSnapshotContents().writeBytes(_json.getBytes());
		// The description records the current time of the write.
		SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
				.setDescription("Modified data at: " + Calendar.getInstance().getTime())
				.build();

		try {

			Games.Snapshots.commitAndClose(_gameHelper.getApiClient(), snapshot,
					metadataChange).setResultCallback(new ResultCallback<Snapshots.CommitSnapshotResult>() {
				@Override
				public void onResult(Snapshots.CommitSnapshotResult commitSnapshotResult) {
					if ( commitSnapshotResult.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK ) {
						// SAVE_SAVEDGAME is sent only when the commit returns STATUS_OK.
						JNIManager.receiveData(AppActivity.MESSAGE.SAVE_SAVEDGAME.ordinal());
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The caller in saveSnapshotMeta ignores this value.
		return snapshot.toString();
	}

	void loadFromSnapshot(final SnapshotMetadata snapshotMetadata) {

		if ( !checkConnect() ) {
			return;
		}

		AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				Snapshots.OpenSnapshotResult result = null;
				// Falls back to currentSaveName when the metadata or its unique name is missing,
				// creating the snapshot if needed.
				if (snapshotMetadata == null || snapshotMetadata.getUniqueName() == null) {
					result = Games.Snapshots.open(_gameHelper.getApiClient(), currentSaveName, true).await();
				}
				else {
					result = Games.Snapshots.open(_gameHelper.getApiClient(), snapshotMetadata).await();
				}
				Snapshot snapshot = null;

				int status = result.getStatus().getStatusCode();
				// OK reads the snapshot directly; a conflict is settled and then treated as OK;
				// any other status reads nothing and is passed on unchanged.
				if (status == GamesStatusCodes.STATUS_OK) {
					snapshot = result.getSnapshot();
				} else if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT) {
					snapshot = processSnapshotOpenResult(RC_SAVEDGAMES, result, 0);

					if(snapshot != null) {
						status = GamesStatusCodes.STATUS_OK;
					}
				}

				if(snapshot != null) {
					try {
						readSavedGame(snapshot);
					} catch (IOException e) {
					}
					// Closed without committing, since this path only reads.
					Games.Snapshots.discardAndClose(_gameHelper.getApiClient(), snapshot);
				}

				return status;
			}

			@Override
			protected void onPostExecute(Integer status) {
				if ( status == GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND
						|| status == GamesStatusCodes.STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE ) {
				}
				else if ( status != GamesStatusCodes.STATUS_SNAPSHOT_FOLDER_UNAVAILABLE ) {
				}
			}
		};

		task.execute();
	}

	private void readSavedGame(Snapshot snapshot) throws IOException {
		byte[] data = snapshot.getSnapshotContents().readFully();
		// Decoded with the platform default charset.
		String json = new String(data);
		// The flag is set before native code gets the JSON, even when the contents are empty.
		_isSavedGameSaveAble = true;		

		JNIManager.receiveDataString(AppActivity.MESSAGE.LOAD_SAVEDGAME.ordinal(), json);
	}

	/**
	 * Returns the opened snapshot for OK and CONTENTS_UNAVAILABLE, the newer snapshot of the pair
	 * for CONFLICT, and null for any other status. E.g. timestamps of 1000 and 2000 pick the
	 * conflicting one; equal timestamps keep the opened one.
	 */
	Snapshot processSnapshotOpenResult(int requestCode, Snapshots.OpenSnapshotResult result, int retryCount) {
		retryCount++;
		Snapshot mResultSnapshot = null;

		int status = result.getStatus().getStatusCode();

		if (status == GamesStatusCodes.STATUS_OK) {
			return result.getSnapshot();
		}
		else if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE) {
			return result.getSnapshot();
		}
		else if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT) {
			mResultSnapshot = result.getSnapshot();
			Snapshot conflictSnapshot = result.getConflictingSnapshot();

			// keep whichever version was modified last
			if(conflictSnapshot != null && mResultSnapshot.getMetadata().getLastModifiedTimestamp() < 
					conflictSnapshot.getMetadata().getLastModifiedTimestamp()) {
				mResultSnapshot = conflictSnapshot;
			}
		}

		return mResultSnapshot;
	}

	//----------------------------------------------------------------------
	//************** FOR DEBUGGING ********************************************
	private void toast(String msg) {
		// Shows a short toast on the wrapped activity.
		Toast.makeText(_activity, msg, Toast.LENGTH_SHORT).show();
	}
	
	private void debugToast(String log) {
		// Writes to the log only; nothing is shown on screen.
		Log.i(TAG, log);		
	}
}
