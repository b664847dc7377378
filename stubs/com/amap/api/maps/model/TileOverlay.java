/*
 * Stand-in for the AMap map SDK (a renderer, not rebuilt): the handle of a tile overlay the
 * map has added (AMap.getTileOverlays() lists what it was made from).
 */
package com.amap.api.maps.model;

public class TileOverlay {

	public TileOverlay() {
	}
}
