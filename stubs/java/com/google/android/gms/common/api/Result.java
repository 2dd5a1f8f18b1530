/*
 * Stand-in for Google's Play Games client library: a service call's result, with its status.
 */
package com.google.android.gms.common.api;

public class Result {
	private final Status mStatus;

	public Result(int statusCode) {
		mStatus = new Status(statusCode);
	}

	public Status getStatus() {
		return mStatus;
	}
}
