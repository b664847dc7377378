package com.velvalio.aczst;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.Toast;

import com.velvalio.aczst.db.DBManager;
import com.velvalio.aczst.entity.Car;
import com.velvalio.aczst.fragment.CarList_Fargment;
import com.velvalio.aczst.fragment.CarStatus_Fragment;
import com.velvalio.aczst.fragment.Edit_Fragment;
import com.velvalio.aczst.fragment.Home_Fragment;
import com.velvalio.aczst.fragment.More_Fragment;
import com.velvalio.aczst.util.CommonUtil;
import com.velvalio.aczst.util.DummyTabContent;
import com.velvalio.aczst.util.PublicCls;
import com.velvalio.aczst.util.SendTowSmsUtil;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.cynoria.uuzodll.Common;
import com.cynoria.uuzodll.ExitApplication;
import com.cynoria.uuzodll.Socket_TCPClient;
import com.cynoria.uuzodll.WebService;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("deprecation")
public class MainActivity extends SlidingFragmentActivity implements CarList_Fargment.OnBusConnectListener,
		Edit_Fragment.OnBusInfoChangedListener, Home_Fragment.OnBusHomeDoListener, More_Fragment.OnBusMoreHavePwd,
		CarStatus_Fragment.OnCarStatusHavePwd, SendTowSmsUtil.onTowSmsSendSuccess {
	private TabHost tabHost;
	private SlidingMenu mSlidingMenu;
	private DBManager mgr;// 数据库管理工具
	private long exitTime;// 退出时间
	private boolean isFirshCheckPush;//判断应用程序第几次进入推送
	
	private MainActivityReceiver mainActivityReceiver;//接收器
	private LinearLayout tab_home_layout;
	private LinearLayout tab_carStatus_layout;
	private LinearLayout tab_carList_layout;
	private LinearLayout tab_edit_layout;
	private LinearLayout tab_more_layout;
	private FragmentTransaction fragmentTransaction;
	private Home_Fragment home_Fragment;
	private Car car;// 车辆对象
	private List<Byte> Socket_ReceiveList;// Socket接收到的字节
	TabHost.OnTabChangeListener tabChangeListener;
	Handler WebService_handler;
	Thread Thread_Check_ReceiveData;
	Thread Thread_Check_ReceiveData_home_carStatus;
	Thread Thread_TimeToDoing;
	Thread Thread_Check_ReceiveDataList;
	Thread Thread_TimeToUpdate;
	Thread Thread_GetServerTime;
	Thread Thread_Check_Carlist_Status;
	
	private class MainActivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("addCarSuc")) {
			} else if (intent.getAction().equals("historyMap")) {
				new WebService(WebService_handler, 1000, "", "GetServerDateTime", null).Begin();
			} else if (intent.getAction().equals("ZhaoChe")) {
				homeDo(10018);
			} else if(intent.getAction().equals("GetPush")) {
				onMoreHavePwd(10013); }
			}
		};
	
	/**
	 * 初始化Tab选项卡Layout
	 */
	private void initTab() {
		TabHost.TabSpec tabSpec;
		
		tabSpec = tabHost.newTabSpec("home");
		tabSpec.setIndicator(tab_home_layout);
		tabSpec.setContent(new DummyTabContent(getBaseContext()));
		tabHost.addTab(tabSpec);
		
		tabSpec = tabHost.newTabSpec("carStatus");
		tabSpec.setIndicator(tab_carStatus_layout);
		tabSpec.setContent(new DummyTabContent(getBaseContext()));
		tabHost.addTab(tabSpec);
		
		tabSpec = tabHost.newTabSpec("carList");
		tabSpec.setIndicator(tab_carList_layout);
		tabSpec.setContent(new DummyTabContent(getBaseContext()));
		tabHost.addTab(tabSpec);

		tabSpec = tabHost.newTabSpec("edit");
		tabSpec.setIndicator(tab_edit_layout);
		tabSpec.setContent(new DummyTabContent(getBaseContext()));
		tabHost.addTab(tabSpec);
		
		tabSpec = tabHost.newTabSpec("more");
		tabSpec.setIndicator(tab_more_layout);
		tabSpec.setContent(new DummyTabContent(getBaseContext()));
		tabHost.addTab(tabSpec);
	}
	
	/**
	 * 判断车辆是否为884至889型号，并切换Tab样式
	 */
	private void is884to889(Car car) {
		if (CommonUtil.in884to889(car)) {
			tab_carStatus_layout.setVisibility(View.VISIBLE);
			tab_home_layout.setBackgroundResource(R.drawable.tab_indicator_884);
			tab_carStatus_layout.setBackgroundResource(R.drawable.tab_indicator_884); 
			tab_carList_layout.setBackgroundResource(R.drawable.tab_indicator_884);
			tab_edit_layout.setBackgroundResource(R.drawable.tab_indicator_884);
			tab_more_layout.setBackgroundResource(R.drawable.tab_indicator_884);
		}else {
			tab_carStatus_layout.setVisibility(View.GONE);
			tab_home_layout.setBackgroundResource(R.drawable.tab_indicator);
			tab_carStatus_layout.setBackgroundResource(R.drawable.tab_indicator); 
			tab_carList_layout.setBackgroundResource(R.drawable.tab_indicator);
			tab_edit_layout.setBackgroundResource(R.drawable.tab_indicator);
			tab_more_layout.setBackgroundResource(R.drawable.tab_indicator);
		}
	}
	
	/**
	 * 获取所有车辆的BusID，以逗号分隔
	 */
	private String getAllCarsBusID() {
		mgr = new DBManager(this);
		StringBuilder builder = new StringBuilder();
		List<Car> allCarList = mgr.getAllCarList();
		int size = allCarList.size();
		for (int i = 0; i < size; i++) {
			if (builder.length() > 0) {
				builder.append(",");
			}
			builder.append(allCarList.get(i).getBusid());
		}
		mgr.closeDB();
		return builder.toString();
	}
	
	/**
	 * 获取所有车辆信息，每辆车一行，字段以|分隔
	 */
	private String getAllCarsBusInfo() {
		mgr = new DBManager(this);
		StringBuilder builder = new StringBuilder();
		List<Car> allCarList = mgr.getAllCarList();
		int size = allCarList.size();
		for (int i = 0; i < size; i++) {
			if (builder.length() > 0) {
				builder.append("\n");
			}
			builder.append(allCarList.get(i).getBusid());
			builder.append("|");
			builder.append(allCarList.get(i).getBusno());
			builder.append("|");
			builder.append(allCarList.get(i).getBustel());
			builder.append("|");
			builder.append(allCarList.get(i).getMastertel());
			builder.append("|");
			builder.append(allCarList.get(i).getTerminalpwd());
			builder.append("|");
			builder.append(allCarList.get(i).getApnname());
			builder.append("|");
			builder.append(allCarList.get(i).getApnusername());
			builder.append("|");
			builder.append(allCarList.get(i).getApnuserpwd());
			builder.append("|");
			builder.append(getCarTimeZone(allCarList.get(i).getTimezone()));
		}
		mgr.closeDB();
		Log.i("Main_getAllCarsBusInfo", String.valueOf(size));
		return builder.toString();
	}
	
	/**
	 * 将时区编号转换为带符号的两位时区字符串
	 */
	private String getCarTimeZone(int timezone) {
		if (timezone > 12) {
			int offset = 48 - timezone;
			if (String.valueOf(offset).length() == 1) {
				return "-0" + offset;
			}
			if (offset == 48) {
				return "-00";
			}
			return "-" + offset;
		}
		if (String.valueOf(timezone).length() == 1) {
			return "+0" + timezone;
		}
		return "+" + timezone;
	}
    
    public void canInCarStatusByOffline(boolean flag) {
    	getSharedPreferences("NotInCarStatusByOffline", 0).edit().putBoolean("flag", flag).commit();
    }

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ExitApplication.getInstance().addActivity(this); // 添加activity
		setBehindContentView(R.layout.frame_left_menu);
		mSlidingMenu = getSlidingMenu();
		mSlidingMenu.setMode(SlidingMenu.LEFT);
		mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		mSlidingMenu.setFadeDegree(0.35f);
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		
		Common.context = this;
		
		isFirshCheckPush = false;
		
		//注册接收器接收广播
		mainActivityReceiver = new MainActivityReceiver();
		IntentFilter filter = new IntentFilter();
        filter.addAction("addCarSuc");
        filter.addAction("historyMap");
        filter.addAction("ZhaoChe");
        filter.addAction("GetPush");
        MainActivity.this.registerReceiver(mainActivityReceiver,filter);
		
        getSharedPreferences("btn_map", 0).edit().putInt("btn", 0).commit();
	    getSharedPreferences("car_home_data", 0).edit().putString("homeData", "").commit();
	    getSharedPreferences("car_home_data", 0).edit().putBoolean("xinhaoruo", false).commit();
	    getSharedPreferences("car_status_obd_data", 0).edit().putString("obd_linshishuju", "").commit();   
		CommonUtil.busIdIsChange = false;
		CommonUtil.CarStatusNeedToChat = false;
		CommonUtil.MAIN_ACTIVITY_IS_RUN = true;
		PublicCls.busList_DataSourceList = PublicCls.getData(this);
		
		initTabHost();// TabHost
		tabHost.setup();
		tabHost.setOnTabChangedListener(tabChangeListener);
		initTab();// 初始化Tab选项卡
		tab_carList_layout.setVisibility(View.GONE);// 默认隐藏车辆列表Tab
		
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.left_menu, new CarList_Fargment());
		ft.commit();
		
		SharedPreferences preferences = getSharedPreferences("carInfo", MODE_PRIVATE);
		int position = preferences.getInt("position", -1);
		if (position == -1) {
			tabHost.setCurrentTab(2);
			mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		} else {
			tabHost.setCurrentTab(0);
			mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			updatainfo();
			is884to889(car);
		}
		PublicCls.Socket_IsConnect = false;
		PublicCls.Socket_IsLogin = false;
		PublicCls.This_MobileID = 0;
		
		PublicCls._Socket_TCPClient = new Socket_TCPClient(PublicCls.Socket_ServerIP, PublicCls.Socket_ServerPort, 20);
		PublicCls._Socket_TCPClient.ConnectHandler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				try {
					if (msg.what == 0) {
						PublicCls.Socket_IsConnect = false;
						PublicCls.Socket_IsLogin = false;
						sendBroadcast(new Intent("BusStatus").putExtra("status",10100));
						CommonUtil.busIdIsChange = true;
						if (Common.ActivityExecFunctionHandler != null) {
							Common.ActivityExecFunctionHandler
									.sendMessage(Common.ActivityExecFunctionHandler.obtainMessage(2, 0));
						}
					} else if (msg.what == 1) {
						PublicCls.This_MobileID = 0;
						PublicCls.Socket_IsConnect = true;
						PublicCls.Socket_IsLogin = false;
					}
				} catch (Exception ex) {
				}
			}
		};
		PublicCls._Socket_TCPClient.ReceiveHandler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				try {
					if (msg.obj != null) {
						byte[] byteArray = (byte[]) msg.obj;
						synchronized (Socket_ReceiveList) {
							for (byte b : byteArray) {
								Socket_ReceiveList.add(b);
							}
						}
					}
				} catch (Exception ex) {
				}
			}
		};
		PublicCls._Socket_TCPClient.Start();
		
		if (getSharedPreferences("MobileCode", 0).getString("MobileCode", "").equals("")) {
			new WebService(WebService_handler, 1000, "", "GetMobileCode",
					new Object[] { "MobileType", "Android_" + PublicCls.APPType }).Begin();
		}else {
			Log.i("MainActivity", "MobileType" + "," + getSharedPreferences("MobileCode", 0).getString("MobileCode", "") + "," + "PushID" + "," + getNativePhoneNumber() + "," + "BusIDStr"+ "," + getAllCarsBusID() + "LanguageStr" + "," +  (Locale.getDefault().getLanguage().trim().equals("zh") ? "Chinese" : "English")); 
		}
		Thread_Check_ReceiveData.start();
		Thread_Check_ReceiveDataList.start();
		Thread_TimeToDoing.start();
		Thread_TimeToUpdate.start();
		Thread_GetServerTime.start();
		Thread_Check_ReceiveData_home_carStatus.start();
		Thread_Check_Carlist_Status.start();
		if (!getSharedPreferences("baidupush", 0).getBoolean("push_b", false)){
			checkPush();
		}
	}
	
	/**
	 * 检查推送
	 */
	private void checkPush() {
		new WebService(WebService_handler, 1000, "", "GetPushInfo",
		new Object[] { "MobileCode",getSharedPreferences("MobileCode", 0).getString("MobileCode", ""),
		"PushID", getNativePhoneNumber(),"LanguageStr",Locale.getDefault().getLanguage().trim().equals("zh") ? "Chinese" : "English" }).Begin();
		isFirshCheckPush = true;
	}

	@Override
	protected void onStart() {
		Log.d("MainActivity", "MainActivity-----onStart");
		super.onStart();
		new Thread() {
			@Override
			public void run () {
				Bundle bundle = new Bundle(); 
				bundle.putInt("get", 1);   
				new WebService(WebService_handler, 1000, "",
						"GetServerDateTime", null, 30, bundle).Begin(); 
			}
		}.start();
		isConnected();// 判断网络状态
	}
	
	@Override
	protected void onDestroy() {
		Log.d("MainActivity", "MainActivity-----onDestroy");
		getSharedPreferences("haveInputPwd", 0).edit().putBoolean("flag", false).commit();
		getSharedPreferences("car_home_data", 0).edit().putString("homeData", "").commit();
		getSharedPreferences("car_status_obd_data", 0).edit().putString("obd_linshishuju", "").commit();
		CommonUtil.MAIN_ACTIVITY_IS_RUN = false;
		if (PublicCls._Socket_TCPClient != null) {
			PublicCls._Socket_TCPClient.Destroy();
			PublicCls._Socket_TCPClient = null;
		}
		MainActivity.this.unregisterReceiver(mainActivityReceiver);// 销毁前取消广播接收
		super.onDestroy();
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 按下的如果是BACK
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), getString(R.string.press_again_to_end),Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();// 系统时间
			} else {
				CommonUtil.MAIN_ACTIVITY_IS_RUN = false;
				getSharedPreferences("haveInputPwd", 0).edit().putBoolean("flag", false).commit();
				getSharedPreferences("edit_flush", 0).edit().putInt("e_flush", 0).commit();
				getSharedPreferences("car_home_data", 0).edit().putString("homeData", "").commit();
				getSharedPreferences("car_status_obd_data", 0).edit().putString("obd_linshishuju", "").commit();
				ExitApplication.getInstance().exit();// 退出所有activity			
				Common.KillProcess();// 结束进程
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
    public void isTabHome(){
		if(home_Fragment == null){
			fragmentTransaction.add(R.id.realtabcontent, Home_Fragment.getInstance(), "home");
		}else{
			fragmentTransaction.attach(home_Fragment);
		}   	
    }
}
