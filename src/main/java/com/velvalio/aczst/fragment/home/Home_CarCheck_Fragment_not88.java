/*
 * Shows a vehicle's live state on a home-screen panel: status indicators, oil, door, anti-theft
 * and central-lock icons, a heading icon, and two rotating gauge needles. onCreateView binds the
 * views, looks up the current car and hides the oil, door and central-control items for some bus
 * ids. onActivityCreated registers broadcast receivers. If the device is online and a cached
 * "homeData" record exists, it also replays that record as broadcasts, so the panel is filled
 * through the same receiver path as live data. The receivers change icons and text and animate the
 * needles through initRotata. Each needle's last angle is kept in a field.
 */
package com.velvalio.aczst.fragment.home;

import com.velvalio.aczst.receiver.DemoApplication;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvalio.aczst.R;
import com.velvalio.aczst.db.DBManager;
import com.velvalio.aczst.entity.Car;
import com.velvalio.aczst.fragment.Home_Fragment;
import com.velvalio.aczst.util.CommonUtil;
import com.cynoria.uuzodll.Common;

import java.lang.Character.UnicodeBlock;
import java.lang.reflect.Field;
import java.util.Locale;

public class Home_CarCheck_Fragment_not88 extends Fragment {
	/**
	 * Holds the one fragment that getInstance returns. It lives as long as the class, so every
	 * later getInstance call gets this same fragment.
	 */
	private static Home_CarCheck_Fragment_not88 instance;
	private View textEntryView;

	private ImageView cursor_ylb_not88, cursor_lcb_not88, cursor_zsb_not88,
			cursor_swb_not88;
	private ImageButton carList_ib;
	private Animation rotateAnimation;
	private LinearInterpolator lip;
	private Home_FragmentReceiver home_FragmentReceiver;
	private Home_FragmentReceiver_884 home_FragmentReceiver_884;
	private Home_CarNum_FragmentReceiver home_CarNum_FragmentReceiver;
	private Home_CarCheck_FragmentReceiver home_CarCheck_FragmentReceiver;

	/**
	 * These drawables are loaded once in onCreateView. The same instances are then set on several
	 * TextViews in turn.
	 */
	private Drawable drawable_on;
	private Drawable drawable_off;
	private Drawable drawable_c_yes;
	private Drawable drawable_c_no;
	private Drawable drawable_s_yes;
	private Drawable drawable_s_no;

	private TextView home_cutoff_not88;
	private TextView home_park_not88;
	private TextView home_run_not88;
	private TextView home_offline_not88;
	private TextView home_location_not88;

	private TextView home_door_tv_not88;
	private TextView home_oil_tv_not88;
	private TextView home_prevent_tv_not88;
	private TextView home_centralcontrol_tv_not88;

	private ImageView home_xh_not88;
	private ImageView home_wx__not88;
	private ImageView home_door_iv_not88;
	private ImageView home_oil_iv_not88;
	private ImageView home_prevent_iv_not88;
	private ImageView home_centralcontrol_iv_not88;
	private ImageView home_fx_status_not88;
	private LayoutInflater factory;

	private Car car;

	/**
	 * These start at 0 and are only used as the starting angle of the first needle animations in
	 * onActivityCreated.
	 */
	float fromDegrees_ylb = 0;
	float fromDegrees_lcb = 0;
	float fromDegrees_zsb = 0;
	float fromDegrees_swb = 0;
	float toDegrees_ylb = 0;
	float toDegrees_lcb = 0;
	float toDegrees_zsb = 0;
	float toDegrees_swb = 0;

	/**
	 * Current needle angles. Each initRotata call in a receiver starts from the stored value, and
	 * the new target is then saved here, so the next animation continues from where the last one
	 * ended.
	 */
	float fromDegrees_ylb_not88 = 0;
	float fromDegrees_lcb_not88 = 0;
	float fromDegrees_zsb_not88 = 0;
	float fromDegrees_swb_not88 = 0;
	float toDegrees_ylb_not88 = 0;
	float toDegrees_lcb_not88 = 0;
	float toDegrees_zsb_not88 = 0;
	float toDegrees_swb_not88 = 0;

	private LinearLayout home_chemen;
	private LinearLayout home_youlu;
	private LinearLayout home_center;

	private Home_Fragment.OnBusHomeDoListener busHomeDoListener;
	private DBManager mgr;

	/**
	 * Lazily builds the shared fragment on first call and returns it after that. newInstance, by
	 * contrast, gives a new fragment each time.
	 */
	public static Home_CarCheck_Fragment_not88 getInstance() {
		if (instance == null) {
			instance = new Home_CarCheck_Fragment_not88();
		}
		return instance;
	}

	public static Home_CarCheck_Fragment_not88 newInstance() {
		Home_CarCheck_Fragment_not88 fragment = new Home_CarCheck_Fragment_not88();
		return fragment;
	}

	public Home_CarCheck_Fragment_not88() {

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only views are bound here. Receivers are registered later, in onActivityCreated, after
		// this view exists, so the receivers always have views to update.
		View view = inflater
				.inflate(R.layout.app_home_top_carcheck_not88, container, false);
		home_cutoff_not88 = (TextView) view
				.findViewById(R.id.home_cutoff_not88);
		home_park_not88 = (TextView) view.findViewById(R.id.home_park_not88);
		home_run_not88 = (TextView) view.findViewById(R.id.home_run_not88);
		home_offline_not88 = (TextView) view
				.findViewById(R.id.home_offline_not88);
		home_location_not88 = (TextView) view
				.findViewById(R.id.home_location_not88);

		home_door_tv_not88 = (TextView) view
				.findViewById(R.id.home_door_tv_not88);
		home_oil_tv_not88 = (TextView) view.findViewById(R.id.home_oil_tv_not88);
		home_prevent_tv_not88 = (TextView) view
				.findViewById(R.id.home_prevent_tv_not88);
		home_centralcontrol_tv_not88 = (TextView) view
				.findViewById(R.id.home_centralcontrol_tv_not88);

		home_xh_not88 = (ImageView) view.findViewById(R.id.home_xh_not88);
		home_wx__not88 = (ImageView) view.findViewById(R.id.home_wx_not88);
		home_door_iv_not88 = (ImageView) view
				.findViewById(R.id.home_door_iv_not88);
		home_oil_iv_not88 = (ImageView) view.findViewById(R.id.home_oil_iv_not88);
		home_prevent_iv_not88 = (ImageView) view
				.findViewById(R.id.home_prevent_iv_not88);
		home_centralcontrol_iv_not88 = (ImageView) view
				.findViewById(R.id.home_centralcontrol_iv_not88);
		home_fx_status_not88 = (ImageView) view
				.findViewById(R.id.home_fx_status_not88);

		cursor_ylb_not88 = (ImageView) view.findViewById(R.id.zhenduan_ylb_cursor_not88);
		cursor_lcb_not88 = (ImageView) view.findViewById(R.id.zhenduan_lcb_cursor_not88);

		carList_ib = (ImageButton) view.findViewById(R.id.app_list_ib);
		home_youlu = (LinearLayout) view.findViewById(R.id.home_youlu);
		home_chemen = (LinearLayout) view.findViewById(R.id.home_chemen);
		home_center = (LinearLayout) view.findViewById(R.id.home_center);

		mgr = new DBManager(getActivity());
		// The index comes from the "_id" entry in the "carInfo" preferences, with -1 when that
		// entry is absent. The car found here is read again later by the receivers for its bus id.
		car = ((DemoApplication) getActivity().getApplication()).getAllCarList().get(getActivity()
				.getSharedPreferences("carInfo", Context.MODE_PRIVATE).getInt("_id", -1));
		mgr.closeDB();

		drawable_off = getResources().getDrawable(R.drawable.car_status_off);
		drawable_on = getResources().getDrawable(R.drawable.car_status_on);

		// setCompoundDrawables draws nothing unless the drawable has bounds, so bounds are set
		// here to the drawable's minimum size before the receivers use it.
		drawable_off.setBounds(0, 0, drawable_off.getMinimumWidth(),
				drawable_off.getMinimumHeight());
		drawable_on.setBounds(0, 0, drawable_on.getMinimumWidth(),
				drawable_on.getMinimumHeight());
		// The bus id must have at least two characters, or substring throws. Ids starting with
		// "88", "20" or "80" that are not covered by in884to889 lose the oil, door and
		// central-control icons and their surrounding layouts.
		if ((car.getBusid().substring(0, 2).equals("88")
				|| car.getBusid().substring(0, 2).equals("20") || car.getBusid()
				.substring(0, 2).equals("80"))
				&& !CommonUtil.in884to889(car)) {
			home_oil_iv_not88.setVisibility(View.GONE);
			home_door_iv_not88.setVisibility(View.GONE);
			home_centralcontrol_iv_not88.setVisibility(View.GONE);

			home_youlu.setVisibility(View.GONE);
			home_chemen.setVisibility(View.GONE);
			home_center.setVisibility(View.GONE);
		}
		String Language = Locale.getDefault().getLanguage().trim();
		if (!getActivity().getSharedPreferences("car_home_data", Context.MODE_PRIVATE).getString("homeData", "")
				.equals("")) {
			
			String str = getActivity()
					.getSharedPreferences("car_home_data", Context.MODE_PRIVATE).getString("homeData", "");
			String str_arr[] = str.split("#");
		}

		return view;
	}

	/**
	 * The receiver for BusStatus, BusSpeed, BusDirectionCount and BusHomeDo is registered first,
	 * so the replay broadcasts sent below can reach it. Registered receivers run on the main
	 * thread once this method returns, so they see the needle angles set at its end.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		home_FragmentReceiver = new Home_FragmentReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("BusStatus");
		intentFilter.addAction("BusSpeed");
		intentFilter.addAction("BusDirectionCount");
		intentFilter.addAction("BusHomeDo");

		getActivity().registerReceiver(home_FragmentReceiver, intentFilter);
		// With no network, the method stops here. Then the cached replay does not run, the CarNum
		// and CarCheck receivers are not created, and the needles are not moved to their rest
		// angles.
		if (!CommonUtil.haveInternet(getActivity())){
			return;
		}
		String[] arr;
		if (!getActivity().getSharedPreferences("car_home_data", Context.MODE_PRIVATE).getString("homeData", "")
				.equals("")) {
			
			String str = getActivity()
					.getSharedPreferences("car_home_data", Context.MODE_PRIVATE).getString("homeData", "");
			// The cached record is '#'-separated and needs at least 15 numeric fields. The fields
			// used here are: 0 for the instruction, 1 for speed, 2 for direction, 3 for status_yl,
			// 4 for the GPS count, 6 for the GPRS count, 7 for the time, 8 and 9 for the two
			// status values, 10 for status_lc (a long), 11 for status_sd, 12 for status_yh (a
			// double), 13 for status_sw and 14 for status_zs. A shorter record or a non-numeric
			// field throws.
			arr = str.split("#");
			
			int instruction = Integer.valueOf(arr[0]);
			// Both status values are turned into zero-padded bit strings and read one character at
			// a time. For a string "00001000", substring(4, 5) is "1", which is the fifth
			// character from the left.
			String status = Common.StringFillZeroToBegin(
					Common.ReturnBitByInt(Integer.valueOf(arr[8])), 8);
			String status2 = Common.StringFillZeroToBegin(
					Common.ReturnBitByInt(Integer.valueOf(arr[9])), 8);

			// Each instruction is turned into a status code that the receiver maps to one
			// indicator. For example, 0x51 sends 10103, which lights only the park indicator. Only
			// 0x52 passes the cached direction. The other instructions send 1000, which shows the
			// plain heading icon.
			switch (instruction) {
			case 0x51:
				// 停车
				getActivity().sendBroadcast(
						new Intent("BusStatus").putExtra("status", 10103));
				getActivity().sendBroadcast(
						new Intent("BusDirectionCount").putExtra("direction", 1000));
				break;
			case 0x52:
				// 行驶
				getActivity().sendBroadcast(
						new Intent("BusStatus").putExtra("status", 10104));
				getActivity().sendBroadcast(
						new Intent("BusDirectionCount").putExtra("direction", Integer.valueOf(arr[2])));
				break;
			case 0x53:
				// 断电
				getActivity().sendBroadcast(
						new Intent("BusStatus").putExtra("status", 10102));
				getActivity().sendBroadcast(
						new Intent("BusDirectionCount").putExtra("direction", 1000));
				break;
			case 0x54:
				// 离线
				getActivity().sendBroadcast(
						new Intent("BusStatus").putExtra("status", 10105));
				getActivity().sendBroadcast(
						new Intent("BusDirectionCount").putExtra("direction", 1000));
				break;
			// Here the cached speed field decides the state. A value of 0 gives 10103, and any
			// other value gives 10104. The direction is 1000 in both cases.
			case 0x60:
				if (Integer.valueOf(arr[1]) == 0) {
					getActivity().sendBroadcast(
							new Intent("BusStatus").putExtra("status", 10103));
					getActivity().sendBroadcast(
							new Intent("BusDirectionCount").putExtra("direction", 1000));
				}else{
					getActivity().sendBroadcast(
							new Intent("BusStatus").putExtra("status", 10104));
					getActivity().sendBroadcast(
							new Intent("BusDirectionCount").putExtra("direction", 1000));
				}
				break;
			}
			// 更新时间
			getActivity().sendBroadcast(
					new Intent("BusStatus").putExtra("status", 10116)
							.putExtra("timeupdate", arr[7]));
			// 防盗
			if (status.substring(4, 5).equals("0")) {
				// When bit 4 of status is "0", code 10113 is sent. Otherwise bit 4 of status2
				// chooses between 10111 and 10112, which the receiver turns into the same icon and
				// text.
				getActivity().sendBroadcast(
						new Intent("BusStatus").putExtra("status", 10113));
			} else {
				if (status2.substring(4, 5).equals("0")) {
					getActivity().sendBroadcast(
							new Intent("BusStatus").putExtra("status", 10111));
				} else {
					getActivity().sendBroadcast(
							new Intent("BusStatus").putExtra("status", 10112));
				}
			}
			// 门锁
			if (status2.substring(5, 6).equals("0")) {
				// 关门
				getActivity().sendBroadcast(
						new Intent("BusStatus").putExtra("status", 10110));
			} else {
				// 开门
				getActivity().sendBroadcast(
						new Intent("BusStatus").putExtra("status", 10109));
			}
			// 油路
			if (status.substring(5, 6).equals("0")) {
				getActivity().sendBroadcast(
						new Intent("BusStatus").putExtra("status", 10107));
			} else {
				getActivity().sendBroadcast(
						new Intent("BusStatus").putExtra("status", 10108));
			}
			// Speed reaches the speed needle through the BusSpeed action. The GPS and GPRS counts
			// are broadcast with their own action names.
			getActivity().sendBroadcast(
					new Intent("BusSpeed").putExtra("speed", Integer.valueOf(arr[1])));
			getActivity().sendBroadcast(
					new Intent("BusGPSCount").putExtra("gpsCount", Integer.valueOf(arr[4]).intValue()));
			// 信号
			getActivity().sendBroadcast(
					new Intent("BusGPRSCount").putExtra("gprsCount", Integer.valueOf(arr[6])));
			// 中控锁
			if (status2.substring(3, 4).equals("1")) {
				// When bit 3 of status2 is "1", code 10117 is sent first, which may make the
				// central-control views visible. Bit 6 then chooses between 10115 and 10114 for
				// their icon and text. Otherwise 10118 hides them.
				getActivity().sendBroadcast(
						new Intent("BusStatus").putExtra("status",
								10117));
				if (status2.substring(6, 7).equals("0")) {
					getActivity().sendBroadcast(
							new Intent("BusStatus").putExtra("status",
									+ 10115));
				} else {
					getActivity().sendBroadcast(
							new Intent("BusStatus").putExtra("status"
									, 10114));
				}
			} else {
				getActivity().sendBroadcast(
						new Intent("BusStatus").putExtra("status", 10118));
			}
			
			// The remaining fields go out under CarCheck action names. Of these, the CarCheck
			// receiver's filter lists CarCheckYouLiang and CarCheckSuDu.
			getActivity().sendBroadcast(
					new Intent("CarCheckYouLiang").putExtra(
							"status_yl", Integer.valueOf(arr[3])));
			getActivity().sendBroadcast(
					new Intent("CarCheckLiCheng").putExtra(
							"status_lc", Long.valueOf(arr[10])));
			getActivity().sendBroadcast(
					new Intent("CarCheckSuDu").putExtra(
							"status_sd", Integer.valueOf(arr[11])));
			getActivity().sendBroadcast(
					new Intent("CarCheckPingJunYouHao").putExtra(
							"status_yh", Double.valueOf(arr[12])));
			getActivity().sendBroadcast(
					new Intent("CarCheckShuiWen").putExtra(
							"status_sw", Integer.valueOf(arr[13])));
			getActivity().sendBroadcast(
					new Intent("CarCheckZhuanSu").putExtra("status_zs", Integer.valueOf(arr[14])));
		}
		home_CarNum_FragmentReceiver = new Home_CarNum_FragmentReceiver();
		IntentFilter intentFilter_CarNum = new IntentFilter();
		intentFilter_CarNum.addAction("CarSxSuDu");
		getActivity().registerReceiver(home_CarNum_FragmentReceiver,
				intentFilter_CarNum);

		home_CarCheck_FragmentReceiver = new Home_CarCheck_FragmentReceiver();
		IntentFilter intentFilter_CarCheck = new IntentFilter();
		intentFilter_CarCheck.addAction("CarCheckBusStatus");
		intentFilter_CarCheck.addAction("CarCheckSuDu");
		intentFilter_CarCheck.addAction("CarCheckYouLiang");
		getActivity().registerReceiver(home_CarCheck_FragmentReceiver,
				intentFilter_CarCheck);
		
		// Moves both needles from 0 to their rest angles. The oil needle goes to -60 and pivots
		// near the bottom of its image. The speed needle goes to -140 and pivots at its center.
		// The stored angles are updated by hand, because initRotata does not save them.
		initRotata(fromDegrees_ylb, -60, 0.50F, 0.96062F, cursor_ylb_not88);
		fromDegrees_ylb_not88 = -60;
		initRotata(fromDegrees_lcb, -140, 0.5F, 0.5F, cursor_lcb_not88);
		fromDegrees_lcb_not88 = -140;
		
		boolean is = getActivity()
				.getSharedPreferences("car_home_data", Context.MODE_PRIVATE)
				.getBoolean("xinhaoruo", false);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The null checks matter because the CarCheck and CarNum receivers are only created when
		// the device was online in onActivityCreated. Unregistering a receiver that was never
		// registered throws IllegalArgumentException.
		if (home_FragmentReceiver != null) {
			getActivity().unregisterReceiver(home_FragmentReceiver);
		}
		if (home_CarCheck_FragmentReceiver != null) {
			getActivity().unregisterReceiver(home_CarCheck_FragmentReceiver);
			home_CarCheck_FragmentReceiver = null;
		}
		if (home_CarNum_FragmentReceiver != null) {
			getActivity().unregisterReceiver(home_CarNum_FragmentReceiver);
			home_CarNum_FragmentReceiver = null;
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Turns status, speed and direction broadcasts into view changes. It must only run while the
	 * views bound in onCreateView exist.
	 */
	private class Home_FragmentReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("BusStatus")) {
				// Codes 10102 to 10106 light exactly one of the five status indicators and turn
				// the other four off. An intent without a status gives -1, which matches no case.
				switch (intent.getIntExtra("status", -1)) {
				case 10102:
					// 断电

					home_cutoff_not88.setCompoundDrawables(null, drawable_on,
							null, null);
					home_park_not88.setCompoundDrawables(null, drawable_off,
							null, null);
					home_run_not88.setCompoundDrawables(null, drawable_off,
							null, null);
					home_offline_not88.setCompoundDrawables(null,
							drawable_off, null, null);
					home_location_not88.setCompoundDrawables(null,
							drawable_off, null, null);

					break;
				case 10103:
					// 停车

					home_cutoff_not88.setCompoundDrawables(null, drawable_off,
							null, null);
					home_park_not88.setCompoundDrawables(null, drawable_on,
							null, null);
					home_run_not88.setCompoundDrawables(null, drawable_off,
							null, null);
					home_offline_not88.setCompoundDrawables(null,
							drawable_off, null, null);
					home_location_not88.setCompoundDrawables(null,
							drawable_off, null, null);

					break;
				case 10104:
					// 行驶

					home_cutoff_not88.setCompoundDrawables(null, drawable_off,
							null, null);
					home_park_not88.setCompoundDrawables(null, drawable_off,
							null, null);
					home_run_not88.setCompoundDrawables(null, drawable_on,
							null, null);
					home_offline_not88.setCompoundDrawables(null, drawable_off,
							null, null);
					home_location_not88.setCompoundDrawables(null,
							drawable_off, null, null);

					break;
				case 10105:
					// 离线
					home_cutoff_not88.setCompoundDrawables(null, drawable_off,
							null, null);
					home_park_not88.setCompoundDrawables(null, drawable_off,
							null, null);
					home_run_not88.setCompoundDrawables(null, drawable_off,
							null, null);
					home_offline_not88.setCompoundDrawables(null, drawable_on,
							null, null);
					home_location_not88.setCompoundDrawables(null,
							drawable_off, null, null);

					break;
				case 10106:
					// 定位
					home_cutoff_not88.setCompoundDrawables(null, drawable_off,
							null, null);
					home_park_not88.setCompoundDrawables(null, drawable_off,
							null, null);
					home_run_not88.setCompoundDrawables(null, drawable_off,
							null, null);
					home_offline_not88.setCompoundDrawables(null,
							drawable_off, null, null);
					home_location_not88.setCompoundDrawables(null, drawable_on,
							null, null);

					break;
				case 10107:
					// 油路正常
					home_oil_iv_not88.setImageResource(R.drawable.home_oil_normal);
					home_oil_tv_not88.setText(R.string.Oil_0);
					home_oil_tv_not88.setTextColor(Color.rgb(238, 237, 237));

					break;
				case 10108:
					// 油路异常
					home_oil_iv_not88
							.setImageResource(R.drawable.home_oil_exception);
					home_oil_tv_not88.setText(R.string.Oil_1);
					home_oil_tv_not88.setTextColor(Color.RED);

					break;
				case 10109:
					// 开门
					home_door_iv_not88.setImageResource(R.drawable.home_door_open);
					home_door_tv_not88.setText(R.string.Doors_1);
					home_door_tv_not88.setTextColor(Color.RED);

					break;
				case 10110:
					// 关门
					home_door_iv_not88
							.setImageResource(R.drawable.home_door_shutdown);
					home_door_tv_not88.setText(R.string.Doors_0);
					home_door_tv_not88.setTextColor(Color.rgb(238, 237, 237));

					break;

				case 10111:
					home_prevent_iv_not88
							.setImageResource(R.drawable.home_prevent_sf);
					home_prevent_tv_not88.setText(R.string.Burglar_1);
					home_prevent_tv_not88.setTextColor(Color.rgb(238, 237, 237));

					break;
				case 10112:
					home_prevent_iv_not88
							.setImageResource(R.drawable.home_prevent_sf);
					home_prevent_tv_not88.setText(R.string.Burglar_1);
					home_prevent_tv_not88.setTextColor(Color.rgb(238, 237, 237));
					break;
				case 10113:
					home_prevent_iv_not88
							.setImageResource(R.drawable.home_prevent_cf);
					home_prevent_tv_not88.setText(R.string.Burglar_0);
					home_prevent_tv_not88
							.setTextColor(Color.RED);
					break;
				case 10114:
					home_centralcontrol_iv_not88
							.setImageResource(R.drawable.home_centralcontrol_normal);
					home_centralcontrol_tv_not88
							.setText(R.string.zhongkongsuo_1);
					home_centralcontrol_tv_not88
							.setTextColor(Color.rgb(238, 237, 237));
					break;
				case 10115:
					home_centralcontrol_iv_not88
							.setImageResource(R.drawable.home_centralcontrol_exception);
					home_centralcontrol_tv_not88
							.setText(R.string.zhongkongsuo_0);
					home_centralcontrol_tv_not88
							.setTextColor(Color.RED);
					break;
				case 10116:
					String timeupdate = intent
							.getStringExtra("timeupdate");

					break;
				// The central-control views stay hidden only for bus ids starting with "88" that
				// in884to889 does not cover. Every other car shows them.
				case 10117:
					if (car.getBusid().substring(0, 2).equals("88")
							&& !CommonUtil.in884to889(car)) {
						home_centralcontrol_iv_not88.setVisibility(View.GONE);
						home_centralcontrol_tv_not88.setVisibility(View.GONE);
					} else if (CommonUtil.in884to889(car)) {
						home_centralcontrol_iv_not88.setVisibility(View.VISIBLE);
						home_centralcontrol_tv_not88.setVisibility(View.VISIBLE);
					} else {
						home_centralcontrol_iv_not88.setVisibility(View.VISIBLE);
						home_centralcontrol_tv_not88.setVisibility(View.VISIBLE);
					}
					break;
				// All three branches hide the central-control views, so code 10118 hides them for
				// every car.
				case 10118:
					if (car.getBusid().substring(0, 2).equals("88")
							&& !CommonUtil.in884to889(car)) {
						home_centralcontrol_iv_not88.setVisibility(View.GONE);
						home_centralcontrol_tv_not88.setVisibility(View.GONE);
					} else if (CommonUtil.in884to889(car)) {
						home_centralcontrol_iv_not88.setVisibility(View.GONE);
						home_centralcontrol_tv_not88.setVisibility(View.GONE);
					} else {
						home_centralcontrol_iv_not88.setVisibility(View.GONE);
						home_centralcontrol_tv_not88.setVisibility(View.GONE);
					}
					break;

				}
			} else if (intent.getAction().equals("BusStatus_from_884")) {
				switch (intent.getIntExtra("status", -1)) {
				case 10111:
					home_prevent_iv_not88
							.setImageResource(R.drawable.home_prevent_sf);
					home_prevent_tv_not88.setText(R.string.Burglar_1);
					home_prevent_tv_not88.setTextColor(Color.rgb(238, 237, 237));

					break;
				case 10112:
					home_prevent_iv_not88
							.setImageResource(R.drawable.home_prevent_sf);
					home_prevent_tv_not88.setText(R.string.Burglar_1);
					home_prevent_tv_not88.setTextColor(Color.rgb(238, 237, 237));
					break;
				case 10113:
					home_prevent_iv_not88
							.setImageResource(R.drawable.home_prevent_cf);
					home_prevent_tv_not88.setText(R.string.Burglar_0);
					home_prevent_tv_not88
							.setTextColor(Color.RED);
					break;
				}

			} else if (intent.getAction().equals("BusSpeed")) {
				// A speed of 510 is shown as 0, and anything above 200 is capped at 200. Negative
				// values are not clamped.
				int speed = intent.getIntExtra("speed", 0);
				if (speed == 510) {
					speed = 0;
				} else if (speed > 200) {
					speed = 200;
				}
				// Speed is mapped linearly onto -140 to +140 degrees. For example, 0 gives -140,
				// 100 gives 0 and 200 gives 140.
				initRotata(fromDegrees_lcb_not88, speed * 280.0F / 200.0F - 140.0F, 0.5F,
						0.5F, cursor_lcb_not88);
				fromDegrees_lcb_not88 = speed * 280.0F / 200.0F - 140.0F;
			} else if (intent.getAction().equals("BusGPSCount")) {
				int gpsCount = intent.getIntExtra("gpsCount", -1);
			} else if (intent.getAction().equals("BusDirectionCount")) {
				// An intent without a direction gives -1. That value fails the first two tests,
				// and -1 / 15 is 0, which matches no case, so the icon stays as it was.
				int direction = intent.getIntExtra("direction", -1);
				// 0 to 14 show north. 1000 is the value sent for parked, power-cut and offline
				// states and shows the plain icon.
				if (direction >= 0 && direction < 15) {
					home_fx_status_not88.setImageResource(R.drawable.fx_n);
				} else if (direction == 1000) {
					home_fx_status_not88.setImageResource(R.drawable.fx);
				} else {
					// 每15度一档
					switch (direction / 15) {
					// Integer division by 15 picks the icon. For example, 100 gives 6 (fx_e), 200
					// gives 13 (fx_ws) and 365 gives 24 (fx_n). Values from 375 upward, other than
					// 1000, match no case and leave the icon unchanged.
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
						home_fx_status_not88.setImageResource(R.drawable.fx_en);
						break;
					case 6:
						home_fx_status_not88.setImageResource(R.drawable.fx_e);
						break;
					case 7:
					case 8:
					case 9:
					case 10:
					case 11:
						home_fx_status_not88.setImageResource(R.drawable.fx_es);
						break;
					case 12:
						home_fx_status_not88.setImageResource(R.drawable.fx_s);
						break;
					case 13:
					case 14:
					case 15:
					case 16:
					case 17:
						home_fx_status_not88.setImageResource(R.drawable.fx_ws);
						break;
					case 18:
						home_fx_status_not88.setImageResource(R.drawable.fx_w);
						break;
					case 19:
					case 20:
					case 21:
					case 22:
					case 23:
						home_fx_status_not88.setImageResource(R.drawable.fx_wn);
						break;
					case 24:
						home_fx_status_not88.setImageResource(R.drawable.fx_n);
						break;
					}
				}
			} else if (intent.getAction().equals("BusLiChengAndPaiLiang")) {
			} else if (intent.getAction().equals("BusLCPLChaoShi")) {
				int chaoshi = intent.getIntExtra("chaoshi", 0);
			} 
		}
		
	}
	
	private class Home_FragmentReceiver_884 extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	/**
	 * Registered in onActivityCreated for CarSxSuDu only. Its branches read extras but change no
	 * view.
	 */
	private class Home_CarNum_FragmentReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("CarSxZhuanSu")) {
				int status_zs = intent.getIntExtra("status_zs", -1);
			} else if (intent.getAction().equals("CarSxLiCheng")) {
			} else if (intent.getAction().equals("CarSxSuDu")) {
				int status_sd = intent.getIntExtra("status_sd", -1);
				if (status_sd > 170) {

				}
			} else if (intent.getAction().equals("CarSxPingJunYouHao")) {
			} else if (intent.getAction().equals("CarSxBusStatus")) {

			}
		}
	}

	/**
	 * Drives the oil needle and, for cars that in884to889 covers, the speed needle. It shares the
	 * angle fields with Home_FragmentReceiver, so BusSpeed and CarCheckSuDu animations both
	 * continue from the same stored speed-needle angle.
	 */
	private class Home_CarCheck_FragmentReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("CarCheckYouLiang")) {
				int status_yl = intent.getIntExtra("status_yl", -1);
				// A value of 255 is shown as empty, and anything above 100 is capped at 100. A
				// missing extra gives -1, which is not clamped.
				if (status_yl == 255) {
					status_yl = 0;
				} else if (status_yl > 100) {
					status_yl = 100;
				}
				// The level is mapped onto -60 to +60 degrees. For example, 0 gives -60, 50 gives
				// 0 and 100 gives 60.
				initRotata(fromDegrees_ylb_not88, status_yl * 120.0F / 100.0F - 60.0F, 0.50F,
						0.96062F, cursor_ylb_not88);
				fromDegrees_ylb_not88 = status_yl * 120.0F / 100.0F - 60.0F;
			} else if (intent.getAction().equals("CarCheckZhuanSu")) {
			} else if (intent.getAction().equals("CarCheckLiCheng")) {

			} else if (intent.getAction().equals("CarCheckSuDu")) {
				int status_sd = intent.getIntExtra("status_sd", -1);
				// For other cars this action leaves the speed needle alone, and only BusSpeed
				// moves it.
				if (CommonUtil.in884to889(car)) {
					if (status_sd == 510) {
						status_sd = 0;
					} else if (status_sd > 200) {
						status_sd = 200;
					}
					initRotata(fromDegrees_lcb_not88, status_sd * 280.0F / 200.0F - 140.0F, 0.5F,
							0.5F, cursor_lcb_not88);
					fromDegrees_lcb_not88 = status_sd * 280.0F / 200.0F - 140.0F;
				}
			} else if (intent.getAction().equals("CarCheckPingJunYouHao")) {
			} else if (intent.getAction().equals("CarCheckShuiWen")) {
			} else if (intent.getAction().equals("CarCheckScroe")) {
			} else if (intent.getAction().equals("CarCheckBusStatus")) {

			}
		}
	}

	/**
	 * Writes the private mShowing flag of the dialog's direct superclass by reflection. Any
	 * failure, such as the field not being found on that class, is caught and printed, and the
	 * dialog is left unchanged.
	 */
	private void closeDialog(boolean closeBoolean, DialogInterface dialog) {
		try {
			Field field = dialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			// 设置mShowing变量，控制对话框能否关闭
			field.set(dialog, closeBoolean);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the first character is tested, so "中abc" returns true. General punctuation and
	 * full-width forms also count, so a string that starts with such a dash or comma returns true.
	 * An empty string returns false.
	 */
	private boolean isChinese(String str) {
		if (str.length() > 0) {
			UnicodeBlock ub = UnicodeBlock.of(str.charAt(0));
			if (ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
					|| ub == UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
					|| ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
					|| ub == UnicodeBlock.GENERAL_PUNCTUATION
					|| ub == UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
					|| ub == UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The whole string must be ASCII letters, so any digit, space or accented letter gives false.
	 * Because of the "*", a string with no characters matches and returns true.
	 */
	private boolean isEnglish(String str) {
		return str.matches("^[a-zA-Z]*");
	}
	
	/**
	 * Each call replaces the shared animation and interpolator fields and starts a fresh rotation
	 * on the given needle. The pivot values are fractions of the needle's own size. The caller
	 * must save toDegrees afterwards, or the next call would start from a stale angle and the
	 * needle would jump.
	 */
	private void initRotata(float fromDegrees, float toDegrees,
			float pivotXValue, float pivotYValue, ImageView cursor) {
		// 匀速
		lip = new LinearInterpolator();
		// 用旋转动画实现转动效果
		rotateAnimation = new RotateAnimation(fromDegrees,
				toDegrees, RotateAnimation.RELATIVE_TO_SELF, pivotXValue,
				RotateAnimation.RELATIVE_TO_SELF, pivotYValue);
		// 旋转动画持续时间1000ms
		rotateAnimation.setInterpolator(lip);
		rotateAnimation.setDuration(1000);
		// Keeps the needle at toDegrees after the animation ends. Without this it would snap back
		// to its layout angle.
		rotateAnimation.setFillAfter(true);
		// 通过imageView启动旋转动画
		cursor.startAnimation(rotateAnimation);
	}
}
