/*
 * Shows a dashboard for the car picked in shared preferences. It has five status lamps, door, oil,
 * anti-theft and central-lock indicators, a heading icon and a three-digit speed readout drawn
 * from digit images. onCreateView binds the views, loads the car and hides several indicators for
 * cars that CommonUtil.in884to889 accepts. onActivityCreated then registers the broadcast
 * receivers. When online, it replays the cached "homeData" string as broadcasts that those
 * receivers pick up. All receivers write to the view fields and read car, so onCreateView must run
 * first, and onDestroyView unregisters whatever was registered.
 */
package com.velvalio.aczst.fragment.home;

import com.velvalio.aczst.receiver.DemoApplication;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.EditText;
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

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Locale;

public class Home_CarCheck_Fragment_88_Carnum extends Fragment{
	/**
	 * Lazily filled by getInstance and then handed out on every later call; newInstance never
	 * stores its result here, so the two factories can give different objects.
	 */
	private static Home_CarCheck_Fragment_88_Carnum instance = null;
	/**
	 * Set in onCreateView and read by onActivityCreated and by the speed receiver, so those depend
	 * on onCreateView having run.
	 */
	private Car car;
	/**
	 * Opened and closed inside onCreateView around the car lookup; it is not used elsewhere.
	 */
	private DBManager mgr;
	private TextView titleTextView;
	private View textEntryView;
	private LayoutInflater factory;
	private Home_Fragment.OnBusHomeDoListener busHomeDoListener;
	/**
	 * Copied from car in onActivityCreated before the internet check, so it is set even on the
	 * offline path.
	 */
	private String busTel;

	private ImageButton carList_ib;
	private TextView home_location,sx_mileage,sx_yh;
	private TextView home_speed,home_time_update,carNoStatus;
	private TextView home_park,home_offline,home_run,home_cutoff;
	private TextView home_defense_d,home_door_d,home_center_lock_d,home_oil_d;
	// 速度每个位置上对应的 图片
	private ImageView sudu_88_01,sudu_88_02,sudu_88_03;

	// 定位方式
	private ImageView home_wx,home_xh,home_fx,home_connect,home_fx_status;
	private ImageView home_fx_not88;
	//非88开头时的定位方式
	private ImageView home_wx__not88,home_xh_not88,home_fx_status_not88;
	private EditText et_pl,et_lc;
	private ImageView home_oil_iv;//显示油量的图片和字样
	private TextView home_oil_tv;//显示油量的图片和字样
	private ImageView home_oil_iv_not88;//显示油量的图片和字样
	private ImageView home_door_iv;//显示关门的图片和字样
	private TextView home_door_tv;//显示关门的图片和字样
	private ImageView home_door_iv_not88;//显示关门的图片和字样
	private ImageView home_prevent_iv;//显示拆防的图片和字样
	private TextView home_prevent_tv;//显示拆防
	private ImageView home_prevent_iv_not88;//显示拆防的图片和字样

	private TextView home_centralcontrol_tv;//显示中控锁的字样
	private ImageView home_centralcontrol_iv;//显示中控锁
	private ImageView home_centralcontrol_iv_not88;//显示中控锁

	private ImageView cursor_ylb;// 用来显示动画 的img的id
	private ImageView cursor_lcb;//用来显示里程表旋转动画 的img的id
	private ImageView cursor_zsb;//用来显示转速表旋转动画 的img的id
	private ImageView cursor_swb;//用来显示水温表旋转动画 的img的id

	//设防与解防
	private TextView shefang_text;
	private TextView chefang_text;
	private TextView shefang_text_88;
	private TextView chefang_text_88;
	private TextView jianTing_88_tv;
	private LinearLayout home_top_yh_88_ll;
	/**
	 * Animation
	 */
	private Animation rotateAnimation;// 旋转动画
	private LinearInterpolator lip; // 设置旋转的模式
	float fromDegrees_ylb = 0; // keep track of current rotation for the ylb
	float fromDegrees_lcb = 0; // keep track of current rotation for the lcb
	float fromDegrees_zsb = 0; // keep track of current rotation for the zsb
	float fromDegrees_swb = 0; // keep track of current rotation for the swb
	float toDegrees_ylb = 0;
	float toDegrees_lcb = 0;
	float toDegrees_zsb = 0;
	float toDegrees_swb = 0;

	float fromDegrees_ylb_not88 = 0; // keep track of current rotation for the ylb
	float fromDegrees_lcb_not88 = 0; // keep track of current rotation for the lcb
	float fromDegrees_zsb_not88 = 0; // keep track of current rotation for the zsb
	float fromDegrees_swb_not88 = 0; // keep track of current rotation for the swb
	float toDegrees_ylb_not88 = 0;
	float toDegrees_lcb_not88 = 0;
	float toDegrees_zsb_not88 = 0;
	float toDegrees_swb_not88 = 0;

	/**
	 * These stay null until onActivityCreated creates them. Only home_FragmentReceiver is created
	 * before the internet check, so the other three remain null when offline, and onDestroyView
	 * tests each one for that reason.
	 */
	private Home_CarNum_FragmentReceiver home_CarNum_FragmentReceiver;
	private  Home_CarCheck_FragmentReceiver home_CarCheck_FragmentReceiver;
	private Home_FragmentReceiver  home_FragmentReceiver;
	private Home_FragmentReceiver_884  home_FragmentReceiver_884;

	/**
	 * Loaded once in onCreateView with bounds set to their minimum size. setCompoundDrawables
	 * draws a drawable using its existing bounds, so the lamps would not show without those
	 * setBounds calls.
	 */
	private Drawable drawable_on;
	private Drawable drawable_off;

	private Drawable drawable_c_yes;
	private Drawable drawable_c_no;
	private Drawable drawable_s_yes;
	private Drawable drawable_s_no;

	/**
	 * Returns the cached fragment, creating it only on the first call while instance is null.
	 */
	public static Home_CarCheck_Fragment_88_Carnum getInstance() {
		if (null == instance) {
			instance = new Home_CarCheck_Fragment_88_Carnum();
		}
		return instance;
	}
	/**
	 * Always builds a new fragment and leaves the static instance untouched.
	 */
	public static Home_CarCheck_Fragment_88_Carnum newInstance() {
		Home_CarCheck_Fragment_88_Carnum fragment = new Home_CarCheck_Fragment_88_Carnum();
		return fragment;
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.app_home_top_carcheck_88_carnum, container, false);

		// Every view the receivers touch is bound here; a receiver firing before this would
		// dereference null fields.
		home_speed = (TextView) view.findViewById(R.id.home_speed);
		home_cutoff = (TextView) view.findViewById(R.id.home_cutoff);
		home_park = (TextView) view.findViewById(R.id.home_park);
		home_run = (TextView) view.findViewById(R.id.home_run);
		home_offline = (TextView) view.findViewById(R.id.home_offline);
		home_location = (TextView) view.findViewById(R.id.home_location);

		home_door_tv = (TextView) view.findViewById(R.id.home_door_tv);
		home_oil_tv = (TextView) view.findViewById(R.id.home_oil_tv);
		home_prevent_tv = (TextView) view.findViewById(R.id.home_prevent_tv);

		home_centralcontrol_tv = (TextView) view.findViewById(R.id.home_centralcontrol_tv);

		home_door_iv = (ImageView) view.findViewById(R.id.home_door_iv);
		home_oil_iv = (ImageView) view.findViewById(R.id.home_oil_iv);
		home_prevent_iv = (ImageView) view.findViewById(R.id.home_prevent_iv);
		home_centralcontrol_iv = (ImageView) view.findViewById(R.id.home_centralcontrol_iv);

		home_fx_status = (ImageView) view.findViewById(R.id.home_fx_status);


		// setSpeed fills these right-aligned: 01 takes the hundreds digit, 02 the tens and 03 the
		// units.
		sudu_88_01 = (ImageView) view.findViewById(R.id.home_top_car_88_num_1);
		sudu_88_02 = (ImageView) view.findViewById(R.id.home_top_car_88_num_2);
		sudu_88_03 = (ImageView) view.findViewById(R.id.home_top_car_88_num_3);

		// Pointer images that initRotata can rotate.
		cursor_ylb = (ImageView)view.findViewById(R.id.zhenduan_ylb_cursor);
		cursor_lcb = (ImageView)view.findViewById(R.id.zhenduan_lcb_cursor);
		cursor_zsb = (ImageView)view.findViewById(R.id.zhenduan_zsb_cursor);
		cursor_swb = (ImageView)view.findViewById(R.id.zhenduan_swb_cursor);

		home_top_yh_88_ll = (LinearLayout) view.findViewById(R.id.home_top_yh_88);

		shefang_text = (TextView) view.findViewById(R.id.shefang_text);
		chefang_text = (TextView) view.findViewById(R.id.chefang_text);
		shefang_text_88 = (TextView) view.findViewById(R.id.shefang_text_88);
		chefang_text_88 = (TextView) view.findViewById(R.id.chefang_text_88);
		jianTing_88_tv = (TextView) view.findViewById(R.id.jianTing_88_tv);

		carList_ib = (ImageButton) view.findViewById(R.id.app_list_ib);


		mgr = new DBManager(getActivity());
		// The "_id" stored under "carInfo" (or -1 if none was stored) is the key handed to
		// getAllCarList().get; the result is used below without a null check.
		car = ((DemoApplication) getActivity().getApplication()).getAllCarList().get(getActivity().getSharedPreferences("carInfo", Context.MODE_PRIVATE).getInt("_id", -1));
		mgr.closeDB();

		drawable_off = getResources().getDrawable(R.drawable.car_status_off);
		drawable_on = getResources().getDrawable(R.drawable.car_status_on);
		drawable_off.setBounds(0, 0, drawable_off.getMinimumWidth(), drawable_off.getMinimumHeight());
		drawable_on.setBounds(0, 0, drawable_on.getMinimumWidth(), drawable_on.getMinimumHeight());

		// The busid needs at least two characters, or substring throws. The two outer branches
		// hide the same six indicator widgets plus home_location whenever in884to889 accepts the
		// car, so the prefix only decides whether the null-checked views below are hidden.
		if (car.getBusid().substring(0, 2).equals("88") ||
				car.getBusid().substring(0, 2).equals("20") ||
				car.getBusid().substring(0, 2).equals("80")) {
			if (CommonUtil.in884to889(car)) {
				home_oil_iv.setVisibility(View.GONE);
				home_oil_tv.setVisibility(View.GONE);
				home_door_iv.setVisibility(View.GONE);
				home_door_tv.setVisibility(View.GONE);
				home_centralcontrol_iv.setVisibility(View.GONE);
				home_centralcontrol_tv.setVisibility(View.GONE);

				home_location.setVisibility(View.GONE);
			}else {
				if (car.getBusid().substring(0, 2).equals("20")) {
					//20开头暂时没处理不一样的地方，表现和88开头一样
				}else if (car.getBusid().substring(0, 2).equals("80")) {
					//80开头暂时没处理不一样的地方，表现和88开头一样
				}

				// Each of these is null-checked because onCreateView binds no view to them, and
				// calling setVisibility on null would throw.
				if (home_oil_iv_not88 != null) home_oil_iv_not88.setVisibility(View.GONE);
				if (home_door_iv_not88 != null) home_door_iv_not88.setVisibility(View.GONE);
				if (home_centralcontrol_iv_not88 != null) home_centralcontrol_iv_not88.setVisibility(View.GONE);
			}
		} else {
			if (CommonUtil.in884to889(car)) {
				home_oil_iv.setVisibility(View.GONE);
				home_oil_tv.setVisibility(View.GONE);
				home_door_iv.setVisibility(View.GONE);
				home_door_tv.setVisibility(View.GONE);
				home_centralcontrol_iv.setVisibility(View.GONE);
				home_centralcontrol_tv.setVisibility(View.GONE);

				home_location.setVisibility(View.GONE);

			}
		}

		if (Locale.getDefault().getLanguage().trim().equals("zh")) {
		} else {
		}

		if (!getActivity().getSharedPreferences("car_home_data", Context.MODE_PRIVATE).getString("homeData", "").equals("")) {
			String[] homedata = getActivity().getSharedPreferences("car_home_data", Context.MODE_PRIVATE).getString("homeData", "").split("#");
		}

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Registered before the internet check so lamp, door, anti-theft and heading updates keep
		// arriving offline.
		home_FragmentReceiver = new Home_FragmentReceiver();
		IntentFilter filter_Home = new IntentFilter();
		filter_Home.addAction("BusStatus");
		filter_Home.addAction("BusSpeed");
		filter_Home.addAction("BusGPSCount");
		filter_Home.addAction("BusGPRSCount");
		filter_Home.addAction("BusDirectionCount");
		filter_Home.addAction("BusHomeDo");
		filter_Home.addAction("BusStatus_from_884");

		filter_Home.addAction("BusLiChengAndPaiLiang");
		filter_Home.addAction("BusLCPLChaoShi");// APP 如果超时
		// This filter includes "BusStatus_from_884", so the anti-theft broadcasts sent in the
		// replay below reach this receiver.
		getActivity().registerReceiver(home_FragmentReceiver, filter_Home);

		busTel = car.getBustel();
		// When offline the method stops here, so the three remaining receivers and the cached-data
		// replay are skipped.
		if (!CommonUtil.haveInternet(getActivity())) {
			return;
		}

		home_CarNum_FragmentReceiver = new Home_CarNum_FragmentReceiver();
		IntentFilter filter_car_num = new IntentFilter();
		filter_car_num.addAction("CarSxSuDu");
		getActivity().registerReceiver(home_CarNum_FragmentReceiver, filter_car_num);

		// Registered before the replay below because sendBroadcast only reaches receivers
		// registered at that time; sending first would lose the replayed state.
		home_FragmentReceiver_884 = new Home_FragmentReceiver_884();
		IntentFilter filter_Home_884 = new IntentFilter();
		filter_Home_884.addAction("BusStatus_884");
		filter_Home_884.addAction("BusSpeed_884");
		filter_Home_884.addAction("BusGPSCount_884");
		filter_Home_884.addAction("BusGPRSCount_884");
		filter_Home_884.addAction("BusDirectionCount_884");
		filter_Home_884.addAction("BusHomeDo_884");
		getActivity().registerReceiver(home_FragmentReceiver_884, filter_Home_884);

		//当进入APP的时候检测信号变弱 speed信号显示弱
		if (getActivity().getSharedPreferences("car_home_data", Context.MODE_PRIVATE).getBoolean("xinhaoruo", false)) {
			home_speed.setText(R.string.sim_weak);
		}
		// Only runs when "homeData" is non-empty. The split must yield at least ten fields, since
		// indices 0 to 9 are read, and the fields that go through Integer.valueOf must be numeric,
		// or this method throws.
		if (!getActivity().getSharedPreferences("car_home_data", Context.MODE_PRIVATE).getString("homeData", "").equals("")) {
			// 以 # 分隔的上次保存的车辆状态数据
			String[] homedata = getActivity().getSharedPreferences("car_home_data", Context.MODE_PRIVATE).getString("homeData", "").split("#");
			int car_status = Integer.valueOf(homedata[0]);
			int car_who = Integer.valueOf(homedata[8]);
			int car_who1 = Integer.valueOf(homedata[9]);
			// Both flags are converted with Common.ReturnBitByInt and Common.StringFillZeroToBegin
			// with width 8. Only the characters at positions 4 and 5 are compared with "0" below,
			// so each result needs at least six characters.
			String str_who = Common.StringFillZeroToBegin(Common.ReturnBitByInt(car_who), 8);
			String str_who1 = Common.StringFillZeroToBegin(Common.ReturnBitByInt(car_who1), 8);
			// Each case broadcasts one lamp code and one heading. For example, a stored status of
			// 82 (0x52) with field 2 = 90 sends 10104, which lights home_run, and heading 90,
			// which gives 90/15 = 6 and the fx_e icon. The other cases send heading 1000, which
			// shows the generic fx icon. A status matching no case sends neither broadcast.
			switch (car_status) {
				case 0x60:
					// 0x60 is split on the stored speed field: a non-zero speed sends the same
					// 10104 as 0x52, and zero sends the same 10103 as 0x51.
					if (Integer.valueOf(homedata[1]) != 0) {
						getActivity().sendBroadcast(new Intent("BusStatus_884").putExtra("status", 10104));
						getActivity().sendBroadcast(new Intent("BusDirectionCount_884").putExtra("direction", 1000));
					} else {
						getActivity().sendBroadcast(new Intent("BusStatus_884").putExtra("status", 10103));
						getActivity().sendBroadcast(new Intent("BusDirectionCount_884").putExtra("direction", 1000));
					}
					break;
				case 0x52:
					getActivity().sendBroadcast(new Intent("BusStatus_884").putExtra("status", 10104));
					getActivity().sendBroadcast(new Intent("BusDirectionCount_884").putExtra("direction", Integer.valueOf(homedata[2])));
					break;
				case 0x51:
					getActivity().sendBroadcast(new Intent("BusStatus_884").putExtra("status", 10103));
					getActivity().sendBroadcast(new Intent("BusDirectionCount_884").putExtra("direction", 1000));
					break;
				case 0x53:
					getActivity().sendBroadcast(new Intent("BusStatus_884").putExtra("status", 10102));
					getActivity().sendBroadcast(new Intent("BusDirectionCount_884").putExtra("direction", 1000));
					break;
				case 0x54:
					// commit writes the flag synchronously, so it is stored before the offline
					// lamp code is broadcast.
					getActivity().getSharedPreferences("NotInCarStatusByOffline", Context.MODE_PRIVATE).edit().putBoolean("flag", false).commit();
					getActivity().sendBroadcast(new Intent("BusStatus_884").putExtra("status", 10105));
					getActivity().sendBroadcast(new Intent("BusDirectionCount_884").putExtra("direction", 1000));
					break;
			}
			// Sent for every stored status, carrying field 7 as the "timeupdate" extra.
			getActivity().sendBroadcast(new Intent("BusStatus_884").putExtra("status", 10116).putExtra("timeupdate", homedata[7]));
			// If position 4 of str_who is "0", 10113 is sent. Otherwise position 4 of str_who1
			// chooses between 10111 and 10112, which both receivers draw with the same icon and
			// text.
			if (str_who.substring(4, 5).equals("0")) {//防盗 撤防
				getActivity().sendBroadcast(new Intent("BusStatus_884").putExtra("status", 10113));
			} else {//防盗 设防
				if (str_who1.substring(4, 5).equals("0")) {
					getActivity().sendBroadcast(new Intent("BusStatus_884").putExtra("status", 10111));
				} else {
					getActivity().sendBroadcast(new Intent("BusStatus_884").putExtra("status", 10112));
				}
			}
			// Position 5 of str_who1 picks the door code: "0" sends 10110 (door_shutdown icon),
			// anything else sends 10109 (door_open icon in red).
			if (str_who1.substring(5, 6).equals("0")) {//门 关
				getActivity().sendBroadcast(new Intent("BusStatus_884").putExtra("status", 10110));
			} else {//门 开
				getActivity().sendBroadcast(new Intent("BusStatus_884").putExtra("status", 10109));
			}

			// The same anti-theft decision is repeated on "BusStatus_from_884". That action goes
			// to Home_FragmentReceiver, whose branch for it handles 10111 to 10113, while
			// Home_FragmentReceiver_884 has no case for them.
			if (str_who.substring(4, 5).equals("0")) {//防盗 撤防
				getActivity().sendBroadcast(new Intent("BusStatus_from_884").putExtra("status", 10113));
			} else {//防盗 设防
				if (str_who1.substring(4, 5).equals("0")) {
					getActivity().sendBroadcast(new Intent("BusStatus_from_884").putExtra("status", 10111));
				} else {
					getActivity().sendBroadcast(new Intent("BusStatus_from_884").putExtra("status", 10112));
				}
			}
			// Fields 1, 4 and 6 are sent as the speed, GPS-count and GPRS-count extras
			// respectively.
			getActivity().sendBroadcast(new Intent("BusSpeed_884").putExtra("speed", Integer.valueOf(homedata[1])));
			getActivity().sendBroadcast(new Intent("BusGPSCount_884").putExtra("gpsCount", Integer.valueOf(homedata[4])));
			getActivity().sendBroadcast(new Intent("BusGPRSCount_884").putExtra("gprsCount", Integer.valueOf(homedata[6])));
		}
		// Only reached when online, and registered after the replay, so it sees only later
		// "CarCheckSuDu" broadcasts.
		home_CarCheck_FragmentReceiver = new Home_CarCheck_FragmentReceiver();
		IntentFilter filter_car_check = new IntentFilter();
		filter_car_check.addAction("CarCheckSuDu");
		getActivity().registerReceiver(home_CarCheck_FragmentReceiver, filter_car_check);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(home_FragmentReceiver != null)
			getActivity().unregisterReceiver(home_FragmentReceiver);
		if(home_CarCheck_FragmentReceiver != null)
			getActivity().unregisterReceiver(home_CarCheck_FragmentReceiver);
		if(home_CarNum_FragmentReceiver != null)
			getActivity().unregisterReceiver(home_CarNum_FragmentReceiver);
		if(home_FragmentReceiver_884 != null)
			getActivity().unregisterReceiver(home_FragmentReceiver_884);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	/**
	 * 通过反射修改 dialog 的 mShowing 属性
	 *
	 * @param enable
	 * @param dialog
	 */
	private void closeDialog(boolean enable, DialogInterface dialog) {
		// Looks up mShowing on the dialog class's direct superclass only. If the field is declared
		// anywhere else, NoSuchFieldException is caught and printed, and the dialog is left
		// unchanged.
		try {
			Field field = dialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			// 将mShowing 变量设为 enable
			field.set(dialog, enable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**判断字符串首字符是否为汉字或中文标点*/
	private  boolean isChinese(String s){
		Character.UnicodeBlock ub;
		if (s.length() > 0) {
			ub = Character.UnicodeBlock.of(s.charAt(0));
			if (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
					|| ub== Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
					|| ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
					|| ub == Character.UnicodeBlock.GENERAL_PUNCTUATION
					|| ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
					|| ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) {
				return true;
			}
		}
		return false;
	}

	/**判断字符串是否只含英文字母*/
	private boolean isEnglish(String charaString){
		// The * quantifier accepts zero letters, so "" returns true. "abc" returns true and "ab1"
		// returns false.
		return charaString.matches("^[a-zA-Z]*$");
	}

	// 以给定的起止角度和相对自身的旋转中心让指针旋转
	private void initRotata(float fromDegrees, float toDegrees, float pivotX, float pivotY, ImageView img) {
		lip = new LinearInterpolator();
		rotateAnimation = new RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF, pivotX,
				Animation.RELATIVE_TO_SELF, pivotY);
		rotateAnimation.setInterpolator(lip);
		rotateAnimation.setDuration(1000);
		rotateAnimation.setFillAfter(true);
		img.startAnimation(rotateAnimation);
	}

	/**
	 * Dispatches on the action string and handles the speed action only. It updates the digit
	 * display only for cars accepted by in884to889.
	 */
	private class Home_CarCheck_FragmentReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("CarCheckYouLiang")) { // 油量

			} else if (intent.getAction().equals("CarCheckZhuanSu")) {//转速

			} else if (intent.getAction().equals("CarCheckLiCheng")) {//里程

			} else if (intent.getAction().equals("CarCheckSuDu")) {//速度

				int statusSpeed = intent.getIntExtra("status_sd", -1);
				// Example: 300 is capped to 200 and shows 2, 0, 0, while 75 shows a blank, 7, 5.
				if (CommonUtil.in884to889(car)) {
					// The invalid reading 510 shows as 0; other readings above 200 are capped at
					// 200, so setSpeed never gets more than three digits.
					if (statusSpeed == 510) {
						statusSpeed = 0;
					} else if (statusSpeed > 200) {
						statusSpeed = 200;
					}
					setSpeed(statusSpeed + "");
				}

			} else if (intent.getAction().equals("CarCheckPingJunYouHao")) {//平均油耗
			} else if (intent.getAction().equals("CarCheckShuiWen")) {//水温
			} else if (intent.getAction().equals("CarCheckScroe")) {//得分
			} else if (intent.getAction().equals("CarCheckBusStatus")) {//车辆状态
			}
		}
	}

	/**
	 * Registered in onActivityCreated only for "CarSxSuDu".
	 */
	private class Home_CarNum_FragmentReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("CarSxZhuanSu")) {
				int status_zs = intent.getIntExtra("status_zs", -1);
			} else if (intent.getAction().equals("CarSxLiCheng")) {
				long lc = intent.getLongExtra("status_lc", 0);
				sx_mileage.setText(lc+"");
			} else if (intent.getAction().equals("CarSxSuDu")) {
				int statusSpeed = intent.getIntExtra("status_sd", -1);

				if (statusSpeed > 170) {
				}
			} else if (intent.getAction().equals("CarSxPingJunYouHao")) {
			} else if (intent.getAction().equals("CarSxBusStatus")) {

			}

		}
	}

	/**
	 * Shared status handling for live updates. A missing "status" extra gives -1, which matches no
	 * case and leaves the screen unchanged.
	 */
	private class Home_FragmentReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("BusStatus")) {
				// Codes 10102 to 10106 light exactly one of the five lamps and turn off the other
				// four: 10102 home_cutoff, 10103 home_park, 10104 home_run, 10105 home_offline and
				// 10106 home_location.
				switch (intent.getIntExtra("status", -1)) {
					case 10102:
						home_cutoff.setCompoundDrawables(null, drawable_on, null, null);
						home_park.setCompoundDrawables(null, drawable_off, null, null);
						home_run.setCompoundDrawables(null, drawable_off, null, null);
						home_offline.setCompoundDrawables(null, drawable_off, null, null);
						home_location.setCompoundDrawables(null, drawable_off, null, null);

						break;
					case 10103:
						home_cutoff.setCompoundDrawables(null, drawable_off, null, null);
						home_park.setCompoundDrawables(null, drawable_on, null, null);
						home_run.setCompoundDrawables(null, drawable_off, null, null);
						home_offline.setCompoundDrawables(null, drawable_off, null, null);
						home_location.setCompoundDrawables(null, drawable_off, null, null);

						break;
					case 10104:
						home_cutoff.setCompoundDrawables(null, drawable_off, null, null);
						home_park.setCompoundDrawables(null, drawable_off, null, null);
						home_run.setCompoundDrawables(null, drawable_on, null, null);
						home_offline.setCompoundDrawables(null, drawable_off, null, null);
						home_location.setCompoundDrawables(null, drawable_off, null, null);
						break;
					case 10105:
						home_cutoff.setCompoundDrawables(null, drawable_off, null, null);
						home_park.setCompoundDrawables(null, drawable_off, null, null);
						home_run.setCompoundDrawables(null, drawable_off, null, null);
						home_offline.setCompoundDrawables(null, drawable_on, null, null);
						home_location.setCompoundDrawables(null, drawable_off, null, null);
						break;
					case 10106:
						home_cutoff.setCompoundDrawables(null, drawable_off, null, null);
						home_park.setCompoundDrawables(null, drawable_off, null, null);
						home_run.setCompoundDrawables(null, drawable_off, null, null);
						home_offline.setCompoundDrawables(null, drawable_off, null, null);
						home_location.setCompoundDrawables(null, drawable_on, null, null);
						break;
					// The oil, door, anti-theft and central-lock pairs share one colour scheme:
					// the normal state uses text colour rgb(238, 237, 237) and the exception state
					// uses red.
					case 10107:
						home_oil_iv.setImageResource(R.drawable.home_oil_normal);
						home_oil_tv.setText(R.string.Oil_0);
						home_oil_tv.setTextColor(Color.rgb(238, 237, 237));
						break;
					case 10108:
						home_oil_iv.setImageResource(R.drawable.home_oil_exception);
						home_oil_tv.setText(R.string.Oil_1);
						home_oil_tv.setTextColor(Color.RED);
						break;
					case 10109:
						home_door_iv.setImageResource(R.drawable.home_door_open);
						home_door_tv.setText(R.string.Doors_1);
						home_door_tv.setTextColor(Color.RED);
						break;
					case 10110:
						home_door_iv.setImageResource(R.drawable.home_door_shutdown);
						home_door_tv.setText(R.string.Doors_0);
						home_door_tv.setTextColor(Color.rgb(238, 237, 237));
						break;
					// 10111 and 10112 both show the prevent_sf icon with Burglar_1, while 10113
					// shows prevent_cf in red.
					case 10113:
						home_prevent_iv.setImageResource(R.drawable.home_prevent_cf);
						home_prevent_tv.setText(R.string.Burglar_0);
						home_prevent_tv.setTextColor(Color.RED);
						break;
					case 10111:
						home_prevent_iv.setImageResource(R.drawable.home_prevent_sf);
						home_prevent_tv.setText(R.string.Burglar_1);
						home_prevent_tv.setTextColor(Color.rgb(238, 237, 237));
						break;
					case 10112:
						home_prevent_iv.setImageResource(R.drawable.home_prevent_sf);
						home_prevent_tv.setText(R.string.Burglar_1);
						home_prevent_tv.setTextColor(Color.rgb(238, 237, 237));
						break;
					// 10114 shows the normal central-lock icon and 10115 shows the exception icon
					// in red.
					case 10114:
						home_centralcontrol_iv.setImageResource(R.drawable.home_centralcontrol_normal);
						home_centralcontrol_tv.setText(R.string.zhongkongsuo_1);
						home_centralcontrol_tv.setTextColor(Color.rgb(238, 237, 237));
						break;
					case 10115:
						home_centralcontrol_iv.setImageResource(R.drawable.home_centralcontrol_exception);
						home_centralcontrol_tv.setText(R.string.zhongkongsuo_0);
						home_centralcontrol_tv.setTextColor(Color.RED);
						break;
					case 10116:
						String time = intent.getStringExtra("timeupdate");
						break;
					case 10117:

						if (car.getBusid().substring(0, 2).equals("88") && CommonUtil.in884to889(car)) {
						}

						break;
				}
			} else if (intent.getAction().equals("BusStatus_from_884")) {
				//from 884
				switch (intent.getIntExtra("status", -1)) {
					case 10113:
						home_prevent_iv.setImageResource(R.drawable.home_prevent_cf);
						home_prevent_tv.setText(R.string.Burglar_0);
						home_prevent_tv.setTextColor(Color.RED);
						break;
					case 10111:
						home_prevent_iv.setImageResource(R.drawable.home_prevent_sf);
						home_prevent_tv.setText(R.string.Burglar_1);
						home_prevent_tv.setTextColor(Color.rgb(238, 237, 237));
						break;
					case 10112:
						home_prevent_iv.setImageResource(R.drawable.home_prevent_sf);
						home_prevent_tv.setText(R.string.Burglar_1);
						home_prevent_tv.setTextColor(Color.rgb(238, 237, 237));
						break;
				}
			} else if (intent.getAction().equals("BusSpeed")) {
			} else if (intent.getAction().equals("BusGPSCount")) {
				int statusGPSCount = intent.getIntExtra("gpsCount", -1);
			} else if (intent.getAction().equals("BusGPRSCount")) {
			} else if (intent.getAction().equals("BusDirectionCount")) {
				int status = intent.getIntExtra("direction", -1);
				// A missing extra gives -1, and -1/15 truncates to 0, so it also ends at the fx_n
				// branch below.
				if (status == 0) {
					home_fx_status.setImageResource(R.drawable.fx_n);
				} else {
					// The heading is bucketed by integer division by 15. For example, 45 gives 3
					// (fx_en), 90 gives 6 (fx_e) and 355 gives 23 (fx_wn). Values 1 to 14 give 0
					// and show fx_n, like 24. 1000 gives 66 and reaches
					// the last branch (fx).
					int statusdirection = status / 15;
					if (statusdirection >= 1 && statusdirection <= 5) {
						home_fx_status.setImageResource(R.drawable.fx_en);
					} else if (statusdirection == 6) {
						home_fx_status.setImageResource(R.drawable.fx_e);
					} else if (statusdirection >= 7 && statusdirection <= 11) {
						home_fx_status.setImageResource(R.drawable.fx_es);
					} else if (statusdirection == 12) {
						home_fx_status.setImageResource(R.drawable.fx_s);
					} else if (statusdirection >= 13 && statusdirection <= 17) {
						home_fx_status.setImageResource(R.drawable.fx_ws);
					} else if (statusdirection == 18) {
						home_fx_status.setImageResource(R.drawable.fx_w);
					} else if (statusdirection >= 19 && statusdirection <= 23) {
						home_fx_status.setImageResource(R.drawable.fx_wn);
					} else if (statusdirection == 24 || statusdirection == 0) {
						home_fx_status.setImageResource(R.drawable.fx_n);
					} else if (status == 1000) {
						home_fx_status.setImageResource(R.drawable.fx);
					}
				}
			} else if (intent.getAction().equals("BusLiChengAndPaiLiang")) {
			} else if (intent.getAction().equals("BusLCPLChaoShi")) {
				int chaoshi = intent.getIntExtra("chaoshi", 0);//暂时不做处理
			} else if (intent.getAction().equals("BusHomeDo")) {
			}
		}
	}

	/**
	 * Mirrors the lamp, door and heading handling of Home_FragmentReceiver for the "_884" actions.
	 * These are the actions the cached-data replay in onActivityCreated broadcasts.
	 */
	private class Home_FragmentReceiver_884 extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("BusStatus_884")) {
				// This receiver only handles the lamp codes, the door codes and 10116. Other status codes sent on
				// BusStatus_884 fall through the switch without effect.
				switch (intent.getIntExtra("status", -1)) {
					case 10102:
						home_cutoff.setCompoundDrawables(null, drawable_on, null, null);
						home_park.setCompoundDrawables(null, drawable_off, null, null);
						home_run.setCompoundDrawables(null, drawable_off, null, null);
						home_offline.setCompoundDrawables(null, drawable_off, null, null);
						home_location.setCompoundDrawables(null, drawable_off, null, null);
						break;
					case 10103:
						home_cutoff.setCompoundDrawables(null, drawable_off, null, null);
						home_park.setCompoundDrawables(null, drawable_on, null, null);
						home_run.setCompoundDrawables(null, drawable_off, null, null);
						home_offline.setCompoundDrawables(null, drawable_off, null, null);
						home_location.setCompoundDrawables(null, drawable_off, null, null);
						break;
					case 10104:
						home_cutoff.setCompoundDrawables(null, drawable_off, null, null);
						home_park.setCompoundDrawables(null, drawable_off, null, null);
						home_run.setCompoundDrawables(null, drawable_on, null, null);
						home_offline.setCompoundDrawables(null, drawable_off, null, null);
						home_location.setCompoundDrawables(null, drawable_off, null, null);
						break;
					case 10105:
						home_cutoff.setCompoundDrawables(null, drawable_off, null, null);
						home_park.setCompoundDrawables(null, drawable_off, null, null);
						home_run.setCompoundDrawables(null, drawable_off, null, null);
						home_offline.setCompoundDrawables(null, drawable_on, null, null);
						home_location.setCompoundDrawables(null, drawable_off, null, null);
						break;
					case 10106:
						home_cutoff.setCompoundDrawables(null, drawable_off, null, null);
						home_park.setCompoundDrawables(null, drawable_off, null, null);
						home_run.setCompoundDrawables(null, drawable_off, null, null);
						home_offline.setCompoundDrawables(null, drawable_off, null, null);
						home_location.setCompoundDrawables(null, drawable_on, null, null);
						break;
					case 10109:
						home_door_iv.setImageResource(R.drawable.home_door_open);
						home_door_tv.setText(R.string.Doors_1);
						home_door_tv.setTextColor(Color.RED);
						break;
					case 10110:
						home_door_iv.setImageResource(R.drawable.home_door_shutdown);
						home_door_tv.setText(R.string.Doors_0);
						home_door_tv.setTextColor(Color.rgb(238, 237, 237));
						break;
					case 10116:
						String time = intent.getStringExtra("timeupdate");
						break;
				}
			} else if (intent.getAction().equals("BusSpeed_884")) {
			} else if (intent.getAction().equals("BusGPSCount_884")) {
				int status = intent.getIntExtra("gpsCount", -1);
			} else if (intent.getAction().equals("BusGPRSCount_884")) {
				int gprsCount = intent.getIntExtra("gprsCount", -1);
			} else if (intent.getAction().equals("BusDirectionCount_884")) {
				// Uses the same divide-by-15 buckets as Home_FragmentReceiver. The replay's
				// heading of 1000 lands on the fx icon.
				int status = intent.getIntExtra("direction", -1);
				if (status == 0) {
					home_fx_status.setImageResource(R.drawable.fx_n);
				} else {
					int statusdirection = status / 15;
					if (statusdirection >= 1 && statusdirection <= 5) {
						home_fx_status.setImageResource(R.drawable.fx_en);
					} else if (statusdirection == 6) {
						home_fx_status.setImageResource(R.drawable.fx_e);
					} else if (statusdirection >= 7 && statusdirection <= 11) {
						home_fx_status.setImageResource(R.drawable.fx_es);
					} else if (statusdirection == 12) {
						home_fx_status.setImageResource(R.drawable.fx_s);
					} else if (statusdirection >= 13 && statusdirection <= 17) {
						home_fx_status.setImageResource(R.drawable.fx_ws);
					} else if (statusdirection == 18) {
						home_fx_status.setImageResource(R.drawable.fx_w);
					} else if (statusdirection >= 19 && statusdirection <= 23) {
						home_fx_status.setImageResource(R.drawable.fx_wn);
					} else if (statusdirection == 24 || statusdirection == 0) {
						home_fx_status.setImageResource(R.drawable.fx_n);
					} else if (status == 1000) {
						home_fx_status.setImageResource(R.drawable.fx);
					}
				}
			} else if (intent.getAction().equals("BusHomeDo_884")) {

			}
		}
	}

	/**
	 * Writes the last three characters right-aligned and blanks missing positions. For example,
	 * "75" shows a blank, 7, 5, and "0" shows two blanks then 0. An empty string blanks all three,
	 * and "1234" shows only 2, 3, 4. Every shown character must be a digit, because setNum parses
	 * it.
	 */
	private void setSpeed (String speed){
		int speedLen = speed.length();
		if (speedLen>0){
			setNum(sudu_88_03,speed.substring(speedLen-1,speedLen));
		}else{
			setNoNum(sudu_88_03);
		}
		if (speedLen-1>0){
			setNum(sudu_88_02,speed.substring(speedLen-2,speedLen-1));
		}else{
			setNoNum(sudu_88_02);
		}

		if (speedLen-2>0){
			setNum(sudu_88_01,speed.substring(speedLen-3,speedLen-2));
		}else{
			setNoNum(sudu_88_01);
		}
	}

	private void setNoNum(ImageView img){
		// Decodes the blank-digit image afresh on each call, since readBitMap keeps no cache.
		img.setImageBitmap(readBitMap(getActivity(),R.drawable.home_top_num_null));
	}

	private void setNum(ImageView img,String speed){
		// The one-character string is parsed as an integer. A non-digit makes Integer.valueOf
		// throw NumberFormatException, and a parsed value outside 0 to 9 would leave the image
		// unchanged.
		switch (Integer.valueOf(speed)) {
			case 0:
				img.setImageBitmap(readBitMap(getActivity(),R.drawable.home_top_num_0));
				break;
			case 1:
				img.setImageBitmap(readBitMap(getActivity(),R.drawable.home_top_num_1));
				break;
			case 2:
				img.setImageBitmap(readBitMap(getActivity(),R.drawable.home_top_num_2));
				break;
			case 3:
				img.setImageBitmap(readBitMap(getActivity(),R.drawable.home_top_num_3));
				break;
			case 4:
				img.setImageBitmap(readBitMap(getActivity(),R.drawable.home_top_num_4));
				break;
			case 5:
				img.setImageBitmap(readBitMap(getActivity(),R.drawable.home_top_num_5));
				break;
			case 6:
				img.setImageBitmap(readBitMap(getActivity(),R.drawable.home_top_num_6));
				break;
			case 7:
				img.setImageBitmap(readBitMap(getActivity(),R.drawable.home_top_num_7));
				break;
			case 8:
				img.setImageBitmap(readBitMap(getActivity(),R.drawable.home_top_num_8));
				break;
			case 9:
				img.setImageBitmap(readBitMap(getActivity(),R.drawable.home_top_num_9));
				break;
		}
	}

	/**
	 * 以较省内存的方式读取本地资源的图片
	 *
	 * @param context
	 * @param resId
	 * @return
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		// ALPHA_8 is requested as the preferred config, and inJustDecodeBounds is false so pixels
		// are actually decoded rather than only measured.
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.ALPHA_8;
		opt.inJustDecodeBounds = false;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// 获取资源图片
		InputStream is = context.getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is, null, opt);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
