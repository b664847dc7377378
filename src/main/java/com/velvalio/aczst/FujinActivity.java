package com.velvalio.aczst;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.cynoria.uuzodll.Common;
import com.cynoria.uuzodll.ExitApplication;

/**
 * Nearby places (附近), opened from the services screen with SearchType 1 (gas stations) or 2
 * (parking). It shows the user's position from a one-shot location, as the services screen gets
 * it, and hands the search for that kind of place near it to an installed map app.
 */
public class FujinActivity extends Activity
{
	// AMAP
	private AMap aMap; // 地图对象
	private UiSettings mUiSettings;

	private TextView titleTextView;
	private ImageButton app_list_ib;
	private Button fujin_search;
	private MapView _MapView;

	private int SearchType = 1;
	double Lon = 0;// 经度
	double Lat = 0;// 纬度

	// 坐标定位对象
	AMapLocationClient _AMapLocationClient;
	AMapLocationListener _AMapLocationListener = new AMapLocationListener()
	{
		@Override
		public void onLocationChanged(AMapLocation aMapLocation)
		{
			// As on the services screen: no fix, an error code or a zero coordinate falls back to the
			// coordinates stored under car_DBLonLat.
			if (aMapLocation != null && aMapLocation.getErrorCode() == 0 && aMapLocation.getLongitude() != 0 && aMapLocation.getLatitude() != 0)
			{
				Lon = aMapLocation.getLongitude();
				Lat = aMapLocation.getLatitude();
			}
			else
			{
				SharedPreferences preferences = getSharedPreferences("car_DBLonLat", MODE_PRIVATE);
				Lon = Common.ReplaceDBLngOrLatToReal(preferences.getString("DBLon", "0000000000"));
				Lat = Common.ReplaceDBLngOrLatToReal(preferences.getString("DBLat", "0000000000"));
			}
			if (Lon != 0 && Lat != 0)
			{
				LatLng latLng = new LatLng(Lat, Lon);
				aMap.addMarker(new MarkerOptions().position(latLng));
				aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
			}
		}
	};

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
		fujin_search = (Button) this.findViewById(R.id.fujin_search);
		fujin_search.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				search();
			}
		});
		_MapView = (MapView) this.findViewById(R.id.fujin_mapView);
		if (aMap == null) // 初始化地图
		{
			aMap = _MapView.getMap();
			mUiSettings = aMap.getUiSettings();
			mUiSettings.setZoomControlsEnabled(false);
		}
	}

	/**
	 * As the navigation does: the AMap app's "around" search at the position, else a generic
	 * "geo:" search. Without a position the map app searches around its own.
	 */
	private void search()
	{
		String keywords = Uri.encode(getString(SearchType == 2 ? R.string.fujin_keyword_tingchechang : R.string.fujin_keyword_jiayouzhan));
		BusNavActivity.openMapApp(this, "androidamap://arroundpoi?sourceApplication=" + getString(R.string.app_name) + "&keywords=" + keywords + (Lon != 0 && Lat != 0 ? "&lat=" + Lat + "&lon=" + Lon : "") + "&dev=0",
				"geo:" + Lat + "," + Lon + "?q=" + keywords);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fujin);
		ExitApplication.getInstance().addActivity(FujinActivity.this);
		initView();
		_MapView.onCreate(savedInstanceState);// 此方法必须重写

		SearchType = getIntent().getIntExtra("SearchType", 1);
		titleTextView.setText(getString(SearchType == 2 ? R.string.fujin_tingchechang : R.string.fujin_jiayouzhan));
		aMap.moveCamera(CameraUpdateFactory.zoomTo(15));

		// One fix per opening, as on the services screen.
		_AMapLocationClient = new AMapLocationClient(this);
		_AMapLocationClient.setLocationListener(_AMapLocationListener);
		AMapLocationClientOption option = new AMapLocationClientOption();
		option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		option.setOnceLocation(true);
		_AMapLocationClient.setLocationOption(option);
		_AMapLocationClient.startLocation();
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
		if (null != _AMapLocationClient)
		{
			_AMapLocationClient.unRegisterLocationListener(_AMapLocationListener);
			_AMapLocationClient.onDestroy();
		}
		_AMapLocationClient = null;
		try
		{
			_MapView.onDestroy();
		}
		catch (Exception ex)
		{
			Log.v("FujinActivity", ex.toString());
		}
		super.onDestroy();
	}
}
