/*
 * Stand-in for the AMap location SDK (a location device, not rebuilt): receives the fixes.
 */
package com.amap.api.location;

public interface AMapLocationListener {

	void onLocationChanged(AMapLocation location);
}
