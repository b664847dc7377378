package com.velvalio.aczst;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.TabHost;
import com.velvalio.aczst.entity.Car;
import com.velvalio.aczst.fragment.CarList_Fargment;
import com.velvalio.aczst.fragment.CarStatus_Fragment;
import com.velvalio.aczst.fragment.Edit_Fragment;
import com.velvalio.aczst.fragment.Home_Fragment;
import com.velvalio.aczst.fragment.More_Fragment;
import com.velvalio.aczst.util.SendTowSmsUtil;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.cynoria.uuzodll.Common;
import com.cynoria.uuzodll.WebService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Locale;

/**
 * Hosts the tab fragments and a sliding menu, and routes numeric flags from the fragments'
 * listeners to tab switches or web service calls.
 */
public class MainActivity extends SlidingFragmentActivity implements CarList_Fargment.OnBusConnectListener,
		Edit_Fragment.OnBusInfoChangedListener, Home_Fragment.OnBusHomeDoListener, More_Fragment.OnBusMoreHavePwd,
		CarStatus_Fragment.OnCarStatusHavePwd, SendTowSmsUtil.onTowSmsSendSuccess {
	private Car car;
	private CarList_Fargment carList_Fargment;
	private CarStatus_Fragment carStatus_Fragment;
	private Edit_Fragment edit_Fragment;
	private FragmentTransaction fragmentTransaction;
	private Home_Fragment home_Fragment;
	private SlidingMenu mSlidingMenu;
	private More_Fragment more_Fragment;
	private TabHost tabHost;
	private Boolean IsCheckIsChina;
	TabHost.OnTabChangeListener tabChangeListener;
	String FILE_NAME;
	Handler WebService_handler;

//tab切换
	public void isTabCarStatus() {
		// With no kept fragment, the shared instance is added under its tag; otherwise the
		// existing one is re-attached so its state survives.
		if(carStatus_Fragment==null){
			fragmentTransaction.add(R.id.realtabcontent, CarStatus_Fragment.getInstance(), "carStatus");
		}else{
			fragmentTransaction.attach(carStatus_Fragment);
		}	
		
	}public void isTabCarList() {
		if(carList_Fargment==null){
			fragmentTransaction.add(R.id.realtabcontent, CarList_Fargment.getInstance(), "carList");
		}else{
			fragmentTransaction.attach(carList_Fargment);
		}	
		
	}public void isTabEdit() {
		
		
		SharedPreferences sp=getSharedPreferences("edit_flush",
				Activity.MODE_PRIVATE);
		int edi_int = sp.getInt("e_flush", 0);
		
		// A value of 1 in "e_flush" means data was edited, so a fresh Edit_Fragment replaces the
		// old one instead of re-attaching a stale one.
		if(edi_int==1){//add修改过数据后，进行判断
			//直接销毁然后从新创建实例
			if(edit_Fragment!=null){
				fragmentTransaction.detach(edit_Fragment);
				//把新实例添加到容器，并销毁旧实例
				fragmentTransaction.add(R.id.realtabcontent,new Edit_Fragment(), "edit").remove(edit_Fragment);
			}else{
				//把实例添加到容器
				fragmentTransaction.add(R.id.realtabcontent,new Edit_Fragment(), "edit");
			}
	   // Reset to 0 so later switches re-attach the same instance until the next edit.
	   getSharedPreferences("edit_flush", Activity.MODE_PRIVATE).edit().putInt("e_flush", 0).commit();
		}else{//没有修改过数据，不需要销毁edit
			 if(edit_Fragment==null){
				 fragmentTransaction.add(R.id.realtabcontent, Edit_Fragment.getInstance(), "edit");
				}else{
				fragmentTransaction.attach(edit_Fragment); 
					}	
		}
		
	}public void isTabMore() {
		if(more_Fragment==null){
			fragmentTransaction.add(R.id.realtabcontent, More_Fragment.getInstance(), "more");
		}else{
			fragmentTransaction.attach(more_Fragment);
		}	
		
	}


    /**
     * Begins and commits its own transaction and overwrites the shared fragmentTransaction field,
     * so it must not run between a tab transaction's begin and commit.
     */
    public void isLeftCarList() {
		fragmentTransaction=getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.left_menu, new CarList_Fargment());
		fragmentTransaction.commit();
	
}
	@Override
	public void onBusSelect(int flag) {

		switch (flag) {
		
		//选车后刷新首页
		case 20001:
			
			IsCheckIsChina=false;
			 home_Fragment=(Home_Fragment) getSupportFragmentManager().findFragmentByTag("home");
			 // If home is absent or detached, one switch builds it. Otherwise switching away to
			 // carList and back makes home detach and re-attach for the newly selected car.
			 if (home_Fragment==null||home_Fragment.isDetached()) {
			 	tabChangeListener.onTabChanged("home");
				} else  {
				tabChangeListener.onTabChanged("carList");
				tabChangeListener.onTabChanged("home");
				}
			// toggle() would open a closed menu, so it runs only while the menu is showing.
			if(mSlidingMenu.isMenuShowing()){
				toggle();
			}	
			updatainfo();
			isConnected();
			is884to889(car);
			break;
		//关闭侧滑并返回首页
		case 20002:
			// Unlike 20001, this toggles without checking, so it assumes the menu is open.
			toggle();
			isTabHome();
			tabHost.setCurrentTab(0);
			break;
		default:
			break;
		}
		
	}
//刷新列表点击侧滑车选择接口
	@Override
	public void onBusRefresh() {
		if(mSlidingMenu.isMenuShowing()){
			toggle();
		}
			
		// Stops swipes from opening the sliding menu while the car list tab (index 2) is shown.
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		isTabCarList();
		tabHost.setCurrentTab(2);
	}


//删除车辆
	@Override
	public void onBusDelete(Car car) {
		Log.i("MainActivity", "进入删除车辆webservice发送");
		// Parameters are name/value pairs, and the reply arrives on WebService_handler. MobileCode
		// and PushID fall back to "" when unset. Any language other than "zh" is sent as
		// "English".
		WebService WS = new WebService(WebService_handler, 1000, "", "DelMobileBusInfo",
				new Object[] { "MobileCode",getSharedPreferences("MobileCode",MODE_PRIVATE).getString("MobileCode", ""), "PushID", getNativePhoneNumber(),
						"BusID", car.getBusid(), "LanguageStr",
						Locale.getDefault().getLanguage().trim().equals("zh")?"Chinese":"English"});
		WS.Begin();
	}
//更新主页经纬度，更新刷新列表标记
	@Override
	public void onBusInfoChanged(int flag) {
		switch (flag) {
		case 30001:
			tabChangeListener.onTabChanged("home");
			tabHost.setCurrentTab(0);
			//更新主页经纬度
			updatainfo();
			
			isConnected();
			break;
			
			
//		车辆列表界面
			case 10010:
			isTabCarList();
			tabHost.setCurrentTab(2);
		    mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
			break;
			case 10015:
				toggle();
				break;
			case 10013:
				//发送ID和手机号
				WebService WS = new WebService(WebService_handler, 1000, "", "GetPushInfo",
						new Object[] { "MobileCode",getSharedPreferences("MobileCode",MODE_PRIVATE).getString("MobileCode", ""), "PushID", getNativePhoneNumber(),
								"LanguageStr",Locale.getDefault().getLanguage().trim().equals("zh")?"Chinese":"English" });
				WS.Begin();
				break;
		default:
			break;
		}
		
		
	}
	//首页进入车辆状态页面无密码
	@Override
	public void onBusHomeDo(int flag) {
		switch (flag) {
//		车辆列表
		case 10010:
			isTabCarList();
			tabHost.setCurrentTab(2);
			mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
			break;
			 
			case 10013:
				//发送ID和手机号
				WebService WS = new WebService(WebService_handler, 1000, "", "GetPushInfo",
						new Object[] { "MobileCode",getSharedPreferences("MobileCode",MODE_PRIVATE).getString("MobileCode", ""), "PushID", getNativePhoneNumber(),
								"LanguageStr",Locale.getDefault().getLanguage().trim().equals("zh")?"Chinese":"English" });
				WS.Begin();
		break;
//		从地图侧滑车辆侧滑点
		case 10016:
			isLeftCarList();
			break;
			
		default:
			homeDo(flag);
		break;
		}
	}
	//其他界面进入车辆状态
	@Override
	public void onMoreHavePwd(int flag) {
		WebService WS;
		switch (flag) {
//			车辆列表
			case 10010:
			isTabCarList();
			tabHost.setCurrentTab(2);
			mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
			 
			break;
			
//			开启关闭推送
			case 50100:
			Common.Loading_Show(MainActivity.this, getString(R.string.is_loading));
			// The local "K"/"G" state is written before the server replies, so it holds even if
			// the request fails.
			getSharedPreferences("kaiqiguanbituisong", Activity.MODE_PRIVATE).edit().putString("KG", "K").commit();
			// Cases that send BusID need car to be set. IsPush is 1 to enable and 0 to disable.
			WS = new WebService(WebService_handler, 1000, "", "UpdateMobilePushStatus",
							new Object[] { "MobileCode",getSharedPreferences("MobileCode",MODE_PRIVATE).getString("MobileCode", ""), "PushID", getNativePhoneNumber(),
									"BusID", car.getBusid(), "IsPush", 1, "LanguageStr",Locale.getDefault().getLanguage().trim().equals("zh")?"Chinese":"English"});
			WS.Begin();	
			break;
			case 50101:
			Common.Loading_Show(MainActivity.this, getString(R.string.is_loading));
			getSharedPreferences("kaiqiguanbituisong", Activity.MODE_PRIVATE).edit().putString("KG", "G").commit();
			WS = new WebService(WebService_handler, 1000, "", "UpdateMobilePushStatus",
					new Object[] { "MobileCode",getSharedPreferences("MobileCode",MODE_PRIVATE).getString("MobileCode", ""), "PushID", getNativePhoneNumber(),
							"BusID", car.getBusid(), "IsPush", 0, "LanguageStr",Locale.getDefault().getLanguage().trim().equals("zh")?"Chinese":"English"});
					WS.Begin();
			break;

					case 10013:
						//发送ID和手机号
						WS = new WebService(WebService_handler, 1000, "", "GetPushInfo",
								new Object[] { "MobileCode",getSharedPreferences("MobileCode",MODE_PRIVATE).getString("MobileCode", ""), "PushID", getNativePhoneNumber(),
										"LanguageStr",Locale.getDefault().getLanguage().trim().equals("zh")?"Chinese":"English" });
						WS.Begin();
						break;
						
						//开启
			case 50104:
				Common.Loading_Show(MainActivity.this, getString(R.string.is_loading));
				// Same pattern as 50100/50101, but it is kept in a separate preference file and
				// sent to the auto-diagnosis push method.
				getSharedPreferences("kaiqiguanbizidongzhenduantuisong", Activity.MODE_PRIVATE).edit().putString("KG", "K").commit();
				WS = new WebService(WebService_handler, 1000, "", "UpdateMobileAutoZDPushStatus",
				new Object[] { "MobileCode",getSharedPreferences("MobileCode",MODE_PRIVATE).getString("MobileCode", ""), "PushID",  getNativePhoneNumber(),
				"BusID", car.getBusid(), "IsPush", 1, "LanguageStr",Locale.getDefault().getLanguage().trim().equals("zh")?"Chinese":"English"});
				WS.Begin();	
				break;
				//关闭
			case 50105:
				Common.Loading_Show(MainActivity.this, getString(R.string.is_loading));
				getSharedPreferences("kaiqiguanbizidongzhenduantuisong", Activity.MODE_PRIVATE).edit().putString("KG", "G").commit();
				WS = new WebService(WebService_handler, 1000, "", "UpdateMobileAutoZDPushStatus",
				new Object[] { "MobileCode",getSharedPreferences("MobileCode",MODE_PRIVATE).getString("MobileCode", ""), "PushID", getNativePhoneNumber(),
				"BusID", car.getBusid(), "IsPush", 0, "LanguageStr",Locale.getDefault().getLanguage().trim().equals("zh")?"Chinese":"English"});
				WS.Begin();
				break;
			   //开启关闭即时推送查询
			case 50103:
			Common.Loading_Show(MainActivity.this, getString(R.string.is_loading));
					WS = new WebService(WebService_handler, 1000, "", "GetMobilePushStatus",
							new Object[] { "MobileCode",getSharedPreferences("MobileCode",MODE_PRIVATE).getString("MobileCode", ""), "PushID", getNativePhoneNumber(),
									"BusID", car.getBusid(),"LanguageStr",Locale.getDefault().getLanguage().trim().equals("zh")?"Chinese":"English"});
					WS.Begin();	
				break;
				   //开启关闭自动诊断查询
				case 50106:
				Common.Loading_Show(MainActivity.this, getString(R.string.is_loading));
						WS = new WebService(WebService_handler, 1000, "", "GetMobileAutoZDPushStatus",
								new Object[] { "MobileCode",getSharedPreferences("MobileCode",MODE_PRIVATE).getString("MobileCode", ""), "PushID", getNativePhoneNumber(),
										"BusID", car.getBusid(),"LanguageStr",Locale.getDefault().getLanguage().trim().equals("zh")?"Chinese":"English"});
						WS.Begin();
					break;
			//检查用户注销
			case 10017:
			WS = new WebService(WebService_handler, 1000, "", "CheckUserLogoutMobile",
			new Object[] { "MobileCode",getSharedPreferences("MobileCode",MODE_PRIVATE).getString("MobileCode", ""), "PushID", getNativePhoneNumber(),"LanguageStr",Locale.getDefault().getLanguage().trim().equals("zh")?"Chinese":"English"});
			WS.Begin();	
			break;
			
		case 10015:
			toggle();
			break;

		default:
			homeDo(flag);
		
			break;
		}
	}
    // 车辆状态页面
	@Override
	public void onCarStatusHavePwd(int flag) {
		switch (flag) {
		case 10013:
			
			//发送ID和手机号
			WebService WS = new WebService(WebService_handler, 1000, "", "GetPushInfo",
					new Object[] { "MobileCode",getSharedPreferences("MobileCode",MODE_PRIVATE).getString("MobileCode", ""), "PushID", getNativePhoneNumber(),
							"LanguageStr",Locale.getDefault().getLanguage().trim().equals("zh")?"Chinese":"English" });
			WS.Begin();
			break;
			case 10010:
			isTabCarList();
			tabHost.setCurrentTab(2);
			mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
			break;
			case 10015:
			toggle();
			break;
		default:
			break;
		}
		
	}

//发送短信平台成功接口
	@Override
	public void onTowSmsSend(int flag) {
		// Only 10522 acts. Any other flag is ignored.
		if (flag==10522) {
			Log.i("MainActivity", "接口建立成功");
			tabChangeListener.onTabChanged("home");
			tabHost.setCurrentTab(0);
			updatainfo();
			isConnected();
		}
		
	}
    public void write(String info) {
        try {
            // 判断SD卡是否已经挂载
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                // 获取SD卡根目录
                File sdcardRoot = Environment.getExternalStorageDirectory();
                // FILE_NAME is appended directly to the root path, so it must start with a path
                // separator.
                File file = new File(sdcardRoot.getCanonicalPath() + FILE_NAME);
                // 利用RandomAccessFile的对象并指定可读写权限
                RandomAccessFile rabf = new RandomAccessFile(file, "rw");
                // seek(file.length())跳到文件末尾
                rabf.seek(file.length());
                // 追加写字符串
                rabf.write(info.getBytes());
                rabf.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns the id stored under "everID", or "" if none. It is sent as the PushID in every
     * request.
     */
    private String getNativePhoneNumber() {
    	return getSharedPreferences("everID",MODE_PRIVATE).getString("id", "");
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		home_Fragment=(Home_Fragment) getSupportFragmentManager().findFragmentByTag("home");
		//销毁home_fragment
		if (home_Fragment==null||home_Fragment.isDetached()) {
		
		} else  {
			// Switches to the car list tab (index 2), detaches home, then returns to tab 0 so home
			// is shown again.
			isTabCarList();
			tabHost.setCurrentTab(2);
			home_Fragment.onDetach();
			tabHost.setCurrentTab(0);
		}
		
		
	}

	/**
	 * Dispatches on the broadcast action string. Actions not listed are ignored.
	 */
	private class MainActivityReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("addCarSuc")) {
				
				
			}else if (intent.getAction().equals("historyMap")) {
				//调取服务器时间接口
				new WebService(WebService_handler, 1000, "", "GetServerDateTime",
						null).Begin();
				
				
			}
			else if(intent.getAction().equals("ZhaoChe"))  {
				homeDo(10018);
			}else if (intent.getAction().equals("GetPush")) {
				//得到push传递过来的数据
				onMoreHavePwd(10013);
			}
		}

	}

	}
