/*
 * Stand-in for the AMap location SDK (a location device, not rebuilt): after startLocation() it reports
 * one fix, asynchronously on the main looper, to the listener the app has registered. The fix
 * comes from the system property "aczst.location" = "latitude,longitude" in degrees (default
 * "23.13,113.26"); a value that is not two numbers reports a failed fix (error code 1, no point).
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;

public class AMapLocationClient {

	private final Handler mHandler;
	private AMapLocationListener mListener;
	private AMapLocationClientOption mOption = new AMapLocationClientOption();

	public AMapLocationClient(Context context) {
		mHandler = new Handler(context.getMainLooper());
	}

	public void setLocationListener(AMapLocationListener listener) {
		mListener = listener;
	}

	public void unRegisterLocationListener(AMapLocationListener listener) {
		if (mListener == listener) {
			mListener = null;
		}
	}

	public void setLocationOption(AMapLocationClientOption option) {
		mOption = option;
	}

	public void startLocation() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onLocationChanged(readSetting());
				}
			}
		});
	}

	/** Stops the client: a fix not yet reported is dropped. */
	public void onDestroy() {
		mHandler.removeCallbacksAndMessages(null);
		mListener = null;
	}

	private static AMapLocation readSetting() {
		String[] parts = System.getProperty("aczst.location", "23.13,113.26").split(",");
		try {
			return new AMapLocation(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()), 0);
		} catch (RuntimeException e) {
			return new AMapLocation(0, 0, 1);
		}
	}
}
