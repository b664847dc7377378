/*
 * Stand-in for the AMap map SDK (a renderer, not rebuilt): the map object. It keeps the
 * camera, map type, markers, polylines and tile overlays that the app adds (getters below), and
 * reports camera moves and the map's loading to the app's listeners on the main looper, as a map
 * does after it has drawn.
 */
package com.amap.api.maps;

import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.TileOverlay;
import com.amap.api.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AMap {

	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	private final MapView mView;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final UiSettings mUiSettings = new UiSettings();
	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private final List<PolylineOptions> mPolylines = new ArrayList<PolylineOptions>();
	private final List<TileOverlayOptions> mTileOverlays = new ArrayList<TileOverlayOptions>();
	private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 10, 0, 0);
	private int mMapType = MAP_TYPE_NORMAL;
	private int mMapTextZIndex;
	private OnCameraChangeListener mCameraListener;

	AMap(MapView view) {
		mView = view;
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	public void setOnMapLoadedListener(final OnMapLoadedListener listener) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onMapLoaded();
			}
		});
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		mCameraListener = listener;
	}

	public void moveCamera(CameraUpdate update) {
		final CameraPosition position = update.applyTo(mCamera);
		mCamera = position;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mCameraListener != null) {
					mCameraListener.onCameraChange(position);
					mCameraListener.onCameraChangeFinish(position);
				}
			}
		});
	}

	public CameraPosition getCameraPosition() {
		return mCamera;
	}

	/** Removes the markers and lines; the tile overlays stay. */
	public void clear() {
		mMarkers.clear();
		mPolylines.clear();
	}

	/** Keeps a copy, so later changes to the options do not move the drawn line. */
	public void addPolyline(PolylineOptions options) {
		PolylineOptions copy = new PolylineOptions().color(options.getColor()).width(options.getWidth());
		copy.zIndex(options.getZIndex());
		for (LatLng point : options.getPoints()) {
			copy.add(point);
		}
		mPolylines.add(copy);
	}

	public List<PolylineOptions> getPolylines() {
		return Collections.unmodifiableList(mPolylines);
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		mMarkers.add(marker);
		return marker;
	}

	public List<Marker> getMarkers() {
		return Collections.unmodifiableList(mMarkers);
	}

	public TileOverlay addTileOverlay(TileOverlayOptions options) {
		mTileOverlays.add(options);
		return new TileOverlay();
	}

	public List<TileOverlayOptions> getTileOverlays() {
		return Collections.unmodifiableList(mTileOverlays);
	}

	public void setMapType(int type) {
		mMapType = type;
		mView.invalidate();
	}

	public int getMapType() {
		return mMapType;
	}

	public void setMapTextZIndex(int zIndex) {
		mMapTextZIndex = zIndex;
	}

	public int getMapTextZIndex() {
		return mMapTextZIndex;
	}

	void destroy() {
		mHandler.removeCallbacksAndMessages(null);
	}
}
