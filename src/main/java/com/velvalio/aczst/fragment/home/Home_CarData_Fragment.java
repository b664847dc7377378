/*
 * Displays a vehicle's status on a home panel: five state indicators, speed, satellite and signal
 * icons, heading, alarm and door labels and the last update time. onCreateView binds every view
 * field. onActivityCreated registers an inner receiver for the "_884" actions and then replays a
 * cached '#'-separated record from the "car_home_data" preferences by broadcasting those same
 * actions, so cached data goes through the same receiver as any later broadcast. The receiver
 * turns each action's extras into an icon or text, and onDestroyView unregisters it.
 */
package com.velvalio.aczst.fragment.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvalio.aczst.R;
import com.cynoria.uuzodll.Common;

import java.util.Locale;

public class Home_CarData_Fragment extends Fragment {

	private View view;
	/**
	 * Created on the first getInstance call and returned on every later call, unlike newInstance,
	 * which always builds a new fragment.
	 */
	private static Home_CarData_Fragment instance = null;
    private static final String DATA_EXTRA = "extra_data";
    public static Home_CarData_Fragment getInstance() {
        if (instance == null) {
            instance = new Home_CarData_Fragment();
        }
        return instance;
    }
    public static Home_CarData_Fragment newInstance() {
        Home_CarData_Fragment fragment = new Home_CarData_Fragment();
        return fragment;
    }
    /**
     * Keeps the text in the arguments bundle under DATA_EXTRA, which the framework restores when
     * it recreates the fragment.
     */
    public static Home_CarData_Fragment newInstance(String data) {
        Home_CarData_Fragment fragment = new Home_CarData_Fragment();
        Bundle args = new Bundle();
        args.putString(DATA_EXTRA, data);
        fragment.setArguments(args);
        return fragment;
    }
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		view = inflater.inflate(R.layout.app_home_top, container, false);

		home_speed = (TextView) view.findViewById(R.id.home_speed);
		home_cutoff = (TextView) view.findViewById(R.id.home_cutoff);
		home_park = (TextView) view.findViewById(R.id.home_park);
		home_run = (TextView) view.findViewById(R.id.home_run);
		home_offline = (TextView) view.findViewById(R.id.home_offline);
		home_location = (TextView) view.findViewById(R.id.home_location);
		home_door = (TextView) view.findViewById(R.id.home_door);
		home_defense = (TextView) view.findViewById(R.id.home_defense);
		home_oil = (TextView) view.findViewById(R.id.home_oil);
		home_defense_d = (TextView) view.findViewById(R.id.home_defense_d);
		home_door_d = (TextView) view.findViewById(R.id.home_door_d);
		home_oil_d = (TextView) view.findViewById(R.id.home_oil_d);
		home_time_update = (TextView) view.findViewById(R.id.home_time_update);

		home_xh = (ImageView) view.findViewById(R.id.home_xh);
		home_wx = (ImageView) view.findViewById(R.id.home_wx);
		home_fx = (ImageView) view.findViewById(R.id.home_fx);

		home_center = (LinearLayout) view.findViewById(R.id.home_center);
		home_youlu = (LinearLayout) view.findViewById(R.id.home_youlu);
		home_chemen = (LinearLayout) view.findViewById(R.id.home_chemen);
		

		home_load_progressBar = (ProgressBar) view.findViewById(R.id.home_load_progressBar);

		// These four views start hidden and no code in this class shows them again, though the
		// receiver still sets the location indicator's drawable.
		home_center.setVisibility(View.GONE);
		home_youlu.setVisibility(View.GONE);
		home_chemen.setVisibility(View.GONE);
		home_location.setVisibility(View.GONE);
		
		
		// Any default language other than Chinese shrinks the six alarm, door and oil labels to 8,
		// in scaled pixels as setTextSize(float) uses.
		if (!Locale.getDefault().getLanguage().trim().equals("zh")) {
			home_defense.setTextSize(8);
			home_door.setTextSize(8);
			home_oil.setTextSize(8);
			home_defense_d.setTextSize(8);
			home_door_d.setTextSize(8);
			home_oil_d.setTextSize(8);
		}
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A new receiver is made each time the view is created, and onDestroyView unregisters it,
		// so registration follows the view lifecycle.
		home_FragmentReceiver_884 = new Home_FragmentReceiver_884();
		IntentFilter filter = new IntentFilter();
		filter.addAction("BusStatus_884");
		filter.addAction("BusSpeed_884");
		filter.addAction("BusGPSCount_884");
		filter.addAction("BusGPRSCount_884");
		filter.addAction("BusDirectionCount_884");
		
		filter.addAction("BusHomeDo_884");
		
		// Registered before the cached record is replayed below, so those broadcasts reach this
		// receiver.
		getActivity().registerReceiver(home_FragmentReceiver_884, filter);
		
		// A stored weak-signal flag shows the sim_weak message at once; if homeData is also
		// cached, the replayed speed broadcast later replaces it with a number.
		if(getActivity().getSharedPreferences("car_home_data", Context.MODE_PRIVATE).getBoolean("xinhaoruo", false)){//信号弱
			home_speed.setText(getString(R.string.sim_weak));
			home_load_progressBar.setVisibility(View.GONE);
		}
		
		// When nothing is cached, the progress bar stays visible until a speed broadcast or status
		// 10119 to 10121 hides it.
		if (!getActivity().getSharedPreferences("car_home_data", Context.MODE_PRIVATE).getString("homeData", "").equals("")) {
			
			home_load_progressBar.setVisibility(View.GONE);
			
			String chuanData = getActivity().getSharedPreferences("car_home_data", Context.MODE_PRIVATE).getString("homeData", "");
			// The record needs at least ten fields: 0 state code, 1 speed, 2 heading, 4
			// satellites, 6 signal, 7 update time text, 8 and 9 flag values; fewer fields throw
			// ArrayIndexOutOfBoundsException, and a non-numeric field other than 7 throws
			// NumberFormatException.
			String[] chuanDatas = chuanData.split("#");

			int dunweizhuangtai = Integer.valueOf(chuanDatas[0]);
			// pro8 is read at index 4 and pro9 at indexes 4 and 5 below, so they must be at least
			// five and six characters long or substring throws.
			String pro8 = Common.ReturnBitByInt(Integer.valueOf(chuanDatas[8]));
			pro8 = Common.StringFillZeroToBegin(pro8, 8);
			String pro9 = Common.ReturnBitByInt(Integer.valueOf(chuanDatas[9]));
			pro9 = Common.StringFillZeroToBegin(pro9, 8);
			
			//车辆状态
			switch (dunweizhuangtai) {
				// Cases are hexadecimal: field 0 = "82" is 0x52, which lights the run indicator
				// with the heading from field 2; the other cases send direction 1000, which the
				// receiver shows as fx_1.
				case 0x51:
					getActivity().sendBroadcast(new Intent("BusStatus_884").putExtra("status", 10103));
					getActivity().sendBroadcast(new Intent("BusDirectionCount_884").putExtra("direction", 1000));
					break;
				case 0x52:
					getActivity().sendBroadcast(new Intent("BusStatus_884").putExtra("status", 10104));
					getActivity().sendBroadcast(new Intent("BusDirectionCount_884").putExtra("direction", Integer.valueOf(chuanDatas[2])));
					break;
				case 0x53:
					getActivity().sendBroadcast(new Intent("BusStatus_884").putExtra("status", 10102));
					getActivity().sendBroadcast(new Intent("BusDirectionCount_884").putExtra("direction", 1000));
					break;
				case 0x54:
					// Offline also clears the flag in the NotInCarStatusByOffline preferences;
					// commit writes it synchronously on this thread.
					getActivity().getSharedPreferences("NotInCarStatusByOffline", Context.MODE_PRIVATE).edit().putBoolean("flag", false).commit();
					getActivity().sendBroadcast(new Intent("BusStatus_884").putExtra("status", 10105));
					getActivity().sendBroadcast(new Intent("BusDirectionCount_884").putExtra("direction", 1000));
					break;
				case 0x60:
					// The choice rests on the speed field alone: field 0 = "96" (0x60) with speed
					// 35 lights run, with speed 0 lights park.
					if (Integer.valueOf(chuanDatas[1]) != 0) {
						//有速度
						getActivity().sendBroadcast(new Intent("BusStatus_884").putExtra("status", 10104));
						getActivity().sendBroadcast(new Intent("BusDirectionCount_884").putExtra("direction", 1000));
					}else {
						//无速度
						getActivity().sendBroadcast(new Intent("BusStatus_884").putExtra("status", 10103));
						getActivity().sendBroadcast(new Intent("BusDirectionCount_884").putExtra("direction", 1000));
					}
					break;

				// Any other state code leaves the indicators and the heading icon unchanged.
				default:
					break;
			}
			
			//时间
			getActivity().sendBroadcast(new Intent("BusStatus_884").putExtra("status", 10116).putExtra("timeupdate", chuanDatas[7]));
			
			
			// Alarm state comes from index 4 of both values: pro8 '0' gives 10113; otherwise pro9
			// '0' gives 10111, and any other character gives 10112.
			if (pro8.substring(4, 5).equals("0")) {
				getActivity().sendBroadcast(new Intent("BusStatus_884").putExtra("status", 10113));
			}else {
				if (pro9.substring(4, 5).equals("0")) {
					getActivity().sendBroadcast(new Intent("BusStatus_884").putExtra("status", 10111));
				}else {
					getActivity().sendBroadcast(new Intent("BusStatus_884").putExtra("status", 10112));
				}
			}
			
			// Door state uses index 5 of pro9: '0' sends 10110, anything else 10109.
			if (pro9.substring(5, 6).equals("0")) {
				getActivity().sendBroadcast(new Intent("BusStatus_884").putExtra("status", 10110));
			}else {
				getActivity().sendBroadcast(new Intent("BusStatus_884").putExtra("status", 10109));
			}
			
			// Sends the same alarm result on BusStatus_from_884, which is not in this fragment's
			// filter, so this receiver does not get it.
			if (pro8.substring(4, 5).equals("0")) {
				getActivity().sendBroadcast(new Intent("BusStatus_from_884").putExtra("status", 10113));
			}else {
				if (pro9.substring(4, 5).equals("0")) {
					getActivity().sendBroadcast(new Intent("BusStatus_from_884").putExtra("status", 10111));
				}else {
					getActivity().sendBroadcast(new Intent("BusStatus_from_884").putExtra("status", 10112));
				}
			}
			
			//速度
			getActivity().sendBroadcast(new Intent("BusSpeed_884").putExtra("speed", Integer.valueOf(chuanDatas[1])));
			//GPS卫星个数
			getActivity().sendBroadcast(new Intent("BusGPSCount_884").putExtra("gpsCount", Integer.valueOf(chuanDatas[4])));
			
			//GPRS
			getActivity().sendBroadcast(new Intent("BusGPRSCount_884").putExtra("gprsCount", Integer.valueOf(chuanDatas[6])));
			

		}
	}
	@Override
	public void onDestroyView() {
		// Resetting the field after unregistering stops a later call from unregistering the same
		// receiver twice, which would throw IllegalArgumentException.
		if (home_FragmentReceiver_884 != null) {
			getActivity().unregisterReceiver(home_FragmentReceiver_884);
			home_FragmentReceiver_884 = null;
		}
		super.onDestroyView();
	}
	/**
	 * Runs on the main thread for each registered action and writes straight into the view fields,
	 * which exist only while the view lives, between onActivityCreated and onDestroyView.
	 */
	private class Home_FragmentReceiver_884 extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (isAdded()) {                        // will be true if the fragment is created and not removed
				// getResources and getString throw IllegalStateException on a detached fragment,
				// which the isAdded check avoids.
				if (intent.getAction().equals("BusStatus_884")) {
					int status = intent.getIntExtra("status", -1);

					// Both drawables are reloaded on every status broadcast, even for codes that
					// do not use them.
					drawable_off = getResources().getDrawable(R.drawable.car_status_off);
					drawable_on = getResources().getDrawable(R.drawable.car_status_on);
					
					// setCompoundDrawables draws with each drawable's own bounds, so without these
					// calls the icons would have empty bounds and not appear.
					drawable_off.setBounds(0, 0, drawable_off.getMinimumWidth(), drawable_off.getMinimumHeight());
					drawable_on.setBounds(0, 0, drawable_on.getMinimumWidth(), drawable_on.getMinimumHeight());

					switch (status) {
					// Codes 10102 to 10106 each turn exactly one of the five indicators on and the
					// other four off.
					case 10102:// 熄火
						home_cutoff.setCompoundDrawables(null, drawable_on, null, null);
						home_park.setCompoundDrawables(null, drawable_off, null, null);
						home_run.setCompoundDrawables(null, drawable_off, null, null);
						home_offline.setCompoundDrawables(null, drawable_off, null, null);
						home_location.setCompoundDrawables(null, drawable_off, null, null);
						break;
					case 10104:// 行驶
						home_cutoff.setCompoundDrawables(null, drawable_off, null, null);
						home_park.setCompoundDrawables(null, drawable_off, null, null);
						home_run.setCompoundDrawables(null, drawable_on, null, null);
						home_offline.setCompoundDrawables(null, drawable_off, null, null);
						home_location.setCompoundDrawables(null, drawable_off, null, null);
						break;
					case 10103:// 静止
						home_cutoff.setCompoundDrawables(null, drawable_off, null, null);
						home_park.setCompoundDrawables(null, drawable_on, null, null);
						home_run.setCompoundDrawables(null, drawable_off, null, null);
						home_offline.setCompoundDrawables(null, drawable_off, null, null);
						home_location.setCompoundDrawables(null, drawable_off, null, null);
						break;
					case 10105:// 离线
						home_cutoff.setCompoundDrawables(null, drawable_off, null, null);
						home_park.setCompoundDrawables(null, drawable_off, null, null);
						home_run.setCompoundDrawables(null, drawable_off, null, null);
						home_offline.setCompoundDrawables(null, drawable_on, null, null);
						home_location.setCompoundDrawables(null, drawable_off, null, null);
						break;
					case 10106:// 定位
						home_cutoff.setCompoundDrawables(null, drawable_off, null, null);
						home_park.setCompoundDrawables(null, drawable_off, null, null);
						home_run.setCompoundDrawables(null, drawable_off, null, null);
						home_offline.setCompoundDrawables(null, drawable_off, null, null);
						home_location.setCompoundDrawables(null, drawable_on, null, null);
						break;

					case 10113:
						home_defense.setText(getString(R.string.Burglar_0));
						home_defense.setTextColor(Color.RED);
						break;
					case 10111:
						home_defense.setText(getString(R.string.Burglar_1));
						home_defense.setTextColor(Color.GREEN);
						break;
					case 10112:
						home_defense.setText(getString(R.string.Burglar_2));
						home_defense.setTextColor(Color.GREEN);
						break;
					case 10109:
						home_door.setText(getString(R.string.Doors_1));
						home_door.setTextColor(Color.RED);
						break;
					case 10110:
						home_door.setText(getString(R.string.Doors_0));
						home_door.setTextColor(Color.GREEN);
						break;

					// Oil codes 10107 and 10108 are handled here, but the replay in
					// onActivityCreated never sends them.
					case 10107:
						home_oil.setText(getString(R.string.Oil_0));
						home_oil.setTextColor(Color.GREEN);
						break;
					case 10108:
						home_oil.setText(getString(R.string.Oil_1));
						home_oil.setTextColor(Color.RED);
						break;
					case 10116:
						// Shown exactly as sent; the replay passes field 7 of the cached record
						// through unchanged.
						String updateTime = intent.getStringExtra("timeupdate");
						home_time_update.setText(updateTime);
						break;
						
						
					// Codes 10119 to 10121 replace the speed number with a message and stop the
					// loading spinner; the next BusSpeed_884 broadcast puts a number back.
					case 10119: {
						//信号差
						home_speed.setText(getString(R.string.sim_weak));
						home_load_progressBar.setVisibility(View.GONE);
						break;
					}
					case 10120: {
						//网络超时
						home_speed.setText(getString(R.string.timeOut));
						home_load_progressBar.setVisibility(View.GONE);
						break;
					}
						
					case 10121: {
						//没网络
						home_speed.setText(getString(R.string.no_internet));
						home_load_progressBar.setVisibility(View.GONE);
						break;
					}


					default:
						break;
					}

				}else if (intent.getAction().equals("BusSpeed_884")) {
					
					// Concatenation turns the int into text; a broadcast without the extra shows
					// 0.
					home_speed.setText(intent.getIntExtra("speed", 0) + "");
					
					home_load_progressBar.setVisibility(View.GONE);

				}else if (intent.getAction().equals("BusGPSCount_884")) {
					// Counts 1 to 12 pick wx1 to wx12; 0, a missing extra (-1) or anything above
					// 12 leaves the previous icon.
					int gpsCount = intent.getIntExtra("gpsCount", -1);
					switch (gpsCount) {
					case 1:
						home_wx.setImageResource(R.drawable.wx1);
						break;
					case 2:
						home_wx.setImageResource(R.drawable.wx2);
						break;
					case 3:
						home_wx.setImageResource(R.drawable.wx3);
						break;
					case 4:
						home_wx.setImageResource(R.drawable.wx4);
						break;
					case 5:
						home_wx.setImageResource(R.drawable.wx5);
						break;
					case 6:
						home_wx.setImageResource(R.drawable.wx6);
						break;
					case 7:
						home_wx.setImageResource(R.drawable.wx7);
						break;
					case 8:
						home_wx.setImageResource(R.drawable.wx8);
						break;
					case 9:
						home_wx.setImageResource(R.drawable.wx9);
						break;
					case 10:
						home_wx.setImageResource(R.drawable.wx10);
						break;
					case 11:
						home_wx.setImageResource(R.drawable.wx11);
						break;
					case 12:
						home_wx.setImageResource(R.drawable.wx12);
						break;

					default:
						break;
					}
				}else if (intent.getAction().equals("BusGPRSCount_884")) {
					// Values fall into groups of six, e.g. 20 falls in 19–24 and gives xh4; 0
					// gives xh6, and -1 or anything above 31 leaves the icon as it is.
					int gprsCount = intent.getIntExtra("gprsCount", -1);
					switch (gprsCount) {
					case 0:
						home_xh.setImageResource(R.drawable.xh6);
						break;
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
						home_xh.setImageResource(R.drawable.xh1);
						break;
					case 7:
					case 8:
					case 9:
					case 10:
					case 11:
					case 12:
						home_xh.setImageResource(R.drawable.xh2);
						break;
					case 13:
					case 14:
					case 15:
					case 16:
					case 17:
					case 18:
						home_xh.setImageResource(R.drawable.xh3);
						break;
					case 19:
					case 20:
					case 21:
					case 22:
					case 23:
					case 24:
						home_xh.setImageResource(R.drawable.xh4);
						break;
					case 25:
					case 26:
					case 27:
					case 28:
					case 29:
					case 30:
					case 31:
						home_xh.setImageResource(R.drawable.xh5);
						break;
					default:
						break;
					}
				}else if (intent.getAction().equals("BusDirectionCount_884")) {
					int direction = intent.getIntExtra("direction", -1);
					// Headings below 15 are treated as north without dividing.
					if (direction>=0&&direction<15) {
						home_fx.setImageResource(R.drawable.fx_n);
					}	else {
						// one icon per 15-degree step of the heading
						int tubiao = direction/15;
						if (tubiao>=1&&tubiao<=5) {
							home_fx.setImageResource(R.drawable.fx_en);
						}else if (tubiao==6) {
							home_fx.setImageResource(R.drawable.fx_e);
						}else if (tubiao>=7&&tubiao<=11) {
							home_fx.setImageResource(R.drawable.fx_es);
						}else if (tubiao==12) {
							home_fx.setImageResource(R.drawable.fx_s);
						}else if (tubiao>=13&&tubiao<=17) {
							home_fx.setImageResource(R.drawable.fx_ws);
						}else if (tubiao==18) {
							home_fx.setImageResource(R.drawable.fx_w);
						}else if (tubiao>=19&&tubiao<=23) {
							home_fx.setImageResource(R.drawable.fx_wn);
						}else if (tubiao==24) {
							home_fx.setImageResource(R.drawable.fx_n);
						}else if (direction==1000) {
							home_fx.setImageResource(R.drawable.fx_1);
						}
					}
				}
			}
		}
	}
	/**
	 * Bound in onCreateView; the receiver reads them without null checks, so they must be set
	 * before any broadcast arrives.
	 */
	private ImageView home_fx, home_xh, home_wx;
	private TextView home_speed, home_cutoff, home_park, home_run, home_offline, home_location, home_door, home_defense, home_oil, home_defense_d, home_door_d, home_oil_d, home_time_update;
	private LinearLayout home_center, home_youlu, home_chemen;

	/**
	 * Reassigned on every BusStatus_884 broadcast and shared by the five indicator views.
	 */
	private Drawable drawable_off;
	private Drawable drawable_on;

	private Home_FragmentReceiver_884 home_FragmentReceiver_884;
	private ProgressBar home_load_progressBar;
}
