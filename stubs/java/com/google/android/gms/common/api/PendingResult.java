/*
 * Stand-in for Google's Play Games client library: a result that the service has already given.
 */
package com.google.android.gms.common.api;

public class PendingResult<R> {
	private final R mResult;

	public PendingResult(R result) {
		mResult = result;
	}

	public R await() {
		return mResult;
	}

	public void setResultCallback(ResultCallback<? super R> callback) {
		// Calls back at once on the calling thread, unlike the library, which calls back on the
		// main thread.
		callback.onResult(mResult);
	}
}
