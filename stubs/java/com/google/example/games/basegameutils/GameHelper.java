/*
 * Stand-in for the sign-in helper of Google's Play Games samples. There is no sign-in screen:
 * the one player signs in at once, and is signed in again at start only if the last session
 * signed in and did not sign out.
 */
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;

public class GameHelper {
	public interface GameHelperListener {
		void onSignInFailed();

		void onSignInSucceeded();
	}

	private static final String KEY_SIGNED_IN = "signed_in";

	private Activity mActivity;
	private final GoogleApiClient mClient = new GoogleApiClient();
	private GameHelperListener mListener = null;
	private String mInvitationId = null;

	/**
	 * clientsToUse is ignored here; the samples' helper picks its client's APIs by it.
	 */
	public GameHelper(Activity activity, int clientsToUse) {
		mActivity = activity;
	}

	public void setShowErrorDialogs(boolean show) {
	}

	public void enableDebugLog(boolean enabled) {
	}

	public void setup(GameHelperListener listener) {
		mListener = listener;
	}

	public GoogleApiClient getApiClient() {
		return mClient;
	}

	public void onStart(Activity activity) {
		mActivity = activity;
		if (prefs().getBoolean(KEY_SIGNED_IN, false)) {
			connect();
		} else {
			mListener.onSignInFailed();
		}
	}

	public void onStop() {
		mClient.disconnect();
	}

	/** Sign-in needs no resolution screen here, so no result is for this helper. */
	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
	}

	public void beginUserInitiatedSignIn() {
		connect();
	}

	public void signOut() {
		prefs().edit().putBoolean(KEY_SIGNED_IN, false).apply();
		mClient.disconnect();
	}

	/** The invitation that the activity was launched with (a notification tap), or null. */
	public String getInvitationId() {
		return mInvitationId;
	}

	private void connect() {
		// The launch's invitation comes with the first connection only, and the service holds it.
		Intent intent = mActivity.getIntent();
		Invitation invitation = intent == null ? null : intent.getParcelableExtra(Multiplayer.EXTRA_INVITATION);
		mInvitationId = null;
		if (invitation != null) {
			intent.removeExtra(Multiplayer.EXTRA_INVITATION);
			mInvitationId = invitation.getInvitationId();
			mClient.invitations.put(mInvitationId, invitation);
		}

		mClient.connect();
		prefs().edit().putBoolean(KEY_SIGNED_IN, true).apply();
		mListener.onSignInSucceeded();
	}

	private SharedPreferences prefs() {
		return mActivity.getSharedPreferences("GameHelper", Context.MODE_PRIVATE);
	}
}
