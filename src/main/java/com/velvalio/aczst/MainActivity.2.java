package com.velvalio.aczst;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;
import com.velvalio.aczst.entity.Car;
import com.velvalio.aczst.entity.CurrentCarStatus;
import com.velvalio.aczst.fragment.CarList_Fargment;
import com.velvalio.aczst.fragment.CarStatus_Fragment;
import com.velvalio.aczst.fragment.Edit_Fragment;
import com.velvalio.aczst.fragment.Home_Fragment;
import com.velvalio.aczst.fragment.More_Fragment;
import com.velvalio.aczst.receiver.DemoApplication;
import com.velvalio.aczst.util.CommonUtil;
import com.velvalio.aczst.util.PublicCls;
import com.velvalio.aczst.util.SendSmsUtil;
import com.velvalio.aczst.util.SendTowSmsUtil;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.cynoria.uuzodll.ByteCls;
import com.cynoria.uuzodll.Common;
import com.cynoria.uuzodll.MessageBox;
import com.cynoria.uuzodll.WebService;
import java.util.List;

public class MainActivity extends SlidingFragmentActivity implements
        CarList_Fargment.OnBusConnectListener, Edit_Fragment.OnBusInfoChangedListener,
        Home_Fragment.OnBusHomeDoListener, More_Fragment.OnBusMoreHavePwd, CarStatus_Fragment.OnCarStatusHavePwd
        , SendTowSmsUtil.onTowSmsSendSuccess {
    private TabHost tabHost;
    private LinearLayout tab_home_layout, tab_carStatus_layout, tab_carList_layout, tab_edit_layout, tab_more_layout;//tab容器
    TabHost.OnTabChangeListener tabChangeListener;
    private List<CurrentCarStatus> CurrentCarStatusList;
    private SlidingMenu mSlidingMenu;//SlidingMenu
    private Car car;//用户点击的车辆
    /**
     * Set to true just before each GetBusBasicInfo request.
     */
    private boolean isNoReceive;
    private String BusID, BusTel, MasterTel, TerminalPwd;
    /**
     * Map position of the current car. A value of 0 on either axis is treated as unknown by
     * homeDo.
     */
    double MapRealLon;
    double MapRealLat;
    Handler WebService_handler;

    public TabHost getTabHost() {
        return tabHost;
    }

    public void setTabHost(TabHost mTabHost) {
        this.tabHost = mTabHost;
    }

    public TabHost.OnTabChangeListener getTabChangeListener() {
        return tabChangeListener;
    }

    public void setTabChangeListener(TabHost.OnTabChangeListener mTabChangeListener) {
        this.tabChangeListener = mTabChangeListener;
    }

    public List<CurrentCarStatus> getCurrentCarStatusList() {
        return CurrentCarStatusList;
    }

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
            case 10014:
                Intent intent = new Intent(this, BusHistoryDialogActivity.class);
                startActivity(intent);
                break;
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
            case 10020://查询ACC
                Ctrl_Click(9);
                break;
            case 10019://导航
                // If the specific map package can't be launched, the inner catch falls back to a
                // generic "geo:" view. If that also fails, the outer catch offers a download page.
                try {
                    if (MapRealLon != 0 && MapRealLat != 0) {
                        try {
                            String mUri = "androidamap://navi?sourceApplication=" + getString(R.string.app_name) + "&lat=" + MapRealLat + "&lon=" + MapRealLon + "&poiname=" + car.getBusno() + "&dev=0&style=0";
                            Intent sIntent = new Intent(
                                    "android.intent.action.VIEW", Uri
                                    .parse(mUri));
                            sIntent.setPackage("com.autonavi.minimap");
                            startActivity(sIntent);
                        } catch (Exception e) {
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
                            if (which == -1) {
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
                            if (which == -1) {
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
        Common.Loading_Hide();
        sendBroadcast(new Intent("check_cancle"));
        CommonUtil.CarStatusNeedToSend_0X15 = false;//将需要回传车检信息的字段复原
        MessageBox showMsg = new MessageBox().Show(Common.context, getString(R.string.app_name), msg, "", getString(R.string.OK));
        showMsg.BtnClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == -1) {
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
        MessageBox showMsg = new MessageBox().Show(MainActivity.this, getString(R.string.app_name), getString(R.string.OperationSuccess), "", getString(R.string.OK));
    }

    //提示结果；需要时询问是否改用短信发送
    private void should_show_msg(final String sms, String msg) {
        Log.i("MainActivity", "进入此方法");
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
        BusID = car.getBusid();
        BusTel = car.getBustel();
        MasterTel = car.getMastertel();
        TerminalPwd = car.getTerminalpwd();
        // Set before the basic-info request starts, so the handler sees the flag once the reply
        // arrives.
        isNoReceive = true;
        new WebService(WebService_handler, 0, "",
                "GetBusBasicInfo",
                new Object[]{"BusID", car.getBusid()}).Begin();
    }

    //初始化tab
    private void initTabHost() {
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


}
