/*
 * Stand-in for the AMap location SDK (a location device, not rebuilt): one fix; error code 0 means the
 * point is valid.
 */
package com.amap.api.location;

public class AMapLocation {

	private final double mLatitude;
	private final double mLongitude;
	private final int mErrorCode;

	AMapLocation(double latitude, double longitude, int errorCode) {
		mLatitude = latitude;
		mLongitude = longitude;
		mErrorCode = errorCode;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}
}
