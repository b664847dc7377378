/*
 * Stand-in for the Tencent XG push SDK (a push service, not rebuilt): a text (pass-through) message.
 */
package com.tencent.android.tpush;

public class XGPushTextMessage {

	private final String mContent;

	XGPushTextMessage(String content) {
		mContent = content;
	}

	public String getContent() {
		return mContent;
	}
}
