/*
 * Stand-in for the AMap map SDK (a renderer, not rebuilt): a layer of tiles laid over the
 * map, kept by AMap for the app and a test to read back.
 */
package com.amap.api.maps.model;

public class TileOverlayOptions {

	private UrlTileProvider mTileProvider;
	private String mDiskCacheDir;
	private boolean mDiskCacheEnabled;
	private int mDiskCacheSize;
	private boolean mVisible = true;

	public TileOverlayOptions tileProvider(UrlTileProvider provider) {
		mTileProvider = provider;
		return this;
	}

	public TileOverlayOptions diskCacheDir(String dir) {
		mDiskCacheDir = dir;
		return this;
	}

	public TileOverlayOptions diskCacheEnabled(boolean enabled) {
		mDiskCacheEnabled = enabled;
		return this;
	}

	public TileOverlayOptions diskCacheSize(int size) {
		mDiskCacheSize = size;
		return this;
	}

	public TileOverlayOptions visible(boolean visible) {
		mVisible = visible;
		return this;
	}

	public UrlTileProvider getTileProvider() {
		return mTileProvider;
	}

	public boolean isVisible() {
		return mVisible;
	}
}
