/*
 * Shows a splash screen, sets up the XGPush client and registers the device, then after 1500 ms
 * opens LoginActivity and closes itself. Push setup runs inside a catch-all, so a failure there
 * never blocks the move to login. On success the value returned by registration is saved under
 * "id" in the "everID" preferences. The static isServiceRunning helper tells whether a service
 * with a given class name appears in the system's running-service list.
 */
package com.velvalio.aczst;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import java.util.List;

/**
 * 欢迎界面 描述：启动欢迎界面，停留1.5秒，并跳转到 LoginActivity
 */
public class WelcomeActivity extends Activity {
	private final static int DELAY_MSG = 1001;// 欢迎动画需要的消息
	private final static int DELAY_TIME = 1500;// 欢迎界面的停留时间，单位毫秒

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		try {
			// All push options are set before registerPush so the registration uses them.
			XGPushConfig.setReportApplistEnable(WelcomeActivity.this.getApplicationContext(), false);
			XGPushConfig.enableDebug(WelcomeActivity.this.getApplicationContext(), true);
			XGPushConfig.enableOtherPush(WelcomeActivity.this.getApplicationContext(), false);
			XGPushConfig.enableFcmPush(WelcomeActivity.this.getApplicationContext(), false);
			XGPushConfig.setLocationEnable(WelcomeActivity.this.getApplicationContext(), false);

			// The data object passed to onSuccess is stored as a string; a failed registration
			// leaves any earlier stored id in place.
			XGPushManager.registerPush(WelcomeActivity.this.getApplicationContext(), new XGIOperateCallback() {
				@Override
				public void onSuccess(Object data, int flag) {
					// 保存服务用户ID
					getApplicationContext().getSharedPreferences("everID", Context.MODE_PRIVATE).edit().putString("id", data.toString()).commit();
				}

				@Override
				public void onFail(Object data, int errCode, String msg) {
				}
			});
		} catch (Exception Err) {
		}
		// Scheduled after the try block, so the splash always advances even if push setup threw.
		mHandler.sendEmptyMessageDelayed(DELAY_MSG, DELAY_TIME);
	}

	@Override
	protected void onDestroy() {
		// Dropping the pending message stops LoginActivity from opening after the splash was
		// already closed.
		mHandler.removeMessages(DELAY_MSG);
		super.onDestroy();
	}

	/**
	 * 利用 Handler 的延迟发送消息
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DELAY_MSG:
				// Finishing right after the start means Back from login does not return to the
				// splash.
				startToMainActivity();
				finish();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 跳转到 LoginActivity
	 */
	private void startToMainActivity() {
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		startActivity(intent);
	}

	/**
	 * 判断某个服务是否正在运行的方法
	 *  serviceClassName 是包名+服务的类名
	 * @return true代表正在运行，false代表服务没有正在运行
	 */
	public static boolean isServiceRunning(Context context, String serviceClassName) {
		final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (activityManager == null)
			return false;
		// Looks at no more than 40 running services, so a match beyond that count returns false;
		// names must match exactly, including the package.
		final List<RunningServiceInfo> services = activityManager.getRunningServices(40);
		if (services.size() <= 0)
			return false;
		boolean isRunning = false;
		for (int i = 0; i < services.size(); i++) {
			if (services.get(i).service.getClassName().equals(serviceClassName)) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}
}
