/*
 * Bridges Java and native game code. The native declarations call into the native side to deliver
 * message ordinals, strings, bytes and achievement results, or to query game values. The sendData
 * overloads go the other way: each packs its values into a Message whose what is msgType and posts
 * it to AppActivity.sendHandler. The bundle keys int0, int1, str0 to str2 and byteArray0 are the
 * names the receiving handler must read them by.
 */
package com.evvolia.utils;

import android.os.Bundle;
import android.os.Message;

import com.evvolia.tenten.R;

import org.cocos2dx.cpp.AppActivity;

public class JNIManager{
	public static native void gameStart(int mode);
	
	public static native String getStr(final String key);
	
	/**
	 * msgType carries an AppActivity.MESSAGE ordinal, as GooglePlayService passes them.
	 */
	public static native void receiveData(int msgType);
	public static native void receiveDataII(int msgType, int value1, int value2);
	public static native void receiveDataString(int msgType, String data);

	public static native void receiveDataByteArray(int msgType, byte[] data);

	// server & client version
	public static native int getNetworkVersion();
	// winner
	public static native int getWinCount();
	// loser
	public static native int getLoseCount();
	//maplevel
	public static native int getMapLevel();
		// match type
	public static native int getMode();

	/**
	 * GooglePlayService passes the caller's type value here, not the Play Games achievement ID.
	 */
	public static native void callbackAchievement(int achievementID);
	
	public static void sendData(int msgType) {
		// Sends only the type; no bundle is attached.
		AppActivity.sendHandler.sendEmptyMessage(msgType);
	}
	
	/**
	 * The ints travel under "int0" and "int1".
	 */
	public static void sendData(int msgType, int value0, int value1) {
		Bundle dataSet = new Bundle();
		
		dataSet.putInt("int0", value0);
		dataSet.putInt("int1", value1);
		
		Message msg = new Message();
		msg.setData(dataSet);
		msg.what = msgType;
		
		AppActivity.sendHandler.sendMessage(msg);
	}
	
	public static void sendData(int msgType, String value0) {
		Bundle dataSet = new Bundle();
		
		dataSet.putString("str0", value0);
		
		Message msg = new Message();
		msg.setData(dataSet);
		msg.what = msgType;
		
		AppActivity.sendHandler.sendMessage(msg);
	}
	
	/**
	 * Key numbering restarts for each value type, so this message carries both "str0" and "int0".
	 */
	public static void sendData(int msgType, String value0, int value1){
		Bundle dataSet = new Bundle();
		
		dataSet.putString("str0", value0);
		dataSet.putInt("int0", value1);
		
		Message msg = new Message();
		msg.setData(dataSet);
		msg.what = msgType;
		
		AppActivity.sendHandler.sendMessage(msg);
	}
	
	public static void sendData(int msgType, String value0, String value1, String value2) {
		Bundle dataSet = new Bundle();
		
		dataSet.putString("str0", value0);
		dataSet.putString("str1", value1);
		dataSet.putString("str2", value2);
		
		Message msg = new Message();
		msg.setData(dataSet);
		msg.what = msgType;
		
		AppActivity.sendHandler.sendMessage(msg);
	}
	
	public static void sendData(int msgType, byte[] value0) {
		Bundle dataSet = new Bundle();
		
		// The array goes under "byteArray0".
		dataSet.putByteArray("byteArray0", value0);
		Message msg = new Message();
		msg.setData(dataSet);
		msg.what = msgType;
		
		AppActivity.sendHandler.sendMessage(msg);
	}
	
	public static String getAppName(){
		 // AppActivity.Instance must already be set before this is called.
		 return AppActivity.Instance.getString(R.string.app_name);
	}
}
