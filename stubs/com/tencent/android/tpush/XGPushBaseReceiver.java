/*
 * Stand-in for the Tencent XG push SDK (a push service, not rebuilt): the base of the app's push
 * receiver. It turns the push intents routed to the receiver into the callbacks the app
 * overrides:
 *   action PUSH_MESSAGE -> onTextMessage with its "content" extra (the app reads no other);
 *   action FEEDBACK with int extra "feedback_type":
 *     1 -> onRegisterResult (int "error_code", default 0; "token"),
 *     2 -> onNotifactionClickedResult ("custom_content"; int "action_type",
 *          default XGPushClickedResult.NOTIFACTION_CLICKED_TYPE),
 *     3 -> onNotifactionShowedResult ("title", "content", "custom_content").
 */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {

	static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
	static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";
	static final String EXTRA_FEEDBACK_TYPE = "feedback_type";
	static final String EXTRA_ERROR_CODE = "error_code";
	static final String EXTRA_TOKEN = "token";
	static final int FEEDBACK_REGISTER = 1;
	static final int FEEDBACK_CLICKED = 2;
	static final int FEEDBACK_SHOWED = 3;

	@Override
	public void onReceive(Context context, Intent intent) {
		String title = intent.getStringExtra("title");
		String content = intent.getStringExtra("content");
		String customContent = intent.getStringExtra("custom_content");
		if (ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
			onTextMessage(context, new XGPushTextMessage(content));
		} else if (ACTION_FEEDBACK.equals(intent.getAction())) {
			switch (intent.getIntExtra(EXTRA_FEEDBACK_TYPE, 0)) {
			case FEEDBACK_REGISTER:
				onRegisterResult(context, intent.getIntExtra(EXTRA_ERROR_CODE, 0),
						new XGPushRegisterResult(intent.getStringExtra(EXTRA_TOKEN)));
				break;
			case FEEDBACK_CLICKED:
				onNotifactionClickedResult(context, new XGPushClickedResult(customContent,
						intent.getIntExtra("action_type", XGPushClickedResult.NOTIFACTION_CLICKED_TYPE)));
				break;
			case FEEDBACK_SHOWED:
				onNotifactionShowedResult(context, new XGPushShowedResult(title, content, customContent));
				break;
			default:
				break;
			}
		}
	}

	public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

	public abstract void onUnregisterResult(Context context, int errorCode);

	public abstract void onSetTagResult(Context context, int errorCode, String tagName);

	public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

	public abstract void onTextMessage(Context context, XGPushTextMessage message);

	public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

	public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult message);
}
