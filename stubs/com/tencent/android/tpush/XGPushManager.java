/*
 * Stand-in for the Tencent XG push SDK (a push service, not rebuilt): registration. registerPush answers,
 * asynchronously on the main looper, with a token made from the device (its ANDROID_ID and the
 * app's package): first the callback's onSuccess(token, 0), then the app's push receiver gets the
 * register result (action FEEDBACK, feedback_type 1, error_code 0, token).
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class XGPushManager {

	public static void registerPush(final Context context, final XGIOperateCallback callback) {
		String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)
				+ "/" + context.getPackageName();
		final String token = UUID.nameUUIDFromBytes(device.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess(token, 0);
				context.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_FEEDBACK).setPackage(context.getPackageName())
						.putExtra(XGPushBaseReceiver.EXTRA_FEEDBACK_TYPE, XGPushBaseReceiver.FEEDBACK_REGISTER)
						.putExtra(XGPushBaseReceiver.EXTRA_ERROR_CODE, 0)
						.putExtra(XGPushBaseReceiver.EXTRA_TOKEN, token));
			}
		});
	}
}
