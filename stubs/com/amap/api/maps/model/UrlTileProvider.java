/*
 * Stand-in for the AMap map SDK (a renderer, not rebuilt): names the URL of each map tile of
 * a tile overlay (the stand-in fetches no tiles).
 */
package com.amap.api.maps.model;

import java.net.URL;

public abstract class UrlTileProvider {

	private final int mTileWidth;
	private final int mTileHeight;

	public UrlTileProvider(int tileWidth, int tileHeight) {
		mTileWidth = tileWidth;
		mTileHeight = tileHeight;
	}

	public abstract URL getTileUrl(int x, int y, int zoom);
}
