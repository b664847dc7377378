/*
 * Stand-in for the AMap map SDK (a renderer, not rebuilt): a marker on the map; the app
 * moves it and changes its icon, and a test reads them back.
 */
package com.amap.api.maps.model;

public class Marker {

	private LatLng mPosition;
	private final String mTitle;
	private BitmapDescriptor mIcon;

	public Marker(MarkerOptions options) {
		mPosition = options.getPosition();
		mTitle = options.getTitle();
		mIcon = options.getIcon();
	}

	public void setIcon(BitmapDescriptor icon) {
		mIcon = icon;
	}

	public BitmapDescriptor getIcon() {
		return mIcon;
	}

	public void setPosition(LatLng position) {
		mPosition = position;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public String getTitle() {
		return mTitle;
	}
}
