package com.velvalio.aczst;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.TileOverlay;
import com.amap.api.maps.model.TileOverlayOptions;
import com.amap.api.maps.model.UrlTileProvider;
import com.velvalio.aczst.entity.Car;
import com.velvalio.aczst.receiver.DemoApplication;
import com.velvalio.aczst.util.PublicCls;
import com.cynoria.uuzodll.Common;
import com.cynoria.uuzodll.ExitApplication;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Live map of the selected car. MainActivity starts it with the status bundle of a 0x07 reply
 * (bundle_Monitor) and then hands on, through Common.ActivityExecFunctionHandler, the 0x83
 * position bundles (what=83, same keys), the 0x82 status changes (what=82) and the socket login
 * state (what=2).
 */
public class BusMonitorActivity extends Activity
{
	// AMAP
	private AMap aMap; // 地图对象
	private UiSettings mUiSettings;
	TileOverlay TileOverlay_GoogleMap;

	private TextView titleTextView;
	private ImageButton app_list_ib;
	private TextView busMonitor_text;
	private TextView busMonitor_car_status;
	private TextView busMonitor_direction_time;
	private TextView busMonitor_address;
	private MapView _MapView;
	private Marker NOW_CAR_LATLNG;

	private Car car;
	private int statusID = 0;
	private int speed = 0;
	private int angle = 0;
	private String time = "";
	private String address = "";
	private double lat = 0;
	private double lng = 0;
	private boolean isChina = true;

	private void initView()
	{
		titleTextView = (TextView) this.findViewById(R.id.app_title_tv);
		app_list_ib = (ImageButton) this.findViewById(R.id.app_list_ib);
		app_list_ib.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				finish();
			}
		});
		busMonitor_text = (TextView) this.findViewById(R.id.busMonitor_text);
		busMonitor_car_status = (TextView) this.findViewById(R.id.busMonitor_car_status);
		busMonitor_direction_time = (TextView) this.findViewById(R.id.busMonitor_direction_time);
		busMonitor_address = (TextView) this.findViewById(R.id.busMonitor_address);
		_MapView = (MapView) this.findViewById(R.id.busMonitor_mapView);
		if (aMap == null) // 初始化地图
		{
			aMap = _MapView.getMap();
			mUiSettings = aMap.getUiSettings();
			mUiSettings.setZoomControlsEnabled(false);
		}
	}

	/**
	 * The status bundle of 0x07 (bundle_Monitor) and of 0x83 carry the same keys. The marker goes
	 * to the map coordinates (MapDBLon/MapDBLat), the ones MainActivity also navigates to.
	 */
	private void setBundleData(Bundle bundle)
	{
		statusID = bundle.getInt("StatusID");
		speed = bundle.getInt("Speed");
		angle = bundle.getInt("Angle");
		time = bundle.getString("TerminalTime", "");
		address = bundle.getString("Province", "") + bundle.getString("City", "") + bundle.getString("Area", "") + bundle.getString("RoadName", "")
				+ bundle.getString("AddressName", "");
		lng = Common.ReplaceDBLngOrLatToReal(bundle.getString("MapDBLon", "0000000000"));
		lat = Common.ReplaceDBLngOrLatToReal(bundle.getString("MapDBLat", "0000000000"));
	}

	private void setLinkText()
	{
		if (PublicCls.Socket_IsConnect && PublicCls.Socket_IsLogin)
		{
			busMonitor_text.setText(car.getBusno() + " 【" + getString(R.string.Connected) + "】");
		}
		else
		{
			busMonitor_text.setText(car.getBusno() + " 【" + getString(R.string.Connecting) + "】");
		}
	}

	/**
	 * The heading is bucketed in 15° steps as on the track-history screen.
	 */
	private String getAngleName()
	{
		int i = angle / 15;
		if (i == 0 || i == 24)
		{
			return getString(R.string.AngleName_North);
		}
		else if (i >= 1 && i <= 5)
		{
			return getString(R.string.AngleName_Northeast);
		}
		else if (i == 6)
		{
			return getString(R.string.AngleName_East);
		}
		else if (i >= 7 && i <= 11)
		{
			return getString(R.string.AngleName_Southeast);
		}
		else if (i == 12)
		{
			return getString(R.string.AngleName_South);
		}
		else if (i >= 13 && i <= 17)
		{
			return getString(R.string.AngleName_Southwest);
		}
		else if (i == 18)
		{
			return getString(R.string.AngleName_West);
		}
		else if (i >= 19 && i <= 23)
		{
			return getString(R.string.AngleName_Northwest);
		}
		return getString(R.string.AngleName_unknow);
	}

	private void setTextInfo()
	{
		busMonitor_car_status.setText(car.getBusno() + "(" + BusMapHistoryActivity.getReallStatusID(this, Common.ReturnStatusNameByStatusID(statusID)) + ")" + "  " + speed + "KM/H");
		// A black status colour is shown as white. Any other status colour is used as is.
		busMonitor_car_status.setTextColor((Common.ReturnStatusColorByStatusID(statusID) == Color.BLACK ? Color.WHITE : Common.ReturnStatusColorByStatusID(statusID)));
		busMonitor_direction_time.setText(getAngleName() + "  " + time);
		busMonitor_address.setText(address);
	}

	/**
	 * Puts the car icon, turned to the heading, on the car's position and centres the map on it. A
	 * zero coordinate means "no position yet" and leaves the map as it is.
	 */
	private void setUpMap()
	{
		if (lat == 0 || lng == 0)
		{
			return;
		}
		Bitmap mark_icon = BitmapFactory.decodeResource(this.getResources(), BusMapHistoryActivity.getCarIco(statusID));
		Matrix matrix_mark = new Matrix();
		matrix_mark.setRotate(angle);
		Bitmap bitmap_mark = Bitmap.createBitmap(mark_icon, 0, 0, mark_icon.getWidth(), mark_icon.getHeight(), matrix_mark, false);
		aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(lat, lng)));

		if (NOW_CAR_LATLNG != null)
		{
			NOW_CAR_LATLNG.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap_mark));
			NOW_CAR_LATLNG.setPosition(new LatLng(lat, lng));
		}
		else
		{
			NOW_CAR_LATLNG = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(new LatLng(lat, lng)).title(car.getBusno()).perspective(true)
					.icon(BitmapDescriptorFactory.fromBitmap(bitmap_mark)));
		}
	}

	/**
	 * Outside China the map shows Google tiles, as on the track-history screen.
	 */
	private void setMapKind()
	{
		if (isChina)
		{
			mUiSettings.setRotateGesturesEnabled(true);
			mUiSettings.setTiltGesturesEnabled(true);
			aMap.setMapTextZIndex(3);
		}
		else
		{
			mUiSettings.setRotateGesturesEnabled(false);
			mUiSettings.setTiltGesturesEnabled(false);
			UrlTileProvider GoogleMap = new UrlTileProvider(256, 256)
			{
				@Override
				public URL getTileUrl(int x, int y, int z)
				{
					URL url = null;
					try
					{
						url = new URL(String.format("http://mt%d.google.com/vt/lyrs=m&x=%d&y=%d&z=%d&hl=x-local&gl=cn", x % 4, x, y, z));
					}
					catch (MalformedURLException e)
					{
					}
					return url;
				}
			};
			TileOverlay_GoogleMap = aMap.addTileOverlay(new TileOverlayOptions().tileProvider(GoogleMap).visible(true));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bus_monitor);
		ExitApplication.getInstance().addActivity(BusMonitorActivity.this);
		initView();
		_MapView.onCreate(savedInstanceState);// 此方法必须重写
		titleTextView.setText(getString(R.string.busmonitor_title));

		Bundle bundle = getIntent().getExtras();
		DemoApplication mydapp = ((DemoApplication) getApplication());
		car = mydapp.getAllCarList().get(bundle.getInt("bus_AutoID"));
		isChina = bundle.getInt("IsChina", 1) == 1;

		setMapKind();
		setLinkText();
		setBundleData(bundle);
		setTextInfo();
		setUpMap();
		aMap.moveCamera(CameraUpdateFactory.zoomTo(16));

		Common.ActivityExecFunctionHandler = monitorHandler;
	}

	@Override
	protected void onResume()
	{
		try
		{
			_MapView.onResume();
		}
		catch (Exception ex)
		{

		}
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		try
		{
			_MapView.onPause();
		}
		catch (Exception ex)
		{

		}
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle)
	{
		try
		{
			_MapView.onSaveInstanceState(bundle);
		}
		catch (Exception ex)
		{

		}
		super.onSaveInstanceState(bundle);
	}

	@Override
	protected void onDestroy()
	{
		if (Common.ActivityExecFunctionHandler == monitorHandler)
		{
			Common.ActivityExecFunctionHandler = null;
		}
		// The map request is done: MainActivity accepts 0x07 replies for the home screen again
		// only while "btn" is 0.
		getSharedPreferences("btn_map", MODE_PRIVATE).edit().putInt("btn", 0).commit();
		try
		{
			_MapView.onDestroy();
		}
		catch (Exception ex)
		{
			Log.v("BusMonitorActivity", ex.toString());
		}
		super.onDestroy();
	}

	/**
	 * Created with the activity, so handleMessage runs on the main thread. 83: a position bundle
	 * (obj), 82: a status change bundle (obj), 2: the socket login state changed.
	 */
	Handler monitorHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 83:
					setBundleData((Bundle) msg.obj);
					setTextInfo();
					setUpMap();
					break;
				case 82:
					Bundle bundle = (Bundle) msg.obj;
					statusID = bundle.getInt("StatusID");
					time = bundle.getString("TerminalTime", "");
					setTextInfo();
					setUpMap();
					break;
				case 2:
					setLinkText();
					break;
			}
		}
	};
}
