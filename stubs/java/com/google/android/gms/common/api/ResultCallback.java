/*
 * Stand-in for Google's Play Games client library: what is told a service call's result.
 */
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
	void onResult(R result);
}
