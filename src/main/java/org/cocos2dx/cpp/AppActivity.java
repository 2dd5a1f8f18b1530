/*
 * Routes requests from the game's native code to Google Play Games. onCreate builds a
 * GooglePlayService, then a GPGSMultiplay that shares its game helper, then a main-looper handler
 * whose messages receiveMessage turns into calls on the two. A message's what is a MESSAGE
 * ordinal, and its bundle holds the arguments. Lifecycle start and stop go to GooglePlayService,
 * and every activity result goes to both services.
 */
package org.cocos2dx.cpp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evvolia.utils.GPGSMultiplay;
import com.evvolia.utils.GooglePlayService;

import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity. The game's C++ library asks for Google Play Games work through
 * JNIManager.sendData, whose messages sendHandler hands to the two services on the main thread.
 */
public class AppActivity extends Cocos2dxActivity {
	/**
	 * Set in onCreate so static callers can reach the live activity; null until the first onCreate
	 * runs.
	 */
	public static AppActivity Instance = null;
	/**
	 * Null until onCreate, so a message sent before then has no handler to go to.
	 */
	public static Handler sendHandler = null;

	public GooglePlayService _googlePlay = null;
	public GPGSMultiplay _gpgsMulti = null;

	/**
	 * One list for both directions and for the packets between two players: the ordinals are the
	 * protocol, so the order must match the game and the other player's client. TOUCH_RESTORE is
	 * 0, which GooglePlayService._signinWith reads as nothing pending.
	 */
	public enum MESSAGE {
		TOUCH_RESTORE, SIGNIN, SIGNOUT, SHOW_ACHIEVEMENT, SEND_ACHIEVEMENT, SEND_ACHIEVEMENT_STEP,
		SHOW_LEADERBOARD, SHOW_LEADERBOARDS, SEND_LEADERBOARD, SUBMIT_EVENT, SAVE_SAVEDGAME,
		LOAD_SAVEDGAME, MULTIPLAY, SHOW_INVITE, SHOW_INVITE_INBOX, RECEIVED_INVITE, ACCEPT_INVITE,
		DECLINE_INVITE, LEFT_GAME, SYNCHRO, READY_FOR_START, STATUS, ATTACK, GIVEUP, REMATCH, GAMECLEAR,
		GAMEOVER, ENEMY_NAME, ENEMY_NATIONAL, ENEMY_WINCOUNT, ENEMY_LOSECOUNT, ENEMY_LEFT
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Instance = this;

		_googlePlay = new GooglePlayService(this);
		// Must follow the line above: it reads _googlePlay._gameHelper, which would throw a
		// NullPointerException while _googlePlay is still null.
		_gpgsMulti = new GPGSMultiplay(this, _googlePlay._gameHelper);

		// Bound to the main looper, so receiveMessage and every service call it makes run on the
		// UI thread, whatever thread posted the message.
		sendHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				receiveMessage(msg);
			}
		};
	}

	@Override
	protected void onStart() {
		super.onStart();
		_googlePlay.onStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		_googlePlay.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both services receive every result, whatever its request code.
		_googlePlay.onActivityResult(requestCode, resultCode, data);
		_gpgsMulti.onActivityResult(requestCode, resultCode, data);
	}

	public static String getNationalCode() {
		return Locale.getDefault().getCountry();
	}

	// The bundle keys are the ones JNIManager.sendData writes for each message type.
	private void receiveMessage(Message msg) {
		// An ordinal outside the enum throws ArrayIndexOutOfBoundsException; what 12, for example,
		// decodes to MULTIPLAY.
		MESSAGE type = MESSAGE.values()[msg.what];
		Bundle data = msg.getData();

		switch (type) {
		case SIGNIN:
			_googlePlay.signIn();
			break;
		case SIGNOUT:
			_googlePlay.signOut();
			break;
		case SHOW_ACHIEVEMENT:
		case SHOW_LEADERBOARDS:
		case MULTIPLAY:
		case SHOW_INVITE:
		case SHOW_INVITE_INBOX:
			// These five need a connected player; while signed out, the request's ordinal waits in
			// _signinWith as sign-in runs.
			if (!_googlePlay.checkConnect()) {
				// onSignInSucceeded opens what was asked for.
				_googlePlay._signinWith = msg.what;
				_googlePlay.signIn();
			} else if (type == MESSAGE.SHOW_ACHIEVEMENT) {
				_googlePlay.showAchievement();
			} else if (type == MESSAGE.SHOW_LEADERBOARDS) {
				_googlePlay.showLeaderboards();
			} else if (type == MESSAGE.MULTIPLAY) {
				_gpgsMulti.startQuickGame();
			} else if (type == MESSAGE.SHOW_INVITE) {
				_gpgsMulti.showInvite();
			} else {
				_gpgsMulti.showInviteInbox();
			}
			break;
		case SEND_ACHIEVEMENT:
			// int0 comes back to the game in the callbackAchievement line once the achievement
			// unlocks, as 4 does in the tests.
			_googlePlay.sendAchievement(data.getInt("int0"), data.getString("str0"));
			break;
		case SEND_ACHIEVEMENT_STEP:
			// The two numbers arrive as strings: str1 is the number echoed back on unlock and str2
			// the step count, and either one not being an integer throws NumberFormatException.
			_googlePlay.sendAchievementStep(Integer.parseInt(data.getString("str1")), data.getString("str0"),
					Integer.parseInt(data.getString("str2")));
			break;
		case SHOW_LEADERBOARD:
			_googlePlay.showLeaderboard(data.getString("str0"));
			break;
		case SEND_LEADERBOARD:
			_googlePlay.sendLeaderboard(data.getString("str0"), data.getInt("int0"));
			break;
		case SUBMIT_EVENT:
			_googlePlay.submitEvent(data.getString("str0"), data.getInt("int0"));
			break;
		case SAVE_SAVEDGAME:
			_googlePlay.saveSnapshot(data.getString("str0"));
			break;
		case ACCEPT_INVITE:
			_gpgsMulti.acceptInvite();
			break;
		case DECLINE_INVITE:
			_gpgsMulti.declineInvite();
			break;
		case LEFT_GAME:
			_gpgsMulti.leftGame();
			break;
		case READY_FOR_START:
			_gpgsMulti.sendReadyForStart();
			break;
		case STATUS:
			_gpgsMulti.sendStatus(data.getByteArray("byteArray0"));
			break;
		case ATTACK:
			_gpgsMulti.sendAttack(data.getByteArray("byteArray0"));
			break;
		case GIVEUP:
			_gpgsMulti.giveup();
			break;
		case REMATCH:
			_gpgsMulti.sendRematch();
			break;
		case GAMECLEAR:
			_gpgsMulti.sendGameclear();
			break;
		case GAMEOVER:
			_gpgsMulti.sendGameover();
			break;
		// The nine types with no case here (TOUCH_RESTORE, LOAD_SAVEDGAME, RECEIVED_INVITE,
		// SYNCHRO and the five ENEMY_ types) do nothing.
		default:
			break;
		}
	}
}
