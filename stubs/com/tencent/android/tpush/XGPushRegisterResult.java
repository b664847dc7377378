/*
 * Stand-in for the Tencent XG push SDK (a push service, not rebuilt): the result of a registration.
 */
package com.tencent.android.tpush;

public class XGPushRegisterResult {

	private final String mToken;

	XGPushRegisterResult(String token) {
		mToken = token;
	}

	public String getToken() {
		return mToken;
	}
}
