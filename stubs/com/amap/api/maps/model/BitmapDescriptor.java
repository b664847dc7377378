/*
 * Stand-in for the AMap map SDK (a renderer, not rebuilt): a marker's icon, a bitmap or a
 * drawable resource id.
 */
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptor {

	private final Bitmap mBitmap;
	private final int mResourceId;

	BitmapDescriptor(Bitmap bitmap, int resourceId) {
		mBitmap = bitmap;
		mResourceId = resourceId;
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	public int getResourceId() {
		return mResourceId;
	}
}
