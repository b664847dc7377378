/*
 * Stand-in for the AMap map SDK (a renderer, not rebuilt): the map's control and gesture
 * switches, kept for the app and a test to read back (the stand-in draws no controls).
 */
package com.amap.api.maps;

public class UiSettings {

	private boolean mZoomControlsEnabled = true;
	private boolean mRotateGesturesEnabled = true;
	private boolean mTiltGesturesEnabled = true;

	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
		mZoomControlsEnabled = enabled;
	}

	public boolean isZoomControlsEnabled() {
		return mZoomControlsEnabled;
	}

	public void setRotateGesturesEnabled(boolean enabled) {
		mRotateGesturesEnabled = enabled;
	}

	public boolean isRotateGesturesEnabled() {
		return mRotateGesturesEnabled;
	}

	public void setTiltGesturesEnabled(boolean enabled) {
		mTiltGesturesEnabled = enabled;
	}

	public boolean isTiltGesturesEnabled() {
		return mTiltGesturesEnabled;
	}
}
