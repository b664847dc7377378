/*
 * Stand-in for the AMap map SDK (a renderer, not rebuilt): the map view. It draws a plain
 * background (light for the normal map, dark green for satellite) and keeps, in its AMap, what the
 * app puts on the map so that the app and a test can read it back.
 */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {

	private final AMap mMap = new AMap(this);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AMap getMap() {
		return mMap;
	}

	// The stand-in has no tiles, cache or render thread, so the lifecycle calls below have
	// nothing to create, restore, pause or save; onDestroy drops the map's pending callbacks.
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
		mMap.destroy();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(mMap.getMapType() == AMap.MAP_TYPE_SATELLITE ? 0xFF3E5532 : 0xFFEDE9DF);
	}
}
