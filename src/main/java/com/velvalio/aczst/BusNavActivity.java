package com.velvalio.aczst;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.velvalio.aczst.entity.Car;
import com.velvalio.aczst.receiver.DemoApplication;
import com.cynoria.uuzodll.ExitApplication;
import com.cynoria.uuzodll.MessageBox;

/**
 * Find car: shows the car's last map position (extras MapRealLon/MapRealLat from MainActivity)
 * and hands the navigation to it to an installed map app.
 */
public class BusNavActivity extends Activity
{
	// AMAP
	private AMap aMap; // 地图对象
	private UiSettings mUiSettings;

	private TextView titleTextView;
	private ImageButton app_list_ib;
	private Button busNav_navigation;
	private MapView _MapView;

	private Car car;
	private double MapRealLon = 0.0;
	private double MapRealLat = 0.0;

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
		busNav_navigation = (Button) this.findViewById(R.id.busNav_navigation);
		busNav_navigation.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				navigation();
			}
		});
		_MapView = (MapView) this.findViewById(R.id.busNav_mapView);
		if (aMap == null) // 初始化地图
		{
			aMap = _MapView.getMap();
			mUiSettings = aMap.getUiSettings();
			mUiSettings.setZoomControlsEnabled(false);
		}
	}

	/**
	 * As MainActivity's "导航" (10019): the AMap app's navi link at the car's position.
	 */
	private void navigation()
	{
		openMapApp(this, "androidamap://navi?sourceApplication=" + getString(R.string.app_name) + "&lat=" + MapRealLat + "&lon=" + MapRealLon + "&poiname=" + car.getBusno() + "&dev=0&style=0",
				"geo:" + MapRealLat + "," + MapRealLon);
	}

	/**
	 * Hands a map link to the AMap app; if it can't be launched, the generic "geo:" link; if that
	 * fails too, a download page is offered.
	 */
	static void openMapApp(final Activity activity, String amapUri, String geoUri)
	{
		try
		{
			try
			{
				Intent sIntent = new Intent("android.intent.action.VIEW", Uri.parse(amapUri));
				sIntent.setPackage("com.autonavi.minimap");
				activity.startActivity(sIntent);
			}
			catch (Exception e)
			{
				activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(geoUri)));
			}
		}
		catch (Exception em)
		{
			MessageBox msg = new MessageBox().Show(activity, activity.getString(R.string.app_name), activity.getString(R.string.notmappleasedown), activity.getString(R.string.Cancel), activity.getString(R.string.OK));
			msg.BtnClick = new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					if (which == DialogInterface.BUTTON_POSITIVE)
					{
						try
						{
							activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://wap.amap.com")));
						}
						catch (Exception em)
						{
							new MessageBox().Show(activity, activity.getString(R.string.app_name), activity.getString(R.string.downerr), "", activity.getString(R.string.OK));
						}
					}
				}
			};
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bus_nav);
		ExitApplication.getInstance().addActivity(BusNavActivity.this);
		initView();
		_MapView.onCreate(savedInstanceState);// 此方法必须重写
		titleTextView.setText(getString(R.string.btnFindBus));

		DemoApplication mydapp = ((DemoApplication) getApplication());
		car = mydapp.getAllCarList().get(getSharedPreferences("carInfo", MODE_PRIVATE).getInt("_id", -1));
		MapRealLon = getIntent().getDoubleExtra("MapRealLon", 0.0);
		MapRealLat = getIntent().getDoubleExtra("MapRealLat", 0.0);

		LatLng latLng = new LatLng(MapRealLat, MapRealLon);
		aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(latLng).title(car.getBusno()).icon(BitmapDescriptorFactory.fromResource(R.drawable.bus_green)));
		aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
		aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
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
		try
		{
			_MapView.onDestroy();
		}
		catch (Exception ex)
		{
			Log.v("BusNavActivity", ex.toString());
		}
		super.onDestroy();
	}
}
