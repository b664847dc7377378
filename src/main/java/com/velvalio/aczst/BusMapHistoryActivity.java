/*
 * Replays a vehicle's recorded track on an AMap map. A broadcast reports that history data is
 * ready, and the handler then parses the stored text into a list of MapHistory points. A
 * background thread steps through that list at the chosen speed, moving the marker, extending the
 * drawn path and updating the seekbar and status texts. A second thread shows a timeout dialog if
 * no data arrives within 15 seconds. The UI thread, both loops and the handler share state through
 * the volatile flags isStart, isDestory and isOverTime and the current index nowCarId.
 */
package com.velvalio.aczst;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.TileOverlay;
import com.amap.api.maps.model.TileOverlayOptions;
import com.amap.api.maps.model.UrlTileProvider;
import com.velvalio.aczst.db.DBManager;
import com.velvalio.aczst.entity.Car;
import com.velvalio.aczst.entity.MapHistory;
import com.velvalio.aczst.receiver.DemoApplication;
import com.velvalio.aczst.util.CommonUtil;
import com.velvalio.aczst.util.PublicCls;
import com.cynoria.uuzodll.Common;
import com.cynoria.uuzodll.ExitApplication;
import com.cynoria.uuzodll.MessageBox;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class BusMapHistoryActivity extends Activity
{
	// AMAP
	private AMap aMap; // 地图对象
	private UiSettings mUiSettings;// 定义一个UiSettings对象
	/**
	 * Set only when the track lies outside China (isChina false). It holds the overlay that draws
	 * URL-based tiles over the native map.
	 */
	TileOverlay TileOverlay_GoogleMap;

	private LinearLayout app_title_ll;
	private TextView titleTextView;

	/**
	 * Built lazily by initPopWindow and reused for every later show of the layer chooser.
	 */
	private PopupWindow mPop;

	/**
	 * Inflated map_pop view. It is the popup's content and is measured before each show so the
	 * popup can be offset by its width.
	 */
	private View layout;

	private TextView map_pop_change;
	private TextView map_pop_road;

	private TextView busHistory_text;
	private TextView busHistory_car_status;
	private TextView busHistory_direction_time;
	private SeekBar busHistory_seekbar;

	private ImageButton busHistory_start;

	private ImageButton busHistory_pre;
	private ImageButton busHistory_las;

	private ImageButton busHistory_1;
	private ImageButton busHistory_2;
	private ImageButton busHistory_3;
	private ImageButton busHistory_5;
	private ImageButton busHistory_10;

	private ImageButton busHistory_replay;
	private ImageButton busHistory_stop;

	private ImageView busHistory_car_znz;
	private TextView busHistory_car_xz;
	private Button btn_zz;
	private ImageButton busHistory_car_tcc;

	private ImageView app_list_ib;
	private MapView _MapView;
	private RelativeLayout busHistory_car_rl;

	private BusMapHistoryActivityReceiver busMapHistoryActivityReceiver;

	/**
	 * Filled once when message 10 is handled, in the order of the stored lines. Index i matches
	 * seekbar progress i + 1.
	 */
	private List<MapHistory> mapHistories = new ArrayList<MapHistory>();
	/**
	 * Serves as both the step delay multiplier (playSpeed * 100 ms) and the key for getZoom. Only
	 * 10, 5, 3, 2 and 1 are used: for example, 10 means a 1000 ms step at zoom 17, and 1 means a
	 * 100 ms step at zoom 13.
	 */
	private int playSpeed = 10;
	/**
	 * Copied from the current point by setTextInfo and used to pick the marker icon colour.
	 */
	private int statusID = 0;
	private int angle = 0;
	private int speed = 0;
	/**
	 * Last map camera bearing in degrees. The camera listener keeps it current, and setUpMap sets
	 * it to the heading in follow mode.
	 */
	private int brearing = 0;
	private double lat = 0;
	private double lng = 0;
	/**
	 * Index of the current point. It is volatile because hisThread reads it while the UI thread
	 * changes it from the handler and the seekbar.
	 */
	private volatile int nowCarId = 0;
	/**
	 * A click on busHistory_car_xz hides it only when this holds 1 or 7.
	 */
	private int xz_status = 0; // 设置小占状态
	private Car car;
	private String city;
	private StringBuilder sb;
	private PolylineOptions polylineOptions;
	private Animation rotateAnimation;
	private LinearInterpolator lip;
	private String time;
	/**
	 * Marker for the vehicle at the current point. It stays null until the first setUpMap call and
	 * is set back to null whenever aMap.clear() removes it.
	 */
	private Marker NOW_CAR_LATLNG;

	/**
	 * Ends the loops of both background threads. It is set by the stop button, the back key and
	 * onDestroy.
	 */
	private volatile boolean isDestory = false;
	/**
	 * Playback switch polled by hisThread. Button clicks, seekbar drags and message 0 all flip it.
	 */
	private volatile boolean isStart = false;
	/**
	 * Taken from the "get_history_ok" broadcast. It decides between native rotate and tilt
	 * features and the tile overlay path.
	 */
	private boolean isChina = false;
	/**
	 * Becomes true only after message 10 has drawn the data. Until then the back key is not
	 * handled here.
	 */
	private boolean Map_IsLoad = false;
	private boolean isFollow = false; // 是否开启车辆跟随
	/**
	 * True while the layer popup is closed. The layer button reads it to decide between show and
	 * dismiss.
	 */
	private boolean isChangeMap = false; // 为true时点击图层按钮弹出地图选择框

	private DBManager mgr;

	/**
	 * Set in onCreate just before timeOutThread starts, so the 15-second limit counts from that
	 * point.
	 */
	private long startTime = 0;
	private long endTime = 0;

	/**
	 * Set to true once data is drawn, found empty, or the timeout fires. Nothing here resets it
	 * after onCreate, so message 90 is posted at most once.
	 */
	private volatile boolean isOverTime = false; // 设置是否超时

	/**
	 * Creates the popup only on the first call, with a focusable window, outside touch enabled and
	 * a non-null empty background, which PopupWindow needs for outside taps to dismiss it. The
	 * dismiss listener restores isChangeMap and the button icon, so the toggle stays consistent
	 * when the popup closes through an outside tap. A popup that is already showing is dismissed
	 * before the caller shows it again.
	 */
	private void initPopWindow()
	{
		if (mPop == null)
		{
			mPop = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			mPop.setTouchable(true);
			mPop.setFocusable(true);
			mPop.setOutsideTouchable(true);
			mPop.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
			mPop.setOnDismissListener(new PopupWindow.OnDismissListener()
			{
				@Override
				public void onDismiss()
				{
					isChangeMap = true;
					busHistory_car_tcc.setBackgroundResource(R.drawable.btn_map_change_d);
				}
			});
		}
		if (mPop.isShowing())
		{
			mPop.dismiss();
		}
	}

	/**
	 * Binds every view, hides the title bar (8 is View.GONE) and inflates the popup content. It
	 * obtains the map once, with zoom controls off. It must run before initListener, which
	 * dereferences aMap and these views.
	 */
	private void initView()
	{
		titleTextView = (TextView) this.findViewById(R.id.app_title_tv); // 页面顶部标题
		busHistory_text = (TextView) this.findViewById(R.id.busHistory_text);
		busHistory_car_status = (TextView) this.findViewById(R.id.busHistory_car_status);
		busHistory_direction_time = (TextView) this.findViewById(R.id.busHistory_direction_time);
		busHistory_seekbar = (SeekBar) this.findViewById(R.id.busHistory_seekbar);
		busHistory_start = (ImageButton) this.findViewById(R.id.busHistory_start);
		busHistory_pre = (ImageButton) this.findViewById(R.id.busHistory_pre);
		busHistory_las = (ImageButton) this.findViewById(R.id.busHistory_las);
		busHistory_1 = (ImageButton) this.findViewById(R.id.busHistory_1);
		busHistory_2 = (ImageButton) this.findViewById(R.id.busHistory_2);
		busHistory_3 = (ImageButton) this.findViewById(R.id.busHistory_3);
		busHistory_5 = (ImageButton) this.findViewById(R.id.busHistory_5);
		busHistory_10 = (ImageButton) this.findViewById(R.id.busHistory_10);
		busHistory_replay = (ImageButton) this.findViewById(R.id.busHistory_replay);
		busHistory_stop = (ImageButton) this.findViewById(R.id.busHistory_stop);
		busHistory_car_znz = (ImageView) this.findViewById(R.id.busHistory_car_znz);
		busHistory_car_xz = (TextView) this.findViewById(R.id.busHistory_car_xz);
		busHistory_car_rl = (RelativeLayout) this.findViewById(R.id.busHistory_car_rl);
		btn_zz = (Button) this.findViewById(R.id.busHistory_car_btnzz);
		busHistory_car_tcc = (ImageButton) this.findViewById(R.id.busHistory_car_tcc);
		_MapView = (MapView) this.findViewById(R.id.busHistory_mapView);
		app_list_ib = (ImageView) this.findViewById(R.id.app_list_ib);
		app_list_ib.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				finish();
			}
		});
		app_title_ll = (LinearLayout) this.findViewById(R.id.app_title_ll);
		app_title_ll.setVisibility(8);

		// Pop地图选择项
		layout = View.inflate(this, R.layout.map_pop, null);
		map_pop_change = (TextView) layout.findViewById(R.id.map_pop_change);
		map_pop_road = (TextView) layout.findViewById(R.id.map_pop_road);
		// The null guard means the map and its UiSettings are fetched only once, even if this runs
		// again.
		if (aMap == null) // 初始化地图
		{
			aMap = _MapView.getMap();
			mUiSettings = aMap.getUiSettings();
			mUiSettings.setZoomControlsEnabled(false);
			
			aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener()
			{
				@Override
				public void onMapLoaded()
				{
				}
			});
		}
	}

	/**
	 * Wires every control. It is only called when the selected car has a bus id, and it relies on
	 * the views and aMap prepared by initView.
	 */
	private void initListener()
	{
		busHistory_start.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Only toggles the flag and icon. hisThread notices the change within its 500 ms
				// idle sleep.
				if (!isStart)
				{
					isStart = true;
					busHistory_start.setBackgroundResource(R.drawable.seek_stop);
				}
				else if (isStart)
				{
					isStart = false;
					busHistory_start.setBackgroundResource(R.drawable.seek_play_d);
				}
			}
		});

		// Each speed button marks itself pressed and the other four normal, sets playSpeed and
		// re-zooms. Here playSpeed 10 gives a 1000 ms step at zoom 17.
		busHistory_1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				busHistory_1.setBackgroundResource(R.drawable.seek_btn1_pressed);
				busHistory_2.setBackgroundResource(R.drawable.seek_btn2_d);
				busHistory_3.setBackgroundResource(R.drawable.seek_btn3_d);
				busHistory_5.setBackgroundResource(R.drawable.seek_btn5_d);
				busHistory_10.setBackgroundResource(R.drawable.seek_btn10_d);
				playSpeed = 10;
				aMap.moveCamera(CameraUpdateFactory.zoomTo(Float.valueOf(getZoom(playSpeed))));
			}
		});

		// playSpeed 5 gives a 500 ms step and zoom 16.
		busHistory_2.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				busHistory_1.setBackgroundResource(R.drawable.seek_btn1_d);
				busHistory_2.setBackgroundResource(R.drawable.seek_btn2_pressed);
				busHistory_3.setBackgroundResource(R.drawable.seek_btn3_d);
				busHistory_5.setBackgroundResource(R.drawable.seek_btn5_d);
				busHistory_10.setBackgroundResource(R.drawable.seek_btn10_d);
				playSpeed = 5;
				aMap.moveCamera(CameraUpdateFactory.zoomTo(Float.valueOf(getZoom(playSpeed))));
			}
		});

		// playSpeed 3 gives a 300 ms step and zoom 15.
		busHistory_3.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				busHistory_1.setBackgroundResource(R.drawable.seek_btn1_d);
				busHistory_2.setBackgroundResource(R.drawable.seek_btn2_d);
				busHistory_3.setBackgroundResource(R.drawable.seek_btn3_pressed);
				busHistory_5.setBackgroundResource(R.drawable.seek_btn5_d);
				busHistory_10.setBackgroundResource(R.drawable.seek_btn10_d);
				playSpeed = 3;
				aMap.moveCamera(CameraUpdateFactory.zoomTo(Float.valueOf(getZoom(playSpeed))));
			}
		});

		// playSpeed 2 gives a 200 ms step and zoom 14.
		busHistory_5.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				busHistory_1.setBackgroundResource(R.drawable.seek_btn1_d);
				busHistory_2.setBackgroundResource(R.drawable.seek_btn2_d);
				busHistory_3.setBackgroundResource(R.drawable.seek_btn3_d);
				busHistory_5.setBackgroundResource(R.drawable.seek_btn5_pressed);
				busHistory_10.setBackgroundResource(R.drawable.seek_btn10_d);
				playSpeed = 2;
				aMap.moveCamera(CameraUpdateFactory.zoomTo(Float.valueOf(getZoom(playSpeed))));
			}
		});

		// playSpeed 1 gives the fastest step, 100 ms, and the widest zoom, 13.
		busHistory_10.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				busHistory_1.setBackgroundResource(R.drawable.seek_btn1_d);
				busHistory_2.setBackgroundResource(R.drawable.seek_btn2_d);
				busHistory_3.setBackgroundResource(R.drawable.seek_btn3_d);
				busHistory_5.setBackgroundResource(R.drawable.seek_btn5_d);
				busHistory_10.setBackgroundResource(R.drawable.seek_btn10_pressed);
				playSpeed = 1;
				aMap.moveCamera(CameraUpdateFactory.zoomTo(Float.valueOf(getZoom(playSpeed))));
			}
		});

		busHistory_pre.setOnClickListener(new View.OnClickListener() // 前一段
		{
			@Override
			public void onClick(View v)
			{
				pre();
			}
		});

		busHistory_las.setOnClickListener(new View.OnClickListener() // 后一段
		{
			@Override
			public void onClick(View v)
			{
				las();
			}
		});

		// Restarts from the first point at the slowest speed and turns playback on. hisThread then
		// advances from index 0.
		busHistory_replay.setOnClickListener(new View.OnClickListener() // 重播
		{
			@Override
			public void onClick(View v)
			{
				nowCarId = 0;
				busHistory_1.setBackgroundResource(R.drawable.seek_btn1_pressed);
				busHistory_2.setBackgroundResource(R.drawable.seek_btn2_d);
				busHistory_3.setBackgroundResource(R.drawable.seek_btn3_d);
				busHistory_5.setBackgroundResource(R.drawable.seek_btn5_d);
				busHistory_10.setBackgroundResource(R.drawable.seek_btn10_d);
				busHistory_start.setBackgroundResource(R.drawable.seek_stop);
				playSpeed = 10;
				aMap.moveCamera(CameraUpdateFactory.zoomTo(Float.valueOf(getZoom(playSpeed))));
				isStart = true;
			}
		});

		// Setting isDestory lets both background loops exit before the activity finishes.
		busHistory_stop.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				isStart = false;
				isDestory = true;
				finish();
			}
		});

		busHistory_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// Only drags move the playback position. Calls from setTextInfo arrive with
				// fromUser false, so they do not loop back into this block.
				if (fromUser)
				{
					if (isStart)
					{
						isStart = false;
						busHistory_start.setBackgroundResource(R.drawable.seek_play_d);
					}
					// Progress is one-based because the max equals the list size. For example,
					// progress 1 gives index 0, and progress 0 is clamped to 0 as well.
					nowCarId = progress - 1;
					if (nowCarId < 0)
					{
						nowCarId = 0;
					}
					setTextInfo();

					// Outside track mode, the path is rebuilt from scratch up to the dragged
					// point. aMap.clear() also removes the marker, so the reference is nulled and
					// setUpMap adds a fresh one. For example, with nowCarId 3 the polyline gets
					// points 0 to 3, which is four vertices.
					if (!CommonUtil.CHAT_HISTORY_ISCHECKED)
					{
						// 非轨迹模式
						aMap.clear();
						NOW_CAR_LATLNG = null;
						polylineOptions = new PolylineOptions();
						for (int i = 1; i <= nowCarId + 1; i++)
						{
							polylineOptions.add(new LatLng(mapHistories.get(i - 1).getPianyiweidu(), mapHistories.get(i - 1).getPianyijingdu())).color(0xFFFF0000).width(6);
						}
						polylineOptions.zIndex(2);
						aMap.addPolyline(polylineOptions);
					}
					setUpMap();
				}
				// Progress equal to size means the last point, so the button returns to the play
				// icon, whether playback or a drag reached it.
				if (progress == mapHistories.size())
				{
					busHistory_start.setBackgroundResource(R.drawable.seek_play_d);
				}
			}
		});

		// Both callbacks animate the compass from the previous bearing to the new one using 360
		// minus each value, so it turns against the map. For example, a bearing change from 0 to
		// 90 rotates the image from 360 to 270.
		aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener()
		{
			@Override
			public void onCameraChangeFinish(CameraPosition position)
			{
				initRotata(360 - brearing, 360 - (int) position.bearing, 0.5f, 0.5f, busHistory_car_znz);
				// 记录旋转角度
				brearing = (int) position.bearing;
			}

			@Override
			public void onCameraChange(CameraPosition position)
			{
				initRotata(360 - brearing, 360 - (int) position.bearing, 0.5f, 0.5f, busHistory_car_znz);
				// 记录旋转角度
				brearing = (int) position.bearing;
			}
		});

		// Works only in follow mode. It toggles between heading-up and north-up, and in each case
		// re-creates the marker icon so its rotation matches the new map bearing.
		busHistory_car_znz.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (isFollow)
				{
					// A bearing of 0 means the map is north-up. The map turns to the heading, so
					// the icon needs no rotation. Otherwise the map returns to 0 and the icon is
					// rotated by the heading instead.
					if (brearing == 0)
					{
						initRotata(0, 360 - angle, 0.5f, 0.5f, busHistory_car_znz);
						Bitmap mark_icon = BitmapFactory.decodeResource(getResources(), getCarIco(statusID));
						Matrix matrix_mark = new Matrix();
						matrix_mark.setRotate(0);
						Bitmap bitmap_mark = Bitmap.createBitmap(mark_icon, 0, 0, mark_icon.getWidth(), mark_icon.getHeight(), matrix_mark, false);
						NOW_CAR_LATLNG.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap_mark));

						aMap.moveCamera(CameraUpdateFactory.changeBearing(angle));
					}
					else
					{
						initRotata(360 - brearing, 0, 0.5f, 0.5f, busHistory_car_znz);
						Bitmap mark_icon = BitmapFactory.decodeResource(getResources(), getCarIco(statusID));
						Matrix matrix_mark = new Matrix();
						matrix_mark.setRotate(angle);
						Bitmap bitmap_mark = Bitmap.createBitmap(mark_icon, 0, 0, mark_icon.getWidth(), mark_icon.getHeight(), matrix_mark, false);
						NOW_CAR_LATLNG.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap_mark));

						aMap.moveCamera(CameraUpdateFactory.changeBearing(0));
					}
				}
			}
		});

		// Toggles follow mode. Turning it off gives a flat, north-up map with the icon rotated by
		// the heading. Turning it on rotates the map to the heading, tilts it 45 degrees and
		// leaves the icon unrotated. Both branches rely on the marker that setUpMap has already
		// created.
		btn_zz.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (isFollow) // 开启状态，关闭状态
				{
					isFollow = false;
					btn_zz.setText(getString(R.string.busmapnom));

					Bitmap mark_icon = BitmapFactory.decodeResource(getResources(), getCarIco(statusID));
					Matrix matrix_mark = new Matrix();
					matrix_mark.setRotate(angle);
					Bitmap bitmap_mark = Bitmap.createBitmap(mark_icon, 0, 0, mark_icon.getWidth(), mark_icon.getHeight(), matrix_mark, false);
					NOW_CAR_LATLNG.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap_mark));
					aMap.moveCamera(CameraUpdateFactory.changeBearing(0)); // 设置地图旋转角度
					aMap.moveCamera(CameraUpdateFactory.changeTilt(0)); // 设置地图倾斜角度
				}
				else
				{
					isFollow = true;
					btn_zz.setText(getString(R.string.busmapflo));

					Bitmap mark_icon = BitmapFactory.decodeResource(getResources(), getCarIco(statusID));
					Matrix matrix_mark = new Matrix();
					matrix_mark.setRotate(0);
					Bitmap bitmap_mark = Bitmap.createBitmap(mark_icon, 0, 0, mark_icon.getWidth(), mark_icon.getHeight(), matrix_mark, false);
					NOW_CAR_LATLNG.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap_mark));
					aMap.moveCamera(CameraUpdateFactory.changeBearing(angle)); // 设置地图旋转角度
					aMap.moveCamera(CameraUpdateFactory.changeTilt(45)); // 设置地图倾斜角度
				}
			}
		});

		busHistory_car_xz.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (xz_status == 1 || xz_status == 7)
				{
					busHistory_car_xz.setVisibility(8);
				}
			}
		});

		// Measures the popup content with UNSPECIFIED specs to get its natural width before
		// showing it. It is then offset left by that width and up by the button height, so it
		// opens beside the button.
		busHistory_car_tcc.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (isChangeMap)
				{
					isChangeMap = false;
					busHistory_car_tcc.setBackgroundResource(R.drawable.btn_map_change_e_d);
					int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
					int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
					layout.measure(w, h);
					int popW = layout.getMeasuredWidth();

					initPopWindow();
					mPop.showAsDropDown(v, -popW, -busHistory_car_tcc.getHeight()); // 向左和垂直方向成功
				}
				else
				{
					isChangeMap = true;
					busHistory_car_tcc.setBackgroundResource(R.drawable.btn_map_change_d);
					mPop.dismiss();
				}
			}
		});

		// Bounds are set because setCompoundDrawables draws with each drawable's preset bounds.
		// Without them the icons would have zero size.
		Drawable drawable_change1 = getResources().getDrawable(R.drawable.map_nom);
		Drawable drawable_change2 = getResources().getDrawable(R.drawable.map_nom_s);
		Drawable drawable_road1 = getResources().getDrawable(R.drawable.map_str);
		Drawable drawable_road2 = getResources().getDrawable(R.drawable.map_str_s);

		drawable_change1.setBounds(0, 0, drawable_change1.getMinimumWidth(), drawable_change1.getMinimumHeight());
		drawable_change2.setBounds(0, 0, drawable_change2.getMinimumWidth(), drawable_change2.getMinimumHeight());
		drawable_road1.setBounds(0, 0, drawable_road1.getMinimumWidth(), drawable_road1.getMinimumHeight());
		drawable_road2.setBounds(0, 0, drawable_road2.getMinimumWidth(), drawable_road2.getMinimumHeight());

		// Highlights the chosen option's top icon, resets the other one, and switches the base map
		// type.
		map_pop_change.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				map_pop_change.setCompoundDrawables(null, drawable_change2, null, null);
				map_pop_road.setCompoundDrawables(null, drawable_road1, null, null);
				aMap.setMapType(AMap.MAP_TYPE_NORMAL);// 矢量地图模式
			}
		});

		map_pop_road.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				map_pop_change.setCompoundDrawables(null, drawable_change1, null, null);
				map_pop_road.setCompoundDrawables(null, drawable_road2, null, null);

				aMap.setMapType(AMap.MAP_TYPE_SATELLITE);// 卫星地图模式
			}
		});
	}

	/**
	 * Steps one level faster: 10 to 5 to 3 to 2 to 1. At 1 nothing changes except re-applying zoom
	 * 13. For example, from 3 it moves to 2, which gives a 200 ms step at zoom 14.
	 */
	private void las()
	{
		if (playSpeed == 10)
		{
			busHistory_1.setBackgroundResource(R.drawable.seek_btn1_d);
			busHistory_2.setBackgroundResource(R.drawable.seek_btn2_pressed);
			busHistory_3.setBackgroundResource(R.drawable.seek_btn3_d);
			busHistory_5.setBackgroundResource(R.drawable.seek_btn5_d);
			busHistory_10.setBackgroundResource(R.drawable.seek_btn10_d);
			playSpeed = 5;
		}
		else if (playSpeed == 5)
		{
			busHistory_1.setBackgroundResource(R.drawable.seek_btn1_d);
			busHistory_2.setBackgroundResource(R.drawable.seek_btn2_d);
			busHistory_3.setBackgroundResource(R.drawable.seek_btn3_pressed);
			busHistory_5.setBackgroundResource(R.drawable.seek_btn5_d);
			busHistory_10.setBackgroundResource(R.drawable.seek_btn10_d);
			playSpeed = 3;
		}
		else if (playSpeed == 3)
		{
			busHistory_1.setBackgroundResource(R.drawable.seek_btn1_d);
			busHistory_2.setBackgroundResource(R.drawable.seek_btn2_d);
			busHistory_3.setBackgroundResource(R.drawable.seek_btn3_d);
			busHistory_5.setBackgroundResource(R.drawable.seek_btn5_pressed);
			busHistory_10.setBackgroundResource(R.drawable.seek_btn10_d);
			playSpeed = 2;
		}
		else if (playSpeed == 2)
		{
			busHistory_1.setBackgroundResource(R.drawable.seek_btn1_d);
			busHistory_2.setBackgroundResource(R.drawable.seek_btn2_d);
			busHistory_3.setBackgroundResource(R.drawable.seek_btn3_d);
			busHistory_5.setBackgroundResource(R.drawable.seek_btn5_d);
			busHistory_10.setBackgroundResource(R.drawable.seek_btn10_pressed);
			playSpeed = 1;
		}

		aMap.moveCamera(CameraUpdateFactory.zoomTo(Float.valueOf(getZoom(playSpeed))));
	}

	/**
	 * Steps one level slower: 1 to 2 to 3 to 5 to 10. At 10 only the zoom, 17, is re-applied.
	 */
	private void pre()
	{
		if (playSpeed == 1)
		{
			busHistory_1.setBackgroundResource(R.drawable.seek_btn1_d);
			busHistory_2.setBackgroundResource(R.drawable.seek_btn2_d);
			busHistory_3.setBackgroundResource(R.drawable.seek_btn3_d);
			busHistory_5.setBackgroundResource(R.drawable.seek_btn5_pressed);
			busHistory_10.setBackgroundResource(R.drawable.seek_btn10_d);
			playSpeed = 2;
		}
		else if (playSpeed == 2)
		{
			busHistory_1.setBackgroundResource(R.drawable.seek_btn1_d);
			busHistory_2.setBackgroundResource(R.drawable.seek_btn2_d);
			busHistory_3.setBackgroundResource(R.drawable.seek_btn3_pressed);
			busHistory_5.setBackgroundResource(R.drawable.seek_btn5_d);
			busHistory_10.setBackgroundResource(R.drawable.seek_btn10_d);
			playSpeed = 3;
		}
		else if (playSpeed == 3)
		{
			busHistory_1.setBackgroundResource(R.drawable.seek_btn1_d);
			busHistory_2.setBackgroundResource(R.drawable.seek_btn2_pressed);
			busHistory_3.setBackgroundResource(R.drawable.seek_btn3_d);
			busHistory_5.setBackgroundResource(R.drawable.seek_btn5_d);
			busHistory_10.setBackgroundResource(R.drawable.seek_btn10_d);
			playSpeed = 5;
		}
		else if (playSpeed == 5)
		{
			busHistory_1.setBackgroundResource(R.drawable.seek_btn1_pressed);
			busHistory_2.setBackgroundResource(R.drawable.seek_btn2_d);
			busHistory_3.setBackgroundResource(R.drawable.seek_btn3_d);
			busHistory_5.setBackgroundResource(R.drawable.seek_btn5_d);
			busHistory_10.setBackgroundResource(R.drawable.seek_btn10_d);
			playSpeed = 10;
		}

		aMap.moveCamera(CameraUpdateFactory.zoomTo(Float.valueOf(getZoom(playSpeed))));
	}

	/**
	 * Returns a folder path with a trailing slash for offline map data, creating the app folder
	 * and its subfolder if missing. It returns null when external storage is not mounted or any
	 * step throws. The result of mkdir is not checked.
	 */
	private String getSdCacheDir(Context context)
	{
		try
		{
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{
				File rootDir = Environment.getExternalStorageDirectory();

				File fileDir = new File(rootDir, "365cgj");

				if (!fileDir.exists())
				{
					fileDir.mkdir();
				}

				// 离线地图的根目录
				File file = new File(fileDir, "offlineMap");

				if (!file.exists())
				{
					file.mkdir();
				}

				return file.toString() + "/";

			}
		}
		catch (Exception e)
		{

		}
		return null;
	}

	/**
	 * Same pattern as getSdCacheDir, for the disk cache of the tile overlay used outside China.
	 */
	private String getGoogleMapSdCacheDir(Context context)
	{
		try
		{
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{
				File rootDir = Environment.getExternalStorageDirectory();

				File fileDir = new File(rootDir, "365cgj");

				if (!fileDir.exists())
				{
					fileDir.mkdir();
				}

				File file = new File(fileDir, "GoogleMap");

				if (!file.exists())
				{
					file.mkdir();
				}

				return file.toString() + "/";

			}
		}
		catch (Exception e)
		{

		}
		return null;
	}

	/**
	 * Starts a one-second linear rotation about the view's centre (0.5, 0.5 relative to itself).
	 * setFillAfter keeps the final angle, because the animation does not change the view's own
	 * rotation. Each call replaces the previous animation and starts from the given start angle.
	 */
	private void initRotata(float StartJiaoDu, float EndJiaoDu, float px, float py, ImageView imageView)
	{
		lip = new LinearInterpolator();
		rotateAnimation = new RotateAnimation(StartJiaoDu, EndJiaoDu, Animation.RELATIVE_TO_SELF, px, Animation.RELATIVE_TO_SELF, py);
		rotateAnimation.setInterpolator(lip);
		rotateAnimation.setDuration(1000);
		rotateAnimation.setFillAfter(true);
		imageView.startAnimation(rotateAnimation);
	}

	/**
	 * Maps each of six fixed status names, as returned by Common.ReturnStatusNameByStatusID, to
	 * its localized string resource. Any other name yields an empty string.
	 */
	static String getReallStatusID(Context context, String statusName)
	{
		String tempName = "";
		if (statusName.equals("离线"))
		{
			tempName = context.getString(R.string.StatusName_Offline);
		}
		else if (statusName.equals("停车"))
		{
			tempName = context.getString(R.string.StatusName_Stop);
		}
		else if (statusName.equals("行驶"))
		{
			tempName = context.getString(R.string.StatusName_Run);
		}
		else if (statusName.equals("熄火"))
		{
			tempName = context.getString(R.string.StatusName_Flameout);
		}
		else if (statusName.equals("定位中"))
		{
			tempName = context.getString(R.string.StatusName_Positioning);
		}
		else if (statusName.equals("待安装"))
		{
			tempName = context.getString(R.string.StatusName_NotInstalled);
		}
		return tempName;
	}

	/**
	 * Refreshes the display for nowCarId only when the index is inside the list. It sets the
	 * one-based seekbar progress and copies status, speed, time and heading into fields that
	 * setUpMap and the icon code read. For the status colour, black is swapped for white.
	 */
	private void setTextInfo()
	{
		if (mapHistories.size() > nowCarId)
		{
			busHistory_seekbar.setProgress(nowCarId + 1);
			Log.i("BusMapHistoryActivity", "nowCarId=" + nowCarId);

			statusID = mapHistories.get(nowCarId).getZhuangtaiID();
			speed = mapHistories.get(nowCarId).getSudu();
			time = mapHistories.get(nowCarId).getShijian();
			angle = mapHistories.get(nowCarId).getJiaodu();
			busHistory_car_status.setText(car.getBusno() + "(" + getReallStatusID(this, Common.ReturnStatusNameByStatusID(statusID)) + ")" + "  " + speed + "KM/H");
			busHistory_car_status.setTextColor((Common.ReturnStatusColorByStatusID(statusID) == Color.BLACK ? Color.WHITE : Common.ReturnStatusColorByStatusID(statusID)));

			// Headings are bucketed by integer division by 15. Bucket 0 is north (0–14), 1–5
			// northeast (15–89), 6 east (90–104), 7–11 southeast, 12 south, 13–17 southwest, 18
			// west, 19–23 northwest and 24 north again (360–374). Anything else is unknown. For
			// example, 100 gives bucket 6 (east) and 350 gives bucket 23 (northwest).
			if (Integer.valueOf(angle / 15) == 0)
			{
				busHistory_direction_time.setText(getString(R.string.AngleName_North) + "  " + time);
			}
			else if (Integer.valueOf(angle / 15) >= 1 && Integer.valueOf(angle / 15) <= 5)
			{
				busHistory_direction_time.setText(getString(R.string.AngleName_Northeast) + "  " + time);
			}
			else if (Integer.valueOf(angle / 15) == 6)
			{
				busHistory_direction_time.setText(getString(R.string.AngleName_East) + "  " + time);
			}
			else if (Integer.valueOf(angle / 15) >= 7 && Integer.valueOf(angle / 15) <= 11)
			{
				busHistory_direction_time.setText(getString(R.string.AngleName_Southeast) + "  " + time);
			}
			else if (Integer.valueOf(angle / 15) == 12)
			{
				busHistory_direction_time.setText(getString(R.string.AngleName_South) + "  " + time);
			}
			else if (Integer.valueOf(angle / 15) >= 13 && Integer.valueOf(angle / 15) <= 17)
			{
				busHistory_direction_time.setText(getString(R.string.AngleName_Southwest) + "  " + time);
			}
			else if (Integer.valueOf(angle / 15) == 18)
			{
				busHistory_direction_time.setText(getString(R.string.AngleName_West) + "  " + time);
			}
			else if (Integer.valueOf(angle / 15) >= 19 && Integer.valueOf(angle / 15) <= 23)
			{
				busHistory_direction_time.setText(getString(R.string.AngleName_Northwest) + "  " + time);
			}
			else if (Integer.valueOf(angle / 15) == 24)
			{
				busHistory_direction_time.setText(getString(R.string.AngleName_North) + "  " + time);
			}
			else
			{
				busHistory_direction_time.setText(getString(R.string.AngleName_unknow) + "  " + time);
			}
		}
	}

	/**
	 * Picks the bus icon colour for a status id. Ids 81, 82, 83 and 96 each have their own icon,
	 * and 84 and every other id use the black one.
	 */
	static int getCarIco(int statusID)
	{
		int CarIco = R.drawable.bus_black;
		if (statusID == 81)
		{
			CarIco = R.drawable.bus_yellow;
		}
		else if (statusID == 82)
		{
			CarIco = R.drawable.bus_green;
		}
		else if (statusID == 83)
		{
			CarIco = R.drawable.bus_red;
		}
		else if (statusID == 84)
		{
			CarIco = R.drawable.bus_black;
		}
		else if (statusID == 96)
		{
			CarIco = R.drawable.bus_gray;
		}
		return CarIco;
	}

	/**
	 * Places the vehicle at the current point. It reads offset coordinates and, in follow mode,
	 * first turns and tilts the map to the heading. It then rotates the icon bitmap relative to
	 * the map bearing, centres the camera, and moves the existing marker or adds a new one.
	 */
	private void setUpMap()
	{
		lat = mapHistories.get(nowCarId).getPianyiweidu();
		lng = mapHistories.get(nowCarId).getPianyijingdu();

		if (isFollow) // 开启状态
		{
			brearing = angle;
			aMap.moveCamera(CameraUpdateFactory.changeBearing(brearing)); // 设置地图旋转角度
			aMap.moveCamera(CameraUpdateFactory.changeTilt(45)); // 设置地图倾斜角度
		}

		int bianhuazhi = 0;

		// Reduces the heading to an angle relative to the map bearing, kept within 0 to 360. For
		// bearing 200 and heading 30: 30+360-200 = 190 ≤ 360, so the result is 390-200 = 190. For
		// bearing 90 and heading 30: 30-90 < 0, so the result is 300. In follow mode the bearing
		// equals the heading, so the icon ends up unrotated (0 or 360).
		if (brearing <= 360 && brearing >= 180)
		{
			bianhuazhi = (angle + 360 - brearing <= 360 ? angle + 360 : angle) - brearing;
		}
		else
		{
			bianhuazhi = (angle - brearing < 0 ? angle - brearing + 360 : angle - brearing);
		}

		Bitmap mark_icon = BitmapFactory.decodeResource(this.getResources(), getCarIco(statusID));
		Matrix matrix_mark = new Matrix();
		matrix_mark.setRotate(bianhuazhi);
		Bitmap bitmap_mark = Bitmap.createBitmap(mark_icon, 0, 0, mark_icon.getWidth(), mark_icon.getHeight(), matrix_mark, false);
		aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(lat, lng)));

		// Reusing the marker avoids stacking a new marker at every step. A new one is created only
		// after startup or after aMap.clear().
		if (NOW_CAR_LATLNG != null)
		{
			NOW_CAR_LATLNG.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap_mark));
			NOW_CAR_LATLNG.setPosition(new com.amap.api.maps.model.LatLng(lat, lng));
		}
		else
		{
			NOW_CAR_LATLNG = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(new LatLng(lat, lng)).title(car.getBusno()).perspective(true)
					.icon(BitmapDescriptorFactory.fromBitmap(bitmap_mark)));
		}
	}

	/**
	 * The whole setup runs inside one try block that only prints errors. The order matters:
	 * storage path, layout, receiver registration, initView, MapView.onCreate, loading dialog,
	 * timeout thread, car lookup. The listeners and the playback thread start only if the car has
	 * a bus id.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			// 加载离线地图文件：设置app在sd卡中的存储路径，必须要让用户有读写sd卡权限，否则不能下载离线文件
			MapsInitializer.sdcardDir = getSdCacheDir(this);
			// sdcardDir is assigned before this inflation, so it is already set when the layout
			// creates the MapView.
			setContentView(R.layout.activity_bus_maphistroy);
			ExitApplication.getInstance().addActivity(BusMapHistoryActivity.this);
			busMapHistoryActivityReceiver = new BusMapHistoryActivityReceiver();
			IntentFilter intent_filter = new IntentFilter();
			intent_filter.addAction("get_history_ok");
			intent_filter.addAction("get_history_close");
			// Listens for the two actions that either deliver the history or close the screen.
			// onDestroy unregisters it.
			this.registerReceiver(busMapHistoryActivityReceiver, intent_filter);
			initView();
			_MapView.onCreate(savedInstanceState);// 此方法必须重写
			titleTextView.setText(getString(R.string.More_lishiguijichaxun));
			busHistory_1.setBackgroundResource(R.drawable.seek_btn1_pressed);
			Common.Loading_Show(BusMapHistoryActivity.this, getString(R.string.is_loading));

			// The timeout thread compares against this value, so it must be set before the thread
			// starts.
			startTime = System.currentTimeMillis();

			isOverTime = false;

			timeOutThread.start();

			isChangeMap = true; // 进入页面显示普通地图
			isDestory = false;

			isStart = false;
			isFollow = false;

			DemoApplication mydapp = ((DemoApplication) getApplication());
			// The car is looked up in the application's car list using the _id saved in "carInfo".
			// If no id was saved, -1 is used as the key.
			car = mydapp.getAllCarList().get(getSharedPreferences("carInfo", Context.MODE_PRIVATE).getInt("_id", -1));

			if (PublicCls.Socket_IsConnect && PublicCls.Socket_IsLogin)
			{
				busHistory_text.setText(car.getBusno() + " 【" + getString(R.string.Connected) + "】");
			}
			else
			{
				busHistory_text.setText(car.getBusno() + " 【" + getString(R.string.Connecting) + "】");
			}

			// With an empty bus id, the screen shows a toast and closes without starting
			// hisThread. timeOutThread keeps looping until onDestroy sets isDestory.
			if (car.getBusid().equalsIgnoreCase(""))
			{
				Toast.makeText(BusMapHistoryActivity.this, "请选择车辆后再尝试此次操作！", Toast.LENGTH_SHORT).show();
				finish();
			}
			else
			{
				initListener();
				hisThread.start();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Lifecycle calls are forwarded to the MapView as the AMap SDK expects. Exceptions are
	 * swallowed so the activity's own lifecycle still runs.
	 */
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
	protected void onStart()
	{
		super.onStart();
		// Repeats the connection label from onCreate each time the screen becomes visible, using
		// the shared socket flags.
		if (PublicCls.Socket_IsConnect && PublicCls.Socket_IsLogin)
		{
			busHistory_text.setText(car.getBusno() + " 【" + getString(R.string.Connected) + "】");
		}
		else
		{
			busHistory_text.setText(car.getBusno() + " 【" + getString(R.string.Connecting) + "】");
		}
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
	protected void onStop()
	{
		super.onStop();
	}

	/**
	 * Stops both loops through the flags and resets the global track-mode flag so the next screen
	 * starts in its default mode. It then destroys the map and releases the receiver.
	 */
	@Override
	protected void onDestroy()
	{
		this.isStart = false;
		this.isDestory = true;
		CommonUtil.CHAT_HISTORY_ISCHECKED = false;
		try
		{
			_MapView.onDestroy();
		}
		catch (Exception ex)
		{
			Log.v("BusMapHistoryActivity_1", ex.toString());
		}
		// 接收器只在onCreate中注册一次，因此只能注销一次
		if (busMapHistoryActivityReceiver != null)
		{
			this.unregisterReceiver(busMapHistoryActivityReceiver);
			busMapHistoryActivityReceiver = null;
		}
		super.onDestroy();
	}

	/**
	 * The back key is handled here only after the data has been drawn. It then stops playback and
	 * both loops and finishes. Before loading, it returns false without passing the key to the
	 * superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (this.Map_IsLoad)
			{
				this.isStart = false;
				this.isDestory = true;
				CommonUtil.CHAT_HISTORY_ISCHECKED = false;
				try
				{
					finish();
				}
				catch (Exception ex)
				{
					Log.v("BusMapHistoryActivity_5", ex.toString());
				}
				return true;
			}
			return false;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Maps playSpeed to a zoom level string, so faster playback shows a wider area. 1, 2, 3 and 5
	 * map to 13 to 16, and 10 or any other value falls back to 17.
	 */
	private String getZoom(int iZoom)
	{
		String ZoomString = "17";
		switch (iZoom)
		{
			case 1:
				ZoomString = "13";
				break;
			case 2:
				ZoomString = "14";
				break;
			case 3:
				ZoomString = "15";
				break;
			case 5:
				ZoomString = "16";
				break;
		}
		return ZoomString;
	}

	/**
	 * Created as a field, so it is bound to the thread that builds the activity and all map and
	 * view work runs there. It handles 0 (end reached), 1 (advance one point), 10 (history ready)
	 * and 90 (load timeout).
	 */
	Handler hisHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				// At the last point, the index resets to 0 and playback stops. Pressing play again
				// advances from the first point.
				case 0:
					nowCarId = 0;
					isStart = false;
					break;
				case 1: // nowcarid + 1
					// Re-checks the bound because a drag can move nowCarId between posting and
					// handling. This keeps nowCarId + 1 inside the list.
					if (nowCarId >= mapHistories.size() - 1)
					{
						break;
					}
					nowCarId += 1;
					setTextInfo();
					// Outside track mode, only the newest segment, from the previous point to the
					// current one, is added. The path therefore grows one piece per step, since
					// track mode already shows the whole route.
					if (!CommonUtil.CHAT_HISTORY_ISCHECKED)
					{
						// 非轨迹模式
						polylineOptions = new PolylineOptions();
						polylineOptions.add(new LatLng(mapHistories.get(nowCarId - 1).getPianyiweidu(), mapHistories.get(nowCarId - 1).getPianyijingdu()), new LatLng(mapHistories.get(nowCarId)
								.getPianyiweidu(), mapHistories.get(nowCarId).getPianyijingdu())).color(0xFFFF0000).width(10);
						polylineOptions.zIndex(2);
						aMap.addPolyline(polylineOptions); // add Polyline to Map
					}
					setUpMap();
					break;
				case 10: // 开始
					// BusPeriod holds newline-separated records, and the first line is skipped.
					// Each record has six pipe-separated fields: a string, three integers, then
					// longitude (index 4) and latitude (index 5). A record with fewer fields or
					// non-numeric values throws here.
					SharedPreferences sp = getSharedPreferences("HISTROY", Context.MODE_PRIVATE);
					String busPeriod = sp.getString("BusPeriod", "");
					Log.i("BusMapHistoryActivity", "busPeriod=" + busPeriod);
					if (busPeriod == null || busPeriod.equals(""))
					{
						Common.Loading_Hide();
						isOverTime = true;
						// With no stored data, the loading dialog is hidden and isOverTime is set
						// so the timeout dialog never appears. A toast is shown and the screen
						// closes.
						Toast.makeText(BusMapHistoryActivity.this, "暂时没有数据，请重新确认时间区间", Toast.LENGTH_SHORT).show();
						finish();
						return;
					}
					else
					{
						String[] Period_array = busPeriod.split("\\n");
						// Collects every point as "lng,lat" pairs joined by "|". The separator is
						// appended only before the second and later pairs.
						sb = new StringBuilder();
						polylineOptions = new PolylineOptions();
						for (int i = 1; i < Period_array.length; i++)
						{
							String[] lastInfo = Period_array[i].split("\\|");

							MapHistory m = new MapHistory(lastInfo[0], Integer.valueOf(lastInfo[1]), Integer.valueOf(lastInfo[2]), Integer.valueOf(lastInfo[3]), Double.valueOf(lastInfo[4]),
									Double.valueOf(lastInfo[5]));
							// LatLng takes latitude first, so field 5 comes before field 4.
							polylineOptions.add(new LatLng(Double.valueOf(lastInfo[5]), Double.valueOf(lastInfo[4]))).color(0xFFFF0000).width(6);
							if (sb.length() > 0)
							{
								sb.append("|");
							}
							sb.append(Double.valueOf(lastInfo[4])).append(",").append(Double.valueOf(lastInfo[5]));
							mapHistories.add(m);
						}
						// A high z-index keeps the full route above the base map and its labels,
						// whose z-index is set to 3 in the China branch.
						polylineOptions.zIndex(2000);
						// Setting max to the list size lets progress 1 to size map to indices 0 to
						// size - 1.
						busHistory_seekbar.setMax(mapHistories.size());
						// Inside China, rotate and tilt gestures stay on. Elsewhere they are
						// turned off, the compass, layer button and their container are hidden,
						// and a 256-pixel URL tile layer with a disk cache is added instead.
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
							busHistory_car_znz.setVisibility(View.GONE);
							busHistory_car_tcc.setVisibility(View.GONE);
							busHistory_car_rl.setVisibility(View.GONE);
							UrlTileProvider GoogleMap = new UrlTileProvider(256, 256)
							{
								@Override
								public URL getTileUrl(int x, int y, int z)
								{
									URL url = null;
									try
									{
										// x % 4 spreads tile requests over four numbered server
										// hosts. A malformed URL leaves the result null.
										url = new URL(String.format("http://mt%d.google.com/vt/lyrs=m&x=%d&y=%d&z=%d&hl=x-local&gl=cn", x % 4, x, y, z));
									}
									catch (MalformedURLException e)
									{
									}
									return url;
								}
							};
							TileOverlay_GoogleMap = aMap.addTileOverlay(new TileOverlayOptions().tileProvider(GoogleMap).diskCacheDir(getGoogleMapSdCacheDir(BusMapHistoryActivity.this))
									.diskCacheEnabled(true).diskCacheSize(100).visible(true));
						}

						// In track mode, the whole route is drawn at once, and inside China start
						// and end markers are added at the first and last points.
						if (CommonUtil.CHAT_HISTORY_ISCHECKED)
						{
							aMap.addPolyline(polylineOptions);

							if (isChina)
							{
								aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
										.position(new LatLng(mapHistories.get(0).getPianyiweidu(), mapHistories.get(0).getPianyijingdu())).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_start)));
								aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
										.position(new LatLng(mapHistories.get(mapHistories.size() - 1).getPianyiweidu(), mapHistories.get(mapHistories.size() - 1).getPianyijingdu()))
										.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_end)));
							}
						}

						// Shows the first point and applies the zoom for the current speed.
						// Map_IsLoad and isOverTime are set last so that the back key and the
						// timeout react to the finished load.
						setTextInfo();
						setUpMap();
						aMap.moveCamera(CameraUpdateFactory.zoomTo(Float.valueOf(getZoom(playSpeed))));

						Map_IsLoad = true;

						Common.Loading_Hide();

						isOverTime = true;
					}
					break;
				// Timeout path: the loading dialog is replaced by a message box whose positive
				// button closes the screen.
				case 90:

					Common.Loading_Hide();
					new MessageBox().Show(BusMapHistoryActivity.this, getString(R.string.app_name), getString(R.string.status_TerminalSignalWeak), "", getString(R.string.OK)).BtnClick = new DialogInterface.OnClickListener()
			        {
				      @Override
				      public void onClick(DialogInterface dialog, int which)
				      {
					     if(which == DialogInterface.BUTTON_POSITIVE)
					     {
					    	 finish();
					     }
				      }
			        };
					break;
			}
		}
	};

	/**
	 * While playing, it posts 0 at the last index and 1 otherwise, then sleeps playSpeed * 100 ms.
	 * For example, playSpeed 3 gives one step every 300 ms. While paused it checks every 500 ms.
	 * The loop ends once isDestory is set.
	 */
	Thread hisThread = new Thread()
	{
		@Override
		public void run()
		{
			while (!isDestory)
			{
				if (isStart)
				{
					if (nowCarId == mapHistories.size() - 1)
					{
						hisHandler.sendMessage(hisHandler.obtainMessage(0));
					}
					else
					{
						hisHandler.sendMessage(hisHandler.obtainMessage(1));
					}
					try
					{
						Thread.sleep(playSpeed * 100);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					try
					{
						Thread.sleep(500);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
	};

	/**
	 * Every 500 ms it checks whether 15000 ms have passed since startTime while loading is still
	 * unfinished. If so, it sets isOverTime first, so message 90 is posted only once. It keeps
	 * looping until isDestory is set.
	 */
	Thread timeOutThread = new Thread()
	{
		@Override
		public void run()
		{
			while (!isDestory)
			{
				if (!isOverTime) // 如果没有成功则一直进行循环
				{
					endTime = System.currentTimeMillis();
					if (endTime - startTime > 15000) // 超过15秒
					{
						isOverTime = true;
						hisHandler.sendMessage(hisHandler.obtainMessage(90));
					}
				}
				try
				{
					Thread.sleep(500);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Passes "get_history_ok" to the handler as message 10 after storing the isChina extra, which
	 * defaults to false. "get_history_close" hides the loading dialog and closes the screen.
	 */
	private class BusMapHistoryActivityReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String str = intent.getAction();
			if (str.equals("get_history_ok"))
			{
				Log.i("BusMapHistoryActivity", "广播成功");
				isChina = intent.getBooleanExtra("isChina", false);
				hisHandler.sendMessage(hisHandler.obtainMessage(10));
			}
			else if (str.equals("get_history_close"))
			{
				Common.Loading_Hide();
				finish();
			}
		}
	}
}
