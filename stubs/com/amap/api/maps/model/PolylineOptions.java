/*
 * Stand-in for the AMap map SDK (a renderer, not rebuilt): the points and look of a line.
 */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PolylineOptions {

	private final List<LatLng> mPoints = new ArrayList<LatLng>();
	private int mColor = 0xFF000000;
	private float mWidth = 10;
	private float mZIndex;

	public PolylineOptions add(LatLng... points) {
		Collections.addAll(mPoints, points);
		return this;
	}

	public PolylineOptions color(int color) {
		mColor = color;
		return this;
	}

	public PolylineOptions width(float width) {
		mWidth = width;
		return this;
	}

	public PolylineOptions zIndex(float zIndex) {
		mZIndex = zIndex;
		return this;
	}

	public List<LatLng> getPoints() {
		return Collections.unmodifiableList(mPoints);
	}

	public int getColor() {
		return mColor;
	}

	public float getWidth() {
		return mWidth;
	}

	public float getZIndex() {
		return mZIndex;
	}
}
