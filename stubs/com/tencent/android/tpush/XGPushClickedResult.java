/*
 * Stand-in for the Tencent XG push SDK (a push service, not rebuilt): what the user did with a
 * notification.
 */
package com.tencent.android.tpush;

public class XGPushClickedResult {

	/** The notification was clicked. */
	public static final int NOTIFACTION_CLICKED_TYPE = 0;

	private final String mCustomContent;
	private final int mActionType;

	XGPushClickedResult(String customContent, int actionType) {
		mCustomContent = customContent;
		mActionType = actionType;
	}

	public int getActionType() {
		return mActionType;
	}

	public String getCustomContent() {
		return mCustomContent;
	}
}
