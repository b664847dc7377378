/*
 * Stand-in for the AMap map SDK (a renderer, not rebuilt): one change of the camera, made
 * by CameraUpdateFactory. Parts left null are kept from the current camera.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class CameraUpdate {

	private final LatLng mTarget;
	private final Float mZoom;
	private final Float mTilt;
	private final Float mBearing;

	CameraUpdate(LatLng target, Float zoom, Float tilt, Float bearing) {
		mTarget = target;
		mZoom = zoom;
		mTilt = tilt;
		mBearing = bearing;
	}

	/** Bearings are kept in 0..360 (360 is 0). */
	CameraPosition applyTo(CameraPosition from) {
		float bearing = mBearing == null ? from.bearing : (mBearing % 360 + 360) % 360;
		return new CameraPosition(mTarget == null ? from.target : mTarget, mZoom == null ? from.zoom : mZoom,
				mTilt == null ? from.tilt : mTilt, bearing);
	}
}
