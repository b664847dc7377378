/*
 * Runs the app's main screen, which has five tabs whose fragments are swapped through one shared
 * transaction, a sliding car-list menu, and a TCP link to a server that relays terminal packets.
 * Raw socket bytes go into a shared list, where one thread frames and checks them. They are then
 * queued and handed, at most one per pass of a one-second loop, to a handler that decodes status
 * packets into many broadcasts and preference strings for the fragments. Replies from every
 * WebService call return to a single handler that switches on the method name. Fragment listener
 * callbacks pass numeric flags that become tab switches, socket control commands with an SMS
 * fallback, or web calls. Background threads loop while CommonUtil.MAIN_ACTIVITY_IS_RUN is true
 * and share static state in PublicCls and Common, such as the socket flags, the server clock and
 * the loading dialog's tags.
 */
package com.velvalio.aczst;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.velvalio.aczst.db.DBManager;
import com.velvalio.aczst.entity.Car;
import com.velvalio.aczst.entity.CurrentCarStatus;
import com.velvalio.aczst.fragment.CarList_Fargment;
import com.velvalio.aczst.fragment.CarStatus_Fragment;
import com.velvalio.aczst.fragment.Edit_Fragment;
import com.velvalio.aczst.fragment.Home_Fragment;
import com.velvalio.aczst.fragment.More_Fragment;
import com.velvalio.aczst.receiver.DemoApplication;
import com.velvalio.aczst.util.CommonUtil;
import com.velvalio.aczst.util.DummyTabContent;
import com.velvalio.aczst.util.PublicCls;
import com.velvalio.aczst.util.ReceiveDataCls;
import com.velvalio.aczst.util.SendSmsUtil;
import com.velvalio.aczst.util.SendTowSmsUtil;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.cynoria.uuzodll.ByteCls;
import com.cynoria.uuzodll.Common;
import com.cynoria.uuzodll.ExitApplication;
import com.cynoria.uuzodll.MessageBox;
import com.cynoria.uuzodll.Socket_TCPClient;
import com.cynoria.uuzodll.UpdateCls;
import com.cynoria.uuzodll.WebService;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Hosts the tab fragments and a sliding menu, and routes numeric flags from the fragments'
 * listeners to tab switches or web service calls.
 */
@SuppressWarnings("deprecation")
public class MainActivity extends SlidingFragmentActivity implements
        CarList_Fargment.OnBusConnectListener,
        Edit_Fragment.OnBusInfoChangedListener,
        Home_Fragment.OnBusHomeDoListener,
        More_Fragment.OnBusMoreHavePwd,
        CarStatus_Fragment.OnCarStatusHavePwd,
        SendTowSmsUtil.onTowSmsSendSuccess
{
    /**
     * Indicator views for the five tabs. initTabHost inflates them and initTab hands them to the
     * tab specs. is884to889 later changes their backgrounds and hides or shows the car status
     * indicator, so initTabHost must run before any car is applied, or those calls would reach
     * null fields.
     */
    private LinearLayout tab_home_layout;
    private LinearLayout tab_carStatus_layout;
    private LinearLayout tab_carList_layout;
    private LinearLayout tab_edit_layout;
    private LinearLayout tab_more_layout;

    /**
     * The selected car, loaded by updatainfo from the application's car list using the carInfo
     * "_id" index. It stays null until a car has been chosen. The tab checks, the packet decoders
     * and the push toggles all call its getters directly, so each of those paths relies on
     * updatainfo having run first.
     */
    private Car car;

    /**
     * Tab indexes follow the order of initTab: 0 home, 1 car status, 2 car list, 3 edit, 4 more.
     * Code throughout this class calls setCurrentTab with these bare numbers, so changing the
     * order in initTab means changing every such call.
     */
    private TabHost tabHost;
    /**
     * Cached fragment references. The tab listener refreshes them with findFragmentByTag at the
     * start of every change, and the isTab methods read them to choose between adding a new
     * instance and re-attaching the existing one. They are only current during or just after a tab
     * change.
     */
    private Home_Fragment home_Fragment;
    private CarStatus_Fragment carStatus_Fragment;
    private CarList_Fargment carList_Fargment;
    private Edit_Fragment edit_Fragment;
    private More_Fragment more_Fragment;
    /**
     * Sliding menu taken from the library base class in onCreate. Its above-content touch mode is
     * set to NONE each time the car list tab is forced, so the menu cannot be swiped open until a
     * car is chosen. It is set back to FULLSCREEN once a car exists.
     */
    private SlidingMenu mSlidingMenu;

    /**
     * Listens for the four actions added in onCreate. It is registered there and unregistered in
     * onDestroy, so it only runs while this activity exists.
     */
    private MainActivityReceiver mainActivityReceiver;

    /**
     * Last tab shown, stored as 1 to 5 for home, car status, car list, edit and more, which is one
     * more than the TabHost index. The fallback branch of the tab listener replays it for an
     * unknown tab id. Any other value, including the starting 0, falls back to home.
     */
    private int CURRENT_TAB = 0;

    /**
     * Time of the last back press in milliseconds, measured by System.currentTimeMillis. onKeyDown
     * exits only when a second press comes within 2000 ms of this value. Otherwise it shows a
     * toast and stores the new time.
     */
    private long exitTime = 0;

    /**
     * One transaction shared by the tab listener and the isTab methods. The listener begins it,
     * the isTab method for the chosen tab adds or attaches into it, and the listener commits it.
     * isLeftCarList overwrites it with a transaction of its own, so calls that interleave with a
     * tab change would lose the pending one.
     */
    private FragmentTransaction fragmentTransaction;
    /**
     * A new DBManager is assigned here by each user and closed before that user returns. The field
     * is not kept open between calls.
     */
    private DBManager mgr;

    /**
     * Queue of framed packets between two threads. Thread_Check_ReceiveData appends to it and
     * Thread_Check_ReceiveDataList removes the head. Both lock on the list itself, so neither sees
     * a half-updated list.
     */
    private List<ReceiveDataCls> ReceiveDataList = new ArrayList<ReceiveDataCls>();
    /**
     * Update stamp sent with the company status poll. It is first seeded from the server time in
     * the GetXServerInfoByString reply and then advanced to the time on the last line of each
     * status reply. Thread_Check_Carlist_Status skips its poll while it is null.
     */
    private String StatusUpdateTime;
    /**
     * Becomes true when a server-time reply succeeds, either GetXServerInfoByString or the onStart
     * clock refresh. Thread_GetServerTime checks it before each retry and stops once it is true.
     */
    private Boolean GetServerTimeIsOK = false;
    /**
     * Lock for writes to the static Common.ServerTime. Both the reply handler and
     * Thread_TimeToUpdate's one-second tick write that clock.
     */
    private static final Object ServerTimeLock = new Object();
    /**
     * Identity of the selected car, copied from car in updatainfo and changed nowhere else. BusID
     * is compared with the id decoded from each status packet, so a packet for any other car is
     * dropped. BusTel and TerminalPwd feed the SMS fallback. BusID, MasterTel and TerminalPwd make
     * up the track request.
     */
    private String BusID = "", BusTel = "", MasterTel = "", TerminalPwd = "";

    /**
     * Values from the last decoded 0x07 status. The bundle is rebuilt for each packet and passed
     * as extras when the map screen opens. The GetProvince reply adds IsChina to it just before
     * opening that screen.
     */
    private Bundle bundle_Monitor = new Bundle();
    /**
     * True once a reply has decided IsChina. While it is false, each 0x07 status asks GetProvince
     * instead of opening the map directly. onBusSelect resets it whenever a new car is chosen, so
     * the question is asked again for that car.
     */
    private Boolean IsCheckIsChina = false;
    /**
     * Starts true. It is set by the fifth field of the GetXServerInfoByString reply or by the
     * GetProvince reply. It reaches the map screen as 1 or 0 under IsChina and rides along with
     * get_history_ok.
     */
    private Boolean IsChina = true;

    /**
     * Raw bytes from the TCP client. The client's ReceiveHandler appends to the end and
     * Thread_Check_ReceiveData removes from the front. Both sides lock on this list, so framing
     * never sees a partial append.
     */
    private List<Byte> Socket_ReceiveList = new ArrayList<Byte>();
    /**
     * Set to true just before each GetBusBasicInfo request.
     */
    private boolean isNoReceive = false;
    /**
     * True only between checkPush and the first GetPushInfo reply after it. Only that first reply
     * may open the notification screen. Later replies, and replies to requests made from the
     * fragments, are broadcast as push_ok instead.
     */
    private boolean isFirshCheckPush = false;
    /**
     * startTime and endTime are wall-clock milliseconds read by Thread_Check_ReceiveDataList. That
     * thread broadcasts status 10120 once isNoReceive has stayed true for more than 10000 ms after
     * startTime.
     */
    private long startTime = 0;
    private long endTime = 0;
    /**
     * Map position of the current car. A value of 0 on either axis is treated as unknown by
     * homeDo.
     */
    double MapRealLon = 0.0, MapRealLat = 0.0;


    /**
     * Rebuilt from each GetCompanyBusStatusUpdateListString reply and broadcast whole as
     * CurrentCarStatusList. The reply handler fills whichever list this field holds at that
     * moment.
     */
    private List<CurrentCarStatus> CurrentCarStatusList = new ArrayList<CurrentCarStatus>();
    /**
     * One shared object. It is refilled with the car's id and a decimal status id for each known
     * 0x07 or 0x83 status, then put into the CurrentConnectCarStatus broadcast.
     */
    private CurrentCarStatus currentConnectCarStatus = new CurrentCarStatus(null, null, null);

    /**
     * Handles every tab change, whether from a tap, from setCurrentTab, or from a direct call to
     * onTabChanged elsewhere in this class. It rebuilds the shared transaction. All five fragments
     * are detached, then the chosen one is added or attached and everything is committed together.
     */
    TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {

        @Override
        public void onTabChanged(String tabId) {
            FragmentManager fragmentManager = getSupportFragmentManager();

            // Fragments are looked up by tag on every change rather than trusted from the fields.
            // This keeps the references in line with what the manager holds, including the fresh
            // Edit_Fragment that isTabEdit may have put in.
            home_Fragment = (Home_Fragment) fragmentManager
                    .findFragmentByTag("home");
            carStatus_Fragment = (CarStatus_Fragment) fragmentManager
                    .findFragmentByTag("carStatus");

            carList_Fargment = (CarList_Fargment) fragmentManager
                    .findFragmentByTag("carList");
            edit_Fragment = (Edit_Fragment) fragmentManager
                    .findFragmentByTag("edit");
            more_Fragment = (More_Fragment) fragmentManager
                    .findFragmentByTag("more");
            // Pops any back stack entry first, so anything pushed over a tab is gone before the
            // tabs are swapped.
            fragmentManager.popBackStack();
            fragmentTransaction = fragmentManager.beginTransaction();

            // Each known fragment is detached, not removed. Its instance and state survive, so the
            // isTab methods can attach it again later instead of building a new one.
            if (home_Fragment != null)
                fragmentTransaction.detach(home_Fragment);
            if (carStatus_Fragment != null)
                fragmentTransaction.detach(carStatus_Fragment);
            if (carList_Fargment != null)
                fragmentTransaction.detach(carList_Fargment);
            if (edit_Fragment != null)
                fragmentTransaction.detach(edit_Fragment);
            if (more_Fragment != null)
                fragmentTransaction.detach(more_Fragment);

            // Starts true and only changes for cars where CommonUtil.in884to889 holds. For those
            // it takes the per-bus haveSetYLAndPL flag that setInHome writes.
            boolean haveSet = true;

            if (tabId.equalsIgnoreCase("home")) {
                // A position of -1 in carInfo means no car has been chosen yet. When the redirect
                // to tab 2 changes the tab, the listener runs again for carList and begins and
                // commits its own transaction in the shared field. The early return then leaves
                // this call's transaction uncommitted.
                if (getSharedPreferences("carInfo", MODE_PRIVATE).getInt("position", -1) == -1) {
                    Toast.makeText(MainActivity.this, R.string.please_select_car, Toast.LENGTH_SHORT).show();
                    tabHost.setCurrentTab(2);
                    // TOUCHMODE_NONE keeps the menu from being swiped open while no car is chosen.
                    // The else branch restores FULLSCREEN once a car exists.
                    mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
                    return;
                } else {
                    mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
                }
                // isConnected rebroadcasts the link status, so the home view that is about to show
                // can display it at once.
                isConnected();
                isTabHome();
                // CURRENT_TAB is written only after the chosen fragment has been queued. A
                // redirected switch returns earlier and leaves the previous value in place.
                CURRENT_TAB = 1;
            } else if (tabId.equalsIgnoreCase("carStatus")) {
                if (getSharedPreferences("carInfo", MODE_PRIVATE).getInt("position", -1) == -1) {
                    Toast.makeText(MainActivity.this, R.string.please_select_car, Toast.LENGTH_SHORT).show();
                    tabHost.setCurrentTab(2);
                    mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
                    return;
                } else {
                    mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
                }

                // For cars matched by CommonUtil.in884to889, car status opens only once the
                // per-bus haveSetYLAndPL flag is true. That flag is kept in a preference file
                // named by the bus id. Until then the user gets a toast and is sent to home.
                if(CommonUtil.in884to889(car)){
                    haveSet = getSharedPreferences(car.getBusid(),MODE_PRIVATE).getBoolean("haveSetYLAndPL",false);
                }
                if(haveSet){
                    isTabCarStatus();
                    CURRENT_TAB = 2;
                }else{
                    Toast.makeText(MainActivity.this,R.string.toHometoDo,Toast.LENGTH_SHORT).show();
                    // Switching to tab 0 runs this listener again for home. As with the car list
                    // redirect, returning here keeps this call from committing.
                    tabHost.setCurrentTab(0);
                    return;
                }
            } else if (tabId.equalsIgnoreCase("carList")) {
                isTabCarList();
                CURRENT_TAB = 3;
            } else if (tabId.equalsIgnoreCase("edit")) {
                if (getSharedPreferences("carInfo", MODE_PRIVATE).getInt("position", -1) == -1) {
                    Toast.makeText(MainActivity.this, R.string.please_select_car, Toast.LENGTH_SHORT).show();
                    tabHost.setCurrentTab(2);
                    mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
                    return;
                } else {
                    mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
                }

                // Same per-bus gate as the car status tab. An in884to889 car without
                // haveSetYLAndPL is sent back to home with the same toast.
                if(CommonUtil.in884to889(car)){
                    haveSet = getSharedPreferences(car.getBusid(),MODE_PRIVATE).getBoolean("haveSetYLAndPL",false);
                }
                if(haveSet){
                    isTabEdit();
                    CURRENT_TAB = 4;
                }else{
                    Toast.makeText(MainActivity.this,R.string.toHometoDo,Toast.LENGTH_SHORT).show();
                    tabHost.setCurrentTab(0);
                    return;
                }
            } else if (tabId.equalsIgnoreCase("more")) {
                // The more tab needs a chosen car but has no per-bus gate.
                if (getSharedPreferences("carInfo", MODE_PRIVATE).getInt("position", -1) == -1) {
                    Toast.makeText(MainActivity.this, R.string.please_select_car, Toast.LENGTH_SHORT).show();
                    tabHost.setCurrentTab(2);
                    mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
                    return;
                } else {
                    mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
                }
                isTabMore();
                CURRENT_TAB = 5;
            }
            else {
                // Reached only for a tab id other than the five above, such as a direct
                // onTabChanged call with another string. It re-adds or re-attaches whatever
                // CURRENT_TAB last recorded, and home is the fallback.
                switch (CURRENT_TAB) {
                    case 1:
                        isTabHome();
                        break;
                    case 2:
                        isTabCarStatus();
                        break;
                    case 3:
                        isTabCarList();
                        break;
                    case 4:
                        isTabEdit();
                        break;
                    case 5:
                        isTabMore();
                        break;
                    default:
                        isTabHome();
                        break;
                }
            }
            // Commits the detaches and the chosen add or attach as one transaction. Early returns
            // above skip this line on purpose.
            fragmentTransaction.commit();
        }
    };

    /**
     * Appended straight onto the external storage root path by write, so it has to keep its
     * leading slash to form a separate file name.
     */
    String FILE_NAME = "/365cgj.txt";

    /**
     * Receives the reply of every WebService call made with this handler. msg.obj names the
     * method, and the data bundle's ReturnValue holds the text reply, usually fields split by '|'
     * with a status first. Any exception while handling a reply is caught and dropped, so a short
     * or malformed reply simply ends its branch.
     */
    Handler WebService_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.obj == null) {
                    return;
                }
                String strFunName = msg.obj.toString();
                Log.i("MainActivity", "webService返回名=" + strFunName);
                // Reply format: OK|version|server time|optional notice|optional flag. With fewer
                // than three fields nothing is stored and GetServerTimeIsOK stays false, so
                // Thread_GetServerTime asks again after 30 s. With a fifth field, 1 sets IsChina,
                // anything else clears it, and IsCheckIsChina records that the question was
                // decided.
                if (strFunName.equals("GetXServerInfoByString")) {
                    String ReturnValue = msg.getData().getString("ReturnValue");
                    String[] strValues = ReturnValue.split("\\|");
                    if (strValues[0].equals("OK")) {
                        if (strValues.length < 3) {
                            return;
                        }
                        int versionCode = Integer
                                .parseInt(strValues[1].trim());
                        // Both the reply handler and Thread_TimeToUpdate write Common.ServerTime,
                        // so the write holds ServerTimeLock. StatusUpdateTime is seeded only while
                        // it is still null, so a later stamp taken from status lines is never
                        // pulled back.
                        synchronized (ServerTimeLock) {
                            Common.ServerTime = Common.StrToDate(
                                    strValues[2].trim(), "yyyy-MM-dd HH:mm:ss");
                            if (StatusUpdateTime == null) {
                                StatusUpdateTime = Common.DateToStr(
                                        Common.ServerTime,
                                        "yyyy-MM-dd HH:mm:ss");
                            }
                        }
                        // Set outside the lock. Thread_GetServerTime sees it after its current
                        // 30-second sleep and then stops.
                        GetServerTimeIsOK = true;
                        String Content = "";
                        if (strValues.length >= 4) {
                            Content = strValues[3].trim();
                            if (strValues.length >= 5) {
                                if (strValues[4].trim().equals("1")) {
                                    IsChina = true;
                                } else {
                                    IsChina = false;
                                }
                                IsCheckIsChina = true;
                            }
                        }
                        Log.i("Common.VersionCode()", Common.VersionCode() + "");
                        Log.i("VersionCode", versionCode + "");
                        // Prompts only when the local version is known, meaning above 0, and lower
                        // than the server's. Example: local 5 and server 6 prompts, while local 0
                        // never does. OK shows a loading dialog and requests the download address,
                        // whose reply arrives below as GetGPSCenterUpdateURL. Cancel does nothing
                        // more.
                        if (Common.VersionCode() > 0 && Common.VersionCode() < versionCode) {
                            //服务器版本较新，提示更新
                            new MessageBox().Show(MainActivity.this, getString(R.string.app_name), getString(R.string.updatesoft), getString(R.string.Cancel), getString(R.string.OK)).BtnClick = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        Common.context = MainActivity.this;
                                        Common.Loading_Show(getString(R.string.update_now_ing));
                                        new WebService(WebService_handler, 1000, "", "GetGPSCenterUpdateURL", new Object[]{"MobileType", "Android_" + PublicCls.APPType}).Begin();//获取更新地址
                                    }
                                }
                            };
                        }

                        // A non-empty fourth field is shown as a notice with a single OK button.
                        if (!Content.equals("")) {
                            MessageBox messageBox = new MessageBox();
                            messageBox.Show(MainActivity.this,
                                    getString(R.string.app_name), Content, "",
                                    getString(R.string.OK));
                        }
                    }
                } else if (strFunName.equals("GetGPSCenterUpdateURL")) {
                    Bundle bundle = msg.getData();
                    String URL = bundle.getString("ReturnValue");
                    if (URL.toLowerCase().startsWith("http://")) {
                        Common.Loading_Hide();
                        UpdateCls updateCls = new UpdateCls(URL,
                                PublicCls.ThisAppSDCardDirName);
                        updateCls.Start();
                    } else {
                        MessageBox messageBox = new MessageBox();
                        messageBox.Show(MainActivity.this,
                                getString(R.string.app_name),
                                getString(R.string.update_fail_check), "",
                                getString(R.string.OK));
                    }

                } else if (strFunName.equals("GetProvince")) {
                    // Decides IsChina. It starts true, and an OK reply makes it false unless there
                    // are exactly two fields and the second is not blank. Example: "OK|" splits to
                    // one field because split drops a trailing empty string, so IsChina becomes
                    // false. A non-OK reply keeps true but leaves IsCheckIsChina unset, so the
                    // next status asks again.
                    Bundle bundle = msg.getData();
                    String ReturnValue = bundle.getString("ReturnValue");
                    String[] jianpan = ReturnValue.split("\\|");
                    IsChina = true;
                    if (jianpan[0].equals("OK")) {
                        IsChina = false;
                        if (jianpan.length == 2) {
                            if (!jianpan[1].trim().equalsIgnoreCase("")) {
                                IsChina = true;
                            }
                        }
                        IsCheckIsChina = true;
                    }
                    // The loading dialog is hidden for any reply, OK or not, before the map check.
                    Common.Loading_Hide();
                    // The map flag btn is 1 only while a 0x07 request from Ctrl_Click is pending.
                    // With any other value the answer is only stored in the bundle and no map
                    // opens. MAP_FROM is set to activity just before the map screen starts, the
                    // same as on the direct path in the 0x07 decoder.
                    bundle_Monitor.putInt("IsChina", IsChina ? 1 : 0);
                    if (getSharedPreferences("btn_map", MODE_PRIVATE).getInt(
                            "btn", 0) != 1) {
                        return;
                    }
                    getSharedPreferences("MAP_FROM", MODE_PRIVATE).edit()
                            .putString("FROM", "activity").commit();
                    Intent mapintent = new Intent(MainActivity.this,
                            BusMonitorActivity.class);
                    mapintent.putExtras(bundle_Monitor);
                    startActivity(mapintent);
                } else if (strFunName.equals("GetOBDBadCodeInfoLanguage")) {
                    // GET_BAD_CODE_NO_READ discards exactly one reply and clears itself, so a
                    // reply still in flight when the flag was raised never reaches the screens.
                    if(CommonUtil.GET_BAD_CODE_NO_READ){
                        CommonUtil.GET_BAD_CODE_NO_READ = false;
                        return;
                    }
                    Bundle bundle = msg.getData();
                    String ReturnValue = bundle.getString("ReturnValue");
                    Log.i("MainActivity", "获取OBD故障码详细说明（中英文）数据=" + ReturnValue);
                    sendBroadcast(new Intent("obdbadcode_o").putExtra("obdbadcode", ReturnValue));
                    // The raw text is both broadcast on obdbadcode_o and kept in CAR_STATUS_CODE,
                    // so a screen opened later can still read it.
                    getSharedPreferences("CAR_STATUS_CODE", MODE_PRIVATE).edit().putString("car_status_code", ReturnValue).commit();
                } else if (strFunName.equals("GetMobileCode")) {
                    Bundle bundle = msg.getData();
                    String ReturnValue = bundle.getString("ReturnValue");
                    // A reply of OK|code stores the code, which every later request sends as
                    // MobileCode. Any other reply leaves the stored value empty, so onCreate
                    // requests a code again on the next launch.
                    String keyCode[] = ReturnValue.split("\\|");
                    if (keyCode[0].equals("OK")) {
                        getSharedPreferences("MobileCode", MODE_PRIVATE).edit().putString("MobileCode", keyCode[1]).commit();
                    }
                } else if(strFunName.equals("UpdateMobileBusInfo")){
                    // Replies to the car add/edit, delete, id list and full update calls are only
                    // logged. No state changes here.
                    Bundle bundle = msg.getData();
                    String ReturnValue = bundle.getString("ReturnValue");
                    Log.i("MainActivity","接收到的添加/编辑车辆信息数据="+ReturnValue);
                } else if(strFunName.equals("DelMobileBusInfo")){
                    Bundle bundle = msg.getData();
                    String ReturnValue = bundle.getString("ReturnValue");
                    Log.i("MainActivity","接收到的删除车辆信息数据="+ReturnValue);
                } else if(strFunName.equals("UploadMobileBusIDStr")){
                    Bundle bundle = msg.getData();
                    String ReturnValue = bundle.getString("ReturnValue");
                    Log.i("MainActivity","接收到的启动软件时汇报终端编号列表数据="+ReturnValue);
                } else if(strFunName.equals("UpdateMobileBusInfoAll")){
                    Bundle bundle = msg.getData();
                    String ReturnValue = bundle.getString("ReturnValue");
                    Log.i("MainActivity","接收到的更新所有车辆信息数据="+ReturnValue);
                }  else if(strFunName.equals("UpdateMobilePushStatus")){

                    // Which setting was requested comes from the KG value that onMoreHavePwd wrote
                    // before the call. After an OK reply, K stores kaiguan 1 and G stores 0. A
                    // reply starting with Err shows the failure text, followed by the second field
                    // when one exists.
                    Common.Loading_Hide();
                    Bundle bundle = msg.getData();
                    String ReturnValue = bundle.getString("ReturnValue");
                    Log.i("MainActivity", "接收到的开启/关闭报警推送功能数据=" + ReturnValue);
                    if (ReturnValue.equals("OK")) {
                        if (getSharedPreferences("kaiqiguanbituisong", MODE_PRIVATE).getString("KG", "K").equals("K")) {
                            getSharedPreferences("kaiqiguanbituisong", MODE_PRIVATE).edit().putInt("kaiguan", 1).commit();
                        } else if (getSharedPreferences("kaiqiguanbituisong", MODE_PRIVATE).getString("KG", "K").equals("G")) {
                            getSharedPreferences("kaiqiguanbituisong", MODE_PRIVATE).edit().putInt("kaiguan", 0).commit();
                        }
                        MessageBox messageBox = new MessageBox();
                        messageBox.Show(MainActivity.this, getString(R.string.app_name), getString(R.string.OperationSuccess), "", getString(R.string.OK));
                    } else if (ReturnValue.startsWith("Err")) {
                        String[] keyCode = ReturnValue.split("\\|");
                        MessageBox messageBox = new MessageBox();
                        messageBox.Show(MainActivity.this, getString(R.string.app_name), getString(R.string.OperationUnSuccess) + (keyCode.length > 1 ? "," + keyCode[1] : ""), "", getString(R.string.OK));
                    }
                } else if(strFunName.equals("UpdateMobileAutoZDPushStatus")){

                    // Same handling as UpdateMobilePushStatus, but for the
                    // kaiqiguanbizidongzhenduantuisong preferences that cases 50104 and 50105
                    // write.
                    Common.Loading_Hide();
                    Bundle bundle = msg.getData();
                    String ReturnValue = bundle.getString("ReturnValue");
                    Log.i("MainActivity","接收到的开启/关闭报警推送功能数据="+ReturnValue);
                    if(ReturnValue.equals("OK")){
                        if(getSharedPreferences("kaiqiguanbizidongzhenduantuisong",MODE_PRIVATE).getString("KG","K").equals("K")){
                            getSharedPreferences("kaiqiguanbizidongzhenduantuisong",MODE_PRIVATE).edit().putInt("kaiguan",1).commit();
                        }else if(getSharedPreferences("kaiqiguanbizidongzhenduantuisong",MODE_PRIVATE).getString("KG","K").equals("G")){
                            getSharedPreferences("kaiqiguanbizidongzhenduantuisong",MODE_PRIVATE).edit().putInt("kaiguan",0).commit();
                        }
                        MessageBox messageBox = new MessageBox();
                        messageBox.Show(MainActivity.this,getString(R.string.app_name),getString(R.string.OperationSuccess),"",getString(R.string.OK));
                    } else if(ReturnValue.startsWith("Err")){
                        String[] keyCode = ReturnValue.split("\\|");
                        MessageBox messageBox = new MessageBox();
                        messageBox.Show(MainActivity.this,getString(R.string.app_name),getString(R.string.OperationUnSuccess)+(keyCode.length > 1 ? ","+keyCode[1] : ""),"",getString(R.string.OK));
                    }
                }  else if (strFunName.equals("GetBusPeriod")) {
                    Bundle bundle = msg.getData();
                    String strReturn = bundle.getString("ReturnValue");
                    Log.i("MainActivity", "接收到的历史轨迹=" + strReturn);
                    // A bare OK means the server has no track in the range, so the history screen
                    // is told to close and a toast shows. Any other reply is taken as track data,
                    // stored under HISTROY/BusPeriod, and announced with get_history_ok carrying
                    // IsChina.
                    if (strReturn.equals("OK")) {
                        sendBroadcast(new Intent("get_history_close"));
                        Toast.makeText(MainActivity.this, getString(R.string.Period_Empty), Toast.LENGTH_SHORT).show();
                    } else {
                        Log.i("MainActivity", "即将进入BusMapHistoryActivity");
                        getSharedPreferences("HISTROY", MODE_PRIVATE).edit().putString("BusPeriod", strReturn).commit();
                        sendBroadcast(new Intent("get_history_ok").putExtra("isChina", IsChina));
                    }
                } else if (strFunName.equals("GetServerDateTime")) {
                    Bundle bundle = msg.getData();
                    String strReturn = bundle.getString("ReturnValue");
                    // A UserBundle marks the call from onStart, which only refreshes the server
                    // clock. Without one, the call came from the historyMap broadcast and leads on
                    // to a track request.
                    Bundle Sbundle = msg.getData().getBundle("UserBundle");
                    if (Sbundle == null) {
                        // 获取历史轨迹
                        if (!strReturn.equals("")) {
                            Log.i("MainActivity", "接收到的服务器时间=" + strReturn);
                            // The window is the 24 hours (86400000 ms) before the server time.
                            // Example: a server time T gives EndTime T and BeginTime T minus one
                            // day, both formatted as yyyyMMddHHmmss and sent with
                            // BusID|MasterTel|TerminalPwd.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date date = sdf.parse(strReturn);
                            long time = date.getTime();
                            //获取现在的时间往前退一天算出来的时间
                            String endTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(time));
                            String beginTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(time - 86400000L));
                            new WebService(
                                    WebService_handler, 1000, "",
                                    "GetBusPeriod", new Object[]{
                                    "BusInfoStr",
                                    BusID + "|" + MasterTel + "|"
                                            + TerminalPwd, "BeginTime",
                                    beginTime, "EndTime", endTime}
                            ).Begin();

                            // The log prints *** in place of TerminalPwd.
                            Log.i("MainActivity", "上传的数据:" +
                                    "BusInfoStr" + "," + BusID + "|" + MasterTel + "|" + "***" + "=" +
                                    "BeginTime" + "," + beginTime + "=" +
                                    "EndTime" + endTime);
                        } else {
                            // An empty reply is treated as a network failure, and no track request
                            // is made.
                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                            builder.setTitle(getResources().getString(R.string.networkerror));
                            builder.setMessage(getResources().getString(R.string.networkerrormessage));
                            builder.setNegativeButton(getResources().getString(R.string.Cancel), null);
                            AlertDialog ad = builder.create();
                            ad.show();
                        }
                    } else {
                        if (!strReturn.equals("")) {
                            // This branch also sets GetServerTimeIsOK, so it can end
                            // Thread_GetServerTime's retries as well.
                            synchronized (ServerTimeLock) {
                                Common.ServerTime = Common.StrToDate(
                                        strReturn, "yyyy-MM-dd HH:mm:ss");
                            }
                            GetServerTimeIsOK = true;
                        }
                    }
                }  else if (strFunName.equals("GetPushInfo")) {
                    //push推送消息
                    Bundle bundle = msg.getData();
                    String strReturn = bundle.getString("ReturnValue");
                    Log.i("MainActivity", "接收到的push消息=" + strReturn);
                    if (strReturn.equals("ERR") || strReturn.equals("") || strReturn == null) {
                        // ERR or empty replies broadcast push_ok with an empty text, so listeners
                        // clear their view.
                        sendBroadcast(new Intent("push_ok").putExtra("push", ""));
                    } else {
                        // isFirshCheckPush is true only for the reply to checkPush from onCreate.
                        // That reply opens BusNotificationActivity only if its first line is OK,
                        // more lines follow, and PublicCls.getNoRepeatPush returns a list. In
                        // every case the flag is cleared afterwards.
                        if (isFirshCheckPush) {
                            if ((strReturn.split("\\n")[0].equals("OK") && strReturn.split("\\n").length > 1)) {
                                mgr = new DBManager(MainActivity.this);
                                List<String> list = PublicCls.getNoRepeatPush(mgr, strReturn);
                                mgr.closeDB();
                                if (list != null) {
                                    Intent intent = new Intent(MainActivity.this, BusNotificationActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.putExtra("FROM_PUSH_D", true).putExtra("push", strReturn);
                                    startActivity(intent);
                                }
                            }
                            isFirshCheckPush = false;
                        } else {
                            // Later replies reach the listeners as push_ok with the raw text.
                            sendBroadcast(new Intent("push_ok").putExtra("push", strReturn));
                        }
                    }
                } else if (strFunName.equals("GetMobilePushStatus")) {
                    Common.Loading_Hide();
                    Bundle bundle = msg.getData();
                    String strReturn = bundle.getString("ReturnValue");
                    String[] keyCode = strReturn.split("\\|");
                    Log.i("MainActivity", "接收到的开启/关闭报警推送功能数据=" + strReturn);
                    // OK|1 or OK|0 saves the server's current setting to kaiguan and then offers
                    // to change it. The saved value is read straight back, so the Default label
                    // lands on Open for 1 and on Close for 0. The buttons call onMoreHavePwd with
                    // 50100 or 50101, which sends the update.
                    if (keyCode[0].equals("OK")) {
                        if (keyCode[1].equals("1")) {
                            getSharedPreferences("kaiqiguanbituisong", MODE_PRIVATE).edit().putInt("kaiguan", 1).commit();
                            String kaidian = "", guandian = "";
                            int gerZdPush = getSharedPreferences("kaiqiguanbituisong", MODE_PRIVATE).getInt("kaiguan", 1);
                            if (gerZdPush == 0) {
                                guandian = "(" + getString(R.string.Default) + ")";
                            } else if (gerZdPush == 1) {
                                kaidian = "(" + getString(R.string.Default) + ")";
                            }
                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                    MainActivity.this);
                            builder.setMessage(getString(R.string.More_kaiqiguanbituisongbaojing))
                                    .setCancelable(false)
                                    .setPositiveButton(getString(R.string.Open) + kaidian,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog, int id) {
                                                    onMoreHavePwd(50100);
                                                }
                                            })
                                    .setNegativeButton(getString(R.string.Close) + guandian,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog, int id) {
                                                    onMoreHavePwd(50101);
                                                }
                                            });

                            AlertDialog alert = builder.create();
                            alert.show();
                        } else if (keyCode[1].equals("0")) {
                            getSharedPreferences("kaiqiguanbituisong", MODE_PRIVATE).edit().putInt("kaiguan", 0).commit();
                            String kaidian = "", guandian = "";
                            int gerZdPush = getSharedPreferences("kaiqiguanbituisong", MODE_PRIVATE).getInt("kaiguan", 1);
                            if (gerZdPush == 0) {
                                guandian = "(" + getString(R.string.Default) + ")";
                            } else if (gerZdPush == 1) {
                                kaidian = "(" + getString(R.string.Default) + ")";
                            }
                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                    MainActivity.this);
                            builder.setMessage(getString(R.string.More_kaiqiguanbituisongbaojing))
                                    .setCancelable(false)
                                    .setPositiveButton(getString(R.string.Open) + kaidian,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog, int id) {
                                                    onMoreHavePwd(50100);
                                                }
                                            })
                                    .setNegativeButton(getString(R.string.Close) + guandian,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog, int id) {
                                                    onMoreHavePwd(50101);
                                                }
                                            });

                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    } else if (keyCode[0].equals("Err")) {
                        MessageBox messageBox = new MessageBox();
                        messageBox.Show(MainActivity.this, getString(R.string.app_name), getString(R.string.OperationUnSuccess) + "," + keyCode[1], "", getString(R.string.OK));
                    }
                } else if (strFunName.equals("GetMobileAutoZDPushStatus")) {
                    Common.Loading_Hide();
                    Bundle bundle = msg.getData();
                    String strReturn = bundle.getString("ReturnValue");
                    String[] keyCode = strReturn.split("\\|");
                    Log.i("MainActivity", "接收到的开启/关闭自动诊断推送功能数据=" + strReturn);
                    // Same flow as GetMobilePushStatus for the other preference file. The buttons
                    // route to 50104 and 50105.
                    if (keyCode[0].equals("OK")) {
                        if (keyCode[1].equals("1")) {
                            getSharedPreferences("kaiqiguanbizidongzhenduantuisong", MODE_PRIVATE).edit().putInt("kaiguan", 1).commit();
                            String kaidian = "", guandian = "";
                            int gerZdPush = getSharedPreferences("kaiqiguanbizidongzhenduantuisong", MODE_PRIVATE).getInt("kaiguan", 1);
                            if (gerZdPush == 0) {
                                guandian = "(" + getString(R.string.Default) + ")";
                            } else if (gerZdPush == 1) {
                                kaidian = "(" + getString(R.string.Default) + ")";
                            }
                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                    MainActivity.this);
                            builder.setMessage(getString(R.string.More_zidongzhenduantuisong))
                                    .setCancelable(false)
                                    .setPositiveButton(getString(R.string.Open) + kaidian,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog, int id) {
                                                    onMoreHavePwd(50104);
                                                }
                                            })
                                    .setNegativeButton(getString(R.string.Close) + guandian,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog, int id) {
                                                    onMoreHavePwd(50105);
                                                }
                                            });

                            AlertDialog alert = builder.create();
                            alert.show();
                        } else if (keyCode[1].equals("0")) {
                            getSharedPreferences("kaiqiguanbizidongzhenduantuisong", MODE_PRIVATE).edit().putInt("kaiguan", 0).commit();
                            String kaidian = "", guandian = "";
                            int gerZdPush = getSharedPreferences("kaiqiguanbizidongzhenduantuisong", MODE_PRIVATE).getInt("kaiguan", 1);
                            if (gerZdPush == 0) {
                                guandian = "(" + getString(R.string.Default) + ")";
                            } else if (gerZdPush == 1) {
                                kaidian = "(" + getString(R.string.Default) + ")";
                            }
                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                    MainActivity.this);
                            builder.setMessage(getString(R.string.More_zidongzhenduantuisong))
                                    .setCancelable(false)
                                    .setPositiveButton(getString(R.string.Open) + kaidian,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog, int id) {
                                                    onMoreHavePwd(50104);
                                                }
                                            })
                                    .setNegativeButton(getString(R.string.Close) + guandian,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog, int id) {
                                                    onMoreHavePwd(50105);
                                                }
                                            });

                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    } else if (keyCode[0].equals("Err")) {
                        MessageBox messageBox = new MessageBox();
                        messageBox.Show(MainActivity.this, getString(R.string.app_name), getString(R.string.OperationUnSuccess) + "," + keyCode[1], "", getString(R.string.OK));
                    }
                } else if (strFunName
                        .equals("GetCompanyBusStatusUpdateListString")) {
                    Bundle bundle = msg.getData();
                    String ReturnValue = bundle.getString("ReturnValue");
                    String strValues[] = ReturnValue.split("\\n");

                    String busID, statusID, statusUpdateTime;
                    // Cleared per reply, so the list holds only this reply's lines.
                    CurrentCarStatusList.clear();
                    for (int i = 1; i < strValues.length; i++) {
                        String[] cars = strValues[i].split("\\|");
                        busID = cars[0];
                        statusID = cars[1];
                        statusUpdateTime = cars[2];
                        StatusUpdateTime = statusUpdateTime;
                        CurrentCarStatusList.add(new CurrentCarStatus(busID, statusID, StatusUpdateTime));
                        Log.v("CurrentCarStatusList", "busID:" + busID + "---" + statusID + "----statusUpdateTime");
                        // At exactly 20 entries a partial broadcast goes out. The list keeps
                        // growing afterwards and is broadcast whole after the loop. Example: 45
                        // lines give a broadcast of 20 and then one of 45, while 5 lines give only
                        // the final one.
                        if (CurrentCarStatusList.size() == 20) {
                            if (CurrentCarStatusList != null
                                    && CurrentCarStatusList.size() > 0) {
                                Intent currentCarStatus = new Intent(
                                        "CurrentCarStatusList");
                                currentCarStatus.putExtra("CurrentCarStatusList",
                                        (Serializable) CurrentCarStatusList);
                                sendBroadcast(currentCarStatus);
                                Log.v("CurrentCarStatusList", "CurrentCarStatusList.size="
                                        + CurrentCarStatusList.size());
                            }
                        }
                    }

                    // The final broadcast also covers replies with fewer than 20 lines, but
                    // nothing is sent when no lines arrived.
                    if (CurrentCarStatusList != null
                            && CurrentCarStatusList.size() > 0) {
                        Intent currentCarStatus = new Intent(
                                "CurrentCarStatusList");
                        currentCarStatus.putExtra("CurrentCarStatusList",
                                (Serializable) CurrentCarStatusList);
                        sendBroadcast(currentCarStatus);
                    }
                } else if (strFunName.equals("GetBusBasicInfo")) {
                    Bundle bundle = msg.getData();
                    String ReturnValue = bundle.getString("ReturnValue");
                    String[] keyCode = ReturnValue.split("\\|");
                    if (keyCode[0].equals("OK")) {
                        // Needs at least 16 fields, with field 12 as the service end time. If that
                        // time is before the server clock, a prompt offers PayActivity with the
                        // end date formatted as yyyy-MM-dd.
                        if (keyCode.length >= 16) {
                            ServiceEndTime = Common.StrToDate(keyCode[12],
                                    "yyyy-MM-dd HH:mm:ss");
                            if (ServiceEndTime.before(Common.ServerTime)) {
                                MessageBox messageBox = new MessageBox();
                                messageBox.Show(MainActivity.this,
                                        "提示",
                                        "该车辆服务期已到，请充值",
                                        getString(R.string.Cancel),
                                        getString(R.string.OK)).BtnClick = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            Bundle bu = new Bundle();
                                            bu.putString("ServiceEndTime", Common.DateToStr(ServiceEndTime, "yyyy-MM-dd"));

                                            Intent intent = new Intent(MainActivity.this,PayActivity.class);
                                            intent.putExtras(bu);
                                            startActivity(intent);
                                        }
                                    }
                                };
                            }
                        }
                    }
                }
            } catch (Exception ex) {

            }
        }
    };

    /**
     * Kept as a field so the payment prompt's click listener reads the date parsed when the prompt
     * was built.
     */
    Date ServiceEndTime = new Date();

	/**
	 * Dispatches on the broadcast action string. Actions not listed are ignored.
	 */
    private class MainActivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // addCarSuc is registered but takes none of these branches. historyMap starts the
            // server-time request that leads to the 24-hour track query. ZhaoChe runs
            // homeDo(10018), and GetPush runs onMoreHavePwd(10013).
            if (!intent.getAction().equals("addCarSuc")) {
                if (intent.getAction().equals("historyMap")) {
                    // Null parameters and no UserBundle send the GetServerDateTime reply down the
                    // history branch.
                    new WebService(
                            WebService_handler, 1000, "",
                            "GetServerDateTime", null).Begin();
                } else if (intent.getAction().equals("ZhaoChe")) {
                    homeDo(10018);
                } else if (intent.getAction().equals("GetPush")) {
                    onMoreHavePwd(10013);
                }
            }
        }
    }

    /**
     * Runs on the main thread, and each message carries one framed packet from
     * Thread_Check_ReceiveDataList. It decodes by command byte, broadcasts the values for the
     * screens and stores summaries in preferences. Any exception, such as a body shorter than its
     * fields, is caught and the rest of that packet is skipped.
     */
    Handler CheckMessageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == 0) {
                    if (msg.obj == null) {
                        return;
                    }
                    ReceiveDataCls ReceiveData = (ReceiveDataCls) msg.obj;
                    Log.i("MainActivity", "接收到的数据包=" + Common.ByteToHex(ReceiveData.CmdID));
                    // A packet whose command equals the pending resend's command cancels that
                    // resend, so Thread_TimeToUpdate will not send it again after 5 s. A pending
                    // command of 0x00 never matches.
                    if (PublicCls.ReSend_CmdID == ReceiveData.CmdID
                            && PublicCls.ReSend_CmdID != 0x00) {
                        // 取消重发
                        PublicCls.ReSend_Clear();
                    }
                    // Commands not listed fall to default and are ignored.
                    switch (ReceiveData.CmdID) {
                        case 0x00:
                            isConnected();
                            break;
                        case 0x07: {
                            // A status arrived, so the no-reply timer that updatainfo armed is
                            // stopped.
                            isNoReceive = false;
                            if (ReceiveData.DataBody.length == 0) {
                                return;
                            }
                            // When byte 0 is nonzero, the record starts at byte 1. When byte 0 is
                            // 0, byte 1 is a result code and any record starts at byte 2.
                            int value = Common.ByteToInt(ReceiveData.DataBody[0]);
                            int pos = 1;
                            // While a map request is pending (btn 1), a 0x07 is used only if the
                            // loading dialog is up with tag 0x07. One arriving after a timeout, or
                            // for another request, is dropped.
                            if (getSharedPreferences("btn_map", MODE_PRIVATE).getInt(
                                    "btn", 0) == 1) {
                                if (!Common.Loading_IsShow
                                        || !Common.Loading_Tag_String.equalsIgnoreCase("0x07")) {
                                    return;
                                }
                            }
                            if (value == 0) {
                                value = Common.ByteToInt(ReceiveData.DataBody[1]);
                                pos = 2;
                                // On the map path every result code ends the request. The dialog
                                // is hidden, a message appears and btn goes back to 0, so no map
                                // opens. Codes 7 and 8 have their own messages, and every other
                                // code shows the weak-signal one.
                                if (getSharedPreferences("btn_map", MODE_PRIVATE).getInt("btn", 0) == 1) {
                                    Common.Loading_Hide();
                                    if (value == 7) {
                                        new MessageBox().Show(
                                                MainActivity.this,
                                                getString(R.string.app_name),
                                                getString(R.string.mastertlerror),
                                                "", getString(R.string.OK));
                                    } else if (value == 8) {
                                        new MessageBox().Show(
                                                MainActivity.this,
                                                getString(R.string.app_name),
                                                getString(R.string.Terminalpasswordmistake),
                                                "", getString(R.string.OK));
                                    } else {
                                        new MessageBox().Show(
                                                MainActivity.this,
                                                getString(R.string.app_name),
                                                getString(R.string.status_TerminalSignalWeak),
                                                "", getString(R.string.Yes)).BtnClick = new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                            }
                                        };
                                    }
                                    getSharedPreferences("btn_map", MODE_PRIVATE).edit().putInt("btn", 0).commit();
                                    return;
                                } else {
                                    if (value == 7) {
                                        new MessageBox().Show(
                                                MainActivity.this,
                                                getString(R.string.app_name),
                                                getString(R.string.mastertlerror),
                                                "", getString(R.string.OK));
                                    } else if (value == 8) {
                                        new MessageBox().Show(
                                                MainActivity.this,
                                                getString(R.string.app_name),
                                                getString(R.string.Terminalpasswordmistake),
                                                "", getString(R.string.OK));
                                    } else {
                                        // Off the map path, any code other than 7 and 8 only sends
                                        // status 10119 to the screens, marks xinhaoruo true in
                                        // car_home_data and stops.
                                        if (CommonUtil.in884to889(car)) {
                                            sendBroadcast(new Intent(
                                                    "BusStatus_884").putExtra(
                                                    "status", 10119));
                                            sendBroadcast(new Intent(
                                                    "CarCheckBusStatus"));
                                            sendBroadcast(new Intent(
                                                    "CarSxBusStatus"));
                                            sendBroadcast(new Intent(
                                                    "BusStatus_884_not88").putExtra(
                                                    "status", 10119));
                                            sendBroadcast(new Intent(
                                                    "CarCheckBusStatus_not88"));
                                            sendBroadcast(new Intent(
                                                    "CarSxBusStatus_not88"));
                                        } else {
                                            sendBroadcast(new Intent("BusStatus")
                                                    .putExtra("status", 10119));
                                            sendBroadcast(new Intent("BusStatus_not88")
                                                    .putExtra("status", 10119));
                                        }
                                        getSharedPreferences("car_home_data",MODE_PRIVATE).edit().putBoolean("xinhaoruo",true).commit();
                                        return;
                                    }
                                }
                            }
                            // A decodable status clears xinhaoruo.
                            getSharedPreferences("car_home_data",MODE_PRIVATE).edit().putBoolean("xinhaoruo",false).commit();
                            // Id field: a two-byte length, handed to BytesToShort in reverse order
                            // of arrival, followed by that many bytes of UTF-16LE text. The length
                            // counts bytes, so a five-character id takes 10. A packet for another
                            // car hides the loading dialog and stops here.
                            int ValueLen = Common.BytesToShort(new byte[]{
                                    ReceiveData.DataBody[pos + 1],
                                    ReceiveData.DataBody[pos]});
                            pos += 2;
                            List<Byte> valueList = new ArrayList<Byte>();
                            for (int k = 0; k < ValueLen; k++) {
                                valueList.add(ReceiveData.DataBody[pos]);
                                pos++;
                            }
                            if (!new String(Common.ListToBytes(valueList), "UTF-16LE")
                                    .equals(BusID)) {
                                Common.Loading_Hide();
                                return;
                            }
                            int StatusID = Common
                                    .ByteToInt(ReceiveData.DataBody[pos]);
                            pos++;
                            // Six bytes give year, month, day, hour, minute and second. Each byte
                            // is printed in decimal, padded to two digits, and the year gets 20 in
                            // front. Example: month and day bytes of 7 and 3 give -07-03 in the
                            // text that StrToDate parses.
                            Date TerminalTime = Common.StrToDate(
                                    "20"
                                            + Common.StringFillZeroToBegin(
                                            String.valueOf(ReceiveData.DataBody[pos]),
                                            2)
                                            + "-"
                                            + Common.StringFillZeroToBegin(
                                            String.valueOf(ReceiveData.DataBody[pos + 1]),
                                            2)
                                            + "-"
                                            + Common.StringFillZeroToBegin(
                                            String.valueOf(ReceiveData.DataBody[pos + 2]),
                                            2)
                                            + " "
                                            + Common.StringFillZeroToBegin(String.valueOf(ReceiveData.DataBody[pos + 3]),
                                            2)
                                            + ":"
                                            + Common.StringFillZeroToBegin(
                                            String.valueOf(ReceiveData.DataBody[pos + 4]),
                                            2)
                                            + ":"
                                            + Common.StringFillZeroToBegin(
                                            String.valueOf(ReceiveData.DataBody[pos + 5]),
                                            2), "yyyy-MM-dd HH:mm:ss");
                            // Cars matched by CommonUtil.in884to889 get these broadcasts on the
                            // _884 actions and others on the plain ones. Throughout this branch
                            // each one also goes out on a _not88 twin, so screens of both kinds
                            // receive the same values.
                            if (CommonUtil.in884to889(car)) {
                                sendBroadcast(new Intent("BusStatus_884").putExtra(
                                        "status", 10116).putExtra("timeupdate",
                                        Common.DateToStr(TerminalTime,
                                                "yyyy-MM-dd HH:mm:ss")));
                                sendBroadcast(new Intent("BusStatus_884_not88")
                                        .putExtra("status", 10116).putExtra("timeupdate",
                                                Common.DateToStr(TerminalTime,
                                                        "yyyy-MM-dd HH:mm:ss")));
                            } else {
                                sendBroadcast(new Intent("BusStatus")
                                        .putExtra("status", 10116).putExtra("timeupdate",
                                                Common.DateToStr(TerminalTime,
                                                        "yyyy-MM-dd HH:mm:ss")));
                                sendBroadcast(new Intent("BusStatus_not88")
                                        .putExtra("status", 10116).putExtra("timeupdate",
                                                Common.DateToStr(TerminalTime,
                                                        "yyyy-MM-dd HH:mm:ss")));
                            }
                            pos += 6;
                            int Status = Common
                                    .ByteToInt(ReceiveData.DataBody[pos]);
                            // Status and checkLine become 8-character strings from ReturnBitByInt,
                            // padded with leading zeros. The tests below read single characters at
                            // index 3 to 7, counted from the left.
                            String StatusBit = Common
                                    .StringFillZeroToBegin(
                                            Common.ReturnBitByInt(Status), 8);
                            pos++;
                            int checkLine = Common
                                    .ByteToInt(ReceiveData.DataBody[pos]);
                            String checkLineStatus = Common
                                    .StringFillZeroToBegin(
                                            Common.ReturnBitByInt(checkLine), 8);
                            pos++;
                            // Three statuses per packet. Character 4 of Status being 0 gives
                            // 10113, otherwise character 4 of checkLine picks 10111 or 10112.
                            // Character 5 of checkLine picks 10110 or 10109, and character 5 of
                            // Status picks 10107 or 10108.
                            if (CommonUtil.in884to889(car)) {
                                sendBroadcast(new Intent("BusStatus_884").putExtra(
                                        "status",
                                        StatusBit.substring(4, 5).equals("0") ? 10113
                                                : checkLineStatus.substring(4, 5)
                                                .equals("0") ? 10111 : 10112));
                                sendBroadcast(new Intent("BusStatus_884").putExtra(
                                        "status",
                                        checkLineStatus.substring(5, 6).equals("0") ? 10110
                                                : 10109));
                                sendBroadcast(new Intent("BusStatus_884").putExtra(
                                        "status",
                                        StatusBit.substring(5, 6).equals("0") ? 10107
                                                : 10108));
                                sendBroadcast(new Intent("BusStatus_from_884")
                                        .putExtra("status", StatusBit.substring(4, 5)
                                                .equals("0") ? 10113 : checkLineStatus
                                                .substring(4, 5).equals("0") ? 10111
                                                : 10112));
                                sendBroadcast(new Intent("BusStatus_from_884")
                                        .putExtra(
                                                "status",
                                                checkLineStatus.substring(5, 6)
                                                        .equals("0") ? 10110 : 10109));
                                sendBroadcast(new Intent("BusStatus_from_884")
                                        .putExtra(
                                                "status",
                                                StatusBit.substring(5, 6).equals("0") ? 10107
                                                        : 10108));
                                //非88
                                sendBroadcast(new Intent("BusStatus_884_not88").putExtra(
                                        "status",
                                        StatusBit.substring(4, 5).equals("0") ? 10113
                                                : checkLineStatus.substring(4, 5)
                                                .equals("0") ? 10111 : 10112));
                                sendBroadcast(new Intent("BusStatus_884_not88").putExtra(
                                        "status",
                                        checkLineStatus.substring(5, 6).equals("0") ? 10110
                                                : 10109));
                                sendBroadcast(new Intent("BusStatus_884_not88").putExtra(
                                        "status",
                                        StatusBit.substring(5, 6).equals("0") ? 10107
                                                : 10108));
                                sendBroadcast(new Intent("BusStatus_from_884_not88")
                                        .putExtra("status", StatusBit.substring(4, 5)
                                                .equals("0") ? 10113 : checkLineStatus
                                                .substring(4, 5).equals("0") ? 10111
                                                : 10112));
                                sendBroadcast(new Intent("BusStatus_from_884_not88")
                                        .putExtra(
                                                "status",
                                                checkLineStatus.substring(5, 6)
                                                        .equals("0") ? 10110 : 10109));
                                sendBroadcast(new Intent("BusStatus_from_884_not88")
                                        .putExtra(
                                                "status",
                                                StatusBit.substring(5, 6).equals("0") ? 10107
                                                        : 10108));
                            } else {
                                sendBroadcast(new Intent("BusStatus").putExtra("status",
                                        StatusBit.substring(4, 5).equals("0") ? 10113
                                                : checkLineStatus.substring(4, 5)
                                                .equals("0") ? 10111 : 10112));
                                sendBroadcast(new Intent("BusStatus").putExtra(
                                        "status",
                                        checkLineStatus.substring(5, 6).equals("0") ? 10110
                                                : 10109));
                                sendBroadcast(new Intent("BusStatus").putExtra(
                                        "status",
                                        StatusBit.substring(5, 6).equals("0") ? 10107
                                                : 10108));
                                //非88
                                sendBroadcast(new Intent("BusStatus_not88").putExtra("status",
                                        StatusBit.substring(4, 5).equals("0") ? 10113
                                                : checkLineStatus.substring(4, 5)
                                                .equals("0") ? 10111 : 10112));
                                sendBroadcast(new Intent("BusStatus_not88").putExtra(
                                        "status",
                                        checkLineStatus.substring(5, 6).equals("0") ? 10110
                                                : 10109));
                                sendBroadcast(new Intent("BusStatus_not88").putExtra(
                                        "status",
                                        StatusBit.substring(5, 6).equals("0") ? 10107
                                                : 10108));
                            }
                            // If character 3 of checkLine is 1 and the id does not start with 88,
                            // the screens get 10117 plus 10115 or 10114 from character 6.
                            // Otherwise they get 10118. This reads car, so the selected car must
                            // already be loaded.
                            if (checkLineStatus.substring(3, 4).equals("1")&&!car.getBusid().substring(0,2).equals("88")) {
                                sendBroadcast(new Intent("BusStatus").putExtra("status",
                                        10117));
                                sendBroadcast(new Intent("BusStatus")
                                        .putExtra(
                                                "status",
                                                checkLineStatus.substring(6, 7)
                                                        .equals("0") ? 10115 : 10114));
                                //非88
                                sendBroadcast(new Intent("BusStatus_not88").putExtra("status",
                                        10117));
                                sendBroadcast(new Intent("BusStatus_not88")
                                        .putExtra(
                                                "status",
                                                checkLineStatus.substring(6, 7)
                                                        .equals("0") ? 10115 : 10114));
                            } else {
                                sendBroadcast(new Intent("BusStatus").putExtra("status",
                                        10118));
                                sendBroadcast(new Intent("BusStatus_not88").putExtra("status",
                                        10118));
                            }
                            // Seven-character ids that start with 3 also get character 6 (10115 or
                            // 10114) and character 7 (10123 or 10122).
                            if(car.getBusid().substring(0, 1).equals("3")&&car.getBusid().length()==7){
                                //3系列专用
                                sendBroadcast(new Intent("BusStatus")
                                        .putExtra(
                                                "status",
                                                checkLineStatus.substring(6, 7)
                                                        .equals("0") ? 10115 : 10114));
                                sendBroadcast(new Intent("BusStatus")
                                        .putExtra(
                                                "status",
                                                checkLineStatus.substring(7, 8)
                                                        .equals("1") ? 10123 : 10122));
                            }

                            // Two 4-byte coordinates, converted to strings by ToDBLngOrLat. They
                            // are saved in car_DBLonLat, put in the map bundle, and turned into
                            // real numbers for the GetProvince request.
                            String BD_Lon = Common.ToDBLngOrLat(new byte[]{
                                    ReceiveData.DataBody[pos],
                                    ReceiveData.DataBody[pos + 1],
                                    ReceiveData.DataBody[pos + 2],
                                    ReceiveData.DataBody[pos + 3]});
                            pos += 4;
                            String BD_Lat = Common.ToDBLngOrLat(new byte[]{
                                    ReceiveData.DataBody[pos],
                                    ReceiveData.DataBody[pos + 1],
                                    ReceiveData.DataBody[pos + 2],
                                    ReceiveData.DataBody[pos + 3]});
                            pos += 4;
                            // Speed is the byte doubled, so 60 gives 120. For in884to889 cars a
                            // byte of 255 (speed 510) is sent as -1000 in the speed status. Other
                            // cars always carry -1000 as speedStatus and get only the raw speed on
                            // BusSpeed.
                            int speed = Common.ByteToInt(ReceiveData.DataBody[pos]) * 2;
                            int speedStatus;
                            if (CommonUtil.in884to889(car)) {
                                speedStatus = speed == 510 ? -1000 : speed;
                                sendBroadcast(new Intent("CarCheckSuDu").putExtra(
                                        "status_sd", speedStatus));
                                sendBroadcast(new Intent("CarSxSuDu").putExtra(
                                        "status_sd", speedStatus));
                                sendBroadcast(new Intent("BusStatusSuDu").putExtra(
                                        "status", speedStatus));
                                sendBroadcast(new Intent("BusSpeed_884").putExtra(
                                        "speed", speed));
                                //非88
                                sendBroadcast(new Intent("CarCheckSuDu_not88").putExtra(
                                        "status_sd", speedStatus));
                                sendBroadcast(new Intent("CarSxSuDu_not88").putExtra(
                                        "status_sd", speedStatus));
                                sendBroadcast(new Intent("BusStatusSuDu_not88").putExtra(
                                        "status", speedStatus));
                                sendBroadcast(new Intent("BusSpeed_884_not88").putExtra(
                                        "speed", speed));
                            } else {
                                sendBroadcast(new Intent("BusSpeed").putExtra("speed",
                                        speed));
                                sendBroadcast(new Intent("BusSpeed_not88").putExtra("speed",
                                        speed));
                                speedStatus = -1000;
                            }
                            // isDrunk is true for 0x52, and for 0x60 and 0x54 when speed is not 0.
                            // It becomes the last field of obd_linshishuju as 1 or 0.
                            boolean isDrunk = false;
                            // Each known status id broadcasts a status code and publishes
                            // CurrentConnectCarStatus with the id in decimal: 0x60 as 96, 0x53 as
                            // 83, 0x54 as 84, 0x52 as 82, 0x51 as 81. Direction 1000 goes out for
                            // all but 0x52, which gets the real heading below.
                            // canInCarStatusByOffline is false only for 0x54.
                            switch (StatusID) {
                                case 0x60: {
                                    isDrunk = speed != 0;
                                    if (CommonUtil.in884to889(car)) {
                                        if (speed != 0) {
                                            sendBroadcast(new Intent("BusStatus_884")
                                                    .putExtra("status", 10104));
                                            sendBroadcast(new Intent(
                                                    "BusDirectionCount_884").putExtra(
                                                    "direction", 1000));
                                            //非88
                                            sendBroadcast(new Intent("BusStatus_884_not88")
                                                    .putExtra("status", 10104));
                                            sendBroadcast(new Intent(
                                                    "BusDirectionCount_884_not88").putExtra(
                                                    "direction", 1000));
                                        } else {
                                            sendBroadcast(new Intent("BusStatus_884")
                                                    .putExtra("status", 10103));
                                            sendBroadcast(new Intent(
                                                    "BusDirectionCount_884").putExtra(
                                                    "direction", 1000));
                                            //非88
                                            sendBroadcast(new Intent("BusStatus_884_not88")
                                                    .putExtra("status", 10103));
                                            sendBroadcast(new Intent(
                                                    "BusDirectionCount_884_not88").putExtra(
                                                    "direction", 1000));

                                        }
                                    } else {
                                        sendBroadcast(new Intent("BusStatus")
                                                .putExtra("status", 10106));
                                        sendBroadcast(new Intent("BusDirectionCount")
                                                .putExtra("direction", 1000));
                                        //非88
                                        sendBroadcast(new Intent("BusStatus_not88")
                                                .putExtra("status", 10106));
                                        sendBroadcast(new Intent("BusDirectionCount_not88")
                                                .putExtra("direction", 1000));
                                    }

                                    // The shared currentConnectCarStatus is changed and then sent.
                                    // The broadcast carries its state as of this call.
                                    Intent intent = new Intent(
                                            "CurrentConnectCarStatus");
                                    currentConnectCarStatus.setBusID(car.getBusid());
                                    currentConnectCarStatus.setStatusID("96");
                                    intent.putExtra("CurrentConnectCarStatus",
                                            currentConnectCarStatus);
                                    sendBroadcast(intent);
                                    canInCarStatusByOffline(true);
                                    break;
                                }
                                case 0x53: {
                                    if (CommonUtil.in884to889(car)) {
                                        sendBroadcast(new Intent("BusStatus_884")
                                                .putExtra("status", 10102));
                                        sendBroadcast(new Intent("BusDirectionCount_884")
                                                .putExtra("direction", 1000));
                                        sendBroadcast(new Intent("BusStatus_884_not88")
                                                .putExtra("status", 10102));
                                        sendBroadcast(new Intent("BusDirectionCount_884_not88")
                                                .putExtra("direction", 1000));
                                    } else {
                                        sendBroadcast(new Intent("BusStatus")
                                                .putExtra("status", 10102));
                                        sendBroadcast(new Intent("BusDirectionCount")
                                                .putExtra("direction", 1000));
                                        sendBroadcast(new Intent("BusStatus_not88")
                                                .putExtra("status", 10102));
                                        sendBroadcast(new Intent("BusDirectionCount_not88")
                                                .putExtra("direction", 1000));
                                    }

                                    Intent intent2 = new Intent(
                                            "CurrentConnectCarStatus");
                                    currentConnectCarStatus.setBusID(car.getBusid());
                                    currentConnectCarStatus.setStatusID("83");
                                    intent2.putExtra("CurrentConnectCarStatus",
                                            currentConnectCarStatus);
                                    sendBroadcast(intent2);
                                    canInCarStatusByOffline(true);
                                    break;
                                }
                                case 0x54: {
                                    isDrunk = speed != 0;
                                    if (CommonUtil.in884to889(car)) {
                                        sendBroadcast(new Intent("BusStatus_884")
                                                .putExtra("status", 10105));
                                        sendBroadcast(new Intent("BusDirectionCount_884")
                                                .putExtra("direction", 1000));
                                        //非88
                                        sendBroadcast(new Intent("BusStatus_884_not88")
                                                .putExtra("status", 10105));
                                        sendBroadcast(new Intent("BusDirectionCount_884_not88")
                                                .putExtra("direction", 1000));
                                    } else {
                                        sendBroadcast(new Intent("BusStatus")
                                                .putExtra("status", 10105));
                                        sendBroadcast(new Intent(
                                                "BusDirectionCount").putExtra(
                                                "direction", 1000));
                                        //非88
                                        sendBroadcast(new Intent("BusStatus_not88")
                                                .putExtra("status", 10105));
                                        sendBroadcast(new Intent("BusDirectionCount_not88").putExtra(
                                                "direction", 1000));

                                    }

                                    Intent intent3 = new Intent(
                                            "CurrentConnectCarStatus");
                                    currentConnectCarStatus.setBusID(car.getBusid());
                                    currentConnectCarStatus.setStatusID("84");
                                    intent3.putExtra("CurrentConnectCarStatus",
                                            currentConnectCarStatus);
                                    sendBroadcast(intent3);
                                    canInCarStatusByOffline(false);
                                    break;
                                }
                                case 0x52: {
                                    isDrunk = true;
                                    if (CommonUtil.in884to889(car)) {
                                        sendBroadcast(new Intent("BusStatus_884")
                                                .putExtra("status", 10104));
                                        //非88
                                        sendBroadcast(new Intent("BusStatus_884_not88")
                                                .putExtra("status", 10104));
                                    } else {
                                        sendBroadcast(new Intent("BusStatus")
                                                .putExtra("status", 10104));
                                        //非88
                                        sendBroadcast(new Intent("BusStatus_not88")
                                                .putExtra("status", 10104));
                                    }
                                    Intent intent4 = new Intent(
                                            "CurrentConnectCarStatus");
                                    currentConnectCarStatus.setBusID(car.getBusid());
                                    currentConnectCarStatus.setStatusID("82");
                                    intent4.putExtra("CurrentConnectCarStatus",
                                            currentConnectCarStatus);
                                    sendBroadcast(intent4);
                                    canInCarStatusByOffline(true);
                                    break;
                                }
                                case 0x51: {
                                    if (CommonUtil.in884to889(car)) {
                                        sendBroadcast(new Intent("BusStatus_884")
                                                .putExtra("status", 10103));
                                        sendBroadcast(new Intent("BusDirectionCount_884")
                                                .putExtra("direction", 1000));
                                        //非88
                                        sendBroadcast(new Intent("BusStatus_884_not88")
                                                .putExtra("status", 10103));
                                        sendBroadcast(new Intent("BusDirectionCount_884_not88")
                                                .putExtra("direction", 1000));
                                    } else {
                                        sendBroadcast(new Intent("BusStatus")
                                                .putExtra("status", 10103));
                                        sendBroadcast(new Intent("BusDirectionCount")
                                                .putExtra("direction", 1000));
                                        //非88
                                        sendBroadcast(new Intent("BusStatus_not88")
                                                .putExtra("status", 10103));
                                        sendBroadcast(new Intent("BusDirectionCount_not88").putExtra("direction", 1000));

                                    }

                                    Intent intent6 = new Intent(
                                            "CurrentConnectCarStatus");
                                    currentConnectCarStatus.setBusID(car.getBusid());
                                    currentConnectCarStatus.setStatusID("81");
                                    intent6.putExtra("CurrentConnectCarStatus",
                                            currentConnectCarStatus);
                                    sendBroadcast(intent6);
                                    canInCarStatusByOffline(true);
                                    break;
                                }
                            }
                            pos++;
                            // Heading is the byte doubled, so 45 gives 90. It is broadcast only
                            // for status 0x52.
                            int direction = Common.ByteToInt(ReceiveData.DataBody[pos]) * 2;

                            if (StatusID == 0x52) {
                                if (CommonUtil.in884to889(car)) {
                                    sendBroadcast(new Intent("BusDirectionCount_884")
                                            .putExtra("direction", direction));
                                    //非88
                                    sendBroadcast(new Intent("BusDirectionCount_884_not88")
                                            .putExtra("direction", direction));
                                } else {
                                    sendBroadcast(new Intent("BusDirectionCount")
                                            .putExtra("direction", direction));
                                    //非88
                                    sendBroadcast(new Intent("BusDirectionCount_not88")
                                            .putExtra("direction", direction));

                                }
                            }

                            pos++;
                            int fuelLv = Common.ByteToInt(ReceiveData.DataBody[pos]);
                            // A fuel byte of 255 becomes -1000 for the status broadcast, but
                            // CarCheckYouLiang gets the raw byte.
                            int fuelStatus = fuelLv == 255 ? -1000 : fuelLv;
                            sendBroadcast(new Intent("BusStatusYouLiang").putExtra(
                                    "status", fuelStatus));
                            sendBroadcast(new Intent("CarCheckYouLiang").putExtra(
                                    "status_yl", fuelLv));
                            //非88
                            sendBroadcast(new Intent("BusStatusYouLiang_not88").putExtra(
                                    "status", fuelStatus));
                            sendBroadcast(new Intent("CarCheckYouLiang_not88").putExtra(
                                    "status_yl", fuelLv));
                            pos++;
                            int GPSCount = Common.ByteToInt(ReceiveData.DataBody[pos]);

                            // GPS and GSM counts are not broadcast for status 0x54, though both
                            // are still read and kept in the bundle.
                            if (StatusID != 0x54) {
                                if (CommonUtil.in884to889(car)) {
                                    sendBroadcast(new Intent("BusGPSCount_884").putExtra(
                                            "gpsCount", GPSCount));
                                    //非88
                                    sendBroadcast(new Intent("BusGPSCount_884_not88").putExtra(
                                            "gpsCount", GPSCount));
                                } else {
                                    sendBroadcast(new Intent("BusGPSCount").putExtra("gpsCount",
                                            GPSCount));
                                    //非88
                                    sendBroadcast(new Intent("BusGPSCount_not88").putExtra("gpsCount",
                                            GPSCount));
                                }
                            }

                            pos++;
                            int GPS = Common.ByteToInt(ReceiveData.DataBody[pos]);
                            pos++;
                            int GSM = Common.ByteToInt(ReceiveData.DataBody[pos]);
                            if (StatusID != 0x54) {
                                if (CommonUtil.in884to889(car)) {
                                    sendBroadcast(new Intent("BusGPRSCount_884").putExtra(
                                            "gprsCount", GSM));
                                    //非88
                                    sendBroadcast(new Intent("BusGPRSCount_884_not88").putExtra(
                                            "gprsCount", GSM));
                                } else {
                                    sendBroadcast(new Intent("BusGPRSCount").putExtra(
                                            "gprsCount", GSM));
                                    //非88
                                    sendBroadcast(new Intent("BusGPRSCount_not88").putExtra(
                                            "gprsCount", GSM));
                                }
                            }

                            pos++;
                            // Five length-prefixed UTF-16LE strings follow, in the same form as
                            // the id: province, city, area, road name and address name. A length
                            // of 0 gives an empty string.
                            int ProvinceLen = Common.BytesToShort(new byte[]{
                                    ReceiveData.DataBody[pos + 1],
                                    ReceiveData.DataBody[pos]});
                            pos += 2;
                            List<Byte> provinceList = new ArrayList<Byte>();
                            for (int k = 0; k < ProvinceLen; k++) {
                                provinceList.add(ReceiveData.DataBody[pos]);
                                pos++;
                            }
                            String Province = new String(
                                    Common.ListToBytes(provinceList), "UTF-16LE");
                            int CityLen = Common.BytesToShort(new byte[]{
                                    ReceiveData.DataBody[pos + 1],
                                    ReceiveData.DataBody[pos]});
                            pos += 2;
                            List<Byte> cityList = new ArrayList<Byte>();
                            for (int k = 0; k < CityLen; k++) {
                                cityList.add(ReceiveData.DataBody[pos]);
                                pos++;
                            }
                            String City = new String(
                                    Common.ListToBytes(cityList), "UTF-16LE");
                            int AreaLen = Common.BytesToShort(new byte[]{
                                    ReceiveData.DataBody[pos + 1],
                                    ReceiveData.DataBody[pos]});
                            pos += 2;
                            List<Byte> areaList = new ArrayList<Byte>();
                            for (int k = 0; k < AreaLen; k++) {
                                areaList.add(ReceiveData.DataBody[pos]);
                                pos++;
                            }
                            String Area = new String(
                                    Common.ListToBytes(areaList), "UTF-16LE");
                            int RoadNameLen = Common.BytesToShort(new byte[]{
                                    ReceiveData.DataBody[pos + 1],
                                    ReceiveData.DataBody[pos]});
                            pos += 2;
                            List<Byte> roadNameList = new ArrayList<Byte>();
                            for (int k = 0; k < RoadNameLen; k++) {
                                roadNameList.add(ReceiveData.DataBody[pos]);
                                pos++;
                            }
                            String RoadName = new String(Common.ListToBytes(roadNameList), "UTF-16LE");
                            int AddressNameLen = Common.BytesToShort(new byte[]{
                                    ReceiveData.DataBody[pos + 1],
                                    ReceiveData.DataBody[pos]});
                            pos += 2;
                            List<Byte> addressNameList = new ArrayList<Byte>();
                            for (int k = 0; k < AddressNameLen; k++) {
                                addressNameList.add(ReceiveData.DataBody[pos]);
                                pos++;
                            }
                            String AddressName = new String(Common.ListToBytes(addressNameList),
                                    "UTF-16LE");
                            // A second coordinate pair. It is also turned into the MapRealLon and
                            // MapRealLat doubles that homeDo uses for navigation.
                            String MapDBLon = Common.ToDBLngOrLat(new byte[]{
                                    ReceiveData.DataBody[pos], ReceiveData.DataBody[pos + 1],
                                    ReceiveData.DataBody[pos + 2], ReceiveData.DataBody[pos + 3]});
                            pos += 4;
                            String MapDBLat = Common.ToDBLngOrLat(new byte[]{
                                    ReceiveData.DataBody[pos], ReceiveData.DataBody[pos + 1],
                                    ReceiveData.DataBody[pos + 2], ReceiveData.DataBody[pos + 3]});
                            pos += 4;
                            MapRealLon = Common.ReplaceDBLngOrLatToReal(MapDBLon);
                            MapRealLat = Common.ReplaceDBLngOrLatToReal(MapDBLat);
                            // Four bytes passed to UnSignedBytesToInt in reverse order of arrival
                            // and sent as a long.
                            long Lc = Common.UnSignedBytesToInt(new byte[]{
                                    ReceiveData.DataBody[pos + 3],
                                    ReceiveData.DataBody[pos + 2],
                                    ReceiveData.DataBody[pos + 1],
                                    ReceiveData.DataBody[pos]});
                            sendBroadcast(new Intent("CarCheckLiCheng").putExtra("status_lc", Lc));
                            sendBroadcast(new Intent("CarSxLiCheng").putExtra("status_lc", Lc));
                            //非88
                            sendBroadcast(new Intent("CarCheckLiCheng_not88").putExtra("status_lc", Lc));
                            sendBroadcast(new Intent("CarSxLiCheng_not88").putExtra("status_lc", Lc));
                            pos += 4;
                            int YH = Common.ByteToInt(ReceiveData.DataBody[pos]);// 瞬时油耗
                            // The byte times 0.4, capped at 99.9 for the broadcast only. Example:
                            // 250 gives 100, so 99.9 is sent, and 100 gives 40. SSYH itself stays
                            // uncapped in the saved OBD string.
                            double SSYH = YH * 0.4;
                            if (SSYH > 99.9) {
                                sendBroadcast(new Intent("BusStatusShunShiYouHao")
                                        .putExtra("status", 99.9));
                                //非88
                                sendBroadcast(new Intent("BusStatusShunShiYouHao_not88")
                                        .putExtra("status", 99.9));
                            } else {
                                sendBroadcast(new Intent("BusStatusShunShiYouHao")
                                        .putExtra("status", SSYH));
                                sendBroadcast(new Intent("BusStatusShunShiYouHao_not88")
                                        .putExtra("status", SSYH));
                            }

                            pos++;
                            int YH2 = Common.ByteToInt(ReceiveData.DataBody[pos]);// 平均油耗
                            // PJYH is capped in place, so every broadcast and both saved strings
                            // get at most 99.9.
                            double PJYH = YH2 * 0.4;
                            if (PJYH > 99.9) {
                                PJYH = 99.9;
                            }
                            sendBroadcast(new Intent("BusStatusPingJunYouHao")
                                    .putExtra("status", PJYH));
                            sendBroadcast(new Intent("CarCheckPingJunYouHao")
                                    .putExtra("status_yh", PJYH));
                            sendBroadcast(new Intent("CarSxPingJunYouHao")
                                    .putExtra("status_yh", PJYH));
                            //非88
                            sendBroadcast(new Intent("BusStatusPingJunYouHao_not88")
                                    .putExtra("status", PJYH));
                            sendBroadcast(new Intent("CarCheckPingJunYouHao_not88")
                                    .putExtra("status_yh", PJYH));
                            sendBroadcast(new Intent("CarSxPingJunYouHao_not88")
                                    .putExtra("status_yh", PJYH));

                            pos++;
                            int ShuiWen = Common.ByteToInt(ReceiveData.DataBody[pos]);
                            // Byte minus 40. The raw result goes to CarCheckShuiWen first. Then
                            // 215, which a byte of 255 gives, becomes -1000 for BusStatusShuiWen.
                            // Example: 130 gives 90.
                            ShuiWen = ShuiWen - 40;
                            sendBroadcast(new Intent("CarCheckShuiWen").putExtra(
                                    "status_sw", ShuiWen));
                            //非88
                            sendBroadcast(new Intent("CarCheckShuiWen_not88").putExtra(
                                    "status_sw", ShuiWen));
                            if (ShuiWen == 215) {
                                ShuiWen = -1000;
                            } else if (ShuiWen > 215) {
                                ShuiWen = 214;
                            } else if (ShuiWen < -40) {
                                ShuiWen = -40;
                            }
                            sendBroadcast(new Intent("BusStatusShuiWen").putExtra(
                                    "status", ShuiWen));
                            //非88
                            sendBroadcast(new Intent("BusStatusShuiWen_not88").putExtra(
                                    "status", ShuiWen));

                            pos++;
                            int ZhuanSu = Common.ByteToInt(ReceiveData.DataBody[pos]);
                            // Byte times 64. The raw result goes to CarCheck and CarSx. Then
                            // 16320, which a byte of 255 gives, becomes -1000 for
                            // BusStatusZhuanSu. Example: 40 gives 2560.
                            ZhuanSu = ZhuanSu * 64;
                            sendBroadcast(new Intent("CarCheckZhuanSu").putExtra(
                                    "status_zs", ZhuanSu));
                            sendBroadcast(new Intent("CarSxZhuanSu").putExtra(
                                    "status_zs", ZhuanSu));
                            //非88
                            sendBroadcast(new Intent("CarCheckZhuanSu_not88").putExtra(
                                    "status_zs", ZhuanSu));
                            sendBroadcast(new Intent("CarSxZhuanSu_not88").putExtra(
                                    "status_zs", ZhuanSu));

                            if (ZhuanSu == 16320) {
                                ZhuanSu = -1000;
                            } else if (ZhuanSu > 16320) {
                                ZhuanSu = 16319;
                            }
                            sendBroadcast(new Intent("BusStatusZhuanSu").putExtra(
                                    "status", ZhuanSu));
                            //非88
                            sendBroadcast(new Intent("BusStatusZhuanSu_not88").putExtra(
                                    "status", ZhuanSu));
                            pos++;
                            // 255 becomes -1000, and values above 100 are sent as 100.
                            int FuHe = Common.ByteToInt(ReceiveData.DataBody[pos]);
                            if (FuHe == 255) {
                                FuHe = -1000;
                            } else if (FuHe > 100) {
                                FuHe = 100;
                            }
                            sendBroadcast(new Intent("BusStatusFuHe").putExtra(
                                    "status", FuHe));
                            //非88
                            sendBroadcast(new Intent("BusStatusFuHe_not88").putExtra(
                                    "status", FuHe));

                            pos++;
                            // Two bytes placed after two zero bytes for BytesToInt. A result of
                            // 65535 becomes -1000.
                            byte[] YunXingShiChangBytes = new byte[]{0, 0,
                                    ReceiveData.DataBody[pos],
                                    ReceiveData.DataBody[pos + 1]};
                            int YunXingShiChang = Common
                                    .BytesToInt(YunXingShiChangBytes);
                            if (YunXingShiChang == 65535) {
                                YunXingShiChang = -1000;
                            } else if (YunXingShiChang > 65535) {
                                YunXingShiChang = 65534;
                            } else if (YunXingShiChang < 0) {
                                YunXingShiChang = 0;
                            }
                            sendBroadcast(new Intent("BusStatusYunXingShiChang")
                                    .putExtra("status", YunXingShiChang));
                            //非88
                            sendBroadcast(new Intent("BusStatusYunXingShiChang_not88")
                                    .putExtra("status", YunXingShiChang));
                            pos += 2;
                            byte[] JinQiLiuLiangBytes = new byte[]{0, 0,
                                    ReceiveData.DataBody[pos],
                                    ReceiveData.DataBody[pos + 1]};
                            // Scaled by 0.01. A result equal to 655.35 is replaced by -1000.0.
                            double JinQiLiuLiang = Common
                                    .BytesToInt(JinQiLiuLiangBytes) * 0.01;
                            if (JinQiLiuLiang != 655.35) {
                                if (JinQiLiuLiang > 655.35) {
                                    JinQiLiuLiang = 655.34;
                                }
                            } else {
                                JinQiLiuLiang = -1000.0;
                            }
                            sendBroadcast(new Intent(
                                    "BusStatusJinQiLiuLiang").putExtra(
                                    "status", JinQiLiuLiang));
                            //非88
                            sendBroadcast(new Intent(
                                    "BusStatusJinQiLiuLiang_not88").putExtra(
                                    "status", JinQiLiuLiang));
                            pos += 2;
                            int JinQiWenDu = Common
                                    .ByteToInt(ReceiveData.DataBody[pos]);
                            // Byte minus 40 with the same 215 and range rules as ShuiWen, but only
                            // the adjusted value is broadcast.
                            JinQiWenDu = JinQiWenDu - 40;
                            if (JinQiWenDu == 215) {
                                JinQiWenDu = -1000;

                            } else if (JinQiWenDu > 215) {
                                JinQiWenDu = 214;

                            } else if (JinQiWenDu < -40) {
                                JinQiWenDu = -40;

                            }

                            sendBroadcast(new Intent("BusStatusJinQiWenDu").putExtra(
                                    "status", JinQiWenDu));
                            //非88
                            sendBroadcast(new Intent("BusStatusJinQiWenDu_not88").putExtra(
                                    "status", JinQiWenDu));

                            pos++;
                            // Byte times 0.2. Exactly 51.0, which a byte of 255 gives, is sent as
                            // -1000.0. Example: 60 gives 12.0.
                            double QiCheDianYa = Common.ByteToInt(ReceiveData.DataBody[pos]) * 0.2;
                            if (QiCheDianYa != 51.0) {
                                if (QiCheDianYa > 51.0) {
                                    QiCheDianYa = 50.9;
                                }
                            } else {
                                QiCheDianYa = -1000.0;
                            }
                            sendBroadcast(new Intent("BusStatusQiCheDianYa").putExtra("status", QiCheDianYa));
                            sendBroadcast(new Intent("BusStatusQiCheDianYa_not88").putExtra("status", QiCheDianYa));
                            pos++;
                            int RequestCenterDataOrder;
                            // The last byte is optional, and with none left -1000 is sent.
                            // Otherwise 255 becomes -1000 and anything above 100 is sent as 99.
                            if ((ReceiveData.DataBody.length - pos) == 0) {
                                sendBroadcast(new Intent("BusStatusJieQiMen").putExtra("status", -1000));
                                sendBroadcast(new Intent("BusStatusJieQiMen_not88").putExtra("status", -1000));
                                RequestCenterDataOrder = -1000;
                            } else {
                                RequestCenterDataOrder = Common
                                        .ByteToInt(ReceiveData.DataBody[pos]);
                                if (RequestCenterDataOrder == 255) {
                                    RequestCenterDataOrder = -1000;
                                } else if (RequestCenterDataOrder > 100) {
                                    RequestCenterDataOrder = 99;
                                }
                                sendBroadcast(new Intent("BusStatusJieQiMen").putExtra(
                                        "status", RequestCenterDataOrder));
                                //非88
                                sendBroadcast(new Intent("BusStatusJieQiMen_not88").putExtra(
                                        "status", RequestCenterDataOrder));

                            }
                            // A fresh bundle per packet, so no value from an earlier status is
                            // carried into the map extras.
                            bundle_Monitor = new Bundle();
                            bundle_Monitor.putInt("bus_AutoID",
                                    PublicCls.bus_AutoID);
                            bundle_Monitor.putInt("StatusID", StatusID);
                            bundle_Monitor.putInt("Speed", speed);
                            bundle_Monitor.putInt("Angle", direction);
                            bundle_Monitor.putInt("Oil", fuelLv);
                            bundle_Monitor.putInt("GPSCount", GPSCount);
                            bundle_Monitor.putInt("GPSJD", GPS);
                            bundle_Monitor.putInt("GSMXH", GSM);
                            bundle_Monitor.putString("TerminalTime",
                                    Common.DateToStr(TerminalTime,
                                            "yyyy-MM-dd HH:mm:ss"));
                            bundle_Monitor.putInt("Status", Status);
                            bundle_Monitor.putInt("CheckLineStatus",
                                    checkLine);
                            bundle_Monitor.putString("Province", Province);
                            bundle_Monitor.putString("City", City);
                            bundle_Monitor.putString("Area", Area);
                            bundle_Monitor.putString("RoadName", RoadName);
                            bundle_Monitor.putString("AddressName",
                                    AddressName);
                            bundle_Monitor.putString("DBLon", BD_Lon);
                            bundle_Monitor.putString("DBLat", BD_Lat);
                            getSharedPreferences("car_DBLonLat", MODE_PRIVATE).edit().putString("DBLon", BD_Lon).putString("DBLat", BD_Lat).commit();
                            bundle_Monitor.putString("MapDBLon", MapDBLon);
                            bundle_Monitor.putString("MapDBLat", MapDBLat);

                            // homeData and obd_linshishuju are '#'-joined snapshots kept for
                            // screens opened later. onCreate, onDestroy and the exit path clear
                            // them. The field order written here is the order any reader of these
                            // strings must follow.
                            SharedPreferences.Editor editor = getSharedPreferences("car_home_data", MODE_PRIVATE).edit();
                            editor.putString("homeData", StatusID + "#" + speed + "#" + direction + "#" + fuelLv + "#" +
                                    GPSCount + "#" + GPS + "#" + GSM + "#" + Common.DateToStr(TerminalTime,
                                    "yyyy-MM-dd HH:mm:ss") + "#" + Status + "#" + checkLine + "#" +
                                    Lc + "#" + speedStatus + "#" + PJYH + "#" + ShuiWen + "#" + ZhuanSu).commit();
                            getSharedPreferences("car_status_obd_data", MODE_PRIVATE).edit()
                                    .putString("obd_linshishuju", speedStatus + "#" + fuelStatus + "#" + FuHe + "#"
                                            + ShuiWen + "#" + ZhuanSu + "#" + YunXingShiChang + "#" + SSYH + "#" + PJYH
                                            + "#" + JinQiLiuLiang + "#" + JinQiWenDu + "#" + QiCheDianYa + "#"
                                            + RequestCenterDataOrder + "#" + (isDrunk ? 1 : 0)).commit();

                            // When IsChina is already decided and a map request is pending, the
                            // map opens straight away. Loading_Tag_Int holds the Ctrl_Click index,
                            // so 9 (from homeDo 10020) adds IsNavEnd. Otherwise GetProvince is
                            // asked with the real coordinates, and its reply opens the map.
                            if (IsCheckIsChina && getSharedPreferences("btn_map", MODE_PRIVATE).getInt("btn", 0) == 1) {
                                bundle_Monitor.putInt("IsChina", IsChina ? 1 : 0);
                                if (Common.Loading_Tag_Int == 9) {
                                    bundle_Monitor.putInt("IsNavEnd", 1);
                                }
                                Common.Loading_Hide();
                                Log.v("btn_map", getSharedPreferences("btn_map", MODE_PRIVATE).getInt("btn", 0) + "");
                                getSharedPreferences("MAP_FROM",MODE_PRIVATE).edit().putString("FROM","activity").commit();
                                Intent mapintent = new Intent(MainActivity.this,BusMonitorActivity.class);
                                mapintent.putExtras(bundle_Monitor);
                                startActivity(mapintent);
                                return;
                            }
                            double mapLon = Common.ReplaceDBLngOrLatToReal(BD_Lon);
                            double mapLat = Common.ReplaceDBLngOrLatToReal(BD_Lat);
                            new WebService(WebService_handler, 1000, "",
                                    "GetProvince", new Object[]{"Lon",
                                    String.valueOf(mapLon), "Lat",
                                    String.valueOf(mapLat)}).Begin();
                            break;
                        }
                        // Result of a 0x08 control command, used only while the loading dialog is
                        // up with tag 0x08. Code 0 means the server passed it on, so the dialog is
                        // shown again with the same tags and a new text. Every other code closes
                        // it with a message, and codes 7 and 8 offer the edit tab (index 3) on OK.
                        case 0x08: {
                            if (ReceiveData.DataBody.length == 0) {
                                return;
                            }
                            int value = Common.ByteToInt(ReceiveData.DataBody[0]);
                            if (!Common.Loading_IsShow) {
                                return;
                            }
                            if (!Common.Loading_Tag_String.equalsIgnoreCase("0x08")) {
                                return;
                            }
                            if (value == 0) {
                                Common.Loading_Show(MainActivity.this,
                                        getString(R.string.ServerSendToTerminal),
                                        Common.Loading_Tag_String,
                                        Common.Loading_Tag_Int,
                                        Common.Loading_Tag_Obj,
                                        Common.Loading_Tag_Byte, Common.ServerTime);
                            } else if (value == 1) {
                                Common.Loading_Hide();
                                new MessageBox().Show(MainActivity.this,
                                        getString(R.string.app_name),
                                        getString(R.string.DonotSupport), "",
                                        getString(R.string.OK));
                            } else if (value == 5) {
                                Common.Loading_Hide();
                                new MessageBox().Show(MainActivity.this,
                                        getString(R.string.app_name),
                                        getString(R.string.OperationSuccess), "",
                                        getString(R.string.OK));
                            } else if (value == 6) {
                                Common.Loading_Hide();
                                new MessageBox().Show(MainActivity.this,
                                        getString(R.string.app_name),
                                        getString(R.string.OperationUnSuccess), "",
                                        getString(R.string.OK));
                            } else if (value == 7) {
                                Common.Loading_Hide();
                                new MessageBox().Show(MainActivity.this,
                                        getString(R.string.app_name),
                                        getString(R.string.mastertlerrorsms),
                                        getString(R.string.Cancel),
                                        getString(R.string.OK)).BtnClick = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            isTabEdit();
                                            tabHost.setCurrentTab(3);
                                        }
                                    }
                                };
                            } else if (value == 8) {
                                Common.Loading_Hide();
                                new MessageBox().Show(MainActivity.this,
                                        getString(R.string.app_name),
                                        getString(R.string.Terminalpasswordmistakesms),
                                        getString(R.string.Cancel),
                                        getString(R.string.OK)).BtnClick = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            isTabEdit();
                                            tabHost.setCurrentTab(3);
                                        }
                                    }
                                };
                            } else {
                                Common.Loading_Hide();
                                new MessageBox()
                                        .Show(MainActivity.this,
                                                getString(R.string.app_name),
                                                getString(R.string.status_TerminalSignalWeak),
                                                "", getString(R.string.Yes)).BtnClick = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {

                                    }
                                };
                            }
                            break;
                        }
                        // Result of a set command. It is used only if the dialog is up with tag
                        // 0x09, has a tag object, and the packet's DataID equals Loading_Tag_Int.
                        // When SET_NOW/setstatus is 50011, code n is forwarded as BusSet 50001+n
                        // for 0 to 8, and any other code as 50010. Otherwise the result is shown
                        // here.
                        case 0x09: {
                            if (!Common.Loading_IsShow) {
                                return;
                            }
                            if (!Common.Loading_Tag_String.equalsIgnoreCase("0x09")) {
                                return;
                            }
                            if (Common.Loading_Tag_Obj == null) {
                                return;
                            }
                            if (ReceiveData.DataID != Common.Loading_Tag_Int) {
                                return;
                            }
                            if (ReceiveData.DataBody.length == 0) {
                                return;
                            }
                            int value = Common.ByteToInt(ReceiveData.DataBody[0]);
                            if (value == 0) {
                                // With setstatus 50011, code 0 is forwarded and returns without
                                // resetting setstatus, so the final code still takes the
                                // forwarding path. Every later code resets it to 50012.
                                if (getSharedPreferences("SET_NOW", MODE_PRIVATE).getInt(
                                        "setstatus", 50012) == 50011) {
                                    sendBroadcast(new Intent("BusSet").putExtra("set_status",
                                            50001));
                                    return;
                                }
                                Common.Loading_Show(MainActivity.this,
                                        getString(R.string.ServerSendToTerminal),
                                        Common.Loading_Tag_String,
                                        Common.Loading_Tag_Int,
                                        Common.Loading_Tag_Obj,
                                        Common.Loading_Tag_Byte, Common.ServerTime);
                            } else if (value == 1) {
                                if (getSharedPreferences("SET_NOW", MODE_PRIVATE).getInt(
                                        "setstatus", 50012) == 50011) {
                                    sendBroadcast(new Intent("BusSet").putExtra("set_status",
                                            50002));
                                    getSharedPreferences("SET_NOW", MODE_PRIVATE).edit()
                                            .putInt("setstatus", 50012).commit();
                                } else {
                                    Common.Loading_Hide();
                                    new MessageBox().Show(
                                            MainActivity.this,
                                            getString(R.string.app_name),
                                            getString(R.string.DonotSupport),
                                            "", getString(R.string.OK));
                                }

                            } else if (value == 2) {
                                if (getSharedPreferences("SET_NOW", MODE_PRIVATE).getInt(
                                        "setstatus", 50012) == 50011) {
                                    sendBroadcast(new Intent("BusSet").putExtra("set_status",
                                            50003));
                                    getSharedPreferences("SET_NOW", MODE_PRIVATE).edit()
                                            .putInt("setstatus", 50012).commit();
                                } else {
                                    // For codes 2, 3, 4 and unknown codes, the tag object's text
                                    // is passed as the SMS body that should_show_msg may offer to
                                    // send.
                                    String BusIDReturn = Common.Loading_Tag_Obj
                                            .toString();
                                    should_show_msg(BusIDReturn,
                                            getString(R.string.status_Not_online));
                                }

                            } else if (value == 3) {
                                if (getSharedPreferences("SET_NOW", MODE_PRIVATE).getInt(
                                        "setstatus", 50012) == 50011) {
                                    sendBroadcast(new Intent("BusSet").putExtra("set_status",
                                            50004));
                                    getSharedPreferences("SET_NOW", MODE_PRIVATE).edit()
                                            .putInt("setstatus", 50012).commit();
                                } else {
                                    Common.Loading_Hide();

                                    String IntOutTime = Common.Loading_Tag_Obj
                                            .toString();
                                    should_show_msg(IntOutTime,
                                            getString(R.string.status_another_one_use));
                                }
                            } else if (value == 4) {
                                if (getSharedPreferences("SET_NOW", MODE_PRIVATE).getInt(
                                        "setstatus", 50012) == 50011) {
                                    sendBroadcast(new Intent("BusSet").putExtra("set_status",
                                            50005));
                                    getSharedPreferences("SET_NOW", MODE_PRIVATE).edit()
                                            .putInt("setstatus", 50012).commit();
                                } else {
                                    Common.Loading_Hide();

                                    String IntOutTime = Common.Loading_Tag_Obj
                                            .toString();
                                    should_show_msg(IntOutTime,
                                            getString(R.string.status_Server_busy_now));
                                }

                            } else if (value == 5) {
                                if (getSharedPreferences("SET_NOW", MODE_PRIVATE).getInt(
                                        "setstatus", 50012) == 50011) {
                                    sendBroadcast(new Intent("BusSet").putExtra("set_status",
                                            50006));
                                    getSharedPreferences("SET_NOW", MODE_PRIVATE).edit()
                                            .putInt("setstatus", 50012).commit();
                                } else {
                                    Common.Loading_Hide();
                                    // Code 5 is success. setSuccess may also mark the car as set
                                    // up before showing the message.
                                    setSuccess();
                                }
                            } else if (value == 6) {
                                if (getSharedPreferences("SET_NOW", MODE_PRIVATE).getInt(
                                        "setstatus", 50012) == 50011) {
                                    sendBroadcast(new Intent("BusSet").putExtra("set_status",
                                            50007));
                                    getSharedPreferences("SET_NOW", MODE_PRIVATE).edit()
                                            .putInt("setstatus", 50012).commit();
                                } else {
                                    Common.Loading_Hide();
                                    new MessageBox().Show(
                                            MainActivity.this,
                                            getString(R.string.app_name),
                                            getString(R.string.OperationUnSuccess),
                                            "", getString(R.string.OK));
                                }
                            } else if (value == 7) {
                                if (getSharedPreferences("SET_NOW", MODE_PRIVATE).getInt(
                                        "setstatus", 50012) == 50011) {
                                    sendBroadcast(new Intent("BusSet").putExtra("set_status",
                                            50008));
                                    getSharedPreferences("SET_NOW", MODE_PRIVATE).edit()
                                            .putInt("setstatus", 50012).commit();
                                } else {
                                    Common.Loading_Hide();
                                    new MessageBox().Show(
                                            MainActivity.this,
                                            getString(R.string.app_name),
                                            getString(R.string.mastertlerrorsms),
                                            getString(R.string.Cancel),
                                            getString(R.string.OK)).BtnClick = new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                        }
                                    };
                                }
                            } else if (value == 8) {
                                if (getSharedPreferences("SET_NOW", MODE_PRIVATE).getInt(
                                        "setstatus", 50012) == 50011) {
                                    sendBroadcast(new Intent("BusSet").putExtra("set_status",
                                            50009));
                                    getSharedPreferences("SET_NOW", MODE_PRIVATE).edit()
                                            .putInt("setstatus", 50012).commit();
                                } else {
                                    Common.Loading_Hide();
                                    new MessageBox().Show(
                                            MainActivity.this,
                                            getString(R.string.app_name),
                                            getString(R.string.Terminalpasswordmistakesms),
                                            getString(R.string.Cancel),
                                            getString(R.string.OK)).BtnClick = new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                        }
                                    };
                                }
                            } else {
                                if (getSharedPreferences("SET_NOW", MODE_PRIVATE).getInt(
                                        "setstatus", 50012) == 50011) {
                                    sendBroadcast(new Intent("BusSet").putExtra("set_status",
                                            50010));
                                    getSharedPreferences("SET_NOW", MODE_PRIVATE).edit()
                                            .putInt("setstatus", 50012).commit();
                                } else {
                                    String IntOutTime = Common.Loading_Tag_Obj
                                            .toString();
                                    Common.Loading_Hide();
                                    Log.i("MainActivity","终端信号弱");
                                    should_show_msg(IntOutTime,
                                            getString(R.string.TerminalSignalWeak));
                                }
                            }
                            break;
                        }
                        // When the dialog's tag object is 10012, this reply carries mileage and
                        // displacement for the current request. Other 0x10 replies go to
                        // ActivityExecFunctionHandler as message 10. Code 0 re-shows the dialog
                        // and waits for the final reply.
                        case 0x10: {
                            if (ReceiveData.DataBody.length == 0) {
                                return;
                            }
                            Log.i("MainActivity","0x10长度"+ReceiveData.DataBody.length);
                            Log.i("MainActivity",""+ReceiveData.DataBody[0]);
                            int value = Common.ByteToInt(ReceiveData.DataBody[0]);
                            int MessageId = (Integer) Common.Loading_Tag_Obj;
                            if (MessageId == 10012) {
                                if (value == 0) {
                                    Common.Loading_Show(MainActivity.this,
                                            getString(R.string.ServerSendToTerminal),
                                            Common.Loading_Tag_String,
                                            Common.Loading_Tag_Int,
                                            Common.Loading_Tag_Obj,
                                            Common.Loading_Tag_Byte, Common.ServerTime);
                                    return;
                                }
                                String lc = "";
                                String pl = "";
                                // Code 5 with byte 1 equal to Loading_Tag_Byte carries a 4-byte
                                // mileage, read unsigned in order of arrival unlike the status
                                // decoder, and a displacement byte times 0.1. For example, 16
                                // gives the text 1.6. Otherwise both are broadcast as empty
                                // strings.
                                if (ReceiveData.DataBody[0] == 0x05) {
                                    if (ReceiveData.DataBody[1] == Common.Loading_Tag_Byte) {
                                        byte[] LCbytes = new byte[]{
                                                ReceiveData.DataBody[2],
                                                ReceiveData.DataBody[3],
                                                ReceiveData.DataBody[4],
                                                ReceiveData.DataBody[5]};
                                        long Lc = Common.UnSignedBytesToInt(LCbytes);
                                        lc = "" + Lc;
                                        Log.i("里程设置值", lc);
                                        pl = Common.ByteToInt(ReceiveData.DataBody[6]) * 0.1 + "";
                                        Log.i("排量设置值", pl);
                                    }
                                }
                                sendBroadcast(new Intent("BusLiChengAndPaiLiang").putExtra("lc", lc).putExtra("pl", pl));
                                Common.Loading_Hide();
                                return;
                            }
                            if (Common.ActivityExecFunctionHandler != null) {
                                Common.ActivityExecFunctionHandler
                                        .sendMessage(Common.ActivityExecFunctionHandler
                                                .obtainMessage(10, ReceiveData));
                            }
                            break;
                        }
                        // Result of a car check, used only while the dialog is up with tag 0x15.
                        // Code 0 re-shows the dialog. Code 5 broadcasts check_ok and goes on to
                        // read the fault codes. Every other code ends the check through
                        // afterCheckReturnHome_0x15 and returns.
                        case 0x15: {
                            if (!Common.Loading_IsShow) {
                                return;
                            }
                            if (!Common.Loading_Tag_String.equalsIgnoreCase("0x15")) {
                                return;
                            }
                            if (ReceiveData.DataBody.length == 0) {
                                return;
                            }
                            int value0X15 = Common.ByteToInt(ReceiveData.DataBody[0]);
                            if (value0X15 == 0) {
                                Common.Loading_Show(Common.context,
                                        getString(R.string.ServerSendToTerminal),
                                        Common.Loading_Tag_String,
                                        Common.Loading_Tag_Int,
                                        Common.Loading_Tag_Obj,
                                        Common.Loading_Tag_Byte, Common.ServerTime);
                            } else if (value0X15 == 1) {
                                afterCheckReturnHome_0x15(getString(R.string.DonotSupport));
                                return;
                            } else if (value0X15 == 2) {
                                afterCheckReturnHome_0x15(getString(R.string.status_Not_online));
                                return;
                            } else if (value0X15 == 3) {
                                afterCheckReturnHome_0x15(getString(R.string.status_another_one_use));
                                return;
                            } else if (value0X15 == 4) {
                                afterCheckReturnHome_0x15(getString(R.string.status_Server_busy_now));
                                return;
                            } else if (value0X15 == 5) {
                                Common.Loading_Hide();
                                sendBroadcast(new Intent("check_ok"));
                            } else if (value0X15 == 6) {
                                afterCheckReturnHome_0x15(getString(R.string.OperationUnSuccess));
                                return;
                            } else if (value0X15 == 7) {
                                afterCheckReturnHome_0x15(getString(R.string.mastertlerror));
                                return;
                            } else if (value0X15 == 8) {
                                afterCheckReturnHome_0x15(getString(R.string.Terminalpasswordmistake));
                                return;
                            } else {
                                afterCheckReturnHome_0x15(getString(R.string.status_TerminalSignalWeak));
                                return;

                            }
                            if (ReceiveData.DataBody.length == 0) {
                                return;
                            }
                            // Byte 1 counts 5-byte ASCII codes starting at byte 2. Each is sorted
                            // by its first letter into P, B, C or U, joined with commas and saved
                            // with its count. For example, P0101 and P0300 give P=2 and PS
                            // "P0101,P0300". A code with another letter is skipped, and with a
                            // count of 0 the four groups are not rewritten.
                            int datalen = Common.ByteToInt(ReceiveData.DataBody[1]);
                            int datapos = 2;
                            if (datalen > 0) {
                                List<String> listp = new ArrayList<String>();
                                List<String> listb = new ArrayList<String>();
                                List<String> listc = new ArrayList<String>();
                                List<String> listu = new ArrayList<String>();
                                StringBuilder sp = new StringBuilder();
                                StringBuilder sb = new StringBuilder();
                                StringBuilder sc = new StringBuilder();
                                StringBuilder su = new StringBuilder();
                                for (int i = 0; i < datalen; i++) {
                                    List<Byte> obddata = new ArrayList<Byte>();
                                    for (int j = 0; j < 5; j++) {
                                        obddata.add(ReceiveData.DataBody[datapos]);
                                        datapos++;
                                    }
                                    String obd = new String(Common
                                            .ListToBytes(obddata), "ASCII");
                                    if (obd.substring(0, 1).equals("P")) {
                                        if (sp.length() > 0) {
                                            sp.append(",");
                                        }
                                        sp.append(new String(Common
                                                .ListToBytes(obddata), "ASCII"));
                                        listp.add(new String(Common
                                                .ListToBytes(obddata), "ASCII"));
                                    } else if (obd.substring(0, 1).equals("B")) {
                                        if (sb.length() > 0) {
                                            sb.append(",");
                                        }
                                        sb.append(new String(Common
                                                .ListToBytes(obddata), "ASCII"));
                                        listb.add(new String(Common
                                                .ListToBytes(obddata), "ASCII"));
                                    } else if (obd.substring(0, 1).equals("C")) {
                                        if (sc.length() > 0) {
                                            sc.append(",");
                                        }
                                        sc.append(new String(Common
                                                .ListToBytes(obddata), "ASCII"));
                                        listc.add(new String(Common
                                                .ListToBytes(obddata), "ASCII"));
                                    } else if (obd.substring(0, 1).equals("U")) {
                                        if (su.length() > 0) {
                                            su.append(",");
                                        }
                                        su.append(new String(Common
                                                .ListToBytes(obddata), "ASCII"));
                                        listu.add(new String(Common
                                                .ListToBytes(obddata), "ASCII"));
                                    }
                                }
                                getSharedPreferences("OBDGZCount", MODE_PRIVATE).edit()
                                        .putInt("P", listp.size())
                                        .putString("PS", sp.toString()).commit();
                                getSharedPreferences("OBDGZCount", MODE_PRIVATE).edit()
                                        .putInt("B", listb.size())
                                        .putString("BS", sb.toString()).commit();
                                getSharedPreferences("OBDGZCount", MODE_PRIVATE).edit()
                                        .putInt("C", listc.size())
                                        .putString("CS", sc.toString()).commit();
                                getSharedPreferences("OBDGZCount", MODE_PRIVATE).edit()
                                        .putInt("U", listu.size())
                                        .putString("US", su.toString()).commit();
                            }
                            // Six bytes after the last code are the check time, saved as T. With
                            // no codes they start at byte 2.
                            Date Time = Common.StrToDate(
                                    "20" + Common.StringFillZeroToBegin(String.valueOf(ReceiveData.DataBody[datapos]), 2) + "-"
                                            + Common.StringFillZeroToBegin(String.valueOf(ReceiveData.DataBody[datapos + 1]), 2) + "-"
                                            + Common.StringFillZeroToBegin(String.valueOf(ReceiveData.DataBody[datapos + 2]), 2) + " "
                                            + Common.StringFillZeroToBegin(String.valueOf(ReceiveData.DataBody[datapos + 3]), 2) + ":"
                                            + Common.StringFillZeroToBegin(String.valueOf(ReceiveData.DataBody[datapos + 4]), 2) + ":"
                                            + Common.StringFillZeroToBegin(String.valueOf(ReceiveData.DataBody[datapos + 5]), 2),
                                    "yyyy-MM-dd HH:mm:ss");
                            getSharedPreferences("OBDGZCount", MODE_PRIVATE).edit()
                                    .putString("T", Common.DateToStr(Time,
                                            "yyyy-MM-dd HH:mm:ss")).commit();
                            // The check is finished, so the status thread will not send another
                            // 0x15 until the flag is raised again.
                            CommonUtil.CarStatusNeedToSend_0X15 = false;
                            break;
                        }
                        case (byte) 0x82: {
                            // The acknowledgement is queued first, built from the mobile id and
                            // this packet's DataID, before the body is even checked. The id,
                            // status and time then go to ActivityExecFunctionHandler as message 82
                            // when one is set.
                            if (PublicCls._Socket_TCPClient != null) {
                                PublicCls._Socket_TCPClient.SendBytesList_Add(ByteCls.CreatData_82(
                                        PublicCls.This_MobileID, ReceiveData.DataID));
                            }
                            if (ReceiveData.DataBody.length == 0) {
                                return;
                            }
                            int ValueLen = Common.BytesToShort(new byte[]{
                                    ReceiveData.DataBody[1],
                                    ReceiveData.DataBody[0]});
                            int pos = 2;
                            List<Byte> valueList = new ArrayList<Byte>();
                            for (int k = 0; k < ValueLen; k++) {
                                valueList.add(ReceiveData.DataBody[pos]);
                                pos++;
                            }
                            if (!new String(Common.ListToBytes(valueList), "UTF-16LE")
                                    .equals(BusID)) {
                                return;
                            }
                            int StatusID = Common.ByteToInt(ReceiveData.DataBody[pos]);
                            pos++;
                            Date TerminalTime = Common.StrToDate(
                                    "20" + Common.StringFillZeroToBegin(String.valueOf(ReceiveData.DataBody[pos]), 2) + "-"
                                            + Common.StringFillZeroToBegin(String.valueOf(ReceiveData.DataBody[pos + 1]), 2) + "-"
                                            + Common.StringFillZeroToBegin(String.valueOf(ReceiveData.DataBody[pos + 2]), 2) + " "
                                            + Common.StringFillZeroToBegin(String.valueOf(ReceiveData.DataBody[pos + 3]), 2) + ":"
                                            + Common.StringFillZeroToBegin(String.valueOf(ReceiveData.DataBody[pos + 4]), 2) + ":"
                                            + Common.StringFillZeroToBegin(String.valueOf(ReceiveData.DataBody[pos + 5]), 2),
                                    "yyyy-MM-dd HH:mm:ss");
                            Bundle bundle = new Bundle();
                            bundle.putInt("bus_AutoID", PublicCls.bus_AutoID);
                            bundle.putInt("StatusID", StatusID);
                            bundle.putString("TerminalTime",
                                    Common.DateToStr(TerminalTime, "yyyy-MM-dd HH:mm:ss"));
                            if (Common.ActivityExecFunctionHandler != null) {
                                Common.ActivityExecFunctionHandler
                                        .sendMessage(Common.ActivityExecFunctionHandler
                                                .obtainMessage(82, bundle));
                            }
                            break;
                        }
                        case (byte) 0x83: {
                            // 0x83 carries the same record as 0x07 without the leading result
                            // byte, so the id starts at byte 0. It clears the no-reply timer the
                            // same way.
                            isNoReceive = false;
                            if (ReceiveData.DataBody.length == 0) {
                                return;
                            }
                            int ValueLen = Common.BytesToShort(new byte[]{
                                    ReceiveData.DataBody[1],
                                    ReceiveData.DataBody[0]});
                            int pos = 2;
                            List<Byte> valueList = new ArrayList<Byte>();
                            for (int k = 0; k < ValueLen; k++) {
                                valueList.add(ReceiveData.DataBody[pos]);
                                pos++;
                            }
                            if (!new String(Common.ListToBytes(valueList), "UTF-16LE")
                                    .equals(BusID)) {
                                return;
                            }
                            int StatusID = Common.ByteToInt(ReceiveData.DataBody[pos]);
                            pos++;
                            Date TerminalTime = Common.StrToDate(
                                    "20" + Common.StringFillZeroToBegin(String.valueOf(ReceiveData.DataBody[pos]), 2) + "-"
                                            + Common.StringFillZeroToBegin(String.valueOf(ReceiveData.DataBody[pos + 1]), 2) + "-"
                                            + Common.StringFillZeroToBegin(String.valueOf(ReceiveData.DataBody[pos + 2]), 2) + " "
                                            + Common.StringFillZeroToBegin(String.valueOf(ReceiveData.DataBody[pos + 3]), 2) + ":"
                                            + Common.StringFillZeroToBegin(String.valueOf(ReceiveData.DataBody[pos + 4]), 2) + ":"
                                            + Common.StringFillZeroToBegin(String.valueOf(ReceiveData.DataBody[pos + 5]), 2),
                                    "yyyy-MM-dd HH:mm:ss");
                            // Unlike 0x07, this branch sends only the plain and _884 actions, with
                            // no _not88 twins.
                            if (CommonUtil.in884to889(car)) {
                                sendBroadcast(new Intent("BusStatus_884").putExtra("status", 10116)
                                        .putExtra("timeupdate", Common.DateToStr(TerminalTime, "yyyy-MM-dd HH:mm:ss")));
                            } else {
                                sendBroadcast(new Intent("BusStatus").putExtra("status", 10116)
                                        .putExtra("timeupdate", Common.DateToStr(TerminalTime, "yyyy-MM-dd HH:mm:ss")));
                            }
                            pos += 6;
                            int Status = Common.ByteToInt(ReceiveData.DataBody[pos]);
                            String StatusBit = Common.StringFillZeroToBegin(Common.ReturnBitByInt(Status), 8);
                            pos++;
                            int checkLine = Common.ByteToInt(ReceiveData.DataBody[pos]);
                            String checkLineStatus = Common.StringFillZeroToBegin(Common.ReturnBitByInt(checkLine), 8);
                            pos++;
                            if (CommonUtil.in884to889(car)) {
                                sendBroadcast(new Intent("BusStatus_884").putExtra("status",
                                        StatusBit.substring(4, 5).equals("0") ? 10113
                                                : checkLineStatus.substring(4, 5).equals("0") ? 10111 : 10112));
                                sendBroadcast(new Intent("BusStatus_884").putExtra("status",
                                        checkLineStatus.substring(5, 6).equals("0") ? 10110 : 10109));
                                sendBroadcast(new Intent("BusStatus_884").putExtra("status",
                                        StatusBit.substring(5, 6).equals("0") ? 10107 : 10108));
                                sendBroadcast(new Intent("BusStatus_from_884").putExtra("status",
                                        StatusBit.substring(4, 5).equals("0") ? 10113
                                                : checkLineStatus.substring(4, 5).equals("0") ? 10111 : 10112));
                                sendBroadcast(new Intent("BusStatus_from_884").putExtra("status",
                                        checkLineStatus.substring(5, 6).equals("0") ? 10110 : 10109));
                                sendBroadcast(new Intent("BusStatus_from_884").putExtra("status",
                                        StatusBit.substring(5, 6).equals("0") ? 10107 : 10108));
                            } else {
                                sendBroadcast(new Intent("BusStatus").putExtra("status",
                                        StatusBit.substring(4, 5).equals("0") ? 10113
                                                : checkLineStatus.substring(4, 5).equals("0") ? 10111 : 10112));
                                sendBroadcast(new Intent("BusStatus").putExtra("status",
                                        checkLineStatus.substring(5, 6).equals("0") ? 10110 : 10109));
                                sendBroadcast(new Intent("BusStatus").putExtra("status",
                                        StatusBit.substring(5, 6).equals("0") ? 10107 : 10108));
                            }
                            // Unlike 0x07, this test does not look at the id's prefix.
                            if (checkLineStatus.substring(3, 4).equals("1")) {
                                sendBroadcast(new Intent("BusStatus").putExtra("status", 10117));
                                sendBroadcast(new Intent("BusStatus").putExtra("status",
                                        checkLineStatus.substring(6, 7).equals("0") ? 10115 : 10114));
                            } else {
                                sendBroadcast(new Intent("BusStatus").putExtra("status", 10118));
                            }
                            if (car.getBusid().substring(0, 1).equals("3") && car.getBusid().length() == 7) {
                                //3系列专用
                                sendBroadcast(new Intent("BusStatus").putExtra("status",
                                        checkLineStatus.substring(6, 7).equals("0") ? 10115 : 10114));
                                sendBroadcast(new Intent("BusStatus").putExtra("status",
                                        checkLineStatus.substring(7, 8).equals("1") ? 10123 : 10122));
                            }
                            String BD_Lon = Common.ToDBLngOrLat(new byte[]{
                                    ReceiveData.DataBody[pos], ReceiveData.DataBody[pos + 1],
                                    ReceiveData.DataBody[pos + 2], ReceiveData.DataBody[pos + 3]});
                            pos += 4;
                            String BD_Lat = Common.ToDBLngOrLat(new byte[]{
                                    ReceiveData.DataBody[pos], ReceiveData.DataBody[pos + 1],
                                    ReceiveData.DataBody[pos + 2], ReceiveData.DataBody[pos + 3]});
                            pos += 4;
                            int speed = Common.ByteToInt(ReceiveData.DataBody[pos]) * 2;
                            int speedStatus;
                            if (CommonUtil.in884to889(car)) {
                                speedStatus = speed == 510 ? -1000 : speed;
                                sendBroadcast(new Intent("CarCheckSuDu").putExtra("status_sd", speedStatus));
                                sendBroadcast(new Intent("CarSxSuDu").putExtra("status_sd", speedStatus));
                                sendBroadcast(new Intent("BusStatusSuDu").putExtra("status", speedStatus));
                                sendBroadcast(new Intent("BusSpeed_884").putExtra("speed", speed));
                            } else {
                                sendBroadcast(new Intent("BusSpeed").putExtra("speed", speed));
                                speedStatus = -1000;
                            }
                            boolean isDrunk = false;
                            switch (StatusID) {
                                case 0x60: {
                                    isDrunk = speed != 0;
                                    // 0x83 also sends BusStatusChangeDanWei: 1 when isDrunk is
                                    // true, otherwise 0.
                                    sendBroadcast(new Intent("BusStatusChangeDanWei")
                                            .putExtra("status", isDrunk ? 1 : 0));
                                    if (CommonUtil.in884to889(car)) {
                                        if (speed != 0) {
                                            sendBroadcast(new Intent("BusStatus_884").putExtra("status", 10104));
                                            sendBroadcast(new Intent("BusDirectionCount_884").putExtra("direction", 1000));
                                        } else {
                                            sendBroadcast(new Intent("BusStatus_884").putExtra("status", 10103));
                                            sendBroadcast(new Intent("BusDirectionCount_884").putExtra("direction", 1000));
                                        }
                                    } else {
                                        sendBroadcast(new Intent("BusStatus").putExtra("status", 10106));
                                        sendBroadcast(new Intent("BusDirectionCount").putExtra("direction", 1000));
                                    }
                                    Intent intent = new Intent("CurrentConnectCarStatus");
                                    currentConnectCarStatus.setBusID(car.getBusid());
                                    currentConnectCarStatus.setStatusID("96");
                                    intent.putExtra("CurrentConnectCarStatus", currentConnectCarStatus);
                                    sendBroadcast(intent);
                                    canInCarStatusByOffline(true);
                                    break;
                                }
                                case 0x51: {
                                    if (CommonUtil.in884to889(car)) {
                                        sendBroadcast(new Intent("BusStatus_884").putExtra("status", 10103));
                                        sendBroadcast(new Intent("BusDirectionCount_884").putExtra("direction", 1000));
                                    } else {
                                        sendBroadcast(new Intent("BusStatus").putExtra("status", 10103));
                                        sendBroadcast(new Intent("BusDirectionCount").putExtra("direction", 1000));
                                    }
                                    Intent intent = new Intent("CurrentConnectCarStatus");
                                    currentConnectCarStatus.setBusID(car.getBusid());
                                    currentConnectCarStatus.setStatusID("81");
                                    intent.putExtra("CurrentConnectCarStatus", currentConnectCarStatus);
                                    sendBroadcast(intent);
                                    canInCarStatusByOffline(true);
                                    break;
                                }
                                case 0x52: {
                                    isDrunk = true;
                                    sendBroadcast(new Intent("BusStatusChangeDanWei").putExtra("status", 1));
                                    if (CommonUtil.in884to889(car)) {
                                        sendBroadcast(new Intent("BusStatus_884").putExtra("status", 10104));
                                    } else {
                                        sendBroadcast(new Intent("BusStatus").putExtra("status", 10104));
                                    }
                                    Intent intent = new Intent("CurrentConnectCarStatus");
                                    currentConnectCarStatus.setBusID(car.getBusid());
                                    currentConnectCarStatus.setStatusID("82");
                                    intent.putExtra("CurrentConnectCarStatus", currentConnectCarStatus);
                                    sendBroadcast(intent);
                                    canInCarStatusByOffline(true);
                                    break;
                                }
                                case 0x53: {
                                    if (CommonUtil.in884to889(car)) {
                                        sendBroadcast(new Intent("BusStatus_884").putExtra("status", 10102));
                                        sendBroadcast(new Intent("BusDirectionCount_884").putExtra("direction", 1000));
                                    } else {
                                        sendBroadcast(new Intent("BusStatus").putExtra("status", 10102));
                                        sendBroadcast(new Intent("BusDirectionCount").putExtra("direction", 1000));
                                    }
                                    Intent intent = new Intent("CurrentConnectCarStatus");
                                    currentConnectCarStatus.setBusID(car.getBusid());
                                    currentConnectCarStatus.setStatusID("83");
                                    intent.putExtra("CurrentConnectCarStatus", currentConnectCarStatus);
                                    sendBroadcast(intent);
                                    canInCarStatusByOffline(true);
                                    break;
                                }
                                case 0x54: {
                                    isDrunk = speed != 0;
                                    sendBroadcast(new Intent("BusStatusChangeDanWei")
                                            .putExtra("status", isDrunk ? 1 : 0));
                                    if (CommonUtil.in884to889(car)) {
                                        sendBroadcast(new Intent("BusStatus_884").putExtra("status", 10105));
                                        sendBroadcast(new Intent("BusDirectionCount_884").putExtra("direction", 1000));
                                    } else {
                                        sendBroadcast(new Intent("BusStatus").putExtra("status", 10105));
                                        sendBroadcast(new Intent("BusDirectionCount").putExtra("direction", 1000));
                                    }
                                    Intent intent = new Intent("CurrentConnectCarStatus");
                                    currentConnectCarStatus.setBusID(car.getBusid());
                                    currentConnectCarStatus.setStatusID("84");
                                    intent.putExtra("CurrentConnectCarStatus", currentConnectCarStatus);
                                    sendBroadcast(intent);
                                    canInCarStatusByOffline(false);
                                    break;
                                }
                            }
                            pos++;
                            int direction = Common.ByteToInt(ReceiveData.DataBody[pos]) * 2;
                            if (StatusID == 0x52) {
                                if (CommonUtil.in884to889(car)) {
                                    sendBroadcast(new Intent("BusDirectionCount_884").putExtra("direction", direction));
                                } else {
                                    sendBroadcast(new Intent("BusDirectionCount").putExtra("direction", direction));
                                }
                            }
                            pos++;
                            int fuelLv = Common.ByteToInt(ReceiveData.DataBody[pos]);
                            int fuelStatus = fuelLv == 255 ? -1000 : fuelLv;
                            sendBroadcast(new Intent("BusStatusYouLiang").putExtra("status", fuelStatus));
                            sendBroadcast(new Intent("CarCheckYouLiang").putExtra("status_yl", fuelLv));
                            pos++;
                            int GPSCount = Common.ByteToInt(ReceiveData.DataBody[pos]);
                            if (StatusID != 0x54) {
                                if (CommonUtil.in884to889(car)) {
                                    sendBroadcast(new Intent("BusGPSCount_884").putExtra("gpsCount", GPSCount));
                                } else {
                                    sendBroadcast(new Intent("BusGPSCount").putExtra("gpsCount", GPSCount));
                                }
                            }
                            pos++;
                            int GPS = Common.ByteToInt(ReceiveData.DataBody[pos]);
                            pos++;
                            int GSM = Common.ByteToInt(ReceiveData.DataBody[pos]);
                            if (StatusID != 0x54) {
                                if (CommonUtil.in884to889(car)) {
                                    sendBroadcast(new Intent("BusGPRSCount_884").putExtra("gprsCount", GSM));
                                } else {
                                    sendBroadcast(new Intent("BusGPRSCount").putExtra("gprsCount", GSM));
                                }
                            }
                            pos++;
                            int ProvinceLen = Common.BytesToShort(new byte[]{
                                    ReceiveData.DataBody[pos + 1], ReceiveData.DataBody[pos]});
                            pos += 2;
                            List<Byte> provinceList = new ArrayList<Byte>();
                            for (int k = 0; k < ProvinceLen; k++) {
                                provinceList.add(ReceiveData.DataBody[pos]);
                                pos++;
                            }
                            String Province = new String(Common.ListToBytes(provinceList), "UTF-16LE");
                            int CityLen = Common.BytesToShort(new byte[]{
                                    ReceiveData.DataBody[pos + 1], ReceiveData.DataBody[pos]});
                            pos += 2;
                            List<Byte> cityList = new ArrayList<Byte>();
                            for (int k = 0; k < CityLen; k++) {
                                cityList.add(ReceiveData.DataBody[pos]);
                                pos++;
                            }
                            String City = new String(Common.ListToBytes(cityList), "UTF-16LE");
                            int AreaLen = Common.BytesToShort(new byte[]{
                                    ReceiveData.DataBody[pos + 1], ReceiveData.DataBody[pos]});
                            pos += 2;
                            List<Byte> areaList = new ArrayList<Byte>();
                            for (int k = 0; k < AreaLen; k++) {
                                areaList.add(ReceiveData.DataBody[pos]);
                                pos++;
                            }
                            String Area = new String(Common.ListToBytes(areaList), "UTF-16LE");
                            int RoadNameLen = Common.BytesToShort(new byte[]{
                                    ReceiveData.DataBody[pos + 1], ReceiveData.DataBody[pos]});
                            pos += 2;
                            List<Byte> roadNameList = new ArrayList<Byte>();
                            for (int k = 0; k < RoadNameLen; k++) {
                                roadNameList.add(ReceiveData.DataBody[pos]);
                                pos++;
                            }
                            String RoadName = new String(Common.ListToBytes(roadNameList), "UTF-16LE");
                            int AddressNameLen = Common.BytesToShort(new byte[]{
                                    ReceiveData.DataBody[pos + 1], ReceiveData.DataBody[pos]});
                            pos += 2;
                            List<Byte> addressNameList = new ArrayList<Byte>();
                            for (int k = 0; k < AddressNameLen; k++) {
                                addressNameList.add(ReceiveData.DataBody[pos]);
                                pos++;
                            }
                            String AddressName = new String(Common.ListToBytes(addressNameList), "UTF-16LE");
                            String MapDBLon = Common.ToDBLngOrLat(new byte[]{
                                    ReceiveData.DataBody[pos], ReceiveData.DataBody[pos + 1],
                                    ReceiveData.DataBody[pos + 2], ReceiveData.DataBody[pos + 3]});
                            pos += 4;
                            String MapDBLat = Common.ToDBLngOrLat(new byte[]{
                                    ReceiveData.DataBody[pos], ReceiveData.DataBody[pos + 1],
                                    ReceiveData.DataBody[pos + 2], ReceiveData.DataBody[pos + 3]});
                            pos += 4;
                            MapRealLon = Common.ReplaceDBLngOrLatToReal(MapDBLon);
                            MapRealLat = Common.ReplaceDBLngOrLatToReal(MapDBLat);
                            long Lc = Common.UnSignedBytesToInt(new byte[]{
                                    ReceiveData.DataBody[pos + 3], ReceiveData.DataBody[pos + 2],
                                    ReceiveData.DataBody[pos + 1], ReceiveData.DataBody[pos]});
                            sendBroadcast(new Intent("CarCheckLiCheng").putExtra("status_lc", Lc));
                            sendBroadcast(new Intent("CarSxLiCheng").putExtra("status_lc", Lc));
                            pos += 4;
                            int YH = Common.ByteToInt(ReceiveData.DataBody[pos]);// 瞬时油耗
                            double SSYH = YH * 0.4;
                            if (SSYH > 99.9) {
                                sendBroadcast(new Intent("BusStatusShunShiYouHao").putExtra("status", 99.9));
                            } else {
                                sendBroadcast(new Intent("BusStatusShunShiYouHao").putExtra("status", SSYH));
                            }
                            pos++;
                            int YH2 = Common.ByteToInt(ReceiveData.DataBody[pos]);// 平均油耗
                            double PJYH = YH2 * 0.4;
                            if (PJYH > 99.9) {
                                PJYH = 99.9;
                            }
                            sendBroadcast(new Intent("BusStatusPingJunYouHao").putExtra("status", PJYH));
                            sendBroadcast(new Intent("CarCheckPingJunYouHao").putExtra("status_yh", PJYH));
                            sendBroadcast(new Intent("CarSxPingJunYouHao").putExtra("status_yh", PJYH));
                            pos++;
                            int ShuiWen = Common.ByteToInt(ReceiveData.DataBody[pos]) - 40;
                            sendBroadcast(new Intent("CarCheckShuiWen").putExtra("status_sw", ShuiWen));
                            if (ShuiWen == 215) {
                                ShuiWen = -1000;
                            } else if (ShuiWen > 215) {
                                ShuiWen = 214;
                            } else if (ShuiWen < -40) {
                                ShuiWen = -40;
                            }
                            sendBroadcast(new Intent("BusStatusShuiWen").putExtra("status", ShuiWen));
                            pos++;
                            int ZhuanSu = Common.ByteToInt(ReceiveData.DataBody[pos]) * 64;
                            sendBroadcast(new Intent("CarCheckZhuanSu").putExtra("status_zs", ZhuanSu));
                            sendBroadcast(new Intent("CarSxZhuanSu").putExtra("status_zs", ZhuanSu));
                            if (ZhuanSu == 16320) {
                                ZhuanSu = -1000;
                            } else if (ZhuanSu > 16320) {
                                ZhuanSu = 16319;
                            }
                            sendBroadcast(new Intent("BusStatusZhuanSu").putExtra("status", ZhuanSu));
                            pos++;
                            int FuHe = Common.ByteToInt(ReceiveData.DataBody[pos]);
                            if (FuHe == 255) {
                                FuHe = -1000;
                            } else if (FuHe > 100) {
                                FuHe = 100;
                            }
                            sendBroadcast(new Intent("BusStatusFuHe").putExtra("status", FuHe));
                            pos++;
                            int YunXingShiChang = Common.BytesToInt(new byte[]{0, 0,
                                    ReceiveData.DataBody[pos], ReceiveData.DataBody[pos + 1]});
                            if (YunXingShiChang == 65535) {
                                YunXingShiChang = -1000;
                            } else if (YunXingShiChang > 65535) {
                                YunXingShiChang = 65534;
                            } else if (YunXingShiChang < 0) {
                                YunXingShiChang = 0;
                            }
                            sendBroadcast(new Intent("BusStatusYunXingShiChang").putExtra("status", YunXingShiChang));
                            pos += 2;
                            double JinQiLiuLiang = Common.BytesToInt(new byte[]{0, 0,
                                    ReceiveData.DataBody[pos], ReceiveData.DataBody[pos + 1]}) * 0.01;
                            if (JinQiLiuLiang != 655.35) {
                                if (JinQiLiuLiang > 655.35) {
                                    JinQiLiuLiang = 655.34;
                                }
                            } else {
                                JinQiLiuLiang = -1000.0;
                            }
                            sendBroadcast(new Intent("BusStatusJinQiLiuLiang").putExtra("status", JinQiLiuLiang));
                            pos += 2;
                            int JinQiWenDu = Common.ByteToInt(ReceiveData.DataBody[pos]) - 40;
                            if (JinQiWenDu == 215) {
                                JinQiWenDu = -1000;
                            } else if (JinQiWenDu > 215) {
                                JinQiWenDu = 214;
                            } else if (JinQiWenDu < -40) {
                                JinQiWenDu = -40;
                            }
                            sendBroadcast(new Intent("BusStatusJinQiWenDu").putExtra("status", JinQiWenDu));
                            pos++;
                            double QiCheDianYa = Common.ByteToInt(ReceiveData.DataBody[pos]) * 0.2;
                            if (QiCheDianYa != 51.0) {
                                if (QiCheDianYa > 51.0) {
                                    QiCheDianYa = 50.9;
                                }
                            } else {
                                QiCheDianYa = -1000.0;
                            }
                            sendBroadcast(new Intent("BusStatusQiCheDianYa").putExtra("status", QiCheDianYa));
                            pos++;
                            int RequestCenterDataOrder;
                            if ((ReceiveData.DataBody.length - pos) != 0) {
                                RequestCenterDataOrder = Common.ByteToInt(ReceiveData.DataBody[pos]);
                                if (RequestCenterDataOrder == 255) {
                                    RequestCenterDataOrder = -1000;
                                } else if (RequestCenterDataOrder > 100) {
                                    RequestCenterDataOrder = 99;
                                }
                                sendBroadcast(new Intent("BusStatusJieQiMen").putExtra("status", RequestCenterDataOrder));
                            } else {
                                sendBroadcast(new Intent("BusStatusJieQiMen").putExtra("status", -1000));
                                RequestCenterDataOrder = -1000;
                            }
                            // Same fields as the 0x07 map bundle, forwarded as message 83 instead
                            // of opening the map.
                            Bundle bundle = new Bundle();
                            bundle.putInt("bus_AutoID", PublicCls.bus_AutoID);
                            bundle.putInt("StatusID", StatusID);
                            bundle.putInt("Speed", speed);
                            bundle.putInt("Angle", direction);
                            bundle.putInt("Oil", fuelLv);
                            bundle.putInt("GPSCount", GPSCount);
                            bundle.putInt("GPSJD", GPS);
                            bundle.putInt("GSMXH", GSM);
                            bundle.putString("TerminalTime", Common.DateToStr(TerminalTime, "yyyy-MM-dd HH:mm:ss"));
                            bundle.putInt("Status", Status);
                            bundle.putInt("CheckLineStatus", checkLine);
                            bundle.putString("Province", Province);
                            bundle.putString("City", City);
                            bundle.putString("Area", Area);
                            bundle.putString("RoadName", RoadName);
                            bundle.putString("AddressName", AddressName);
                            bundle.putString("DBLon", BD_Lon);
                            bundle.putString("DBLat", BD_Lat);
                            getSharedPreferences("car_DBLonLat", MODE_PRIVATE).edit().putString("DBLon", BD_Lon).putString("DBLat", BD_Lat).commit();
                            bundle.putString("MapDBLon", MapDBLon);
                            bundle.putString("MapDBLat", MapDBLat);
                            SharedPreferences.Editor editor = getSharedPreferences("car_home_data", MODE_PRIVATE).edit();
                            editor.putString("homeData", StatusID + "#" + speed + "#" + direction + "#" + fuelLv + "#"
                                    + GPSCount + "#" + GPS + "#" + GSM + "#"
                                    + Common.DateToStr(TerminalTime, "yyyy-MM-dd HH:mm:ss") + "#" + Status + "#"
                                    + checkLine + "#" + Lc + "#" + speedStatus + "#" + PJYH + "#" + ShuiWen + "#"
                                    + ZhuanSu).commit();
                            getSharedPreferences("car_status_obd_data", MODE_PRIVATE).edit()
                                    .putString("obd_linshishuju", speedStatus + "#" + fuelStatus + "#" + FuHe + "#"
                                            + ShuiWen + "#" + ZhuanSu + "#" + YunXingShiChang + "#" + SSYH + "#" + PJYH
                                            + "#" + JinQiLiuLiang + "#" + JinQiWenDu + "#" + QiCheDianYa + "#"
                                            + RequestCenterDataOrder + "#" + (isDrunk ? 1 : 0)).commit();
                            if (Common.ActivityExecFunctionHandler != null) {
                                Common.ActivityExecFunctionHandler
                                        .sendMessage(Common.ActivityExecFunctionHandler
                                                .obtainMessage(83, bundle));
                            }
                            break;
                        }
                        // 0x84 is only acknowledged, with a packet built from the mobile id and
                        // its DataID.
                        case (byte) 0x84: {
                            if (PublicCls._Socket_TCPClient != null) {
                                PublicCls._Socket_TCPClient.SendBytesList_Add(ByteCls.CreatData_84(
                                        PublicCls.This_MobileID, ReceiveData.DataID));
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
            } catch (Exception ex) {

            }
        }
    };

    /**
     * Timeout handler posted by Thread_TimeToUpdate, with what 0 for 0x07 and 1 for 0x08. It drops
     * the pending resend, hides the dialog and shows the weak-signal message.
     */
    Handler FunHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == 0 || msg.what == 1) {
                    PublicCls.ReSend_Clear();
                    Common.Loading_Hide();
                    new MessageBox().Show(MainActivity.this,
                            getString(R.string.app_name),
                            getString(R.string.status_TerminalSignalWeak), "",
                            getString(R.string.OK)).BtnClick = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    };
                }
            } catch (Exception ex) {

            }
        }
    };

    /**
     * Framing thread. Every 500 ms while connected, it cuts complete packets out of
     * Socket_ReceiveList and queues them on ReceiveDataList. A partial packet stays in the list
     * until more bytes arrive.
     */
    Thread Thread_Check_ReceiveData = new Thread() {
        @Override
        public void run() {
            while (CommonUtil.MAIN_ACTIVITY_IS_RUN) {
                if (PublicCls.Socket_IsConnect) {
                    try {
                        // packet: 0x7E 0x5E, command, mobile id, data id, body length, body, xor of body, 0x7F
                        synchronized (Socket_ReceiveList) {
                        // 14 bytes is a frame with an empty body. Example: a 3-byte body makes a
                        // 17-byte packet, with the body at 12 to 14, the xor at 15 and 0x7F at 16.
                        while (Socket_ReceiveList.size() >= 14) {
                            // Bytes before a 0x7E 0x5E header are dropped one at a time until a
                            // header is at the front. The inner lock is the same monitor already
                            // held, so it re-enters.
                            if (Socket_ReceiveList.get(0).byteValue() != 0x7E) {
                                synchronized (Socket_ReceiveList) {
                                    Socket_ReceiveList.remove(0);
                                }
                                continue;
                            }
                            if (Socket_ReceiveList.get(1).byteValue() != 0x5E) {
                                synchronized (Socket_ReceiveList) {
                                    Socket_ReceiveList.remove(0);
                                }
                                continue;
                            }
                            // Bytes 3 to 6 are the mobile id and bytes 10 and 11 the body length,
                            // each handed over in reverse order of arrival.
                            long mobileId = Common.UnSignedBytesToInt(new byte[]{
                                    Socket_ReceiveList.get(6), Socket_ReceiveList.get(5),
                                    Socket_ReceiveList.get(4), Socket_ReceiveList.get(3)});
                            int bodyLen = Common.BytesToShort(new byte[]{
                                    Socket_ReceiveList.get(11), Socket_ReceiveList.get(10)});
                            // A length over 2048 is taken as a false header. 14 bytes are dropped
                            // and the search goes on.
                            if (bodyLen > 2048) {
                                synchronized (Socket_ReceiveList) {
                                    for (int k = 0; k < 14; k++) {
                                        Socket_ReceiveList.remove(0);
                                    }
                                }
                                continue;
                            }
                            int packetLen = bodyLen + 14;
                            // Not every byte of the packet has arrived yet, so the loop stops and
                            // waits for the next pass.
                            if (packetLen > Socket_ReceiveList.size()) {
                                break;
                            }
                            // A wrong end byte drops bodyLen + 13 bytes, which leaves the byte at
                            // the expected end position as the next candidate start.
                            if (Socket_ReceiveList.get(bodyLen + 13).byteValue() != 0x7F) {
                                synchronized (Socket_ReceiveList) {
                                    for (int k = 0; k < bodyLen + 13; k++) {
                                        Socket_ReceiveList.remove(0);
                                    }
                                }
                                continue;
                            }
                            byte[] body = new byte[0];
                            if (bodyLen > 0) {
                                body = Common.ListToBytes(Socket_ReceiveList.subList(12, bodyLen + 12));
                            }
                            // Byte bodyLen + 12 must equal Common.FunXor of the body. A mismatch
                            // drops the whole packet.
                            if (Socket_ReceiveList.get(bodyLen + 12).byteValue() != Common.FunXor(body)) {
                                synchronized (Socket_ReceiveList) {
                                    for (int k = 0; k < packetLen; k++) {
                                        Socket_ReceiveList.remove(0);
                                    }
                                }
                                continue;
                            }
                            byte[] packet = Common.ListToBytes(Socket_ReceiveList.subList(0, packetLen));
                            synchronized (ReceiveDataList) {
                                ReceiveDataList.add(new ReceiveDataCls(
                                        Socket_ReceiveList.get(2).byteValue(),
                                        Socket_ReceiveList.get(7).byteValue(), mobileId,
                                        Common.BytesToInt(new byte[]{0, 0,
                                                Socket_ReceiveList.get(9).byteValue(),
                                                Socket_ReceiveList.get(8).byteValue()}), packet, body));
                            }
                            // The mobile id from each good packet is what every outgoing packet is
                            // later built with.
                            PublicCls.This_MobileID = mobileId;
                            // The first good packet after a connect counts as login. It broadcasts
                            // 10101 and sends message 2 with 1. If a bus is monitored, the
                            // password flag is set and no 0x07 is already pending, busIdIsChange
                            // is raised so the status thread sends a fresh one.
                            if (!PublicCls.Socket_IsLogin) {
                                PublicCls.Socket_IsLogin = true;
                                sendBroadcast(new Intent("BusStatus").putExtra("status", 10101));
                                if (!PublicCls.NowMonitorBusID.equalsIgnoreCase("")) {
                                    if (PublicCls._Socket_TCPClient != null && CommonUtil.busIdIsChange) {
                                        Log.e("MainActivity", "Thread_Check_ReceiveData发送中");
                                    } else if (getSharedPreferences("haveInputPwd", MODE_PRIVATE)
                                            .getBoolean("flag", false)) {
                                        CommonUtil.busIdIsChange = true;
                                    }
                                }
                                if (Common.ActivityExecFunctionHandler != null) {
                                    Common.ActivityExecFunctionHandler
                                            .sendMessage(Common.ActivityExecFunctionHandler
                                                    .obtainMessage(2, Integer.valueOf(1)));
                                }
                            }
                            // The packet is removed only after it is queued and the login checks
                            // are done.
                            synchronized (Socket_ReceiveList) {
                                for (int k = 0; k < packetLen; k++) {
                                    Socket_ReceiveList.remove(0);
                                }
                            }
                        }
                        }
                    } catch (Exception ex) {

                    }
                }
                try {
                    Thread.sleep(500L);
                } catch (Exception ex) {

                }
            }
        }
    };

    /**
     * Every 500 ms while connected, logged in and with a car chosen, this sends at most one
     * pending request of each kind. That is a 0x15 check for CarStatusNeedToSend_0X15, a 0x07
     * status for busIdIsChange, and a fault-code lookup for CarStatusNeedToChat. Each flag is
     * cleared once its request is queued.
     */
    Thread Thread_Check_ReceiveData_home_carStatus = new Thread() {
        @Override
        public void run() {
            while (CommonUtil.MAIN_ACTIVITY_IS_RUN) {
                if (PublicCls.Socket_IsConnect && PublicCls.Socket_IsLogin && !BusID.equals("")) {
                    PublicCls.NowMonitorBusID = BusID;
                    // 10101 is rebroadcast on every pass while these conditions hold.
                    sendBroadcast(new Intent("BusStatus").putExtra("status", 10101));
                    if (!PublicCls.NowMonitorBusID.equalsIgnoreCase("") && PublicCls._Socket_TCPClient != null
                            && CommonUtil.CarStatusNeedToSend_0X15) {
                        int dataId = ByteCls.CreateDataID();
                        PublicCls._Socket_TCPClient.SendBytesList_Add(ByteCls.CreatData_15(
                                PublicCls.This_MobileID, dataId, Common.ServerTime, BusID));
                        Log.i("MainActivity", "Thread_Check_ReceiveData_carStatus_0x15发送中" + Common.context);
                        CommonUtil.CarStatusNeedToSend_0X15 = false;
                    }
                    if (!PublicCls.NowMonitorBusID.equalsIgnoreCase("") && PublicCls._Socket_TCPClient != null
                            && CommonUtil.busIdIsChange) {
                        Log.i("MainActivity", "Thread_Check_ReceiveData_home发送中");
                        PublicCls._Socket_TCPClient.SendBytesList_Add(ByteCls.CreatData_07(
                                PublicCls.This_MobileID, ByteCls.CreateDataID(), Common.ServerTime, BusID));
                        // startTime marks this 0x07 for the no-reply timer, but only isNoReceive
                        // arms that timer.
                        startTime = new Date().getTime();
                        CommonUtil.busIdIsChange = false;
                    }
                    if (!PublicCls.NowMonitorBusID.equalsIgnoreCase("") && PublicCls._Socket_TCPClient != null
                            && CommonUtil.CarStatusNeedToChat) {
                        Log.i("MainActivity", "故障码详细信息查询发送中");
                        // Chat_now/type picks the saved list to look up: 1 PS, 2 CS, 3 BS, 4 US, 5
                        // the push key. Any other type leaves CarStatusNeedToChat set, so it is
                        // checked again on the next pass.
                        int chatType = getSharedPreferences("Chat_now", MODE_PRIVATE).getInt("type", 0);
                        String badCodeKey = null;
                        switch (chatType) {
                            case 1:
                                badCodeKey = "PS";
                                break;
                            case 2:
                                badCodeKey = "CS";
                                break;
                            case 3:
                                badCodeKey = "BS";
                                break;
                            case 4:
                                badCodeKey = "US";
                                break;
                            case 5:
                                badCodeKey = "push";
                                break;
                            default:
                                break;
                        }
                        if (badCodeKey != null) {
                            String language = "Chinese";
                            // Any language other than zh is sent as English.
                            if (!Locale.getDefault().getLanguage().trim().equals("zh")) {
                                language = "English";
                            }
                            new WebService(WebService_handler, 1000, "", "GetOBDBadCodeInfoLanguage",
                                    new Object[]{"BadCodeList",
                                            getSharedPreferences("OBDGZCount", MODE_PRIVATE).getString(badCodeKey, ""),
                                            "LanguageStr", language}).Begin();
                            if (chatType == 5) {
                                getSharedPreferences("CheckResultFrom", MODE_PRIVATE).edit()
                                        .putString("checkfrom", "push").commit();
                            }
                            CommonUtil.CarStatusNeedToChat = false;
                        }
                    }
                }
                try {
                    Thread.sleep(500L);
                } catch (Exception ex) {

                }
            }
        }
    };

    /**
     * Keep-alive. It sends a 0x00 packet every 10 s when logged in and every 3 s when connected
     * but not yet logged in, and otherwise checks again each second. The server's 0x00 reply leads
     * to isConnected.
     */
    Thread Thread_TimeToDoing = new Thread() {
        @Override
        public void run() {
            while (CommonUtil.MAIN_ACTIVITY_IS_RUN) {
                if (PublicCls.Socket_IsConnect) {
                    try {
                        if (PublicCls._Socket_TCPClient != null) {
                            PublicCls._Socket_TCPClient.SendBytesList_Add(ByteCls.CreatData_00(
                                    PublicCls.This_MobileID, ByteCls.CreateDataID()));
                        }
                    } catch (Exception ex) {

                    }
                    try {
                        if (PublicCls.Socket_IsLogin) {
                            Thread.sleep(10000L);
                            continue;
                        }
                        Thread.sleep(3000L);
                    } catch (Exception ex) {

                    }
                } else {
                    try {
                        Thread.sleep(1000L);
                    } catch (Exception ex) {

                    }
                }
            }
        }
    };

    /**
     * Hands queued packets to CheckMessageHandler one per pass, so at most about one per second,
     * and a burst waits in ReceiveDataList. It also runs the no-reply timer that updatainfo arms.
     */
    Thread Thread_Check_ReceiveDataList = new Thread() {
        @Override
        public void run() {
            while (CommonUtil.MAIN_ACTIVITY_IS_RUN) {
                synchronized (ReceiveDataList) {
                    if (ReceiveDataList.size() > 0) {
                        CheckMessageHandler.sendMessage(CheckMessageHandler.obtainMessage(0,
                                ReceiveDataList.get(0)));
                        ReceiveDataList.remove(0);
                    }
                }
                if (isNoReceive) {
                    endTime = new Date().getTime();
                    // Example: with startTime t and no reply by t + 10001 ms, 10120 is broadcast
                    // once and the flag is cleared, so it does not repeat.
                    if (endTime - startTime > 10000L) {
                        if (CommonUtil.in884to889(car)) {
                            sendBroadcast(new Intent("BusStatus_884").putExtra("status", 10120));
                        } else {
                            sendBroadcast(new Intent("BusStatus").putExtra("status", 10120));
                        }
                        isNoReceive = false;
                    }
                }
                try {
                    Thread.sleep(1000L);
                } catch (Exception ex) {

                }
            }
        }
    };

    /**
     * Moves the shared server clock forward one second per pass, so between refreshes it only
     * follows the server approximately. It also enforces the loading dialog timeouts and the
     * 5-second resend.
     */
    Thread Thread_TimeToUpdate = new Thread() {
        @Override
        public void run() {
            while (CommonUtil.MAIN_ACTIVITY_IS_RUN) {
                synchronized (ServerTimeLock) {
                    Common.ServerTime = Common.DateAddSeconds(Common.ServerTime, 1L);
                }
                // A show date in year 1900 counts as unset. Timeouts are measured on the server
                // clock: 10 s for 0x07, 0x08 and 0x10, and 15 s for 0x09 and 0x15.
                if (Common.Loading_IsShow
                        && !Common.DateToStr(Common.Loading_ShowDate, "yyyy").equalsIgnoreCase("1900")) {
                    if (Common.Loading_Tag_String.equalsIgnoreCase("0x07")) {
                        // A 0x07 timeout also sends 10120 to the status screens.
                        if (Common.DateAddSeconds(Common.Loading_ShowDate, 10L).before(Common.ServerTime)) {
                            FunHandler.sendMessage(FunHandler.obtainMessage(0));
                            if (CommonUtil.in884to889(car)) {
                                sendBroadcast(new Intent("BusStatus_884").putExtra("status", 10120));
                            } else {
                                sendBroadcast(new Intent("BusStatus").putExtra("status", 10120));
                            }
                        }
                    } else if (Common.Loading_Tag_String.equalsIgnoreCase("0x08")) {
                        if (Common.DateAddSeconds(Common.Loading_ShowDate, 10L).before(Common.ServerTime)) {
                            FunHandler.sendMessage(FunHandler.obtainMessage(1));
                        }
                    } else if (Common.Loading_Tag_String.equalsIgnoreCase("0x09")) {
                        if (Common.DateAddSeconds(Common.Loading_ShowDate, 15L).before(Common.ServerTime)) {
                            FunHandler_set.sendMessage(FunHandler_set.obtainMessage(0));
                        }
                    } else if (Common.Loading_Tag_String.equalsIgnoreCase("0x10")) {
                        if (Common.DateAddSeconds(Common.Loading_ShowDate, 10L).before(Common.ServerTime)) {
                            Log.i("MainActivity", "超时了0x10");
                            // For 0x10, a car without haveSetYLAndPL gets BusLCPLChaoShi 0 and no
                            // message. A car already set up gets the weak-signal message through
                            // FunHandler_set.
                            if (!getSharedPreferences(car.getBusid(), MODE_PRIVATE)
                                    .getBoolean("haveSetYLAndPL", false)) {
                                Common.Loading_Hide();
                                sendBroadcast(new Intent("BusLCPLChaoShi").putExtra("chaoshi", 0));
                            } else {
                                FunHandler_set.sendMessage(FunHandler_set.obtainMessage(2));
                            }
                        }
                    } else if (Common.Loading_Tag_String.equalsIgnoreCase("0x15")
                            && Common.DateAddSeconds(Common.Loading_ShowDate, 15L).before(Common.ServerTime)) {
                        FunHandler_set.sendMessage(FunHandler_set.obtainMessage(1));
                    }
                }
                // A pending packet is resent once, 5 s after it was registered, and then cleared,
                // so there is no second retry.
                if (PublicCls.ReSend_DataBytes != null
                        && !Common.DateToStr(PublicCls.ReSend_DateTime, "yyyy").equalsIgnoreCase("1900")
                        && Common.DateAddSeconds(PublicCls.ReSend_DateTime, 5L).before(Common.ServerTime)) {
                    if (PublicCls._Socket_TCPClient != null) {
                        PublicCls._Socket_TCPClient.SendBytesList_Add(PublicCls.ReSend_DataBytes);
                    }
                    PublicCls.ReSend_Clear();
                }
                try {
                    Thread.sleep(1000L);
                } catch (Exception ex) {

                }
            }
        }
    };

    /**
     * Requests server info every 30 s until a reply sets GetServerTimeIsOK or the activity stops
     * running.
     */
    Thread Thread_GetServerTime = new Thread() {
        @Override
        public void run() {
            while (CommonUtil.MAIN_ACTIVITY_IS_RUN && !GetServerTimeIsOK) {
                new WebService(WebService_handler, 1000, "", "GetXServerInfoByString",
                        new Object[]{"MobileType", "Android_" + PublicCls.APPType, "BusID", BusID}).Begin();
                try {
                    Thread.sleep(30000L);
                } catch (Exception ex) {

                }
            }
        }
    };

    /**
     * Timeout messages from Thread_TimeToUpdate: 0 for 0x09 (acted on only with a tag object), 1
     * for 0x15, and 2 for 0x10 on a car already set up.
     */
    Handler FunHandler_set = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == 0) {
                    if (Common.Loading_Tag_Obj != null) {
                        Common.Loading_Hide();
                        new MessageBox().Show(MainActivity.this,
                                getString(R.string.app_name),
                                getString(R.string.status_TerminalSignalWeak), "",
                                getString(R.string.OK));
                    }
                } else if (msg.what == 1) {
                    Common.Loading_Hide();
                    new MessageBox().Show(Common.context,
                            getString(R.string.app_name),
                            getString(R.string.status_TerminalSignalWeak), "",
                            getString(R.string.OK)).BtnClick = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                // On OK the check screen is closed and 101 is saved as this car's
                                // check count. Unlike afterCheckReturnHome_0x15, no CarCheckScroe
                                // broadcast is sent.
                                BusCheckActivity.instance.finish();
                                getSharedPreferences("checkCount", MODE_PRIVATE).edit()
                                        .putInt("" + PublicCls.bus_AutoID, 101).commit();
                            }
                        }
                    };
                } else if (msg.what == 2) {
                    Common.Loading_Hide();
                    new MessageBox().Show(MainActivity.this,
                            getString(R.string.app_name),
                            getString(R.string.status_TerminalSignalWeak), "",
                            getString(R.string.OK));
                }
            } catch (Exception ex) {

            }
        }
    };

    /**
     * Company status poll. Every 30 s while connected and once StatusUpdateTime is known, it sends
     * the UserInfo fields (empty when unset) with that stamp.
     */
    Thread Thread_Check_Carlist_Status = new Thread() {
        @Override
        public void run() {
            while (CommonUtil.MAIN_ACTIVITY_IS_RUN) {
                if (PublicCls.Socket_IsConnect) {
                    String companyId = getSharedPreferences("UserInfo", MODE_PRIVATE).getString("CompanyID", "");
                    String uid = getSharedPreferences("UserInfo", MODE_PRIVATE).getString("UID", "");
                    String mType = getSharedPreferences("UserInfo", MODE_PRIVATE).getString("MType", "");
                    String isAll = getSharedPreferences("UserInfo", MODE_PRIVATE).getString("IsAll", "");
                    if (StatusUpdateTime != null) {
                        new WebService(WebService_handler, 1000, "",
                                "GetCompanyBusStatusUpdateListString",
                                new Object[]{"CompanyID", companyId, "UID", uid, "MType", mType, "IsAll",
                                        isAll, "StatusUpdateTime", StatusUpdateTime.toString()}).Begin();
                    }
                }
                try {
                    Thread.sleep(30000L);
                } catch (Exception ex) {

                }
            }
        }
    };

    public TabHost getTabHost() {
        return tabHost;
    }

    public void setTabHost(TabHost mTabHost) {
        this.tabHost = mTabHost;
    }

    public TabHost.OnTabChangeListener getTabChangeListener() {
        return tabChangeListener;
    }

    /**
     * Changing this field does not re-register anything. TabHost keeps the listener set in
     * onCreate, while onBusSelect, onBusInfoChanged and onTowSmsSend call this field directly.
     */
    public void setTabChangeListener(TabHost.OnTabChangeListener mTabChangeListener) {
        this.tabChangeListener = mTabChangeListener;
    }

    public List<CurrentCarStatus> getCurrentCarStatusList() {
        return CurrentCarStatusList;
    }

    /**
     * The reply handler clears and fills whatever list this field holds at that time, so a list
     * passed in here is changed by it.
     */
    public void setCurrentCarStatusList(List<CurrentCarStatus> currentCarStatusList) {
        CurrentCarStatusList = currentCarStatusList;
    }

    /**
     * @return the mSlidingMenu
     */
    public SlidingMenu getmSlidingMenu() {
        return mSlidingMenu;
    }

    /**
     * @param mSlidingMenu the mSlidingMenu to set
     */
    public void setmSlidingMenu(SlidingMenu mSlidingMenu) {
        this.mSlidingMenu = mSlidingMenu;
    }

    /**
     * 车辆情况处理
     *
     * @param _IndexTemp
     */
    private void homeDo(int _IndexTemp) {
        // Several codes share one Ctrl_Click index. 10001 and 10005 both map to 1, 10002 and 10006
        // to 2, and 10004 and 10008 to 4.
        switch (_IndexTemp) {
            case 10001://开门
                Ctrl_Click(1);
                break;
            case 10002:///关门
                Ctrl_Click(2);
                break;
            case 10004://锁油
                Ctrl_Click(4);
                break;
            case 10005://设防
                Ctrl_Click(1);
                break;
            case 10006://撤防
                Ctrl_Click(2);
                break;
            case 10007://断电
                Ctrl_Click(3);
                break;
            case 10008://解油
                Ctrl_Click(4);
                break;
            case 10009://获取位置
                Ctrl_Click(7);
                break;
            // 10014 opens the history dialog screen.
            case 10014:
                Intent intent = new Intent(this, BusHistoryDialogActivity.class);
                startActivity(intent);
                break;
            // 10015 opens or closes the sliding menu.
            case 10015:
                toggle();
                break;
            case 10018:
                // A zero longitude or latitude is read as "no position yet", so navigation is not
                // started.
                if (MapRealLon == 0 || MapRealLat == 0) {
                    return;
                }
                Intent intent2 = new Intent(MainActivity.this, BusNavActivity.class);
                intent2.putExtra("MapRealLon", MapRealLon);
                intent2.putExtra("MapRealLat", MapRealLat);
                startActivity(intent2);
                break;
            // 10020 goes through Ctrl_Click index 9, which sends a 0x07 like 10004 but tags the
            // dialog with 9, so the map bundle gets IsNavEnd.
            case 10020://查询ACC
                Ctrl_Click(9);
                break;
            case 10019://导航
                // If the specific map package can't be launched, the inner catch falls back to a
                // generic "geo:" view. If that also fails, the outer catch offers a download page.
                try {
                    if (MapRealLon != 0 && MapRealLat != 0) {
                        try {
                            // Uses the map coordinate pair from the last decoded status and passes
                            // car.getBusno() as the place name.
                            String mUri = "androidamap://navi?sourceApplication=" + getString(R.string.app_name) + "&lat=" + MapRealLat + "&lon=" + MapRealLon + "&poiname=" + car.getBusno() + "&dev=0&style=0";
                            Intent sIntent = new Intent(
                                    "android.intent.action.VIEW", Uri
                                    .parse(mUri));
                            sIntent.setPackage("com.autonavi.minimap");
                            startActivity(sIntent);
                        } catch (Exception e) {
                            // Falls back to a generic geo: view when the specific package cannot
                            // take the intent.
                            Intent sIntent2 = new Intent("android.intent.action.VIEW", Uri.parse("geo:"));
                            startActivity(sIntent2);
                        }
                    } else {
                        Intent sIntent2 = new Intent("android.intent.action.VIEW", Uri.parse("geo:"));
                        startActivity(sIntent2);
                    }
                } catch (Exception em) {
                    MessageBox msg = new MessageBox().Show(MainActivity.this, getString(R.string.app_name), getString(R.string.notmappleasedown), getString(R.string.Cancel), getString(R.string.OK));
                    msg.BtnClick = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // -1 is DialogInterface.BUTTON_POSITIVE, the OK button.
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                Uri uri = Uri.parse("http://wap.amap.com");
                                Intent it = new Intent("android.intent.action.VIEW", uri);
                                try {
                                    startActivity(it);
                                } catch (Exception em) {
                                    new MessageBox().Show(MainActivity.this, getString(R.string.app_name), getString(R.string.downerr), "", getString(R.string.OK));
                                }
                            }
                        }
                    };
                }
                break;
        }
    }

    private void Ctrl_Click(int _IndexTemp) {
        // Indices 1 to 6 and 9 need a live, logged-in socket. Without one, index 4 only shows the
        // weak-signal notice, and every other index offers to send the command by SMS to the
        // terminal instead. Indices 7 and 8 skip this check and always take the socket path.
        if (_IndexTemp <= 6 || _IndexTemp == 9) {
            if (!PublicCls.Socket_IsConnect || !PublicCls.Socket_IsLogin) {
                if (_IndexTemp == 4) {
                    new MessageBox().Show(MainActivity.this, getString(R.string.app_name), getString(R.string.status_TerminalSignalWeak), "", getString(R.string.OK)).BtnClick = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    };
                } else {
                    MessageBox msg = new MessageBox().Show(MainActivity.this, getString(R.string.app_name), getString(R.string.NotConnect_Prompt), getString(R.string.Cancel), getString(R.string.OK));
                    msg.BtnClick = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                // The SMS goes to the terminal number BusTel, with text built by
                                // PublicCls from TerminalPwd and the index, instead of over the
                                // socket.
                                Common.SendSMS(MainActivity.this, BusTel, PublicCls.GetCtrlSMSContent(TerminalPwd, _IndexTemp));
                                MessageBox msg = new MessageBox().Show(MainActivity.this, getString(R.string.app_name), getString(R.string.SendSMSSuccess), "", getString(R.string.OK));
                            }
                        }
                    };
                }
                return;
            }
        }
        // Ctrl stays 0 for index 4, index 9 and any unmapped index, and 0 selects the 0x07 packet
        // below rather than a 0x08 control packet. So both 10004 and 10008 end up sending the same
        // 0x07 request.
        int Ctrl = 0;
        switch (_IndexTemp) {
            case 1:
                // Example: homeDo 10007 calls index 3, which becomes control code 5 and so a 0x08
                // packet. Index 2 gives 4 and index 1 gives 3.
                Ctrl = 3;
                break;
            case 2:
                Ctrl = 4;
                break;
            case 3:
                Ctrl = 5;
                break;
            case 4:
                break;
            case 7:
                // This value is cast to a byte when the packet is built, and it fits the signed
                // byte range.
                Ctrl = -108;
                break;
            case 8:
                Ctrl = 8;
                break;
        }
        byte Protocol;
        if (Ctrl != 0) {
            Protocol = (byte) 0x08;
            if (PublicCls._Socket_TCPClient != null) {
                // A new data id per packet, which the resend entry is keyed on.
                int dataID = ByteCls.CreateDataID();
                byte[] _TPacket = ByteCls.CreatData_08(PublicCls.This_MobileID, dataID, Common.ServerTime, BusID, (byte) Ctrl);
                // The packet is registered for resend under its data ID before it is queued, so it
                // is tracked before it can be sent. Both calls must use the same dataID.
                PublicCls.ReSend_Add(Protocol, dataID, _TPacket);
                PublicCls._Socket_TCPClient.SendBytesList_Add(_TPacket);
            }
        } else {
            if (PublicCls._Socket_TCPClient != null) {
                // The "btn" flag is set to 1 in "btn_map" before each 0x07 request goes out.
                SharedPreferences preferences = getSharedPreferences("btn_map", Context.MODE_PRIVATE);
                // btn 1 sends the next 0x07 reply down the map path in CheckMessageHandler and
                // lets the GetProvince reply open the map.
                preferences.edit().putInt("btn", 1).commit();
                Protocol = (byte) 0x07;
                int dataID = ByteCls.CreateDataID();
                byte[] _TPacket = ByteCls.CreatData_07(PublicCls.This_MobileID, dataID, Common.ServerTime, BusID);
                PublicCls.ReSend_Add(Protocol, dataID, _TPacket);
                PublicCls._Socket_TCPClient.SendBytesList_Add(_TPacket);
            }
        }
        // The "0x08" or "0x07" label uses the same Ctrl test that chose the protocol above. The
        // loading dialog still appears when there is no TCP client and nothing was queued.
        Common.Loading_Show(MainActivity.this, getString(R.string.Sending), "0x" + (Ctrl != 0 ? "08" : "07"), _IndexTemp, null, (byte) Ctrl, Common.ServerTime);
    }

    /**
     * Clears the pending 0x15 car-check flag before the dialog shows. The result dialog uses
     * Common.context, not this activity.
     */
    private void afterCheckReturnHome_0x15(String msg) {
        // Hides the dialog and broadcasts check_cancle before the message appears.
        Common.Loading_Hide();
        sendBroadcast(new Intent("check_cancle"));
        CommonUtil.CarStatusNeedToSend_0X15 = false;//将需要回传车检信息的字段复原
        MessageBox showMsg = new MessageBox().Show(Common.context, getString(R.string.app_name), msg, "", getString(R.string.OK));
        showMsg.BtnClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // On OK, the check screen is closed and the score 101 is both broadcast and
                    // saved under this bus's AutoID key. Readers of "checkCount" see the same
                    // value.
                    BusCheckActivity.instance.finish();
                    sendBroadcast(new Intent("CarCheckScroe").putExtra("scroe", 101));
                    SharedPreferences shared = getSharedPreferences("checkCount", MODE_PRIVATE);
                    shared.edit().putInt(PublicCls.bus_AutoID + "", 101).commit();
                }
            }
        };
    }

    private void setInHome() {
        // Uses a preferences file named by the bus ID, so the flag is kept per bus.
        getSharedPreferences(car.getBusid(), MODE_PRIVATE).edit().putBoolean("haveSetYLAndPL", true).commit();//标记已经设值
        // With the line above, these flags record that the car is set up and that no password
        // prompt is needed. e_flush 1 makes the next edit tab visit build a new Edit_Fragment.
        getSharedPreferences("haveInputPwd", MODE_PRIVATE).edit().putBoolean("flag", true).commit(); //保存标记不需要输入密码
        getSharedPreferences("edit_flush", MODE_PRIVATE).edit().putInt("e_flush", 1).commit(); //保存标记了修改车辆信息成功
        CommonUtil.busIdIsChange = true;//监视BusID是否改变是否要更新数据
    }

    //操作成功：必要时标记已设置排量里程，并提示成功
    private void setSuccess() {
        Common.Loading_Hide();
        // "shoule_show_msg" is a one-shot flag. It is cleared before acting, so the follow-up runs
        // only once per set. The key must keep this exact spelling to match where it is written.
        if (getSharedPreferences("show_plandlc", MODE_PRIVATE).getBoolean("shoule_show_msg", false)) {
            getSharedPreferences("show_plandlc", MODE_PRIVATE).edit().putBoolean("shoule_show_msg", false).commit();
            setInHome();
        }
        // The success message shows whether or not the one-shot flag was set.
        MessageBox showMsg = new MessageBox().Show(MainActivity.this, getString(R.string.app_name), getString(R.string.OperationSuccess), "", getString(R.string.OK));
    }

    //提示结果；需要时询问是否改用短信发送
    private void should_show_msg(final String sms, String msg) {
        Log.i("MainActivity", "进入此方法");
        // Hides the dialog first, so the choice below is not covered by it.
        Common.Loading_Hide();
        // Only when the one-shot flag was set does the user get asked to fall back to SMS.
        // Otherwise just the message is shown.
        if (getSharedPreferences("show_plandlc", MODE_PRIVATE).getBoolean("shoule_show_msg", false)) {
            getSharedPreferences("show_plandlc", MODE_PRIVATE).edit().putBoolean("shoule_show_msg", false).commit();
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setTitle(msg)
                    .setMessage(getString(R.string.now_use_sms))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The SMS goes to the selected car's own number. The home flags are
                            // saved right away, without waiting for delivery.
                            new SendSmsUtil(MainActivity.this, car.getBustel(), sms);
                            setInHome();
                        }
                    })
                    .setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Log.i("MainActivity", "进入此方法_取消设置排量和里程");
                            isTabCarList();//跳到车辆列表
                            // Tab index 2 is the car-list tab, the third indicator built in
                            // initTabHost.
                            tabHost.setCurrentTab(2);//在车辆列表页面
                            Toast.makeText(MainActivity.this, R.string.toHometoDo, Toast.LENGTH_SHORT).show();

                    }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            MessageBox showMsg = new MessageBox().Show(MainActivity.this, getString(R.string.app_name), msg, "", getString(R.string.OK));
            showMsg.BtnClick = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            };
        }
    }

    /**
     * Run on tab changes, selection changes and each 0x00 reply, so the screens get the link state
     * often.
     */
    private void isConnected() {
        if (PublicCls.Socket_IsConnect && PublicCls.Socket_IsLogin) {
            // Receivers of "BusStatus" get 10101 when connected and logged in, and 10100
            // otherwise.
            sendBroadcast(new Intent("BusStatus").putExtra("status", 10101));
        } else {
            sendBroadcast(new Intent("BusStatus").putExtra("status", 10100));
        }
    }

    private void updatainfo() {
        // Needs "_id" in "carInfo" to be a valid index into the car list. The default of -1 is not
        // a valid index for get(). The same index is stored as bus_AutoID.
        car = ((DemoApplication) getApplication()).getAllCarList().get(getSharedPreferences("carInfo", MODE_PRIVATE).getInt("_id", -1));
        PublicCls.bus_AutoID = getSharedPreferences("carInfo", MODE_PRIVATE).getInt("_id", -1);
        // These copies are what the packet decoder, the history request and the SMS fallback use,
        // and they change only here.
        BusID = car.getBusid();
        BusTel = car.getBustel();
        MasterTel = car.getMastertel();
        TerminalPwd = car.getTerminalpwd();
        // Set before the basic-info request starts, so the handler sees the flag once the reply
        // arrives.
        startTime = new Date().getTime();
        isNoReceive = true;
        new WebService(WebService_handler, 0, "",
                "GetBusBasicInfo",
                new Object[]{"BusID", car.getBusid()}).Begin();
    }

    //初始化tab
    private void initTabHost() {
        // Looked up by the platform id android.R.id.tabhost, so activity_main must use that id.
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        // Relies on the tabhost layout: its first child must be a LinearLayout whose third child
        // (index 2) is the TabWidget. Reordering the XML breaks this cast.
        TabWidget tabwidget = (TabWidget) ((LinearLayout) tabHost.getChildAt(0)).getChildAt(2);
        // Each indicator is inflated with the TabWidget as parent for layout params but is not
        // attached (false). In tab_indicator, child 0 must be the ImageView and child 1 the
        // TextView.
        tab_home_layout = (LinearLayout) LayoutInflater.from(MainActivity.this).inflate(R.layout.tab_indicator, tabwidget, false);
        TextView tv_home = (TextView) tab_home_layout.getChildAt(1);
        ImageView iv_home = (ImageView) tab_home_layout.getChildAt(0);
        tv_home.setText(getString(R.string.home));
        iv_home.setBackgroundResource(R.drawable.selector_tab_home);

        tab_carStatus_layout = (LinearLayout) LayoutInflater.from(MainActivity.this).inflate(R.layout.tab_indicator, tabwidget, false);
        TextView tv_carStatus = (TextView) tab_carStatus_layout.getChildAt(1);
        ImageView iv_carStatus = (ImageView) tab_carStatus_layout.getChildAt(0);
        tv_carStatus.setText(getString(R.string.car_status));
        iv_carStatus.setBackgroundResource(R.drawable.selector_tab_status);

        tab_carList_layout = (LinearLayout) LayoutInflater.from(MainActivity.this).inflate(R.layout.tab_indicator, tabwidget, false);
        TextView tv_carList = (TextView) tab_carList_layout.getChildAt(1);
        ImageView iv_carList = (ImageView) tab_carList_layout.getChildAt(0);
        tv_carList.setText(getString(R.string.car));
        iv_carList.setBackgroundResource(R.drawable.selector_tab_carlist);

        tab_edit_layout = (LinearLayout) LayoutInflater.from(MainActivity.this).inflate(R.layout.tab_indicator, tabwidget, false);
        TextView tv_edit = (TextView) tab_edit_layout.getChildAt(1);
        ImageView iv_edit = (ImageView) tab_edit_layout.getChildAt(0);
        tv_edit.setText(getString(R.string.edit));
        iv_edit.setBackgroundResource(R.drawable.selector_tab_edit);

        tab_more_layout = (LinearLayout) LayoutInflater.from(MainActivity.this).inflate(R.layout.tab_indicator, tabwidget, false);
        TextView tv_more = (TextView) tab_more_layout.getChildAt(1);
        ImageView iv_more = (ImageView) tab_more_layout.getChildAt(0);
        tv_more.setText(getString(R.string.more));
        iv_more.setBackgroundResource(R.drawable.selector_tab_more);
    }

	/**
	 * 初始化Tab选项卡Layout
	 */
	private void initTab() {
		// Tabs are added in the order that fixes indexes 0 to 4. What each tab shows is the
		// fragment the tab listener puts in realtabcontent.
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
		// Cars matched by in884to889 show the car status indicator and use the _884 background,
		// while others hide it. Hiding the indicator leaves the tab itself at index 1.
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
		// Reads the cars from the database, not from the application list, and returns their ids
		// joined by commas, such as "A,B". With no cars it returns an empty string.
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
		// One line per car with nine '|' fields: busid, busno, bustel, mastertel, terminalpwd,
		// apnname, apnusername, apnuserpwd and the getCarTimeZone text. Lines are joined by
		// newlines, with none at the end.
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
		// Values above 12 count back from 48: 46 gives offset 2 and "-02", 20 gives 28 and "-28",
		// 48 gives 0 and "-00". Values 0 to 12 get a plus sign and two digits: 8 gives "+08" and
		// 12 gives "+12".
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
    	// Stores one flag. The status decoders write false for status 0x54 and true for the other
    	// known statuses.
    	getSharedPreferences("NotInCarStatusByOffline", Context.MODE_PRIVATE).edit().putBoolean("flag", flag).commit();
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
		// The sliding menu starts open to swipes. The carInfo check below locks it when no car is
		// chosen.
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		
		// Dialogs on the 0x15 path and in FunHandler_set use Common.context.
		Common.context = this;
		
		isFirshCheckPush = false;
		
		//注册接收器接收广播
		mainActivityReceiver = new MainActivityReceiver();
		IntentFilter filter = new IntentFilter();
        filter.addAction("addCarSuc");
        filter.addAction("historyMap");
        filter.addAction("ZhaoChe");
        filter.addAction("GetPush");
        // Registered before the threads start and unregistered in onDestroy.
        MainActivity.this.registerReceiver(mainActivityReceiver,filter);
		
        // Clears the map flag and the cached snapshots from an earlier run, so nothing old is
        // shown or acted on.
        getSharedPreferences("btn_map", Context.MODE_PRIVATE).edit().putInt("btn", 0).commit();
	    getSharedPreferences("car_home_data", Context.MODE_PRIVATE).edit().putString("homeData", "").commit();
	    getSharedPreferences("car_home_data", Context.MODE_PRIVATE).edit().putBoolean("xinhaoruo", false).commit();
	    getSharedPreferences("car_status_obd_data", Context.MODE_PRIVATE).edit().putString("obd_linshishuju", "").commit();   
		CommonUtil.busIdIsChange = false;
		CommonUtil.CarStatusNeedToChat = false;
		// Every worker thread loops on MAIN_ACTIVITY_IS_RUN. It must be true before they start
		// below, and setting it false stops them.
		CommonUtil.MAIN_ACTIVITY_IS_RUN = true;
		PublicCls.busList_DataSourceList = PublicCls.getData(this);
		
		// initTabHost must run before setup and initTab, which need the indicator views.
		initTabHost();// TabHost
		tabHost.setup();
		tabHost.setOnTabChangedListener(tabChangeListener);
		initTab();// 初始化Tab选项卡
		// The car list indicator is hidden, but the tab can still be reached through
		// setCurrentTab(2).
		tab_carList_layout.setVisibility(View.GONE);// 默认隐藏车辆列表Tab
		
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// The sliding menu holds its own CarList_Fargment, separate from the one in the car list
		// tab.
		ft.replace(R.id.left_menu, new CarList_Fargment());
		ft.commit();
		
		SharedPreferences preferences = getSharedPreferences("carInfo", MODE_PRIVATE);
		int position = preferences.getInt("position", -1);
		// With no chosen car, the car list opens and the menu is locked. Otherwise home opens and
		// the car is loaded, which also starts GetBusBasicInfo and the no-reply timer.
		if (position == -1) {
			tabHost.setCurrentTab(2);
			mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		} else {
			tabHost.setCurrentTab(0);
			mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			updatainfo();
			is884to889(car);
		}
		// Link state is reset before the new client starts. ConnectHandler then updates it as the
		// connection changes.
		PublicCls.Socket_IsConnect = false;
		PublicCls.Socket_IsLogin = false;
		PublicCls.This_MobileID = 0;
		
		// The TCP client lives in PublicCls so threads and handlers can reach it. onDestroy
		// destroys it and sets it to null.
		PublicCls._Socket_TCPClient = new Socket_TCPClient(PublicCls.Socket_ServerIP, PublicCls.Socket_ServerPort, 20);
		PublicCls._Socket_TCPClient.ConnectHandler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				try {
					// what 0 is a lost connection. Both flags drop, 10100 is sent, busIdIsChange
					// is raised so a 0x07 goes out after the next login, and message 2 with 0 goes
					// to ActivityExecFunctionHandler. what 1 is a new connection, which stays not
					// logged in until the first valid packet.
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
					// Only appends bytes. Framing happens on Thread_Check_ReceiveData.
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
		
		// Without a saved MobileCode, one is requested and its reply stores it. Otherwise the push
		// fields are only logged.
		if (getSharedPreferences("MobileCode", Context.MODE_PRIVATE).getString("MobileCode", "").equals("")) {
			new WebService(WebService_handler, 1000, "", "GetMobileCode",
					new Object[] { "MobileType", "Android_" + PublicCls.APPType }).Begin();
		}else {
			Log.i("MainActivity", "MobileType" + "," + getSharedPreferences("MobileCode", Context.MODE_PRIVATE).getString("MobileCode", "") + "," + "PushID" + "," + getNativePhoneNumber() + "," + "BusIDStr"+ "," + getAllCarsBusID() + "LanguageStr" + "," +  (Locale.getDefault().getLanguage().trim().equals("zh") ? "Chinese" : "English")); 
		}
		// Seven threads start here, all stopping when MAIN_ACTIVITY_IS_RUN goes false.
		Thread_Check_ReceiveData.start();
		Thread_Check_ReceiveDataList.start();
		Thread_TimeToDoing.start();
		Thread_TimeToUpdate.start();
		Thread_GetServerTime.start();
		Thread_Check_ReceiveData_home_carStatus.start();
		Thread_Check_Carlist_Status.start();
		// The first push check runs unless push_b is true in its preference file.
		if (!getSharedPreferences("baidupush", Context.MODE_PRIVATE).getBoolean("push_b", false)){
			checkPush();
		}
	}
	
	/**
	 * 检查推送
	 */
	private void checkPush() {
		new WebService(WebService_handler, 1000, "", "GetPushInfo",
		new Object[] { "MobileCode",getSharedPreferences("MobileCode", Context.MODE_PRIVATE).getString("MobileCode", ""),
		"PushID", getNativePhoneNumber(),"LanguageStr",Locale.getDefault().getLanguage().trim().equals("zh") ? "Chinese" : "English" }).Begin();
		// Set right after the request starts. The reply is handled on the main thread after
		// onCreate returns, so it sees the flag.
		isFirshCheckPush = true;
	}

	@Override
	protected void onStart() {
		Log.d("MainActivity", "MainActivity-----onStart");
		super.onStart();
		// Each start refreshes the server clock on a new thread. The UserBundle marks the reply as
		// a clock refresh, not a history request.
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
		// Clears the password flag and the cached snapshots, stops every thread through
		// MAIN_ACTIVITY_IS_RUN, and destroys the TCP client.
		getSharedPreferences("haveInputPwd", Context.MODE_PRIVATE).edit().putBoolean("flag", false).commit();
		getSharedPreferences("car_home_data", Context.MODE_PRIVATE).edit().putString("homeData", "").commit();
		getSharedPreferences("car_status_obd_data", Context.MODE_PRIVATE).edit().putString("obd_linshishuju", "").commit();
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
			// Example: a press 1000 ms after the last one exits, while one 3000 ms after only
			// shows the toast again and resets exitTime.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), getString(R.string.press_again_to_end),Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();// 系统时间
			} else {
				// Exit clears the same state as onDestroy plus e_flush, then ends every registered
				// activity and the process.
				CommonUtil.MAIN_ACTIVITY_IS_RUN = false;
				getSharedPreferences("haveInputPwd", Context.MODE_PRIVATE).edit().putBoolean("flag", false).commit();
				getSharedPreferences("edit_flush", Context.MODE_PRIVATE).edit().putInt("e_flush", 0).commit();
				getSharedPreferences("car_home_data", Context.MODE_PRIVATE).edit().putString("homeData", "").commit();
				getSharedPreferences("car_status_obd_data", Context.MODE_PRIVATE).edit().putString("obd_linshishuju", "").commit();
				ExitApplication.getInstance().exit();// 退出所有activity			
				Common.KillProcess();// 结束进程
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
    public void isTabHome(){
		// The first time, adds the shared getInstance object under tag home. Later it re-attaches
		// that object. Both go into fragmentTransaction, which the tab listener commits.
		if(home_Fragment == null){
			fragmentTransaction.add(R.id.realtabcontent, Home_Fragment.getInstance(), "home");
		}else{
			fragmentTransaction.attach(home_Fragment);
		}   	
    }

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
		// A missing e_flush reads as 0, which keeps the existing fragment.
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
			
			// The next map request asks GetProvince again for the newly chosen car.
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
			// The tab switch above runs before updatainfo, so the listener's checks still see the
			// previous car. busIdIsChange makes the status thread send a 0x07 for the new car on
			// its next pass.
			updatainfo();
			CommonUtil.busIdIsChange = true;//监视BusID是否改变是否要更新数据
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
			// 30001 shows home and reloads the car, which restarts the basic-info request and the
			// no-reply timer.
			tabChangeListener.onTabChanged("home");
			tabHost.setCurrentTab(0);
			//更新主页经纬度
			updatainfo();
			
			isConnected();
			break;
			
			
//		车辆列表界面
			case 10010:
			// 10010 opens the car list tab and locks the menu.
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
		// Only 10010, 10013 and 10016 are handled here. Any other flag goes to homeDo.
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
			// Replaces the menu's car list with a new one in its own transaction.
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
		// Any flag not listed goes to homeDo. The push status dialogs route their choices back
		// through this method.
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
				// Shows a loading dialog that the UpdateMobileAutoZDPushStatus reply hides.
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
			// Asks for the current setting. The reply dialog then offers 50100 or 50101.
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
			// 10017 sends CheckUserLogoutMobile with the mobile code, push id and language.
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
		// Unknown flags are ignored here, unlike in onMoreHavePwd and onBusHomeDo.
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
        // Appends text to FILE_NAME on external storage when it is mounted, and otherwise writes
        // nothing. I/O errors are printed and not passed on.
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
}
