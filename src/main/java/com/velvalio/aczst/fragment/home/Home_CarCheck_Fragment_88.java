/*
 * Shows a car's four gauge needles, its average fuel use and mileage, and its last self-check
 * score on a home-screen fragment. Once the view exists it registers a receiver for car-data
 * actions and sets each needle to its rest angle. It then replays cached home data as broadcasts,
 * so the same receiver moves the gauges to the stored values. The receiver turns each reading into
 * an angle and animates from the angle kept in the matching fromDegrees field. The score is shown
 * on activity creation, on every start and on score broadcasts, and the check image opens
 * BusCheckActivity only when a preference flag allows it.
 */
package com.velvalio.aczst.fragment.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvalio.aczst.BusCheckActivity;
import com.velvalio.aczst.R;
import com.velvalio.aczst.util.CommonUtil;
import com.velvalio.aczst.util.PublicCls;

/**
 * 主页-故障自检
 * 
 */
public class Home_CarCheck_Fragment_88 extends Fragment {
	/**
	 * Lazily created shared fragment used by getInstance, whereas newInstance builds a fresh
	 * fragment on each call.
	 */
	private static Home_CarCheck_Fragment_88 instance;
	// 平均油耗、里程、检测分数、检测结果描述
	private TextView zsb_tv, lcb_tv, zhenduan_check, zhenduan_description;
	private LinearInterpolator lip;
	private Animation rotateAnimation;
	private ImageView cursor_ylb, cursor_lcb, cursor_zsb, cursor_swb, check_ib;
	/**
	 * Each needle's current resting angle, used as the start of its next animation; every
	 * initRotata call on a needle is followed by storing its target angle here.
	 */
	float fromDegrees_ylb = 0, fromDegrees_lcb = 0, fromDegrees_zsb = 0, fromDegrees_swb = 0;// 油量表、速度表、转数表、水温表
	float toDegrees_ylb = 0, toDegrees_lcb = 0, toDegrees_zsb = 0, toDegrees_swb = 0;
	private Home_CarCheck_FragmentReceiver home_CarCheck_FragmentReceiver;

	/**
	 * Returns the same fragment on every call after the first.
	 */
	public static Home_CarCheck_Fragment_88 getInstance() {
		if (instance == null) {
			instance = new Home_CarCheck_Fragment_88();
		}
		return instance;
	}

	public static Home_CarCheck_Fragment_88 newInstance() {
		return new Home_CarCheck_Fragment_88();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.app_home_top_zhenduan, container, false);
		// 平均油耗、里程文本框
		zsb_tv = (TextView) view.findViewById(R.id.zhenduan_zsb_tv);
		lcb_tv = (TextView) view.findViewById(R.id.zhenduan_lcb_tv);
		// 现场检测
		check_ib = (ImageView) view.findViewById(R.id.zhenduan_check_ib);
		// 最后检测分数、检测结果描述文本框
		zhenduan_check = (TextView) view.findViewById(R.id.zhenduan_check_tv);
		zhenduan_description = (TextView) view.findViewById(R.id.zhenduan_description);
		// 指针
		cursor_ylb = (ImageView) view.findViewById(R.id.zhenduan_ylb_cursor);
		cursor_lcb = (ImageView) view.findViewById(R.id.zhenduan_lcb_cursor);
		cursor_zsb = (ImageView) view.findViewById(R.id.zhenduan_zsb_cursor);
		cursor_swb = (ImageView) view.findViewById(R.id.zhenduan_swb_cursor);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 注册广播
		home_CarCheck_FragmentReceiver = new Home_CarCheck_FragmentReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("CarCheckBusStatus");
		intentFilter.addAction("CarCheckYouLiang");// 油量
		intentFilter.addAction("CarCheckZhuanSu");
		intentFilter.addAction("CarCheckLiCheng");
		intentFilter.addAction("CarCheckSuDu");
		intentFilter.addAction("CarCheckPingJunYouHao");
		intentFilter.addAction("CarCheckShuiWen");
		intentFilter.addAction("CarCheckScroe");
		// Registered with the activity and paired with the unregister in onDestroyView; the score
		// read next uses default 101, the value initGetScore shows as no score.
		getActivity().registerReceiver(home_CarCheck_FragmentReceiver, intentFilter);
		// 获取最后的检测分数
		initGetScore(getActivity().getSharedPreferences("checkCount", Context.MODE_PRIVATE).getInt(PublicCls.bus_AutoID + "", 101));
		initListener();
		// 设置初始角度
		initRotata(0, 51, 0, 0, cursor_ylb);
		// The fuel needle pivots on its top-left corner (0, 0) while the other three pivot on
		// their bottom-right corner (1, 1), each starting at the angle it uses for a zero reading.
		fromDegrees_ylb = 51;
		initRotata(0, -24.4f, 1, 1, cursor_lcb);
		fromDegrees_lcb = -24.4f;
		initRotata(0, -25, 1, 1, cursor_zsb);
		fromDegrees_zsb = -25;
		initRotata(0, -51, 1, 1, cursor_swb);
		fromDegrees_swb = -51;
		// 信号弱时平均油耗、里程显示弱信号提示
		boolean isPowerofStatus = getActivity().getSharedPreferences("car_home_data", Context.MODE_PRIVATE).getBoolean(
				"xinhaoruo", false);
		// A weak-signal flag replaces both text readings with the weak-signal string, which later
		// broadcasts may overwrite.
		if (isPowerofStatus) {
			zsb_tv.setText(getString(R.string.sim_weak));
			lcb_tv.setText(getString(R.string.sim_weak));
		}
		//发广播改动车辆值
		if (!getActivity().getSharedPreferences("car_home_data", Context.MODE_PRIVATE)
				.getString("homeData", "").equals("")) {
			// homeData is '#'-separated and fields 3 and 10 to 14 must parse as numbers, so at
			// least 15 fields are needed; the receiver is registered above, so it gets these
			// broadcasts.
			String[] itemsValues = getActivity().getSharedPreferences("car_home_data", Context.MODE_PRIVATE)
					.getString("homeData", "").split("#");
			getActivity().sendBroadcast(new Intent("CarCheckYouLiang").putExtra("status_yl", Integer.valueOf(itemsValues[3])));
			getActivity().sendBroadcast(new Intent("CarCheckLiCheng").putExtra("status_lc", Long.valueOf(itemsValues[10])));
			getActivity().sendBroadcast(new Intent("CarCheckSuDu").putExtra("status_sd", Integer.valueOf(itemsValues[11])));
			getActivity().sendBroadcast(new Intent("CarCheckPingJunYouHao").putExtra("status_yh", Double.valueOf(itemsValues[12])));
			getActivity().sendBroadcast(new Intent("CarCheckShuiWen").putExtra("status_sw", Integer.valueOf(itemsValues[13])));
			getActivity().sendBroadcast(new Intent("CarCheckZhuanSu").putExtra("status_zs", Integer.valueOf(itemsValues[14])));
		}
	}

	@Override
	public void onDestroyView() {
		// Unregistering here balances the registration in onActivityCreated, which runs again if
		// the view is recreated.
		getActivity().unregisterReceiver(home_CarCheck_FragmentReceiver);
		super.onDestroyView();
	}

	@Override
	public void onStart() {
		super.onStart();
		// 获取最后的检测分数
		initGetScore(getActivity().getSharedPreferences("checkCount", Context.MODE_PRIVATE).getInt(PublicCls.bus_AutoID + "", 101));
	}

	/** 自检的值处理和设置
	 * @param score
	 */
	private void initGetScore(int score) {
		// Maps the score to one of four bands, for example 60 falls in 50 to 74 and shows
		// result_2; values outside 0 to 101 show the number but leave the description unchanged.
		zhenduan_check.setText(score + "");
		if (score >= 0 && score < 25) {
			zhenduan_description.setText(getString(R.string.zhenduan_result_4));
		} else if (score >= 25 && score < 50) {
			zhenduan_description.setText(getString(R.string.zhenduan_result_3));
		} else if (score >= 50 && score < 75) {
			zhenduan_description.setText(getString(R.string.zhenduan_result_2));
		} else if (score >= 75 && score <= 100) {
			zhenduan_description.setText(getString(R.string.zhenduan_result_1));
		} else if (score == 101) {// 101：无检测分数
			zhenduan_description.setText(getString(R.string.zhenduan_result_5));
			zhenduan_check.setText("-");
		}
	}

	// 仪表盘指针动画处理
	private void initRotata(float fromDegrees, float toDegrees, float pivotXValue, float pivotYValue,
			ImageView img) {
		// Each call makes a new one-second linear rotation; fillAfter keeps the needle at the end
		// angle, because the animation does not change the view's real rotation.
		lip = new LinearInterpolator();
		rotateAnimation = new RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF,
				pivotXValue, Animation.RELATIVE_TO_SELF, pivotYValue);
		rotateAnimation.setInterpolator(lip);
		rotateAnimation.setDuration(1000);
		rotateAnimation.setFillAfter(true);
		img.startAnimation(rotateAnimation);
	}

	// 点击事件
	private void initListener() {
		// 现场检测
		check_ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag defaults to false, so without a stored preference the toast is shown
				// instead of opening the check screen.
				if (!getActivity().getSharedPreferences("NotInCarStatusByOffline", Context.MODE_PRIVATE).getBoolean("flag", false)) {
					Toast.makeText(getActivity(), R.string.Offline_not_do, Toast.LENGTH_SHORT).show();
				} else {
					startActivity(new Intent(getActivity(), BusCheckActivity.class));
				}
			}
		});
	}

	// 广播接收器 名称
	private class Home_CarCheck_FragmentReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 判断Framgent与Activity是否有关联
			if (!isAdded()) {
				// Broadcasts that arrive while the fragment is detached are dropped, since
				// getString and the views need an attached fragment.
				return;
			}
			if (intent.getAction().equals("CarCheckYouLiang")) {
				int status_yl = intent.getIntExtra("status_yl",-1);
				// 255 counts as empty and values over 100 are capped, so 0 to 100 maps to 51 down
				// to -51 degrees; 50 gives 0.
				if (status_yl == 255) {
					status_yl = 0;
				} else if (status_yl > 100) {
					status_yl = 100;
				}
				initRotata(fromDegrees_ylb, 51 - 102*status_yl/100f, 0, 0, cursor_ylb);
				fromDegrees_ylb = 51 - 102*status_yl/100f;
			} else if (intent.getAction().equals("CarCheckZhuanSu")) {
				int status_zs = intent.getIntExtra("status_zs",-1);
				// 0x3FC0 and -1000 are drawn as zero and other values above 8000 are capped,
				// giving -25 to 218.4 degrees; 4000 gives 96.7, while other negatives pass through
				// unchanged.
				if ((status_zs > 8000) && (status_zs != 0x3FC0)) {// 最大8000
					status_zs = 8000;
				} else if (status_zs == 0x3FC0 || status_zs == -1000) {
					status_zs = 0;
				}
				initRotata(fromDegrees_zsb, 243.4f * status_zs / 8000 - 25, 1, 1, cursor_zsb);
				fromDegrees_zsb = 243.4f * status_zs / 8000 - 25;
			} else if (intent.getAction().equals("CarCheckLiCheng")) {
				// A missing extra shows -1.
				long status_lc = intent.getLongExtra("status_lc",-1);
				lcb_tv.setText(status_lc + "");
			} else if (intent.getAction().equals("CarCheckSuDu")) {
				int status_sd = intent.getIntExtra("status_sd",-1);
				// Speed is capped at 170, so the needle spans -24.4 to 204.4 degrees, and 85 gives
				// 90. 510 is tested before the cap and is drawn as zero.
				if (status_sd == 510) {
					status_sd = 0;
				} else if (status_sd > 170) {// 最大170
					status_sd = 170;
				}
				initRotata(fromDegrees_lcb, 228.8f * status_sd / 170 - 24.4f, 1, 1, cursor_lcb);
				fromDegrees_lcb = 228.8f * status_sd / 170 - 24.4f;
			} else if (intent.getAction().equals("CarCheckPingJunYouHao")) {
				// A missing extra gives -1, which is passed on to CommonUtil for display.
				double status_yh = intent.getDoubleExtra("status_yh",-1);
				zsb_tv.setText(CommonUtil.doubleKeepOnePoint(status_yh) + "");
			} else if (intent.getAction().equals("CarCheckShuiWen")) {
				int status_sw = intent.getIntExtra("status_sw",-1);
				// 215 and negative values become zero and there is no upper cap, so values above
				// 215 turn past 51 degrees.
				if (status_sw == 215) {
					status_sw = 0;
				}
				if (status_sw < 0) {
					status_sw = 0;
				}
				// The angle uses integer division, so 100 gives 10200 / 215 = 47 and then -4,
				// rather than -3.56.
				initRotata(fromDegrees_swb, status_sw * 102 / 215 - 51, 1, 1, cursor_swb);
				fromDegrees_swb = status_sw * 102 / 215 - 51;
			} else if (intent.getAction().equals("CarCheckScroe")) {
				// The key is spelled "scroe", and a missing extra gives 101, which is shown as no
				// score.
				int scroe = intent.getIntExtra("scroe",101);
				initGetScore(scroe);
			} else if (intent.getAction().equals("CarCheckBusStatus")) {
				// 显示弱信号提示
				zsb_tv.setText(getString(R.string.sim_weak));
				// This action's extras are not read, so each arrival puts the weak-signal text in
				// both fields.
				lcb_tv.setText(getString(R.string.sim_weak));
			}
		}
	}
}
