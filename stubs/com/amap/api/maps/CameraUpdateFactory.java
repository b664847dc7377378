/*
 * Stand-in for the AMap map SDK (a renderer, not rebuilt): makes the camera changes that
 * AMap.moveCamera applies.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public class CameraUpdateFactory {

	public static CameraUpdate zoomTo(float zoom) {
		return new CameraUpdate(null, zoom, null, null);
	}

	public static CameraUpdate changeBearing(float bearing) {
		return new CameraUpdate(null, null, null, bearing);
	}

	public static CameraUpdate changeTilt(float tilt) {
		return new CameraUpdate(null, null, tilt, null);
	}

	public static CameraUpdate changeLatLng(LatLng target) {
		return new CameraUpdate(target, null, null, null);
	}
}
