/*
 * Shows a live status screen for the car whose list position is stored under "_id" in the
 * "carInfo" preferences. The screen is a grid of tiles, one per reading. onCreateView fills the
 * tiles from a cached '#'-separated record. onActivityCreated then asks for a four-character
 * terminal password (unless one was already accepted) and registers a receiver for the
 * "BusStatus*" broadcasts that update single tiles afterwards. Whenever a reading arrives as
 * -1000, its tile shows R.string.nosupport_d and delItemById removes the tile from the grid; the
 * remaining tiles shift forward so the grid stays packed. Navigation requests go to the host
 * activity as numeric ids through OnCarStatusHavePwd.
 */
package com.velvalio.aczst.fragment;

import com.velvalio.aczst.receiver.DemoApplication;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvalio.aczst.BusNotificationActivity;
import com.velvalio.aczst.R;
import com.velvalio.aczst.db.DBManager;
import com.velvalio.aczst.entity.Car;
import com.velvalio.aczst.util.CommonUtil;
import com.velvalio.aczst.util.PublicCls;
import com.cynoria.uuzodll.MessageBox;

import java.util.ArrayList;
import java.util.List;

/**
 * A support-library fragment. Its host activity must implement OnCarStatusHavePwd, because
 * onAttach casts the activity to that interface.
 */
public class CarStatus_Fragment extends Fragment {
    /**
     * Shared instance that getInstance creates on its first call and returns on every call after
     * that.
     */
    private static CarStatus_Fragment instance = null;
    /**
     * The selected car. onCreateView sets it before anything else uses it; the password check and
     * the JieQiMen branch of the receiver both read it.
     */
    private Car car;
    private ImageButton carList_ib;
    private TextView titleTextView;

    private DBManager mgr;
    private TextView carNoStatus;
    private TextView sudu;
    private TextView youliang;
    private TextView zhuansu;
    private TextView shuiwen;
    private TextView qichedianya;
    private TextView fuhe;
    private TextView shunshiyouhao;
    private TextView pingjunyouhao;
    private TextView jinqiliuliang;
    private TextView jinqiwendu;
    private TextView yunxingshichangH;
    private TextView yunxingshichangM;
    private TextView yunxingshichangS;
    private TextView jieqimen;

    /**
     * Unit labels beside the value views. Each one is hidden whenever its value is replaced by a
     * weak-signal or not-supported text.
     */
    private TextView DWsudu;
    private TextView DWzhuansu;
    private TextView DWshuiwen;
    private TextView DWdianya;
    private TextView DWfuhe;
    private TextView DWjinqiliuliang;
    private TextView DWjinqiwendu;
    private TextView DWyunxingshichang01;//运行时长h
    private TextView DWyunxingshichang02;//运行时长m
    private TextView DWyunxingshichang03;//运行时长s
    private TextView DWyouliang;
    private TextView DWjieqimen;


    /**
     * Unit labels for the two fuel readings; car_status_ssyh_dw switches its text between two
     * strings depending on the 0/1 unit flag.
     */
    private TextView car_status_ssyh_dw;
    private TextView car_status_pjyh_dw;

    private LinearLayout sudu_ll;
    private LinearLayout zhuansu_ll;
    private LinearLayout fuhe_ll;
    private LinearLayout sw_ll;
    private LinearLayout yl_ll;
    private LinearLayout jqm_ll;

    private LinearLayout ssyh_ll;
    private LinearLayout pjyh_ll;
    private LinearLayout jqll_ll;
    private LinearLayout jqwd_ll;
    private LinearLayout qcdy_ll;
    private LinearLayout yxsc_ll;
    /**
     * The four grid rows. delItemById expects each row to hold exactly three tile children
     * (indices 0..2). The delete methods keep that count by moving tiles between rows.
     */
    private LinearLayout car_status_one_ll;
    private LinearLayout car_status_two_ll;
    private LinearLayout car_status_three_ll;
    private LinearLayout car_status_four_ll;

    /**
     * Created and registered in onActivityCreated, then unregistered in onDestroyView, so the two
     * calls stay paired for each view.
     */
    private CarStatus_FragmentReceiver carStatus_FragmentReceiver;
    /**
     * The host activity, cast in onAttach; it receives 10015 from the list button and 10010 when
     * the password dialog is cancelled.
     */
    private OnCarStatusHavePwd carStatusHavePwd;


    /**
     * Lazy creation without any locking; the same fragment object is handed out on every call.
     */
    public static CarStatus_Fragment getInstance() {
        if (instance == null) {
            instance = new CarStatus_Fragment();
        }
        return instance;
    }

    /**
     * Callback the fragment uses to pass a message id to its host; the host decides what each id
     * does.
     */
    public interface OnCarStatusHavePwd {
        public void onCarStatusHavePwd(int msgId);
    }

    /**
     * Any host that does not implement OnCarStatusHavePwd fails here with a ClassCastException,
     * which is standard Java cast behaviour.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        carStatusHavePwd = (OnCarStatusHavePwd) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Binds every view, loads the selected car, and renders the connection label. It then renders
     * either the weak-signal state or the cached reading record. A tile removed here stays removed
     * for this view, because delItemById changes the view tree itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_car_status, container, false);
        titleTextView = (TextView) rootView.findViewById(R.id.app_title_tv);
        titleTextView.setText(R.string.car_status);
        carNoStatus = (TextView) rootView.findViewById(R.id.car_status_carno_status);
        sudu = (TextView) rootView.findViewById(R.id.car_status_sd);
        youliang = (TextView) rootView.findViewById(R.id.car_status_yl);
        zhuansu = (TextView) rootView.findViewById(R.id.car_status_zs);
        shuiwen = (TextView) rootView.findViewById(R.id.car_status_sw);
        qichedianya = (TextView) rootView.findViewById(R.id.car_status_qcdy);
        fuhe = (TextView) rootView.findViewById(R.id.car_status_fh);
        shunshiyouhao = (TextView) rootView.findViewById(R.id.car_status_ssyh);
        pingjunyouhao = (TextView) rootView.findViewById(R.id.car_status_pjyh);
        jinqiliuliang = (TextView) rootView.findViewById(R.id.car_status_jqll);
        jinqiwendu = (TextView) rootView.findViewById(R.id.car_status_jqwd);
        yunxingshichangH = (TextView) rootView.findViewById(R.id.car_status_yxsc_h);
        yunxingshichangM = (TextView) rootView.findViewById(R.id.car_status_yxsc_m);
        yunxingshichangS = (TextView) rootView.findViewById(R.id.car_status_yxsc_s);
        jieqimen = (TextView) rootView.findViewById(R.id.car_status_jqm);

        DWsudu = (TextView) rootView.findViewById(R.id.car_status_danwei01);
        DWzhuansu = (TextView) rootView.findViewById(R.id.car_status_danwei02);
        DWshuiwen = (TextView) rootView.findViewById(R.id.car_status_danwei03);
        DWdianya = (TextView) rootView.findViewById(R.id.car_status_danwei04);
        DWfuhe = (TextView) rootView.findViewById(R.id.car_status_danwei05);
        DWjinqiliuliang = (TextView) rootView.findViewById(R.id.car_status_danwei06);
        DWjinqiwendu = (TextView) rootView.findViewById(R.id.car_status_danwei07);
        DWyunxingshichang01 = (TextView) rootView.findViewById(R.id.car_status_danwei08);
        DWyunxingshichang02 = (TextView) rootView.findViewById(R.id.car_status_danwei09);
        DWyunxingshichang03 = (TextView) rootView.findViewById(R.id.car_status_danwei10);
        DWyouliang = (TextView) rootView.findViewById(R.id.car_status_danwei11);
        DWjieqimen = (TextView) rootView.findViewById(R.id.car_status_danwei12);

        car_status_ssyh_dw = (TextView) rootView.findViewById(R.id.car_status_ssyh_dw);
        car_status_pjyh_dw = (TextView) rootView.findViewById(R.id.car_status_pjyh_dw);

        sudu_ll = (LinearLayout) rootView.findViewById(R.id.car_status_sudu_ll);
        zhuansu_ll = (LinearLayout) rootView.findViewById(R.id.car_status_zhuansu_ll);
        fuhe_ll = (LinearLayout) rootView.findViewById(R.id.car_status_fuhe_ll);
        sw_ll = (LinearLayout) rootView.findViewById(R.id.car_status_sw_ll);
        yl_ll = (LinearLayout) rootView.findViewById(R.id.car_status_yl_ll);
        jqm_ll = (LinearLayout) rootView.findViewById(R.id.car_status_jqm_ll);
        ssyh_ll = (LinearLayout) rootView.findViewById(R.id.car_status_ssyh_ll);
        pjyh_ll = (LinearLayout) rootView.findViewById(R.id.car_status_pjyh_ll);
        jqll_ll = (LinearLayout) rootView.findViewById(R.id.car_status_jqll_ll);
        jqwd_ll = (LinearLayout) rootView.findViewById(R.id.car_status_jqwd_ll);
        qcdy_ll = (LinearLayout) rootView.findViewById(R.id.car_status_qcdy_ll);
        yxsc_ll = (LinearLayout) rootView.findViewById(R.id.car_status_yxsc_ll);
        car_status_one_ll = (LinearLayout) rootView.findViewById(R.id.car_status_one_ll);
        car_status_two_ll = (LinearLayout) rootView.findViewById(R.id.car_status_two_ll);
        car_status_three_ll = (LinearLayout) rootView.findViewById(R.id.car_status_three_ll);
        car_status_four_ll = (LinearLayout) rootView.findViewById(R.id.car_status_four_ll);

        carList_ib = (ImageButton) rootView.findViewById(R.id.app_list_ib);
        carList_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes id 10015 to the host; the fragment takes no action of its own on this
                // button.
                carStatusHavePwd.onCarStatusHavePwd(10015);
            }
        });

        mgr = new DBManager(getActivity());
        // The int stored under "_id" is used directly as a position in the application's car list,
        // with -1 as the default when nothing is stored.
        car = ((DemoApplication) getActivity().getApplication()).getAllCarList().get(getActivity().getSharedPreferences("carInfo", getActivity().MODE_PRIVATE).getInt("_id", -1));
        mgr.closeDB();

        carNoStatus.setText(car.getBusno());
        // The connection suffix is read from PublicCls only once, when the view is built; no
        // broadcast handled by this fragment refreshes it later.
        if (PublicCls.Socket_IsConnect && PublicCls.Socket_IsLogin) {
            carNoStatus.setText(car.getBusno() + "【" + getString(R.string.Connected) + "】");
        } else {
            carNoStatus.setText(car.getBusno() + "【" + getString(R.string.Connecting) + "】");
        }

        // When the "xinhaoruo" flag is set, every value view shows R.string.sim_weak and all unit
        // labels are hidden. The cached record below can still overwrite these texts if it is
        // present.
        if (getActivity().getSharedPreferences("car_home_data", getActivity().MODE_PRIVATE).getBoolean("xinhaoruo", false)) {
            sudu.setText(R.string.sim_weak);
            youliang.setText(R.string.sim_weak);
            zhuansu.setText(R.string.sim_weak);
            shuiwen.setText(R.string.sim_weak);
            qichedianya.setText(R.string.sim_weak);
            fuhe.setText(R.string.sim_weak);
            jieqimen.setText(R.string.sim_weak);
            shunshiyouhao.setText(R.string.sim_weak);
            pingjunyouhao.setText(R.string.sim_weak);
            jinqiliuliang.setText(R.string.sim_weak);
            jinqiwendu.setText(R.string.sim_weak);
            yunxingshichangH.setText(R.string.sim_weak);
            // The run-time row keeps the weak-signal text only in the hours view; minutes and
            // seconds are blanked so only one label is shown.
            yunxingshichangM.setText("");
            yunxingshichangS.setText("");

            DWsudu.setVisibility(View.GONE);
            DWyouliang.setVisibility(View.GONE);
            DWzhuansu.setVisibility(View.GONE);
            DWshuiwen.setVisibility(View.GONE);
            DWdianya.setVisibility(View.GONE);
            DWfuhe.setVisibility(View.GONE);
            DWjieqimen.setVisibility(View.GONE);
            DWjinqiliuliang.setVisibility(View.GONE);
            DWjinqiwendu.setVisibility(View.GONE);
            car_status_ssyh_dw.setVisibility(View.GONE);
            car_status_pjyh_dw.setVisibility(View.GONE);
            DWyunxingshichang01.setVisibility(View.GONE);
            DWyunxingshichang02.setVisibility(View.GONE);
            DWyunxingshichang03.setVisibility(View.GONE);

        }

        // An empty string under "obd_linshishuju" means there is no cached record, and the tiles
        // keep their layout defaults.
        if (!getActivity().getSharedPreferences("car_status_obd_data", getActivity().MODE_PRIVATE).getString("obd_linshishuju", "").equals("")) {
            // Field positions in the record: 0 sudu, 1 youliang, 2 fuhe, 3 shuiwen, 4 zhuansu, 5
            // run time in seconds, 6 shunshiyouhao, 7 pingjunyouhao, 8 jinqiliuliang, 9
            // jinqiwendu, 10 qichedianya, 11 jieqimen, 12 fuel-unit flag.
            String[] obd_stream = getActivity().getSharedPreferences("car_status_obd_data", getActivity().MODE_PRIVATE).getString("obd_linshishuju", "").split("#");
            Log.i("CarStatus_Fragment", getActivity().getSharedPreferences("car_status_obd_data", getActivity().MODE_PRIVATE).getString("obd_linshishuju", ""));
            // Reads indices 0 to 12, so the record has to split into at least thirteen fields.
            Log.i("CarStatus_Fragment", obd_stream[0] + "=" + obd_stream[1] + "=" + obd_stream[2] + "=" + obd_stream[3] + "=" + obd_stream[4] + "=" + obd_stream[5] + "=" + obd_stream[6] + "=" + obd_stream[7] + "=" + obd_stream[8] + "=" + obd_stream[9] + "=" + obd_stream[10] + "=" + obd_stream[11] + "=" + obd_stream[12]);
            // Integer fields are compared as text against "-1000". A match shows the not-supported
            // string, hides the unit label and removes the tile from the grid.
            if (obd_stream[0].equals("-1000")) {
                sudu.setText(getString(R.string.nosupport_d));
                DWsudu.setVisibility(View.GONE);
                delItemById(R.id.car_status_sudu_ll);
            } else {
                sudu.setText(obd_stream[0]);
            }
            if (obd_stream[1].equals("-1000")) {
                youliang.setText(getString(R.string.nosupport_d));
                delItemById(R.id.car_status_yl_ll);
                DWyouliang.setVisibility(View.GONE);
            } else {
                youliang.setText(obd_stream[1]);
            }
            if (obd_stream[4].equals("-1000")) {
                zhuansu.setText(getString(R.string.nosupport_d));
                delItemById(R.id.car_status_zhuansu_ll);
                DWzhuansu.setVisibility(View.GONE);
            } else {
                zhuansu.setText(obd_stream[4]);
            }
            if (obd_stream[3].equals("-1000")) {
                shuiwen.setText(getString(R.string.nosupport_d));
                delItemById(R.id.car_status_sw_ll);
                DWshuiwen.setVisibility(View.GONE);
            } else {
                shuiwen.setText(obd_stream[3]);
            }
            // Voltage and intake flow are stored as double text, so their marker is "-1000.0"
            // rather than "-1000".
            if (obd_stream[10].equals("-1000.0")) {
                qichedianya.setText(getString(R.string.nosupport_d));
                delItemById(R.id.car_status_qcdy_ll);
                DWdianya.setVisibility(View.GONE);
            } else {
                // Parsed as a double and rounded to one decimal by CommonUtil before display.
                qichedianya.setText("" + CommonUtil.doubleKeepOnePoint(Double.valueOf(obd_stream[10])));
            }
            if (obd_stream[2].equals("-1000")) {
                fuhe.setText(getString(R.string.nosupport_d));
                delItemById(R.id.car_status_fuhe_ll);
                DWfuhe.setVisibility(View.GONE);
            } else {
                fuhe.setText(obd_stream[2]);
            }
            if (obd_stream[11].equals("-1000")) {
                jieqimen.setText(getString(R.string.nosupport_d));
                delItemById(R.id.car_status_jqm_ll);
                DWjieqimen.setVisibility(View.GONE);
            } else {
                jieqimen.setText(obd_stream[11]);
            }

            // The two fuel-consumption fields have no not-supported check; both are always parsed
            // and shown with one decimal.
            shunshiyouhao.setText("" + CommonUtil.doubleKeepOnePoint(Double.valueOf(obd_stream[6])));
            pingjunyouhao.setText("" + CommonUtil.doubleKeepOnePoint(Double.valueOf(obd_stream[7])));
            if (obd_stream[8].equals("-1000.0")) {
                jinqiliuliang.setText(getString(R.string.nosupport_d));
                delItemById(R.id.car_status_jqll_ll);
                DWjinqiliuliang.setVisibility(View.GONE);
            } else {
                jinqiliuliang.setText("" + CommonUtil.doubleKeepOnePoint(Double.valueOf(obd_stream[8])));
            }
            if (obd_stream[9].equals("-1000")) {
                jinqiwendu.setText(getString(R.string.nosupport_d));
                delItemById(R.id.car_status_jqwd_ll);
                DWjinqiwendu.setVisibility(View.GONE);
            } else {
                jinqiwendu.setText(obd_stream[9]);
            }
            // Field 5 is a duration in whole seconds. The marker removes the whole run-time tile
            // and hides all three of its unit labels.
            if (obd_stream[5].equals("-1000")) {
                yunxingshichangH.setText(getString(R.string.nosupport_d));
                yunxingshichangM.setText("");
                yunxingshichangS.setText("");
                delItemById(R.id.car_status_yxsc_ll);
                DWyunxingshichang01.setVisibility(View.GONE);
                DWyunxingshichang02.setVisibility(View.GONE);
                DWyunxingshichang03.setVisibility(View.GONE);
            } else {
                // A negative duration is shown as 0 h 0 m 0 s instead of being split into parts.
                if (Integer.valueOf(obd_stream[5]) < 0) {
                    yunxingshichangH.setText("0");
                    yunxingshichangM.setText("0");
                    yunxingshichangS.setText("0");
                } else {
                    // Example: 3725 seconds gives 3725/3600 = 1 hour, 3725/60 = 62 and 62 % 60 = 2
                    // minutes, and 3725 % 60 = 5 seconds.
                    yunxingshichangH.setText("" + Integer.valueOf(obd_stream[5]) / 3600);
                    yunxingshichangM.setText("" + Integer.valueOf(obd_stream[5]) / 60 % 60);
                    yunxingshichangS.setText("" + Integer.valueOf(obd_stream[5]) % 60);
                }
            }
            // Flag "1" selects R.string.status_dw_yh for the fuel unit label; any other value
            // selects R.string.status_dw_ssyh. This matches the receiver's BusStatusChangeDanWei
            // branch.
            if (obd_stream[12].equals("1")) {
                car_status_ssyh_dw.setText(getString(R.string.status_dw_yh));
            } else {
                car_status_ssyh_dw.setText(getString(R.string.status_dw_ssyh));
            }
        }
        return rootView;
    }

    /**
     * Runs after onCreateView, so car is already loaded when the password watcher compares against
     * it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The dialog appears only until a correct password has been entered once; success stores
        // true under "flag" in "haveInputPwd".
        if (!getActivity().getSharedPreferences("haveInputPwd", getActivity().MODE_PRIVATE).getBoolean("flag", false)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_input_pwd, null);
            final EditText et_pwd = (EditText) dialogView.findViewById(R.id.dialog_input_pwd);
            builder.setIcon(R.drawable.ic_launcher);
            builder.setTitle(R.string.BusPwdTitle);
            builder.setView(dialogView);
            // The back key and the Cancel button both send 10010 to the host. The dialog has no
            // confirm button, because entry is checked as the user types.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    carStatusHavePwd.onCarStatusHavePwd(10010);
                }
            });
            builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    carStatusHavePwd.onCarStatusHavePwd(10010);
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.show();
            // When the field gains focus, the keyboard is forced visible for the dialog window.
            et_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                }
            });
            // The password is checked on each text change rather than on a button press.
            et_pwd.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String pwd = et_pwd.getText().toString();
                    // Only a length of exactly four triggers the check; shorter input waits, and
                    // input longer than four is never checked.
                    if (pwd.length() == 4) {
                        // The comparison ignores case. On a mismatch an error box is shown and the
                        // text is selected, so the next typed character replaces all four.
                        if (!pwd.equalsIgnoreCase(car.getTerminalpwd())) {
                            MessageBox box = new MessageBox();
                            box.Show(getActivity(), getString(R.string.app_name), getString(R.string.BusPwdError), "", getString(R.string.OK));
                            et_pwd.requestFocus();
                            et_pwd.selectAll();
                            return;
                        }
                        dialog.dismiss();
                        // Stores the accepted state so later views skip the dialog, and sets
                        // "e_flush" to 1 in "edit_flush" for code that reads that preference.
                        getActivity().getSharedPreferences("haveInputPwd", getActivity().MODE_PRIVATE).edit().putBoolean("flag", true).commit();
                        getActivity().getSharedPreferences("edit_flush", getActivity().MODE_PRIVATE).edit().putInt("e_flush", 1).commit();
                        CommonUtil.busIdIsChange = true;
                        // A pending "push_b" flag is cleared before BusNotificationActivity starts
                        // with CLEAR_TOP. Clearing it first means the activity is started once per
                        // flag.
                        if (getActivity().getSharedPreferences("baidupush", getActivity().MODE_PRIVATE).getBoolean("push_b", false)) {
                            getActivity().getSharedPreferences("baidupush", getActivity().MODE_PRIVATE).edit().putBoolean("push_b", false).commit();
                            startActivity(new Intent(getActivity(), BusNotificationActivity.class).addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

        // Listens for one action per reading plus a unit-change action. Each broadcast carries its
        // value in the "status" extra.
        carStatus_FragmentReceiver = new CarStatus_FragmentReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("BusStatusSuDu");
        filter.addAction("BusStatusYouLiang");
        filter.addAction("BusStatusZhuanSu");
        filter.addAction("BusStatusShuiWen");
        filter.addAction("BusStatusQiCheDianYa");
        filter.addAction("BusStatusFuHe");
        filter.addAction("BusStatusShunShiYouHao");
        filter.addAction("BusStatusPingJunYouHao");
        filter.addAction("BusStatusJinQiLiuLiang");
        filter.addAction("BusStatusJinQiWenDu");
        filter.addAction("BusStatusYunXingShiChang");
        filter.addAction("BusStatusJieQiMen");
        filter.addAction("BusStatusChangeDanWei");
        // Registered on the host activity, which is why onDestroyView unregisters through
        // getActivity().
        getActivity().registerReceiver(carStatus_FragmentReceiver, filter);
    }

    /**
     * Unregisters the receiver registered in onActivityCreated, so broadcasts stop reaching views
     * that are being torn down.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(carStatus_FragmentReceiver);
    }

    /**
     * Updates one tile per broadcast. Integer readings default to -1 when the extra is missing,
     * and -1000 triggers the same not-supported handling as the cached record.
     */
    private class CarStatus_FragmentReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("BusStatusSuDu")) {
                // A missing extra yields -1. That is not the -1000 marker, so -1 is displayed as
                // an ordinary value.
                int data = intent.getIntExtra("status", -1);
                if (data != -1000) {
                    Log.i("CarStatus_Fragment", "速度=" + data);
                    sudu.setText("" + data);
                } else {
                    sudu.setText(getString(R.string.nosupport_d));
                    DWsudu.setVisibility(View.GONE);
                    delItemById(R.id.car_status_sudu_ll);
                }
            } else if (intent.getAction().equals("BusStatusYouLiang")) {
                int data = intent.getIntExtra("status", -1);
                if (data != -1000) {
                    Log.i("CarStatus_Fragment", "油量=" + data);
                    youliang.setText("" + data);
                } else {
                    youliang.setText(getString(R.string.nosupport_d));
                    delItemById(R.id.car_status_yl_ll);
                    DWyouliang.setVisibility(View.GONE);
                }
            } else if (intent.getAction().equals("BusStatusZhuanSu")) {
                int data = intent.getIntExtra("status", -1);
                if (data != -1000) {
                    Log.i("CarStatus_Fragment", "转速=" + data);
                    zhuansu.setText("" + data);
                } else {
                    zhuansu.setText(getString(R.string.nosupport_d));
                    delItemById(R.id.car_status_zhuansu_ll);
                    DWzhuansu.setVisibility(View.GONE);
                }
            } else if (intent.getAction().equals("BusStatusShuiWen")) {
                int data = intent.getIntExtra("status", -1);
                if (data != -1000) {
                    Log.i("CarStatus_Fragment", "水温=" + data);
                    shuiwen.setText("" + data);
                } else {
                    shuiwen.setText(getString(R.string.nosupport_d));
                    delItemById(R.id.car_status_sw_ll);
                    DWshuiwen.setVisibility(View.GONE);
                }
            } else if (intent.getAction().equals("BusStatusQiCheDianYa")) {
                // Double readings are compared numerically with -1000, so a value sent as -1000.0
                // matches the marker.
                double data = intent.getDoubleExtra("status", -1);
                if (data != -1000) {
                    Log.i("CarStatus_Fragment", "汽车电压=" + data);

                    qichedianya.setText("" + CommonUtil.doubleKeepOnePoint(data));
                } else {
                    qichedianya.setText(getString(R.string.nosupport_d));
                    delItemById(R.id.car_status_qcdy_ll);
                    DWdianya.setVisibility(View.GONE);
                }
            } else if (intent.getAction().equals("BusStatusFuHe")) {
                int data = intent.getIntExtra("status", -1);
                if (data != -1000) {
                    Log.i("CarStatus_Fragment", "负荷=" + data);
                    fuhe.setText("" + data);
                } else {
                    fuhe.setText(getString(R.string.nosupport_d));
                    delItemById(R.id.car_status_fuhe_ll);
                    DWfuhe.setVisibility(View.GONE);
                }
            } else if (intent.getAction().equals("BusStatusJieQiMen")) {
                int data = intent.getIntExtra("status", -1);
                // JieQiMen updates are skipped entirely when the car's busid starts with "1"; the
                // tile then keeps whatever onCreateView rendered.
                if (!car.getBusid().substring(0, 1).equals("1")) {
                    if (data != -1000) {
                        Log.i("CarStatus_Fragment", "绝对节气门位置=" + data);
                        jieqimen.setText("" + data);
                    } else {
                        jieqimen.setText(getString(R.string.nosupport_d));
                        delItemById(R.id.car_status_jqm_ll);
                        DWjieqimen.setVisibility(View.GONE);
                    }
                }
            } else if (intent.getAction().equals("BusStatusShunShiYouHao")) {
                // Like the cached path, both fuel readings are always formatted to one decimal,
                // with no marker check.
                double data = intent.getDoubleExtra("status", -1);
                Log.i("CarStatus_Fragment", "瞬时油耗=" + CommonUtil.doubleKeepOnePoint(data));
                shunshiyouhao.setText("" + CommonUtil.doubleKeepOnePoint(data));
            } else if (intent.getAction().equals("BusStatusPingJunYouHao")) {
                double data = intent.getDoubleExtra("status", -1);
                Log.i("CarStatus_Fragment", "平均油耗=" + CommonUtil.doubleKeepOnePoint(data));
                pingjunyouhao.setText("" + CommonUtil.doubleKeepOnePoint(data));
            } else if (intent.getAction().equals("BusStatusJinQiLiuLiang")) {
                double data = intent.getDoubleExtra("status", -1);
                if (data != -1000) {
                    Log.i("CarStatus_Fragment", "进气流量=" + CommonUtil.doubleKeepOnePoint(data));
                    jinqiliuliang.setText("" + CommonUtil.doubleKeepOnePoint(data));
                } else {
                    jinqiliuliang.setText(getString(R.string.nosupport_d));
                    delItemById(R.id.car_status_jqll_ll);
                    DWjinqiliuliang.setVisibility(View.GONE);
                }
            } else if (intent.getAction().equals("BusStatusJinQiWenDu")) {
                int data = intent.getIntExtra("status", -1);
                if (data != -1000) {
                    Log.i("CarStatus_Fragment", "进气溫度=" + data);
                    jinqiwendu.setText("" + data);
                } else {
                    jinqiwendu.setText(getString(R.string.nosupport_d));
                    delItemById(R.id.car_status_jqwd_ll);
                    DWjinqiwendu.setVisibility(View.GONE);
                }
            } else if (intent.getAction().equals("BusStatusYunXingShiChang")) {
                // Splits seconds into hours, minutes and seconds. For example, 7384 gives 2 h,
                // 7384/60 = 123 and 123 % 60 = 3 m, and 4 s.
                int data = intent.getIntExtra("status", -1);
                if (data != -1000) {
                    int h = data / 3600;
                    int s = (data % 60);
                    Log.i("CarStatus_Fragment", "运行时长H=" + h + "=M=" + s);
                    yunxingshichangH.setText("" + h);
                    yunxingshichangM.setText("" + data / 60 % 60);
                    yunxingshichangS.setText("" + s);

                } else {
                    yunxingshichangH.setText(getString(R.string.nosupport_d));
                    yunxingshichangM.setText("");
                    yunxingshichangS.setText("");
                    delItemById(R.id.car_status_yxsc_ll);
                    DWyunxingshichang01.setVisibility(View.GONE);
                    DWyunxingshichang02.setVisibility(View.GONE);
                    DWyunxingshichang03.setVisibility(View.GONE);
                }
            } else if (intent.getAction().equals("BusStatusChangeDanWei")) {
                // The unit flag defaults to 0 when absent, which selects R.string.status_dw_ssyh.
                int data = intent.getIntExtra("status", 0);
                if (data == 1) {
                    car_status_ssyh_dw.setText(getString(R.string.status_dw_yh));
                } else {
                    car_status_ssyh_dw.setText(getString(R.string.status_dw_ssyh));
                }
            }
        }
    }

    /**
     * Removes the tile at position deli of row one and pulls every later tile back one slot.
     * Example with rows [A,B,C],[D,E,F],[G,H,I],[J,K,L] and deli 1:
     * [A,C,D],[E,F,G],[H,I,J],[K,L,B]. B is emptied and made invisible.
     */
    public void deloneitem(int deli) {
        View del_v1 = car_status_one_ll.getChildAt(deli);
        View del_v2 = car_status_two_ll.getChildAt(0);
        View del_v3 = car_status_three_ll.getChildAt(0);
        View del_v4 = car_status_four_ll.getChildAt(0);
        // Each row loses its first child before that child is appended to the row above. A view
        // can have only one parent, so the removal has to come before the add.
        car_status_one_ll.removeViewAt(deli);
        car_status_two_ll.removeViewAt(0);
        car_status_one_ll.addView(del_v2);
        car_status_three_ll.removeViewAt(0);
        car_status_two_ll.addView(del_v3);
        car_status_four_ll.removeViewAt(0);
        car_status_three_ll.addView(del_v4);
        ((LinearLayout) del_v1).removeAllViews();
        del_v1.setVisibility(View.INVISIBLE);
        car_status_four_ll.addView(del_v1);
        // Rebuilds the layout params per column: width 0 with weight 1 gives equal widths. Columns
        // 0 and 1 get a right margin from px2dip(5), and column 2 gets none.
        for (int i = 0; i <= 2; i++) {
            List<LinearLayout.LayoutParams> list = new ArrayList<LinearLayout.LayoutParams>();
            for (int j = 0; j <= 3; j++) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                params.weight = 1.0f;
                list.add(params);
            }
            // Only entry i of the four-element list is ever used; that one object is applied to
            // column i of all four rows.
            if (i != 2) {
                list.get(i).setMargins(0, 0, px2dip(getActivity(), 5), 0);
            } else {
                list.get(i).setMargins(0, 0, 0, 0);
            }
            car_status_one_ll.getChildAt(i).setLayoutParams(list.get(i));
            car_status_two_ll.getChildAt(i).setLayoutParams(list.get(i));
            car_status_three_ll.getChildAt(i).setLayoutParams(list.get(i));
            car_status_four_ll.getChildAt(i).setLayoutParams(list.get(i));
        }
    }

    /**
     * Same shift as deloneitem, starting from row two: the rest of row two and rows three and four
     * move back one slot, and the emptied tile goes to the end of row four.
     */
    public void deltwoitem(int deli) {
        View del_v1 = car_status_two_ll.getChildAt(deli);
        View del_v3 = car_status_three_ll.getChildAt(0);
        View del_v4 = car_status_four_ll.getChildAt(0);
        car_status_two_ll.removeViewAt(deli);
        car_status_three_ll.removeViewAt(0);
        car_status_two_ll.addView(del_v3);
        car_status_four_ll.removeViewAt(0);
        car_status_three_ll.addView(del_v4);
        ((LinearLayout) del_v1).removeAllViews();
        del_v1.setVisibility(View.INVISIBLE);
        car_status_four_ll.addView(del_v1);
        for (int i = 0; i <= 2; i++) {
            List<LinearLayout.LayoutParams> list = new ArrayList<LinearLayout.LayoutParams>();
            for (int j = 0; j <= 3; j++) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                params.weight = 1.0f;
                list.add(params);
            }
            if (i != 2) {
                list.get(i).setMargins(0, 0, px2dip(getActivity(), 5), 0);
            } else {
                list.get(i).setMargins(0, 0, 0, 0);
            }
            car_status_one_ll.getChildAt(i).setLayoutParams(list.get(i));
            car_status_two_ll.getChildAt(i).setLayoutParams(list.get(i));
            car_status_three_ll.getChildAt(i).setLayoutParams(list.get(i));
            car_status_four_ll.getChildAt(i).setLayoutParams(list.get(i));
        }
    }

    /**
     * Removes a tile from row three, pulls the first tile of row four up, and parks the emptied
     * tile at the end of row four.
     */
    public void delthreeitem(int deli) {
        View del_v1 = car_status_three_ll.getChildAt(deli);
        View del_v4 = car_status_four_ll.getChildAt(0);
        car_status_three_ll.removeViewAt(deli);
        car_status_four_ll.removeViewAt(0);
        car_status_three_ll.addView(del_v4);
        ((LinearLayout) del_v1).removeAllViews();
        del_v1.setVisibility(View.INVISIBLE);
        car_status_four_ll.addView(del_v1);
        for (int i = 0; i <= 2; i++) {
            List<LinearLayout.LayoutParams> list = new ArrayList<LinearLayout.LayoutParams>();
            for (int j = 0; j <= 3; j++) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                params.weight = 1.0f;
                list.add(params);
            }
            if (i != 2) {
                list.get(i).setMargins(0, 0, px2dip(getActivity(), 5), 0);
            } else {
                list.get(i).setMargins(0, 0, 0, 0);
            }
            car_status_one_ll.getChildAt(i).setLayoutParams(list.get(i));
            car_status_two_ll.getChildAt(i).setLayoutParams(list.get(i));
            car_status_three_ll.getChildAt(i).setLayoutParams(list.get(i));
            car_status_four_ll.getChildAt(i).setLayoutParams(list.get(i));
        }
    }

    /**
     * A row-four tile has no later row to pull from, so it is just emptied, hidden and moved to
     * the end of row four.
     */
    public void delfouritem(int deli) {
        View del_v1 = car_status_four_ll.getChildAt(deli);
        car_status_four_ll.removeViewAt(deli);
        ((LinearLayout) del_v1).removeAllViews();
        del_v1.setVisibility(View.INVISIBLE);
        car_status_four_ll.addView(del_v1);
        for (int i = 0; i <= 2; i++) {
            List<LinearLayout.LayoutParams> list = new ArrayList<LinearLayout.LayoutParams>();
            for (int j = 0; j <= 3; j++) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                params.weight = 1.0f;
                list.add(params);
            }
            if (i != 2) {
                list.get(i).setMargins(0, 0, px2dip(getActivity(), 5), 0);
            } else {
                list.get(i).setMargins(0, 0, 0, 0);
            }
            car_status_one_ll.getChildAt(i).setLayoutParams(list.get(i));
            car_status_two_ll.getChildAt(i).setLayoutParams(list.get(i));
            car_status_three_ll.getChildAt(i).setLayoutParams(list.get(i));
            car_status_four_ll.getChildAt(i).setLayoutParams(list.get(i));
        }
    }

    /**
     * Scans rows 0..3 and columns 0..2 for a visible tile with the given id, then calls the delete
     * method for that row.
     */
    public void delItemById(int id) {
        for (int i = 0; i <= 3; i++) {
            for (int j = 0; j <= 2; j++) {
                if (i == 0) {
                    // The INVISIBLE check skips placeholders. A removed tile keeps its id after it
                    // moves to row four, so without this check the scan, or a repeated -1000 for
                    // the same reading, would delete it again.
                    if (car_status_one_ll.getChildAt(j).getId() == id && car_status_one_ll.getChildAt(j).getVisibility() != View.INVISIBLE) {
                        deloneitem(j);
                    }
                } else if (i == 1) {
                    if (car_status_two_ll.getChildAt(j).getId() == id && car_status_two_ll.getChildAt(j).getVisibility() != View.INVISIBLE) {
                        deltwoitem(j);
                    }
                } else if (i == 2) {
                    if (car_status_three_ll.getChildAt(j).getId() == id && car_status_three_ll.getChildAt(j).getVisibility() != View.INVISIBLE) {
                        delthreeitem(j);
                    }
                } else if (i == 3) {
                    if (car_status_four_ll.getChildAt(j).getId() == id && car_status_four_ll.getChildAt(j).getVisibility() != View.INVISIBLE) {
                        delfouritem(j);
                    }
                }
            }
        }

    }

    /**
     * Multiplies the value by the display density and rounds to the nearest int; the result is
     * used as a margin in pixels.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest integer; for example, a density of
        // 1.5 with 5 gives 7.5 + 0.5 = 8.
        return (int) (pxValue * scale + 0.5f);
    }
}
