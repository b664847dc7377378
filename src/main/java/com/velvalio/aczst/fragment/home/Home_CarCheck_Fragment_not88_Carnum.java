/*
 * Shows one vehicle's live status panel: which of five state indicators is lit, door, oil-circuit,
 * defense and central-lock icons, a heading icon, and a three-digit speed readout drawn from digit
 * images. onCreateView binds the views, loads the selected car from the application's car list,
 * and hides the oil, door and central-lock controls for some device-id prefixes. onActivityCreated
 * registers Home_FragmentReceiver first. It then replays the cached "homeData" record as
 * broadcasts, so that receiver repaints the panel from the last known values before fresh data
 * arrives. onDestroyView unregisters the receivers against the same activity that registered them.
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
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvalio.aczst.R;
import com.velvalio.aczst.adapter.HomeViewPagerAdapter;
import com.velvalio.aczst.db.DBManager;
import com.velvalio.aczst.entity.Car;
import com.velvalio.aczst.fragment.Home_Fragment;
import com.velvalio.aczst.util.CommonUtil;
import com.cynoria.uuzodll.Common;

import java.lang.reflect.Field;

public class Home_CarCheck_Fragment_not88_Carnum extends Fragment {
    private ViewPager viewPager;
    private HomeViewPagerAdapter homeViewPagerAdapter;
    private ImageView check_ib;
    /**
     * Listens for BusStatus, BusSpeed and BusDirectionCount and is the one receiver here that
     * changes views; it is registered before the cached replay so the replayed intents can reach
     * it.
     */
    private Home_FragmentReceiver home_FragmentReceiver;
    private Home_FragmentReceiver_884 home_FragmentReceiver_884;
    private Home_CarNum_FragmentReceiver home_CarNum_FragmentReceiver;
    private Home_CarCheck_FragmentReceiver home_CarCheck_FragmentReceiver;
    private LayoutInflater factory;
    private View textEntryView;
    private TextView titleTextView;       //标题
    private TextView home_cutoff;
    private TextView home_park;     //停车
    private TextView home_run;      //行驶
    private TextView home_offline;       //掉线
    private TextView home_location;          //定位
    private TextView home_door;             //车门
    private TextView sx_yh;
    private TextView sx_mileage;
    private TextView home_defense;
    private TextView home_oil;          //断油
    private TextView home_center_lock;          //中控锁
    private TextView home_defense_d;
    private TextView home_door_d;           //车门
    private TextView home_oil_d;            //断油
    private TextView home_center_lock_d;            //中控锁
    private TextView home_door_tv;            //门
    private TextView home_oil_tv;
    private TextView home_prevent_tv;
    private TextView home_centralcontrol_tv;
    private TextView home_speed_not88;
    private TextView home_cutoff_not88;
    private TextView home_park_not88;     //停车
    private TextView home_run_not88;      //行驶
    private TextView home_offline_not88;       //掉线
    private TextView home_location_not88;          //定位

    private TextView home_door_d_not88;           //车门
    private TextView home_oil_d_not88;            //断油
    private TextView home_center_lock_d_not88;            //中控锁


    private TextView home_door_tv_not88;            //门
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
    /**
     * Speed digit slots filled by setSpeed: 01 holds the hundreds digit, 02 the tens digit and 03
     * the units digit.
     */
    private ImageView sudu_not88_01, sudu_not88_02, sudu_not88_03;
    private ImageButton carList_ib;             //车辆列表按钮

    private TextView zhenduan_check;//诊断
    private TextView zhenduan_description;//诊断说明
    private TextView jianTing_88_tv,jianTing_88_tv_not88;//监听字段

    private LinearLayout home_center, home_youlu, home_chemen;
    private ProgressBar home_load_progressBar;

    private LinearLayout linearLayout_88, linearLayout;

    private LinearLayout home_home_top, home_home_top_not88;
    private LinearLayout home_dot_ll;

    private TextView chefang_text, shefang_text;//车防舍防开关按钮
    private TextView chefang_text_88,shefang_text_88;//车防舍防开关按钮
    private TextView chefang_text_88_not88,shefang_text_not88;//车防舍防开关按钮
    private TextView chefang_text_not88,shefang_text_88_not88;//车防舍防开关按钮
    //车防舍防开关状态
    private ImageView chefang_status_iv, shefang_status_iv;
    private ImageView chefang_status_88_iv,shefang_status_88_iv;
    private LinearLayout home_top_yh_88_ll;

    private LinearLayout home_check_ll;//车况检测显示布局

    /**
     * Rebuilt on every initRotata call, so the field always holds the most recently started
     * rotation.
     */
    private Animation rotateAnimation;// 旋转动画
    private LinearInterpolator lip;//[0 ] 匀速

    float fromDegrees_ylb = 0, fromDegrees_lcb = 0, fromDegrees_zsb = 0, fromDegrees_swb = 0;
    float toDegrees_ylb = 0, toDegrees_lcb = 0, toDegrees_zsb = 0, toDegrees_swb = 0;

    float fromDegrees_ylb_not88 = 0, fromDegrees_lcb_not88 = 0, fromDegrees_zsb_not88 = 0,
            fromDegrees_swb_not88 = 0;
    float toDegrees_ylb_not88 = 0, toDegrees_lcb_not88 = 0, toDegrees_zsb_not88 = 0,
            toDegrees_swb_not88 = 0;

    private DBManager mgr;

    /**
     * The selected vehicle, loaded in onCreateView and read without null checks in
     * onActivityCreated and in the 10117 case of the receiver. Its busid must therefore have at
     * least two characters.
     */
    private Car car;
    private String busTel;
    /**
     * drawable_on marks the active state indicator and drawable_off marks the inactive ones; both
     * get bounds in onCreateView before they are used.
     */
    private Drawable drawable_off, drawable_on, drawable_c_no, drawable_s_no, drawable_c_yes, drawable_s_yes;
    private Home_Fragment.OnBusHomeDoListener busHomeDoListener;

    private TextView carNoStatus;
    /**
     * Lazily filled by getInstance and kept for as long as the class is loaded.
     */
    private static Home_CarCheck_Fragment_not88_Carnum instance;
    private TextView home_time_update;

    /**
     * Creates the shared fragment on the first call and returns that same object afterwards,
     * whereas newInstance builds a new fragment on every call.
     */
    public static Home_CarCheck_Fragment_not88_Carnum getInstance() {
        if (instance == null) {
            instance = new Home_CarCheck_Fragment_not88_Carnum();
        }
        return instance;
    }

    public static Home_CarCheck_Fragment_not88_Carnum newInstance() {
        Home_CarCheck_Fragment_not88_Carnum fragment = new Home_CarCheck_Fragment_not88_Carnum();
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
        View view = inflater.inflate(R.layout.app_home_top_carcheck_not88_carnum, container, false);

        titleTextView = (TextView) view.findViewById(R.id.app_title_tv);

        home_cutoff = (TextView) view.findViewById(R.id.home_cutoff);
        home_park = (TextView) view.findViewById(R.id.home_park);
        home_run = (TextView) view.findViewById(R.id.home_run);
        home_offline = (TextView) view.findViewById(R.id.home_offline);
        home_location = (TextView) view.findViewById(R.id.home_location);

        home_door = (TextView) view.findViewById(R.id.home_door);
        sx_yh = (TextView) view.findViewById(R.id.sx_yh_tv);
        sx_mileage = (TextView) view.findViewById(R.id.sx_mileage);
        home_defense = (TextView) view.findViewById(R.id.home_defense);
        home_oil = (TextView) view.findViewById(R.id.home_oil);
        home_center_lock = (TextView) view.findViewById(R.id.home_center_lock);
        home_defense_d = (TextView) view.findViewById(R.id.home_defense_d);
        home_door_d = (TextView) view.findViewById(R.id.home_door_d);
        home_oil_d = (TextView) view.findViewById(R.id.home_oil_d);
        home_center_lock_d = (TextView) view.findViewById(R.id.home_center_lock_d);

        home_door_tv = (TextView) view.findViewById(R.id.home_door_tv);
        home_oil_tv = (TextView) view.findViewById(R.id.home_oil_tv);
        home_prevent_tv = (TextView) view.findViewById(R.id.home_prevent_tv);
        home_centralcontrol_tv = (TextView) view.findViewById(R.id.home_centralcontrol_tv);

        home_speed_not88 = (TextView) view.findViewById(R.id.home_speed_not88);
        home_cutoff_not88 = (TextView) view.findViewById(R.id.home_cutoff_not88);
        home_park_not88 = (TextView) view.findViewById(R.id.home_park_not88);
        home_run_not88 = (TextView) view.findViewById(R.id.home_run_not88);
        home_offline_not88 = (TextView) view.findViewById(R.id.home_offline_not88);
        home_location_not88 = (TextView) view.findViewById(R.id.home_location_not88);

        home_door_d_not88 = (TextView) view.findViewById(R.id.home_door_d_not88);
        home_oil_d_not88 = (TextView) view.findViewById(R.id.home_oil_d_not88);
        home_center_lock_d_not88 = (TextView) view.findViewById(R.id.home_center_lock_d_not88);

        home_door_tv_not88 = (TextView) view.findViewById(R.id.home_door_tv_not88);
        home_oil_tv_not88 = (TextView) view.findViewById(R.id.home_oil_tv_not88);
        home_prevent_tv_not88 = (TextView) view.findViewById(R.id.home_prevent_tv_not88);
        home_centralcontrol_tv_not88 = (TextView) view.findViewById(R.id.home_centralcontrol_tv_not88);

        //车辆基本信息图标
        home_xh_not88 = (ImageView) view.findViewById(R.id.home_xh_not88);
        home_wx__not88 = (ImageView) view.findViewById(R.id.home_wx_not88);
        home_door_iv_not88 = (ImageView) view.findViewById(R.id.home_door_iv_not88);
        home_oil_iv_not88 = (ImageView) view.findViewById(R.id.home_oil_iv_not88);
        home_prevent_iv_not88 = (ImageView) view.findViewById(R.id.home_prevent_iv_not88);
        home_centralcontrol_iv_not88 = (ImageView) view.findViewById(R.id.home_centralcontrol_iv_not88);
        home_fx_status_not88 = (ImageView) view.findViewById(R.id.home_fx_status_not88);
        sudu_not88_01 = (ImageView) view.findViewById(R.id.home_top_car_num_1);
        sudu_not88_02 = (ImageView) view.findViewById(R.id.home_top_car_num_2);
        sudu_not88_03 = (ImageView) view.findViewById(R.id.home_top_car_num_3);

        zhenduan_check = (TextView) view.findViewById(R.id.zhenduan_check_tv);
        zhenduan_description = (TextView) view.findViewById(R.id.zhenduan_description);

        home_center = (LinearLayout) view.findViewById(R.id.home_center);
        home_youlu = (LinearLayout) view.findViewById(R.id.home_youlu);
        home_chemen = (LinearLayout) view.findViewById(R.id.home_chemen);

        home_load_progressBar = (ProgressBar) view.findViewById(R.id.home_load_progressBar);


        linearLayout_88 = (LinearLayout) view.findViewById(R.id.home_car_option_88);
        linearLayout = (LinearLayout) view.findViewById(R.id.home_car_option);

        home_home_top = (LinearLayout) view.findViewById(R.id.home_home_top);
        home_home_top_not88 = (LinearLayout) view.findViewById(R.id.home_home_top_not88);

        home_dot_ll = (LinearLayout) view.findViewById(R.id.home_dot_ll);

        shefang_text = (TextView) view.findViewById(R.id.shefang_text);
        chefang_text = (TextView) view.findViewById(R.id.chefang_text);
        shefang_text_88 = (TextView) view.findViewById(R.id.shefang_text_88);
        chefang_text_88 = (TextView) view.findViewById(R.id.chefang_text_88);
        jianTing_88_tv = (TextView) view.findViewById(R.id.jianTing_88_tv);

        carList_ib = (ImageButton) view.findViewById(R.id.app_list_ib);

        factory = LayoutInflater.from(getActivity());

        textEntryView = factory.inflate(R.layout.dialog_text_entry, null);

        mgr = new DBManager(getActivity());
        // The stored index must be valid: the code below uses car without a null check.
        car = ((DemoApplication) getActivity().getApplication()).getAllCarList().get(getActivity().getSharedPreferences("carInfo", Context.MODE_PRIVATE).getInt("_id", -1));
        mgr.closeDB();

        drawable_off = getResources().getDrawable(R.drawable.car_status_off);
        drawable_on = getResources().getDrawable(R.drawable.car_status_on);
        // setCompoundDrawables draws a drawable at its own bounds, so each shared drawable needs
        // explicit bounds. Here they take the drawable's minimum size, and without them the
        // indicators would not appear.
        drawable_off.setBounds(0, 0, drawable_off.getMinimumWidth(), drawable_off.getMinimumHeight());
        drawable_on.setBounds(0, 0, drawable_on.getMinimumWidth(), drawable_on.getMinimumHeight());


        // Only the first two characters of busid are compared, so substring(0, 2) throws if busid
        // is shorter than two characters. For the prefixes 88, 20 and 80, the oil, door and
        // central-lock icons and their containers are hidden unless CommonUtil.in884to889(car)
        // returns true.
        if (car.getBusid().substring(0, 2).equals("88") || car.getBusid().substring(0, 2).equals("20") || car.getBusid().substring(0, 2).equals("80")) {
            //884-889以外的设备隐藏油路、车门、中控锁
            if (!CommonUtil.in884to889(car)) {
                home_oil_iv_not88.setVisibility(View.GONE);
                home_door_iv_not88.setVisibility(View.GONE);
                home_centralcontrol_iv_not88.setVisibility(View.GONE);
                home_youlu.setVisibility(View.GONE);
                home_chemen.setVisibility(View.GONE);
                home_center.setVisibility(View.GONE);
            }
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        home_FragmentReceiver = new Home_FragmentReceiver();
        IntentFilter home_FragmentReceiverFilter = new IntentFilter();
        // BusStatus, BusSpeed and BusDirectionCount each have a branch in
        // Home_FragmentReceiver.onReceive; statuses with no matching case leave the views
        // unchanged.
        home_FragmentReceiverFilter.addAction("BusStatus");
        home_FragmentReceiverFilter.addAction("BusSpeed");
        home_FragmentReceiverFilter.addAction("BusDirectionCount");
        home_FragmentReceiverFilter.addAction("BusHomeDo");

        getActivity().registerReceiver(home_FragmentReceiver, home_FragmentReceiverFilter);

        busTel = car.getBustel();

        // Without a network connection the method returns here, so the cached replay is skipped
        // and the CarNum and CarCheck receivers are never registered. onDestroyView null-checks
        // both of them for this reason.
        if (!CommonUtil.haveInternet(getActivity())) {
            return;
        }
        // getString falls back to "" when no record has been cached, and in that case nothing is
        // replayed.
        if (getActivity().getSharedPreferences("car_home_data", Context.MODE_PRIVATE).getString("homeData", "").equals("")) {

        } else {
            //用缓存的首页数据重新发送状态广播
            String s[] = getActivity().getSharedPreferences("car_home_data", Context.MODE_PRIVATE).getString("homeData", "").split("#");

            int resstatus = Integer.valueOf(s[0]);
            // The substring tests below read single characters at positions 3 to 6, counted from 0
            // on the left, of sta1_bit and sta2_bit. This works because each string is passed
            // through StringFillZeroToBegin with length 8.
            String sta1_bit = Common.ReturnBitByInt(Integer.valueOf(s[8]));
            sta1_bit = Common.StringFillZeroToBegin(sta1_bit, 8);
            String sta2_bit = Common.ReturnBitByInt(Integer.valueOf(s[9]));
            sta2_bit = Common.StringFillZeroToBegin(sta2_bit, 8);

            // The response code chooses the lit indicator: 0x51 sends park (10103), 0x52 sends run
            // (10104) together with the cached heading, 0x53 sends cut-off (10102), and 0x54 sends
            // offline (10105). Any other code sends neither a state nor a direction.
            switch (resstatus) {
                case 0x51:
                    getActivity().sendBroadcast(new Intent("BusStatus").putExtra("status", 10103));
                    // Direction 1000 gives bucket 1000 / 15 = 66 in the receiver, which lands in
                    // the default branch and shows the plain fx icon.
                    getActivity().sendBroadcast(new Intent("BusDirectionCount").putExtra("direction", 1000));
                    break;
                case 0x52:
                    getActivity().sendBroadcast(new Intent("BusStatus").putExtra("status", 10104));
                    // For example, s[2] = "100" gives bucket 100 / 15 = 6 and shows the east icon.
                    getActivity().sendBroadcast(new Intent("BusDirectionCount").putExtra("direction", Integer.valueOf(s[2])));
                    break;
                case 0x53:
                    getActivity().sendBroadcast(new Intent("BusStatus").putExtra("status", 10102));
                    getActivity().sendBroadcast(new Intent("BusDirectionCount").putExtra("direction", 1000));
                    break;
                case 0x54:
                    getActivity().sendBroadcast(new Intent("BusStatus").putExtra("status", 10105));
                    getActivity().sendBroadcast(new Intent("BusDirectionCount").putExtra("direction", 1000));
                    break;
                case 0x60:
                    // For code 0x60 the cached speed decides the state: zero lights park, and any
                    // other value lights run. In both cases the heading is reset to the plain
                    // icon.
                    if (Integer.valueOf(s[1]) == 0) {
                        getActivity().sendBroadcast(new Intent("BusStatus").putExtra("status", 10103));
                        getActivity().sendBroadcast(new Intent("BusDirectionCount").putExtra("direction", 1000));
                    } else {
                        getActivity().sendBroadcast(new Intent("BusStatus").putExtra("status", 10104));
                        getActivity().sendBroadcast(new Intent("BusDirectionCount").putExtra("direction", 1000));
                    }
                    break;
            }

            // Carries field 7 as the "timeupdate" extra under status 10116.
            getActivity().sendBroadcast(new Intent("BusStatus").putExtra("status", 10116).putExtra("timeupdate", s[7]));
            // Defense state: if sta1 position 4 is '0', the result is 10113 (red Burglar_0).
            // Otherwise sta2 position 4 chooses between 10111 and 10112, and the receiver renders
            // those two the same way. For example, sta1 "00001000" and sta2 "00000000" give 10111.
            getActivity().sendBroadcast(new Intent("BusStatus").putExtra("status", (sta1_bit.substring(4, 5).equals("0")) ? 10113 : (sta2_bit.substring(4, 5).equals("0") ? 10111 : 10112)));
            //车门
            getActivity().sendBroadcast(new Intent("BusStatus").putExtra("status", (sta2_bit.substring(5, 6).equals("0")) ? 10110 : 10109));
            //车辆油路
            getActivity().sendBroadcast(new Intent("BusStatus").putExtra("status", (sta1_bit.substring(5, 6).equals("0")) ? 10107 : 10108));
            // The receiver clamps this value before displaying it.
            getActivity().sendBroadcast(new Intent("BusSpeed").putExtra("speed", Integer.valueOf(s[1])));
            // The GPS and GPRS count actions are not in any IntentFilter registered by this
            // fragment.
            getActivity().sendBroadcast(new Intent("BusGPSCount").putExtra("gpsCount", Integer.valueOf(s[4])));
            getActivity().sendBroadcast(new Intent("BusGPRSCount").putExtra("gprsCount", Integer.valueOf(s[6])));

            // sta2 position 3 equal to '1' sends 10117 first, so that the central-lock views are
            // shown or hidden before position 6 picks 10115 (red) or 10114 (normal). A '0' at
            // position 3 sends 10118, which hides them.
            if (sta2_bit.substring(3, 4).equals("1")) {
                getActivity().sendBroadcast(new Intent("BusStatus").putExtra("status", 10117));
                getActivity().sendBroadcast(new Intent("BusStatus").putExtra("status", sta2_bit.substring(6, 7).equals("0") ? 10115 : 10114));
            } else {
                getActivity().sendBroadcast(new Intent("BusStatus").putExtra("status", 10118));
            }
            getActivity().sendBroadcast(new Intent("CarCheckYouLiang").putExtra("status_yl", Integer.valueOf(s[3])));
            getActivity().sendBroadcast(new Intent("CarCheckLiCheng").putExtra("status_lc", Long.valueOf(s[10])));
            getActivity().sendBroadcast(new Intent("CarCheckSuDu").putExtra("status_sd", Integer.valueOf(s[11])));
            getActivity().sendBroadcast(new Intent("CarCheckPingJunYouHao").putExtra("status_yh", Double.valueOf(s[12])));
            getActivity().sendBroadcast(new Intent("CarCheckShuiWen").putExtra("status_sw", Integer.valueOf(s[13])));
            getActivity().sendBroadcast(new Intent("CarCheckZhuanSu").putExtra("status_zs", Integer.valueOf(s[14])));
        }

        // These two receivers are registered only after the replay broadcasts have been sent.
        home_CarNum_FragmentReceiver = new Home_CarNum_FragmentReceiver();
        IntentFilter home_CarNum_FragmentReceiverFilter = new IntentFilter();
        home_CarNum_FragmentReceiverFilter.addAction("CarSxSuDu");
        home_CarNum_FragmentReceiverFilter.addAction("CarSxBusStatus");
        getActivity().registerReceiver(home_CarNum_FragmentReceiver, home_CarNum_FragmentReceiverFilter);

        home_CarCheck_FragmentReceiver = new Home_CarCheck_FragmentReceiver();
        IntentFilter home_CarCheck_FragmentReceiverFilter = new IntentFilter();
        home_CarCheck_FragmentReceiverFilter.addAction("CarCheckBusStatus");
        home_CarCheck_FragmentReceiverFilter.addAction("CarCheckSuDu");
        getActivity().registerReceiver(home_CarCheck_FragmentReceiver, home_CarCheck_FragmentReceiverFilter);

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // home_FragmentReceiver is unregistered but not set to null; the other two are set to null
        // so that a second call does not unregister them again.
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

    //通过反射设置对话框的 mShowing 字段
    private void closeDialog(boolean isClose, DialogInterface dialog) {
        try {
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, isClose);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first character is tested, so "京A1" returns true and "A京" returns false. An empty
     * string returns false. General punctuation counts as a match, so a string that starts with
     * "—" also returns true.
     */
    private boolean isChinese(String str) {

        if (str.length() > 0) {
            Character.UnicodeBlock unicodeBlock = Character.UnicodeBlock.of((str.charAt(0)));
            if (unicodeBlock == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                    || unicodeBlock == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                    || unicodeBlock == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                    || unicodeBlock == Character.UnicodeBlock.GENERAL_PUNCTUATION
                    || unicodeBlock == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                    || unicodeBlock == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every character must be an ASCII letter, so "abc" matches and "abc1" does not. An empty
     * string also matches, because * allows zero letters.
     */
    private boolean isEnglish(String str) {
        return str.matches("^[a-zA-Z]*$");
    }


    /**
     * Maps each status code to an icon, a text and a colour. Normal states use light grey (238,
     * 237, 237) and alert states use red. The five state codes each light exactly one indicator.
     */
    private class Home_FragmentReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("BusStatus")) {
                switch (intent.getIntExtra("status", -1)) {
                    case 10110://车门锁闭
                        home_door_iv_not88.setImageResource(R.drawable.home_door_shutdown);
                        home_door_tv_not88.setText(R.string.Doors_0);
                        home_door_tv_not88.setTextColor(Color.rgb(238, 237, 237));
                        break;
                    case 10109://车门开启
                        home_door_iv_not88.setImageResource(R.drawable.home_door_open);
                        home_door_tv_not88.setText(R.string.Doors_1);
                        home_door_tv_not88.setTextColor(Color.RED);
                        break;
                    case 10108://油路断开
                        home_oil_iv_not88.setImageResource(R.drawable.home_oil_exception);
                        home_oil_tv_not88.setText(R.string.Oil_1);
                        home_oil_tv_not88.setTextColor(Color.RED);
                        break;
                    case 10107://油路导通
                        home_oil_iv_not88.setImageResource(R.drawable.home_oil_normal);
                        home_oil_tv_not88.setText(R.string.Oil_0);
                        home_oil_tv_not88.setTextColor(Color.rgb(238, 237, 237));
                        break;
                    case 10111://车防
                        home_prevent_iv_not88.setImageResource(R.drawable.home_prevent_sf);
                        home_prevent_tv_not88.setText(R.string.Burglar_1);
                        home_prevent_tv_not88.setTextColor(Color.rgb(238, 237, 237));
                        break;
                    case 10112://车防
                        home_prevent_iv_not88.setImageResource(R.drawable.home_prevent_sf);
                        home_prevent_tv_not88.setText(R.string.Burglar_1);
                        home_prevent_tv_not88.setTextColor(Color.rgb(238, 237, 237));
                        break;
                    case 10113://车防
                        home_prevent_iv_not88.setImageResource(R.drawable.home_prevent_cf);
                        home_prevent_tv_not88.setText(R.string.Burglar_0);
                        home_prevent_tv_not88.setTextColor(Color.RED);
                        break;
                    case 10114:
                        home_centralcontrol_iv_not88.setImageResource(R.drawable.home_centralcontrol_normal);
                        home_centralcontrol_tv_not88.setText(R.string.zhongkongsuo_1);
                        home_centralcontrol_tv_not88.setTextColor(Color.rgb(238, 237, 237));
                        break;
                    case 10115:
                        home_centralcontrol_iv_not88.setImageResource(R.drawable.home_centralcontrol_exception);
                        home_centralcontrol_tv_not88.setText(R.string.zhongkongsuo_0);
                        home_centralcontrol_tv_not88.setTextColor(Color.RED);
                        break;
                    case 10117:
                        // The central-lock views are hidden only when busid starts with "88" and
                        // CommonUtil.in884to889(car) returns false; every other car shows them.
                        if (car.getBusid().substring(0, 2).equals("88") && !CommonUtil.in884to889(car)) {
                            home_centralcontrol_iv_not88.setVisibility(View.GONE);
                            home_centralcontrol_tv_not88.setVisibility(View.GONE);
                        } else {
                            home_centralcontrol_iv_not88.setVisibility(View.VISIBLE);
                            home_centralcontrol_tv_not88.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 10118:
                        home_centralcontrol_iv_not88.setVisibility(View.GONE);
                        home_centralcontrol_tv_not88.setVisibility(View.GONE);
                        break;
                    // Offline (10105) lights only the offline indicator; 10103, 10102, 10104 and
                    // 10106 below light park, cut-off, run and location in the same way.
                    case 10105:
                        home_cutoff_not88.setCompoundDrawables(null, drawable_off, null, null);
                        home_park_not88.setCompoundDrawables(null, drawable_off, null, null);
                        home_run_not88.setCompoundDrawables(null, drawable_off, null, null);
                        home_offline_not88.setCompoundDrawables(null, drawable_on, null, null);
                        home_location_not88.setCompoundDrawables(null, drawable_off, null, null);
                        break;
                    case 10103:
                        home_cutoff_not88.setCompoundDrawables(null, drawable_off, null, null);
                        home_park_not88.setCompoundDrawables(null, drawable_on, null, null);
                        home_run_not88.setCompoundDrawables(null, drawable_off, null, null);
                        home_offline_not88.setCompoundDrawables(null, drawable_off, null, null);
                        home_location_not88.setCompoundDrawables(null, drawable_off, null, null);
                        break;
                    case 10102:
                        home_cutoff_not88.setCompoundDrawables(null, drawable_on, null, null);
                        home_park_not88.setCompoundDrawables(null, drawable_off, null, null);
                        home_run_not88.setCompoundDrawables(null, drawable_off, null, null);
                        home_offline_not88.setCompoundDrawables(null, drawable_off, null, null);
                        home_location_not88.setCompoundDrawables(null, drawable_off, null, null);
                        break;
                    case 10104:
                        home_cutoff_not88.setCompoundDrawables(null, drawable_off, null, null);
                        home_park_not88.setCompoundDrawables(null, drawable_off, null, null);
                        home_run_not88.setCompoundDrawables(null, drawable_on, null, null);
                        home_offline_not88.setCompoundDrawables(null, drawable_off, null, null);
                        home_location_not88.setCompoundDrawables(null, drawable_off, null, null);
                        break;
                    case 10106://定位
                        home_cutoff_not88.setCompoundDrawables(null, drawable_off, null, null);
                        home_park_not88.setCompoundDrawables(null, drawable_off, null, null);
                        home_run_not88.setCompoundDrawables(null, drawable_off, null, null);
                        home_offline_not88.setCompoundDrawables(null, drawable_off, null, null);
                        home_location_not88.setCompoundDrawables(null, drawable_on, null, null);
                        break;
                }
            } else if (intent.getAction().equals("BusStatus_from_884")) {
                switch (intent.getIntExtra("status", -1)) {
                    case 10112://车防
                        home_prevent_iv_not88.setImageResource(R.drawable.home_prevent_sf);
                        home_prevent_tv_not88.setText(R.string.Burglar_1);
                        home_prevent_tv_not88.setTextColor(Color.rgb(238, 237, 237));
                        break;
                    case 10111://车防
                        home_prevent_iv_not88.setImageResource(R.drawable.home_prevent_sf);
                        home_prevent_tv_not88.setText(R.string.Burglar_1);
                        home_prevent_tv_not88.setTextColor(Color.rgb(238, 237, 237));
                        break;
                    case 10113://车防
                        home_prevent_iv_not88.setImageResource(R.drawable.home_prevent_cf);
                        home_prevent_tv_not88.setText(R.string.Burglar_0);
                        home_prevent_tv_not88.setTextColor(Color.RED);
                        break;

                }
            } else if (intent.getAction().equals("BusSpeed")) {
                int speed = intent.getIntExtra("speed", 0);
                // 510 is shown as 0, and anything above 200 is capped, so 245 displays as 200. The
                // value therefore never needs more than the three digit slots.
                if (speed == 510) {
                    speed = 0;
                } else if (speed > 200) {
                    speed = 200;
                }

                setSpeed("" + speed);
            } else if (intent.getAction().equals("BusDirectionCount")) {

                // The direction defaults to -1 when the extra is missing. Java integer division
                // gives -1 / 15 = 0, so that falls through to default and leaves the icon
                // unchanged. 0 to 14 show north.
                int direction = intent.getIntExtra("direction", -1);
                if (direction >= 0 && direction < 15) {
                    home_fx_status_not88.setImageResource(R.drawable.fx_n);
                } else {
                    // The heading is bucketed in 15-degree steps, e.g. 100 / 15 = 6 gives east and
                    // 200 / 15 = 13 gives the south-west icon. 360 gives bucket 24 (north).
                    switch (direction / 15) {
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
                        default:
                            // Apart from 1000, headings whose bucket falls outside 0 to 24, that
                            // is 375 and above or below -1, leave the icon as it was.
                            if (direction == 1000) {
                                home_fx_status_not88.setImageResource(R.drawable.fx);
                            }
                            break;
                    }
                }

            }
        }
    }

    /**
     * Rotates iv from fromDegrees to toDegrees in one second at constant speed. The pivot is
     * placed at fractions v and v1 of the view's own width and height, so 0.5 and 0.5 turn it
     * about its centre. The view keeps the final angle afterwards.
     */
    private void initRotata(float fromDegrees, float toDegrees, float v, float v1, ImageView iv) {
        lip = new LinearInterpolator();
        rotateAnimation = new RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF,//
                v, Animation.RELATIVE_TO_SELF, v1);
        rotateAnimation.setInterpolator(lip);//设置插值器
        rotateAnimation.setDuration(1000);//指定动画的执行时间，单位为ms
        rotateAnimation.setFillAfter(true);//设置为true，该组动画结束后将保持最后一帧的状态。
        iv.startAnimation(rotateAnimation);//使用ImageView的startAnimation方法开始执行动画。
    }

    /*按位显示速度数字，最多三位*/
    private void setSpeed(String speed) {
        int len = speed.length();
        if (len > 0) {
            setNum(sudu_not88_03, speed.substring(len - 1, len));
        } else {
            setNoNum(sudu_not88_03);
        }

        // len - 1 > 0 means a second character exists. Each character handed to setNum must be a
        // digit, because setNum parses it with Integer.valueOf.
        if (len - 1 > 0) {
            setNum(sudu_not88_02, speed.substring(len - 2, len - 1));
        } else {
            setNoNum(sudu_not88_02);
        }

        if (len - 2 > 0) {
            setNum(sudu_not88_01, speed.substring(len - 3, len - 2));
        } else {
            setNoNum(sudu_not88_01);
        }

    }

    /**
     * Blanks a digit slot using the home_top_num_null image.
     */
    private void setNoNum(ImageView imageView) {
        imageView.setImageBitmap(readBitMap(getActivity(), R.drawable.home_top_num_null));
    }

    /**
     * Parses the one-character string and shows the matching home_top_num image. A non-digit
     * character makes Integer.valueOf throw before any image is set.
     */
    private void setNum(ImageView imageView, String num) {
        switch (Integer.valueOf(num)) {
            case 0:
                imageView.setImageBitmap(readBitMap(getActivity(), R.drawable.home_top_num_0));
                break;
            case 1:
                imageView.setImageBitmap(readBitMap(getActivity(), R.drawable.home_top_num_1));
                break;
            case 2:
                imageView.setImageBitmap(readBitMap(getActivity(), R.drawable.home_top_num_2));
                break;
            case 3:
                imageView.setImageBitmap(readBitMap(getActivity(), R.drawable.home_top_num_3));
                break;
            case 4:
                imageView.setImageBitmap(readBitMap(getActivity(), R.drawable.home_top_num_4));
                break;
            case 5:
                imageView.setImageBitmap(readBitMap(getActivity(), R.drawable.home_top_num_5));
                break;
            case 6:
                imageView.setImageBitmap(readBitMap(getActivity(), R.drawable.home_top_num_6));
                break;
            case 7:
                imageView.setImageBitmap(readBitMap(getActivity(), R.drawable.home_top_num_7));
                break;
            case 8:
                imageView.setImageBitmap(readBitMap(getActivity(), R.drawable.home_top_num_8));
                break;
            case 9:
                imageView.setImageBitmap(readBitMap(getActivity(), R.drawable.home_top_num_9));
                break;
        }
    }

    //以节省内存的方式读取图片资源
    public static Bitmap readBitMap(Context context, int resId) {
        // Uses the static helper of Home_CarCheck_Fragment_88_Carnum, so both speed panels load
        // their digit images the same way.
        return Home_CarCheck_Fragment_88_Carnum.readBitMap(context, resId);
    }

    private class Home_CarCheck_FragmentReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    private class Home_FragmentReceiver_884 extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    private class Home_CarNum_FragmentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }
}
