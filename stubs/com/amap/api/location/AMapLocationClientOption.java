/*
 * Stand-in for the AMap location SDK (a location device, not rebuilt): how the app asks to be located.
 * The stand-in always reports one fix from its setting, so these are only kept.
 */
package com.amap.api.location;

public class AMapLocationClientOption {

	public enum AMapLocationMode {
		Hight_Accuracy
	}

	private AMapLocationMode mLocationMode = AMapLocationMode.Hight_Accuracy;
	private boolean mNeedAddress;
	private boolean mOnceLocation;
	private boolean mMockEnable;
	private long mInterval;

	public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
		mLocationMode = mode;
		return this;
	}

	public AMapLocationClientOption setNeedAddress(boolean needAddress) {
		mNeedAddress = needAddress;
		return this;
	}

	public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
		mOnceLocation = onceLocation;
		return this;
	}

	public AMapLocationClientOption setMockEnable(boolean mockEnable) {
		mMockEnable = mockEnable;
		return this;
	}

	public AMapLocationClientOption setInterval(long interval) {
		mInterval = interval;
		return this;
	}
}
