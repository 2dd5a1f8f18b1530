/*
 * Runs two-player real-time matches over Google Play Games Services and passes room, message and
 * invitation events to the native game through JNIManager. Quick match, the opponent picker, the
 * invitation inbox and acceptInvite create or join a room. The room callbacks then record the
 * room, start a polling workThread and open the waiting room. When the waiting room returns OK,
 * each side sends an 18-byte SYNCHRO message, and the thread calls checkGameStart once both the
 * sent and received flags are set. During play, tagged one- or five-byte messages carry status,
 * attacks, results and rematch requests. The Games callbacks, the polling thread and the UI thread
 * all share the room id, participant list, handshake flags and thread type, which is why the flags
 * are volatile, and every wait dialog change runs through runOnUiThread.
 */
package com.evvolia.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;
import com.google.example.games.basegameutils.GameHelper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.cocos2dx.cpp.AppActivity;

public class GPGSMultiplay {
    /**
     * Log tag for this class's log output.
     */
    private final String TAG = "GPGSMultiplay";

    /**
     * Supplies the API client for every Games call and, after sign-in, any invitation id the
     * helper holds.
     */
    GameHelper          _gameHelper = null;
    /**
     * Starts the Games UIs with startActivityForResult, whose results are handled in
     * onActivityResult, and provides the UI thread for dialogs and toasts.
     */
    Activity		    _activity	= null;
	/**
	 * The single wait dialog; null means none exists, and the show methods check this before
	 * creating one.
	 */
	ProgressDialog	    _waitDialog = null;
	
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult: waiting
     * room, opponent picker and invitation inbox.
     */
    private final int	RC_WAITROOM	= 5;
    private final int	RC_INVITE = 6;
    private final int	RC_INVITE_INBOX = 7;

    /**
     * Id of the current room, set on create, join and connect; the send methods and each leave
     * call address this room.
     */
    private String	_roomID	= null;

    /**
     * Every participant id in the room, including this player's; each send loop skips
     * _myParticipantId, so in a two-player room every message goes to the one opponent.
     */
    private List<String> _participantIDs = null;			
    private String _myParticipantId = null;			
    /**
     * Pending invitation stored by onInvitationReceived, used by acceptInvite and cleared by
     * declineInvite.
     */
    private String _inviteID = null;		

    /**
     * Four random bytes drawn by createUserLevel and sent in SYNCHRO; they are compared byte by
     * byte with the opponent's copy to decide whose mode and map both sides use.
     */
    private byte[] _myUserLevel     = new byte[4];	
    private byte[] _enemyUserLevel  = new byte[4];	
    /**
     * Values both sides exchange in SYNCHRO: the local ones are read from the game when a room is
     * created or joined, the enemy ones come from the received message and are zeroed by
     * resetData.
     */
    private byte   _myNetVersion	                = 0;
    private byte   _enemyNetVersion               = 0;
    private byte   _myMode		                = 0;
    private byte   _enemyMode                        = 0;
    /**
     * When either side reports this mode, checkGameStart forces both sides to it with map level 1.
     */
    final int MODE_MULTI_EASY		                = 8;
    private byte   _myMapLevel	                    = 0;	
    private byte   _enemyMapLevel                = 0;	

    // thread
    volatile boolean _playing            = false;
    /**
     * Handshake flags, set when our SYNCHRO has gone out and when the peer's has arrived;
     * workThread starts the game only once both are true.
     */
    volatile boolean _isSendInfo         = false;
    volatile boolean _isReceivedInfo     = false;
    
    /**
     * Same pairing for a rematch: our REMATCH sent and the peer's received; once both are true,
     * workThread repeats the SYNCHRO exchange.
     */
    volatile boolean _isSendRematch      = false;
    volatile boolean _isReceivedRematch  = false;
    
    /**
     * States of workThread. Map select waits for both SYNCHRO messages, rematch waits for both
     * REMATCH messages, in-game only counts ticks, and any other value ends the loop.
     */
    final   int THREAD_NONE         = 0;
    final   int THREAD_MAPSELECT    = 1;
    final   int THREAD_REMATCH      = 2; 
    final   int THREAD_INGAME       = 3;
    
    /**
     * Setting this true stops workThread at its next 100 ms tick; room create and join set it back
     * to false before starting a new thread.
     */
    volatile boolean _threadEnd  = false;
    public  volatile int _threadType = THREAD_NONE;

    // Constructor

    public GPGSMultiplay(Activity activity, GameHelper gameHelper) {
		_activity = activity;
        _gameHelper = gameHelper;
    }

    // activity result
    public void onActivityResult(int requestCode, int responseCode, Intent data) {

        // The waiting room closed. OK means play should begin, so fresh random bytes are drawn and
        // SYNCHRO is sent; workThread, already in map select, starts the game once the peer's
        // SYNCHRO arrives.
        if( requestCode == RC_WAITROOM ) {
            if( responseCode == Activity.RESULT_OK ) {
                if(checkConnect()) {
                    debugToast("start game onActivityResult");

                    createUserLevel();

                    sendMyInfo();
                }
            }
            else if( responseCode == Activity.RESULT_CANCELED ) {
                // The polling thread is stopped first so it cannot start the game while the room
                // is being left; leftGame sends GIVEUP to the peer and then leaves.
                _threadEnd = true;

                if(checkConnect()) {
                    leftGame();

                    toast(JNIManager.getStr("USER_CANCEL"));
                    debugToast("leave room with back button");

				    DismissWaitDialog();
                    JNIManager.receiveData(AppActivity.MESSAGE.TOUCH_RESTORE.ordinal());
                }
            }
            else if( responseCode == GamesActivityResultCodes.RESULT_LEFT_ROOM ) {                
                // The player left the room from inside the waiting room UI; this is handled like a
                // cancel but shows a different message.
                _threadEnd = true;
                
                if(checkConnect()) {
                    leftGame();

                    toast(JNIManager.getStr("EXIT_WAITING_ROOM"));
			        JNIManager.receiveData(AppActivity.MESSAGE.TOUCH_RESTORE.ordinal());
                    DismissWaitDialog();
                }
            }
        }
        else if( requestCode == RC_INVITE_INBOX ) {
            // A reconnect-required result marks the shared Google Play connection as disconnected
            // before touch is given back.
            if( responseCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED )
                AppActivity.Instance._googlePlay.setDisconnect();

            // Any result other than RESULT_OK just gives touch input back to the game.
            if( responseCode != Activity.RESULT_OK )
                JNIManager.receiveData(AppActivity.MESSAGE.TOUCH_RESTORE.ordinal());
            else {
                // Reached only on RESULT_OK, when the inbox returns the chosen invitation in its
                // extras; the wait dialog stays up until onJoinedRoom dismisses it.
                Invitation inv = data.getExtras().getParcelable(Multiplayer.EXTRA_INVITATION);

                // accept invitation
                RoomConfig roomConfig = makeBasicRoomConfigBuilder()
                    .setInvitationIdToAccept(inv.getInvitationId())
                    .build();
                
                Games.RealTimeMultiplayer.join(_gameHelper.getApiClient(), roomConfig);
                showWaitDialog();
            }
        }
        else if( requestCode == RC_INVITE ) {
            if( responseCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED )
                AppActivity.Instance._googlePlay.setDisconnect();

            if( responseCode != Activity.RESULT_OK )
			    JNIManager.receiveData(AppActivity.MESSAGE.TOUCH_RESTORE.ordinal());
            else {
                // get the invitee list
                final ArrayList<String> invitees = data.getStringArrayListExtra(Games.EXTRA_PLAYER_IDS);
  
                // get auto-match criteria
                Bundle autoMatchCriteria = null;
        
                // Auto-match criteria are built only when the picker asked for at least one
                // auto-matched player; with a minimum of 0 the room holds only the chosen
                // invitees.
                int minAutoMatchPlayers = data.getIntExtra(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, 0);
                int maxAutoMatchPlayers = data.getIntExtra(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, 0);
        
                if (minAutoMatchPlayers > 0) {
                    autoMatchCriteria = RoomConfig.createAutoMatchCriteria(
                        minAutoMatchPlayers, maxAutoMatchPlayers, 0);
                } else {
                    autoMatchCriteria = null;
                }
        
                RoomConfig.Builder roomConfigBuilder = makeBasicRoomConfigBuilder();
                roomConfigBuilder.addPlayersToInvite(invitees);
                if (autoMatchCriteria != null) {
                    roomConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
                }
        
                RoomConfig roomConfig = roomConfigBuilder.build();

                // The creation result arrives in onRoomCreated, which dismisses this dialog.
                Games.RealTimeMultiplayer.create(_gameHelper.getApiClient(), roomConfig);
                showWaitDialog();
            }
        }
    }

    /**
     * Runs on workThread once both SYNCHRO messages have been exchanged. A failed version or mode
     * check leaves the room and returns without starting the game.
     */
    private void checkGameStart() {
        Log.i(TAG,_playing + ", " + checkUserLevel());
        Log.i(TAG,_myNetVersion + ", " + _myMode + ", " + _myMapLevel);
        Log.i(TAG,_enemyNetVersion + ", " + _enemyMode + ", " + _enemyMapLevel);

        if( _myNetVersion != _enemyNetVersion ) {
            toast(JNIManager.getStr("INCORRECT_VERSION"));
            debugToast("error diff version");

			Games.RealTimeMultiplayer.leave(_gameHelper.getApiClient(), roomUpdateListener, _roomID);

            return;
        }

        // Example: our mode 8 and enemy mode 3 become 8 and 8, both with map 1, so the mode check
        // below passes.
        if(_myMode == MODE_MULTI_EASY || _enemyMode == MODE_MULTI_EASY) {
            _myMode = MODE_MULTI_EASY;
            _enemyMode = MODE_MULTI_EASY;
            _myMapLevel = 1;
            _enemyMapLevel = 1;
        }

        if(_myMode != _enemyMode) {
            toast(JNIManager.getStr("INCORRECT_VERSION"));
            debugToast("error diff version");

			Games.RealTimeMultiplayer.leave(_gameHelper.getApiClient(), roomUpdateListener, _roomID);

            return;
        }

        // checkUserLevel gives -1 when our random bytes are larger; we then take the opponent's
        // mode and map, while the opponent sees 1 and keeps its own, so both sides play the
        // smaller side's map. Example: ours {40,9,..} and theirs {40,3,..} tie at index 0, then 9
        // > 3 gives -1.
        int ret = checkUserLevel();
        if(ret <= 0) {
            if(ret < 0) {
                _myMode = _enemyMode;
                _myMapLevel = _enemyMapLevel;
            } else {
                // All four bytes are equal, so neither side can be chosen; new bytes are drawn and
                // SYNCHRO is sent again.
                _isReceivedInfo = false;
                _isSendInfo = false;

                createUserLevel();
                sendMyInfo();
            }
        }

        // The handshake flags and the enemy fields are cleared before the game starts, and
        // _playing stays true for the match.
        resetData();
        _playing = true;

        // Moves workThread to its in-game tick so it stops calling this method.
        _threadType = THREAD_INGAME;

        _isReceivedInfo = false;
        _isSendInfo = false;

        _isReceivedRematch = false;
        _isSendRematch = false;
        
        // Starts the native game on the agreed map level; DismissWaitDialog then gives touch back
        // if the wait dialog was showing.
        JNIManager.gameStart(_myMapLevel);

      	DismissWaitDialog();
    }

    /**
     * Clears the handshake and rematch flags, _playing and every enemy field; local settings and
     * _myUserLevel are kept.
     */
    private void resetData() {
        _isSendInfo	= false;
        _isSendRematch  = false;

        _isReceivedInfo	= false;
        _isReceivedRematch = false;

        _playing        = false;

        _enemyNetVersion        = 0;
        _enemyMapLevel          = 0;
        _enemyMode              = 0;
        
        for(int i = 0; i < 4; i++){
            _enemyUserLevel[i] = 0;
        }        
    }

    /**
     * nextInt(0x7f) yields 0..126, so each byte is non-negative and the signed byte comparisons in
     * checkUserLevel order them as plain numbers.
     */
    private void createUserLevel() {
        Random rnd = new Random();

        _myUserLevel[0] = (byte)rnd.nextInt(0x7f);
        _myUserLevel[1] = (byte)rnd.nextInt(0x7f);
        _myUserLevel[2] = (byte)rnd.nextInt(0x7f);
        _myUserLevel[3] = (byte)rnd.nextInt(0x7f);
    }

    /**
     * Compares the four bytes in order, and the first byte that differs decides: -1 when ours is
     * larger, 1 when theirs is larger, 0 when all four are equal.
     */
    private int checkUserLevel() {
        if(_myUserLevel[0] > _enemyUserLevel[0])
            return -1;
        if(_myUserLevel[0] < _enemyUserLevel[0]) 
            return 1;

        if(_myUserLevel[1] > _enemyUserLevel[1]) 
            return -1;
        if(_myUserLevel[1] < _enemyUserLevel[1]) 
            return 1;

        if(_myUserLevel[2] > _enemyUserLevel[2]) 
            return -1;
        if(_myUserLevel[2] < _enemyUserLevel[2]) 
            return 1;

        if(_myUserLevel[3] > _enemyUserLevel[3]) 
            return -1;
        if(_myUserLevel[3] < _enemyUserLevel[3]) 
            return 1;
       
        return 0;
    }

    /**
     * SYNCHRO layout, 18 bytes: tag, net version, four random bytes, mode, map level, two national
     * code bytes, win count at 10..13 and lose count at 14..17.
     */
    private void sendMyInfo() {
        byte[] byteData = new byte[18];

        byte[] nc = AppActivity.getNationalCode().getBytes();
        byte[] win = int2byteArray(JNIManager.getWinCount());
        byte[] lose = int2byteArray(JNIManager.getLoseCount());
        
        byteData[0] = (byte)(AppActivity.MESSAGE.SYNCHRO.ordinal());
        byteData[1] = _myNetVersion;
        byteData[2] = _myUserLevel[0];
        byteData[3] = _myUserLevel[1];
        byteData[4] = _myUserLevel[2];
        byteData[5] = _myUserLevel[3];
        byteData[6] = _myMode;
        byteData[7] = _myMapLevel;

        // Only the first two bytes of the national code are sent; a shorter code sends two zero
        // bytes, which the receiver treats as no code.
        if(nc.length >= 2) {
            byteData[8] = nc[0]; 
            byteData[9] = nc[1];
        } else {
            byteData[8] = 0x0; 
            byteData[9] = 0x0;   
        }

        // Win and lose counts are sent as 4-byte big-endian integers; for example, 258 wins become
        // 00 00 01 02 at bytes 10..13.
        System.arraycopy(win, 0, byteData, 10, 4);
        System.arraycopy(lose, 0, byteData, 14, 4);

        for (String p : _participantIDs) {
            if (!p.equals(_myParticipantId)) {
                Games.RealTimeMultiplayer.sendReliableMessage(_gameHelper.getApiClient(), null, byteData, _roomID, p);
            }
        }

        // Marks our half of the handshake and puts workThread in map select, where it waits for
        // the peer's SYNCHRO.
        _isSendInfo = true;
        _threadType = THREAD_MAPSELECT;
    }

    /**
     * Sends a one-byte READY_FOR_START to the opponent; returns without sending when offline or
     * when no room is set.
     */
    public void sendReadyForStart() {
        if(!checkConnect() || _roomID == null)
            return;

        byte[] byteData = new byte[1];
        byteData[0] = (byte)(AppActivity.MESSAGE.READY_FOR_START.ordinal());

        for (String p : _participantIDs) {
            if (!p.equals(_myParticipantId)) {
                Games.RealTimeMultiplayer.sendReliableMessage(_gameHelper.getApiClient(), null, byteData, _roomID, p);
            }
        }   
    }           

    /**
     * Asks for a room auto-matched with exactly one other player; the wait dialog shown first is
     * dismissed by onRoomCreated on success and on failure.
     */
    public void startQuickGame() {
        if(!checkConnect())
            return;

        showWaitDialog(); 

        // auto-match against one opponent
        Bundle am = RoomConfig.createAutoMatchCriteria(1, 1, 0);
        
        RoomConfig.Builder roomConfigBuilder = makeBasicRoomConfigBuilder();
        roomConfigBuilder.setAutoMatchCriteria(am);
        RoomConfig roomConfig = roomConfigBuilder.build();

	    // create room:	create game room
        Games.RealTimeMultiplayer.create(_gameHelper.getApiClient(), roomConfig);
    }

    /**
     * Rooms created or joined through this builder share the same three listeners, so their room,
     * status and message callbacks all arrive in this class.
     */
    private RoomConfig.Builder makeBasicRoomConfigBuilder() {
        return RoomConfig.builder(roomUpdateListener)
            .setMessageReceivedListener(realtimeMessageReceivedListener)
            .setRoomStatusUpdateListener(roomStatusUpdateListener);
    }

    /**
     * Sends GIVEUP to the opponent first and then leaves; the result arrives in onLeftRoom.
     */
    public void leftGame() {
        if(!checkConnect()) return;

        if(_roomID == null)
            return;

        giveup();

        Games.RealTimeMultiplayer.leave(_gameHelper.getApiClient(), roomUpdateListener, _roomID);
    }

    /**
     * Does nothing until onConnectedToRoom has filled the participant list and the room id is set.
     */
    public void giveup() {
        if(!checkConnect()) return;

        if(_participantIDs == null || _roomID == null)
            return;

        byte[] byteData = new byte[1];
        byteData[0] = (byte)(AppActivity.MESSAGE.GIVEUP.ordinal());
        
        for (String p : _participantIDs) {
            if (!p.equals(_myParticipantId)) {
                Games.RealTimeMultiplayer.sendReliableMessage(_gameHelper.getApiClient(), null, byteData, _roomID, p);
            }
        }   
    }   

    /**
     * Opens the player picker limited to exactly one opponent; the result is handled under
     * RC_INVITE.
     */
    public void showInvite() {
        if(!checkConnect()) return;

        // view list
        Intent intent = Games.RealTimeMultiplayer.getSelectOpponentsIntent(_gameHelper.getApiClient(), 1, 1);
        _activity.startActivityForResult(intent, RC_INVITE);
    }


    /**
     * Opens the invitation inbox; the chosen invitation is joined under RC_INVITE_INBOX.
     */
    public void showInviteInbox() {
        if(!checkConnect()) return;

        // view list
        Intent intent = Games.Invitations.getInvitationInboxIntent(_gameHelper.getApiClient());
        _activity.startActivityForResult(intent, RC_INVITE_INBOX);
    }

    /**
     * Accepts the invitation stored by onInvitationReceived and refuses while a match is in play;
     * resetData clears the previous match's state before joining.
     */
    public void acceptInvite() {
        if(!checkConnect())
            return;

        if(_playing)
            return;

        if(_inviteID == null)
            return;

		resetData();

        // accept invitation
        
        RoomConfig.Builder roomConfigBuilder = makeBasicRoomConfigBuilder();

        roomConfigBuilder.setInvitationIdToAccept(_inviteID);
        RoomConfig roomConfig =roomConfigBuilder.build();

        Games.RealTimeMultiplayer.join(_gameHelper.getApiClient(), roomConfig);
    		
        showWaitDialog();
    }

    /**
     * Clearing _inviteID after declining makes a second call, or a later acceptInvite, do nothing.
     */
    public void declineInvite() {
        if(!checkConnect())
            return;

        if(_inviteID == null)
            return;

        Games.RealTimeMultiplayer.declineInvitation(_gameHelper.getApiClient(), _inviteID);

        _inviteID = null;
    }


    /**
     * Registers the invitation listener after sign-in, and joins at once if the helper already
     * holds an invitation id, showing the wait dialog until onJoinedRoom.
     */
    public void onSigninSuccess() {
        if(_gameHelper == null)
            return ;

        if(!checkConnect())
            return;

        // Register invitation listener
        Games.Invitations.registerInvitationListener(_gameHelper.getApiClient(), onInvitationReceivedListener);

        if (_gameHelper.getInvitationId() != null) {
            RoomConfig.Builder roomConfigBuilder = makeBasicRoomConfigBuilder();

            roomConfigBuilder.setInvitationIdToAccept(_gameHelper.getInvitationId());
            Games.RealTimeMultiplayer.join(_gameHelper.getApiClient(), roomConfigBuilder.build());

            showWaitDialog();
        }
    }

    /**
     * Sends a 5-byte STATUS message: the tag, then the first four bytes of byteData, which must
     * hold at least four bytes or arraycopy throws.
     */
    public void sendStatus(byte[] byteData) {
        if(!checkConnect())
            return;

        byte[] tmpData = new byte[5];
        tmpData[0] = (byte)(AppActivity.MESSAGE.STATUS.ordinal());

        System.arraycopy(byteData, 0, tmpData, 1, 4);

        for(String p : _participantIDs) {
            if(!p.equals(_myParticipantId)) {
                Games.RealTimeMultiplayer.sendReliableMessage(_gameHelper.getApiClient(), null, tmpData, _roomID, p);
            }
        }
    }

    /**
     * Same framing as sendStatus with the ATTACK tag; the receiver passes the four payload bytes
     * to the game unchanged.
     */
    public void sendAttack(byte[] byteData) {
        if(!checkConnect())
            return;

        byte[] tmpData = new byte[5];
        tmpData[0] = (byte)(AppActivity.MESSAGE.ATTACK.ordinal());

        System.arraycopy(byteData, 0, tmpData, 1, 4);

        for(String p : _participantIDs) {
            if(!p.equals(_myParticipantId)) {
                Games.RealTimeMultiplayer.sendReliableMessage(_gameHelper.getApiClient(), null, tmpData, _roomID, p);
            }
        }
    }

    /**
     * One-byte GAMECLEAR to the opponent, which the receiver hands straight to the game.
     */
    public void sendGameclear() {
        if(!checkConnect())
            return;

        byte[] byteData = new byte[1];
        byteData[0] = (byte)(AppActivity.MESSAGE.GAMECLEAR.ordinal());

        for(String p : _participantIDs) {
            if(!p.equals(_myParticipantId)) {
                Games.RealTimeMultiplayer.sendReliableMessage(_gameHelper.getApiClient(), null, byteData, _roomID, p);
            }
        }
    }

    /**
     * Our half of the rematch handshake. The map level is read again from the game so the next
     * SYNCHRO carries the current choice, and workThread waits in rematch mode until the peer's
     * REMATCH also arrives.
     */
    public void sendRematch() {
        if(!checkConnect())
            return;

        byte[] byteData = new byte[1];
        byteData[0] = (byte)(AppActivity.MESSAGE.REMATCH.ordinal());

        for(String p : _participantIDs) {
            if(!p.equals(_myParticipantId)) {
                Games.RealTimeMultiplayer.sendReliableMessage(_gameHelper.getApiClient(), null, byteData, _roomID, p);
            }
        }

        _myMapLevel = (byte)JNIManager.getMapLevel();   

        _isSendRematch = true;
        _threadType = THREAD_REMATCH;

        toast(JNIManager.getStr("WAIT_RESPONSE"));
        debugToast("send rematch");
    }

    /**
     * One-byte GAMEOVER to the opponent; returns when no participant list is set yet.
     */
    public void sendGameover() {
        if(!checkConnect())
            return;

        if(_participantIDs == null)
            return;
            
        byte[] byteData = new byte[1];
        byteData[0] = (byte)(AppActivity.MESSAGE.GAMEOVER.ordinal());

        for(String p : _participantIDs) {            
            if(!p.equals(_myParticipantId)) {
                Games.RealTimeMultiplayer.sendReliableMessage(_gameHelper.getApiClient(), null, byteData, _roomID, p);
            }
        }
    }

    // check is network connected
    private boolean checkConnect() {
        // Delegates to the shared Google Play wrapper on AppActivity; most public methods here
        // check it before doing anything.
        return AppActivity.Instance._googlePlay.checkConnect(); 
    }
    
    // display, dismiss loading 
    private void showWaitDialog() {
		// The null check runs on the caller's thread, while the dialog itself is created on the UI
		// thread, where Android dialogs are shown.
		if(_waitDialog == null) {
			_activity.runOnUiThread(new Runnable() {
				public void run() {
					_waitDialog = ProgressDialog.show(_activity, "", "please wait", true);
				}
			});
		}
    }
 
    
    /**
     * Like showWaitDialog, but the user can dismiss it with the back key; a cancel before the
     * match starts leaves the room.
     */
    private void showWaitDialogCancelable() {
		if(_waitDialog == null) {
			_activity.runOnUiThread(new Runnable() {
				public void run() {
					_waitDialog = ProgressDialog.show(_activity, "", "please wait", true);
					_waitDialog.setCancelable(true);
                    _waitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() 
                    {
						public void onCancel(DialogInterface dialog)
                        {
                          	if(!checkConnect()) return;

                            // info already exchanged: the game is about to start
                            if(_isSendInfo && _isReceivedInfo)
                                return;

                            if(_playing)
                                return;

                            // Cancelling before the handshake finishes clears the state, stops
                            // workThread and leaves; onLeftRoom reports the outcome.
                            resetData();

                            _threadEnd = true;
                            Games.RealTimeMultiplayer.leave(_gameHelper.getApiClient(), roomUpdateListener, _roomID);
                        }
                    });
				}
			});
		}
    }
    
    /**
     * Touch is given back only when a dialog was actually showing, and the field is cleared in any
     * case so the next show call creates a fresh dialog. When no dialog is set, the call does
     * nothing.
     */
    public void DismissWaitDialog() {
		if(_waitDialog != null) {
			_activity.runOnUiThread(new Runnable() {
				public void run() {
        			if(_waitDialog != null && _waitDialog.isShowing()) {
        				_waitDialog.dismiss();
        				JNIManager.receiveData(AppActivity.MESSAGE.TOUCH_RESTORE.ordinal());
        			}

                    _waitDialog = null;
				}
			});
		}
		
	}


	
    // utils
    private int  byteArray2int(byte[] byteData){
        // Reads four big-endian bytes back into an int, so 00 00 01 02 gives 258; flip moves the
        // position back to 0 so getInt reads from the start. Callers pass exactly four bytes; more
        // would overflow the buffer.
        ByteBuffer buf = ByteBuffer.allocate(4);
        buf.order(ByteOrder.BIG_ENDIAN);
        buf.put(byteData);
        buf.flip();
        return buf.getInt();
    }

    /**
     * Returns the buffer's backing array of four big-endian bytes, so 258 gives 00 00 01 02.
     */
    private byte[] int2byteArray(int nVal){
        ByteBuffer buf = ByteBuffer.allocate(4);
        buf.order(ByteOrder.BIG_ENDIAN);
        buf.putInt(nVal); 

        return buf.array();
    }
    private void toast(final String msg) {
        // Called from the match thread too, where a Toast can't be made.
        _activity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(_activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Only writes to the log; no toast is shown.
     */
    private void debugToast(final String msg) {
        Log.i(TAG, msg);
    }

    /*------------------------LISTENER---------------------------*/
    // --- Thread
    //scheduled task
    class workThread extends Thread {
        /**
         * Polls the shared flags every 100 ms on its own thread until _threadEnd is set; a new
         * instance starts for each room created or joined. nCnt counts in-game ticks up to
         * MAX_PING.
         */
        final int MAX_PING = 10;
        int nCnt = 0;
        
        public void run() {
            while (!_threadEnd) {
                try { 
                    Thread.sleep(100);  
                     
                    // Map select: once both SYNCHRO messages are done, checkGameStart runs and
                    // moves the type to in-game.
                    if(_threadType == THREAD_MAPSELECT){
                        if(_isReceivedInfo && _isSendInfo) {
                            checkGameStart();
                        }
                    } else if(_threadType == THREAD_REMATCH){
                        // Rematch: new random bytes are drawn and SYNCHRO is sent again;
                        // sendMyInfo switches the type back to map select, so this branch does not
                        // repeat on the next tick.
                        if(_isReceivedRematch && _isSendRematch) {
                            createUserLevel();
                            sendMyInfo();
                        }
                    } else if(_threadType == THREAD_INGAME){
                        // ping counter
                        if(++nCnt > MAX_PING) {
                            // With MAX_PING at 10, the counter runs 1..10 and resets on the
                            // eleventh tick, about every 1.1 s.
                            nCnt = 0;
                        }
                     
                    } else{
                        // THREAD_NONE or any unknown type ends the loop.
                        _threadType = THREAD_NONE;
                        _threadEnd = true;
                    }
                } catch (Exception e) { 
				    // Any exception, including an interrupt during sleep or a failure inside
				    // checkGameStart, also ends the loop.
				    e.printStackTrace();
                    _threadType = THREAD_NONE;
                    _threadEnd = true;
				} 
            }

            Log.i(TAG, "thread end");
        }
    };


    // --- Room listener 
    final private RoomUpdateListener roomUpdateListener = new RoomUpdateListener() {
        @Override
        public void onRoomCreated(int statusCode, Room room) {
            // On failure, touch is given back and the caller's wait dialog is dismissed; no thread
            // or waiting room is started.
            if (statusCode != GamesStatusCodes.STATUS_OK) {
				JNIManager.receiveData(AppActivity.MESSAGE.TOUCH_RESTORE.ordinal());
                toast(JNIManager.getStr("ROOM_CREATE_FAIL"));
                debugToast("roomCreate fail : " + statusCode);
				DismissWaitDialog();
                return;
            }
            
            _roomID = room.getRoomId();
         
            debugToast("room create success");

            // Match state is reset before the local mode, map and version are read from the game
            // for the coming SYNCHRO.
            resetData();
            // _threadEnd must be false before the thread starts, or its loop would exit at once.
            _threadEnd = false;

            _myMapLevel = (byte)JNIManager.getMapLevel();	
			_myMode = (byte)JNIManager.getMode();  
            _myNetVersion = (byte)JNIManager.getNetworkVersion();

			_threadType = THREAD_MAPSELECT; 

            workThread matchThread = new workThread();
            matchThread.start();
            
            // The waiting room's result returns as RC_WAITROOM, where OK triggers the SYNCHRO
            // send; the plain wait dialog is then replaced by the cancelable one.
            Intent i = Games.RealTimeMultiplayer.getWaitingRoomIntent(_gameHelper.getApiClient(), room, 0);
            _activity.startActivityForResult(i, RC_WAITROOM);
                
			DismissWaitDialog();
            showWaitDialogCancelable();
        }

        @Override
        public void onJoinedRoom(int statusCode, Room room) {
            // A failed join only dismisses the dialog; otherwise this mirrors onRoomCreated.
            if (statusCode != GamesStatusCodes.STATUS_OK) { 
                debugToast("room join fail");
                DismissWaitDialog();
                return; 
            }
            
            resetData();

            _roomID = room.getRoomId();
            _threadEnd = false;
            
            _myMapLevel = (byte)JNIManager.getMapLevel();	
            _myMode = (byte)JNIManager.getMode();  
            _myNetVersion = (byte)JNIManager.getNetworkVersion();
         
            _threadType = THREAD_MAPSELECT; 

            workThread matchThread = new workThread();
            matchThread.start();
            
			Intent i = Games.RealTimeMultiplayer.getWaitingRoomIntent(_gameHelper.getApiClient(), room, 0);
            _activity.startActivityForResult(i, RC_WAITROOM);

			DismissWaitDialog();
            showWaitDialogCancelable();
        }

        @Override
        public void onLeftRoom(int statusCode, String roomId) { 
            // Stops workThread whatever the status.
            _threadEnd = true;

            if(statusCode != GamesStatusCodes.STATUS_OK) {
                debugToast("room left fail : " + statusCode);
                return;
            }

            toast(JNIManager.getStr("DISCONNECTED"));

            debugToast("room left success");
            _playing = false;
        }

        @Override
        public void onRoomConnected(int statusCode, Room room) {
            // A failed connection stops workThread but does not leave the room here.
            if (statusCode != GamesStatusCodes.STATUS_OK) { 
                _threadEnd = true;
                toast(JNIManager.getStr("ROOM_CONNECT_FAIL"));
                debugToast("room connect fail : " + statusCode);
                return;
            } else {
                toast(JNIManager.getStr("CONNECTED"));

                debugToast("room connect success");
            }
        }
    };
            
    // --- handling game message    
    final private RealTimeMessageReceivedListener realtimeMessageReceivedListener = new RealTimeMessageReceivedListener() {
        @Override
        public void onRealTimeMessageReceived(RealTimeMessage rtm) {
            byte[] byteData = rtm.getMessageData();
            if(byteData == null || byteData.length == 0)
                return;
  
            // Logs each byte as unsigned: (n+256)%256 maps -1 to 255 and leaves 0..127 unchanged.
            String msg = "received message : ";
            int n = 0;
            for(int i=0; i < byteData.length; i++) {
                n = byteData[i];
                n = (n+256)%256;
                msg += "[" + n + "] ";
            }
            Log.i(TAG, msg);
  
            // The first byte is the message tag, compared with AppActivity.MESSAGE ordinals;
            // messages shorter than their layout are dropped.
            if(byteData[0] == AppActivity.MESSAGE.STATUS.ordinal()) {
                if(byteData.length < 5)
                    return;
                // The four status bytes go at the start of a 64-byte buffer, and the rest stays
                // zero.
                byte[] tmpSpeed = new byte[64];
                System.arraycopy(byteData, 1, tmpSpeed, 0, 4);

                JNIManager.receiveDataByteArray(AppActivity.MESSAGE.STATUS.ordinal(), tmpSpeed);
            }else if(byteData[0] == AppActivity.MESSAGE.SYNCHRO.ordinal()) {
                // Reads the SYNCHRO layout built by sendMyInfo: version, four random bytes, mode,
                // map, national code, then win and lose counts.
                if(byteData.length < 18)
                    return;
                _enemyNetVersion = byteData[1];                             
                System.arraycopy(byteData, 2, _enemyUserLevel, 0, 4);
                _enemyMode = byteData[6];
                _enemyMapLevel = byteData[7];         

                // The national code is forwarded only when both bytes are non-zero, which excludes
                // the zero fill sendMyInfo uses for a short code.
                if(byteData[8] != 0x0 && byteData[9] != 0x0) {
                    byte[] nc = new byte[2];
                    nc[0] = byteData[8];
                    nc[1] = byteData[9];
                    
                    String nationCode = new String(nc);
                    JNIManager.receiveDataString(AppActivity.MESSAGE.ENEMY_NATIONAL.ordinal(), nationCode);
                }

                byte[] win = new byte[4]; 
                byte[] lose = new byte[4];

                System.arraycopy(byteData, 10, win, 0, 4);
                System.arraycopy(byteData, 14, lose, 0, 4);

                JNIManager.receiveDataII(AppActivity.MESSAGE.ENEMY_WINCOUNT.ordinal(), byteArray2int(win), 0);
                JNIManager.receiveDataII(AppActivity.MESSAGE.ENEMY_LOSECOUNT.ordinal(), byteArray2int(lose), 0);
            
                // Set last, after every enemy field is stored, because workThread reads those
                // fields once this flag and _isSendInfo are both true.
                _isReceivedInfo = true; 
            }else  if(byteData[0] == AppActivity.MESSAGE.GIVEUP.ordinal()) {
                JNIManager.receiveData(AppActivity.MESSAGE.GIVEUP.ordinal());    
            }else  if(byteData[0] == AppActivity.MESSAGE.REMATCH.ordinal()) {
                // Marks the peer's half of the rematch and moves workThread to rematch mode,
                // whichever side asked first.
                _isReceivedRematch = true;

                _threadType = THREAD_REMATCH;
            }else  if(byteData[0] == AppActivity.MESSAGE.GAMECLEAR.ordinal()) {
                JNIManager.receiveData(AppActivity.MESSAGE.GAMECLEAR.ordinal());    
            }else  if(byteData[0] == AppActivity.MESSAGE.GAMEOVER.ordinal()) {
                JNIManager.receiveData(AppActivity.MESSAGE.GAMEOVER.ordinal());    
            }else  if(byteData[0] == AppActivity.MESSAGE.READY_FOR_START.ordinal()) {
                JNIManager.receiveData(AppActivity.MESSAGE.READY_FOR_START.ordinal());    
            }else  if(byteData[0] == AppActivity.MESSAGE.ATTACK.ordinal()) {
                if(byteData.length < 5)
                    return;
                byte[] ad = new byte[4];
                System.arraycopy(byteData, 1, ad, 0, 4);

                JNIManager.receiveDataByteArray(AppActivity.MESSAGE.ATTACK.ordinal(), ad);
            }
        }
    };

    // --- handling room status
    final private RoomStatusUpdateListener roomStatusUpdateListener = new RoomStatusUpdateListener() {
        
        // Counts the participants connected to the room, this player included, and reports whether
        // at least two are.
        boolean shouldStartGame(Room room) {
        	final int MIN_PLAYERS = 2;
        	int connectedPlayers = 0;
        	
        	for (Participant p : room.getParticipants()) {
        		if(p.isConnectedToRoom()) {
        			++connectedPlayers;
        		}
        	}
        	
        	return (connectedPlayers >= MIN_PLAYERS);
        }
        
        @Override
        public void onRoomConnecting(Room room) {
        }

        @Override
        public void onRoomAutoMatching(Room room) {
        } 

        // Called when we are connected to the room.
        @Override
        public void onConnectedToRoom(Room room) { 
            // Fills in the room id, the participant list and our own participant id, which every
            // send method uses.
            _roomID = room.getRoomId();
            _participantIDs = room.getParticipantIds();
            _myParticipantId = room.getParticipantId(Games.Players.getCurrentPlayerId(_gameHelper.getApiClient()));

            for(int i = 0; i < _participantIDs.size(); i++) {
                debugToast("p id : " + _participantIDs.get(i));
            }
        }

        @Override
        public void onDisconnectedFromRoom(Room room) { 
            // Stops workThread and ends the match before leaving the room.
            _threadEnd = true;
            _playing = false;

            debugToast("disConnected From Room : " + room);
            Games.RealTimeMultiplayer.leave(_gameHelper.getApiClient(), roomUpdateListener, _roomID);
        }

        @Override
        public void onPeerLeft(Room room, List<String> peersWhoLeft) {
            // Stops workThread, ends the match and tells the game; only the first id in
            // peersWhoLeft is logged.
            _threadEnd = true;
            _playing = false;

            toast(JNIManager.getStr("ENEMY_LEFT_ROOM"));

			debugToast("enemy left : " + peersWhoLeft.get(0));
            JNIManager.receiveData(AppActivity.MESSAGE.ENEMY_LEFT.ordinal());
        }

        @Override
        public void onPeerInvitedToRoom(Room room, List<String> invitedPlayers) {
        }

        @Override
        public void onPeerDeclined(Room room, List<String> participantIds) {
			// A decline before play leaves the room; during play it is only logged.
			if(!_playing)
				Games.RealTimeMultiplayer.leave(_gameHelper.getApiClient(), roomUpdateListener, _roomID);

			debugToast("onPeerdeclined");
		}

        @Override
        public void onPeersConnected(Room room, List<String> peers) {
    	 	debugToast("peer connected");

			if (_playing) 
				return;
            
            if (shouldStartGame(room)) {
            }
        }

        @Override
        public void onPeersDisconnected(Room room, List<String> peers) {
            // Tells the game the opponent left, clears _playing and leaves the room.
            JNIManager.receiveData(AppActivity.MESSAGE.ENEMY_LEFT.ordinal());
            _playing = false;

            if (!_playing) {
                Games.RealTimeMultiplayer.leave(_gameHelper.getApiClient(), roomUpdateListener, _roomID);
                return;
            }
        }

        // Passes the joining opponent's display name to the game.
        @Override
        public void onPeerJoined(Room room, List<String> participantIds) {
            // Only the first joining participant is looked up.
            String username = room.getParticipant(participantIds.get(0)).getDisplayName();

            JNIManager.receiveDataString(AppActivity.MESSAGE.ENEMY_NAME.ordinal(), username);
        }

        @Override
        public void onP2PDisconnected(String participantId) {
        }

        @Override
        public void onP2PConnected(String participantId) {
        }
    }; 


    // --- handling Invitation 
    final private OnInvitationReceivedListener onInvitationReceivedListener = new OnInvitationReceivedListener() {
        @Override
        public void onInvitationRemoved(String invitationId) {
        }

        @Override
        public void onInvitationReceived(Invitation inv) { 
            if(!checkConnect()) return;
                                   
            // The id is stored even during play, so acceptInvite or declineInvite can use it
            // later; during play the player only sees a toast, otherwise the game receives the
            // inviter's name.
            _inviteID = inv.getInvitationId();
            String username = inv.getInviter().getDisplayName();

            if(_playing)
            {
                toast(JNIManager.getStr("INVITED_FRIEND"));
            } else {   
                JNIManager.receiveDataString(AppActivity.MESSAGE.RECEIVED_INVITE.ordinal(), username);
            }
        }
    };
};
