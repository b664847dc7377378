/*
 * Shows a mileage value as six digit images and three readings as text in sx_cs, sx_zs and sx_yh.
 * onCreateView seeds the views from a '#'-separated record cached in the "car_home_data"
 * preferences. onActivityCreated then registers a receiver for five broadcast actions, and each
 * broadcast updates one part of the display. onDestroyView unregisters that receiver.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.velvalio.aczst.R;
import com.velvalio.aczst.util.CommonUtil;

public class Home_CarNum_Fragment extends Fragment {
	private ImageView sx_01, sx_02, sx_03, sx_04, sx_05, sx_06;
	private TextView sx_cs;
	private TextView sx_zs;
	private TextView sx_yh;
	/**
	 * Single shared fragment handed out by getInstance; newInstance does not touch it.
	 */
	private static Home_CarNum_Fragment instance;
	private Home_CarNum_FragmentReceiver home_CarNum_FragmentReceiver;

	/**
	 * Creates the fragment on the first call and returns that same object on every later call.
	 */
	public static Home_CarNum_Fragment getInstance() {
		if (instance == null) {
			instance = new Home_CarNum_Fragment();
		}
		return instance;
	}

	public static Home_CarNum_Fragment newInstance() {
		return new Home_CarNum_Fragment();
	}

	/**
	 * Fills the six digit slots from the right, so sx_06 always holds the last character. Slots
	 * with no character get the zero image. Example: "1234" sets sx_06..sx_03 to 4,3,2,1 and
	 * sx_02, sx_01 to zero. Only the last six characters of a longer string are shown, and an
	 * empty string zeroes every slot.
	 */
	private void setLC(String num) {
		int len = num.length();

		if (len > 0) {
			setNum(sx_06, num.substring(len - 1, len));
		} else {
			setNoNum(sx_06);
		}

		// len - k > 0 means the string has at least k + 1 characters, so this slot has a digit to
		// show.
		if (len - 1 > 0) {
			setNum(sx_05, num.substring(len - 2, len - 1));
		} else {
			setNoNum(sx_05);
		}

		if (len - 2 > 0) {
			setNum(sx_04, num.substring(len - 3, len - 2));
		} else {
			setNoNum(sx_04);
		}

		if (len - 3 > 0) {
			setNum(sx_03, num.substring(len - 4, len - 3));
		} else {
			setNoNum(sx_03);
		}

		if (len - 4 > 0) {
			setNum(sx_02, num.substring(len - 5, len - 4));
		} else {
			setNoNum(sx_02);
		}

		if (len - 5 > 0) {
			setNum(sx_01, num.substring(len - 6, len - 5));
		} else {
			setNoNum(sx_01);
		}
	}

	private void setNoNum(ImageView currentNum) {
		currentNum.setImageResource(R.drawable.sx_0);
	}

	/**
	 * Integer.valueOf throws NumberFormatException for a non-digit such as '-'. A value outside
	 * 0-9 matches no case and leaves the image unchanged.
	 */
	private void setNum(ImageView currentNum, String num) {
		switch (Integer.valueOf(num)) {
		case 0: {
			currentNum.setImageResource(R.drawable.sx_0);
			break;
		}
		case 1: {
			currentNum.setImageResource(R.drawable.sx_1);
			break;
		}
		case 2: {
			currentNum.setImageResource(R.drawable.sx_2);
			break;
		}
		case 3: {
			currentNum.setImageResource(R.drawable.sx_3);
			break;
		}
		case 4: {
			currentNum.setImageResource(R.drawable.sx_4);
			break;
		}
		case 5: {
			currentNum.setImageResource(R.drawable.sx_5);
			break;
		}
		case 6: {
			currentNum.setImageResource(R.drawable.sx_6);
			break;
		}
		case 7: {
			currentNum.setImageResource(R.drawable.sx_7);
			break;
		}
		case 8: {
			currentNum.setImageResource(R.drawable.sx_8);
			break;
		}
		case 9:
			currentNum.setImageResource(R.drawable.sx_9);
		}
	}

	/**
	 * Builds the views and fills them from the cached record before any broadcast arrives.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.app_home_top_shuxian, container,
				false);

		sx_01 = (ImageView) view.findViewById(R.id.sx_num_1);
		sx_02 = (ImageView) view.findViewById(R.id.sx_num_2);
		sx_03 = (ImageView) view.findViewById(R.id.sx_num_3);
		sx_04 = (ImageView) view.findViewById(R.id.sx_num_4);
		sx_05 = (ImageView) view.findViewById(R.id.sx_num_5);
		sx_06 = (ImageView) view.findViewById(R.id.sx_num_6);
		sx_cs = (TextView) view.findViewById(R.id.sx_cs);
		sx_zs = (TextView) view.findViewById(R.id.sx_zs);
		sx_yh = (TextView) view.findViewById(R.id.sx_yh);
		// The cached record is read only when it is non-empty. It is split on '#' and must have at
		// least 15 fields, since index 14 is read.
		if (!getActivity()
				.getSharedPreferences("car_home_data", Context.MODE_PRIVATE)
				.getString("homeData", "").equals("")) {
			String[] carData = getActivity()
					.getSharedPreferences("car_home_data", Context.MODE_PRIVATE)
					.getString("homeData", "").split("#");
			// Round-tripping through Long drops leading zeros, e.g. "00123" becomes "123", and
			// setLC then zero-fills the empty slots.
			setLC("" + Long.valueOf(carData[10]));
			sx_cs.setText("" + Integer.valueOf(carData[11]));
			sx_yh.setText("" + CommonUtil.doubleKeepOnePoint(Double.valueOf(carData[12])));
			// A stored -1000 is shown as 0, the same mapping the receiver applies to status_zs.
			sx_zs.setText(""
					+ (Integer.valueOf(carData[14]) == -1000 ? 0 : Integer
							.valueOf(carData[14])));
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so every view the receiver writes to already exists.
		home_CarNum_FragmentReceiver = new Home_CarNum_FragmentReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("CarSxZhuanSu");
		intentFilter.addAction("CarSxLiCheng");
		intentFilter.addAction("CarSxSuDu");
		intentFilter.addAction("CarSxPingJunYouHao");
		intentFilter
				.addAction("CarSxBusStatus");
		getActivity().registerReceiver(home_CarNum_FragmentReceiver,
				intentFilter);
		// This check runs after the cached values were set, so when "xinhaoruo" is true the
		// sim_weak text replaces them.
		if (getActivity()
				.getSharedPreferences("car_home_data", Context.MODE_PRIVATE)
				.getBoolean("xinhaoruo", false)) {
			sx_cs.setText(getString(R.string.sim_weak));
			sx_zs.setText(getString(R.string.sim_weak));
			sx_yh.setText(getString(R.string.sim_weak));
		}
	}

	@Override
	public void onDestroyView() {
		// The null check and reset make a second call skip unregistering a receiver that is
		// already gone.
		if (home_CarNum_FragmentReceiver != null) {
			getActivity().unregisterReceiver(home_CarNum_FragmentReceiver);
			home_CarNum_FragmentReceiver = null;
		}
		super.onDestroyView();
	}

	private class Home_CarNum_FragmentReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts that arrive while the fragment is not added are ignored, so getString is
			// never called on a detached fragment.
			if (Home_CarNum_Fragment.this.isAdded()) {
				int statusZS;
				if (intent.getAction().equals(
						"CarSxZhuanSu")) {
					statusZS = intent.getIntExtra("status_zs", -1);
					// Values above 8000 are capped at 8000, except 16320, which, like -1000, is
					// shown as 0. Example: 9000 shows 8000, 16320 shows 0. A missing extra gives
					// -1, which is shown as is.
					if (statusZS > 8000 && statusZS != 16320) {
						statusZS = 8000;
					} else if (statusZS == 16320 || statusZS == -1000) {
						statusZS = 0;
					}
					sx_zs.setText("" + statusZS);
				} else if (intent.getAction().equals(
						"CarSxLiCheng")) {
					// A missing extra gives 0, which zeroes every digit slot.
					long statusLC = intent.getLongExtra("status_lc", 0);
					setLC("" + statusLC);
				} else if (intent.getAction().equals(
						"CarSxSuDu")) {
					int statusSD = intent.getIntExtra("status_sd", -1);
					// Values above 170 are shown as 170, except 510, which is shown as 0. A missing
					// extra gives -1, which is shown as is.
					if (statusSD == 510) {
						statusSD = 0;
					} else if (statusSD > 170) {
						statusSD = 170;
					}
					sx_cs.setText("" + statusSD);
				} else if (intent.getAction().equals(
						"CarSxPingJunYouHao")) {
					// A missing extra gives -1, which is still passed through doubleKeepOnePoint.
					double statusYH = intent.getDoubleExtra("status_yh", -1);
					sx_yh.setText("" + CommonUtil.doubleKeepOnePoint(statusYH));
				}else if (intent.getAction().equals(
						"CarSxBusStatus")) {
					// Only the three text fields change; the mileage digits keep their last value.
					sx_cs.setText(getString(R.string.sim_weak));
					sx_zs.setText(getString(R.string.sim_weak));
					sx_yh.setText(getString(R.string.sim_weak));
				}
			}

		}
	}
}
