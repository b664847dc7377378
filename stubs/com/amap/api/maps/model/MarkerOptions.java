/*
 * Stand-in for the AMap map SDK (a renderer, not rebuilt): what a new marker shows and where.
 */
package com.amap.api.maps.model;

public class MarkerOptions {

	private LatLng mPosition;
	private String mTitle;
	private BitmapDescriptor mIcon;
	private float mAnchorU = 0.5f;
	private float mAnchorV = 1f;
	private boolean mPerspective;

	public MarkerOptions anchor(float u, float v) {
		mAnchorU = u;
		mAnchorV = v;
		return this;
	}

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public MarkerOptions title(String title) {
		mTitle = title;
		return this;
	}

	public MarkerOptions perspective(boolean perspective) {
		mPerspective = perspective;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		mIcon = icon;
		return this;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public String getTitle() {
		return mTitle;
	}

	public BitmapDescriptor getIcon() {
		return mIcon;
	}
}
