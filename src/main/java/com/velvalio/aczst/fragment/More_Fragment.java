package com.velvalio.aczst.fragment;

import com.velvalio.aczst.receiver.DemoApplication;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.velvalio.aczst.BaoYangActivity;
import com.velvalio.aczst.BusAboutActivity;
import com.velvalio.aczst.BusEquipmentStatus;
import com.velvalio.aczst.BusNotificationActivity;
import com.velvalio.aczst.BusSetActivity_Speeding;
import com.velvalio.aczst.BusSetActivity_hfcx;
import com.velvalio.aczst.BusSetActivity_seekbar;
import com.velvalio.aczst.BusSetActivity_ty;
import com.velvalio.aczst.BusSetActivity_zdbjlmd;
import com.velvalio.aczst.LoginActivity;
import com.velvalio.aczst.ModifyPwdActivity;
import com.velvalio.aczst.R;
import com.velvalio.aczst.db.DBManager;
import com.velvalio.aczst.entity.Car;
import com.velvalio.aczst.util.CommonUtil;
import com.cynoria.uuzodll.MessageBox;

/**
 * The "more" tab: a list of rows that open the terminal settings, the push switches, the services,
 * maintenance, password, about and log-out. The settings screens are given the selected car's
 * index ("_id" in carInfo, the same index as PublicCls.bus_AutoID). The app keeps no current value
 * of a terminal setting, so each screen gets the empty value its own code falls back from.
 */
public class More_Fragment extends Fragment {
    private static More_Fragment instance = null;
    private Car car;
    private DBManager mgr;
    private ImageButton carList_ib;
    private TextView titleTextView;
    private OnBusMoreHavePwd busMoreHavePwd;

    public static More_Fragment getInstance() {
        if (instance == null) {
            instance = new More_Fragment();
        }
        return instance;
    }

    public interface OnBusMoreHavePwd {
        public void onMoreHavePwd(int flag);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        busMoreHavePwd = (OnBusMoreHavePwd) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_more, container, false);
        titleTextView = (TextView) rootView.findViewById(R.id.app_title_tv);
        titleTextView.setText(R.string.more);
        carList_ib = (ImageButton) rootView.findViewById(R.id.app_list_ib);
        carList_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                busMoreHavePwd.onMoreHavePwd(10015);
            }
        });

        mgr = new DBManager(getActivity());
        car = ((DemoApplication) getActivity().getApplication()).getAllCarList().get(getActivity().getSharedPreferences("carInfo", Activity.MODE_PRIVATE).getInt("_id", -1));
        mgr.closeDB();

        // Permissions stored at login: MLOCUS -> track history, APSW -> change password.
        if (!getActivity().getSharedPreferences("Permission", Activity.MODE_PRIVATE).getBoolean("Permission_guiji", false)) {
            rootView.findViewById(R.id.more_guiji).setVisibility(View.GONE);
        }
        if (!getActivity().getSharedPreferences("Permission", Activity.MODE_PRIVATE).getBoolean("Permission_alterpwd", false)) {
            rootView.findViewById(R.id.more_alter_pwd).setVisibility(View.GONE);
        }

        int[] rows = {R.id.more_notification, R.id.more_guiji, R.id.more_tuisong, R.id.more_zidongzhenduan,
                R.id.more_pyhaoma1, R.id.more_pyhaoma2, R.id.more_pyhaoma3, R.id.more_zonglicheng,
                R.id.more_pailiang, R.id.more_oil_measure, R.id.more_jiantinghuibo, R.id.more_xiche,
                R.id.more_shefang, R.id.more_kaimen, R.id.more_speeding, R.id.more_hfcx,
                R.id.more_zhendong, R.id.more_pengzhuang, R.id.more_xihuohou, R.id.more_service,
                R.id.more_baoyang, R.id.more_alter_pwd, R.id.more_about, R.id.more_logout};
        for (int row : rows) {
            rootView.findViewById(row).setOnClickListener(rowClick);
        }
        return rootView;
    }

    private View.OnClickListener rowClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.more_notification:
                    startActivity(new Intent(getActivity(), BusNotificationActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    break;
                case R.id.more_guiji:
                    busMoreHavePwd.onMoreHavePwd(CommonUtil.BUS_GUIJI);
                    break;
                case R.id.more_tuisong:
                    busMoreHavePwd.onMoreHavePwd(CommonUtil.GET_TUISONG_STATUS);
                    break;
                case R.id.more_zidongzhenduan:
                    busMoreHavePwd.onMoreHavePwd(CommonUtil.GET_ZIDONGZHENDUANTUISONG_STATUS);
                    break;
                case R.id.more_pyhaoma1:
                    startTy((byte) 0x04);
                    break;
                case R.id.more_pyhaoma2:
                    startTy((byte) 0x05);
                    break;
                case R.id.more_pyhaoma3:
                    startTy((byte) 0x06);
                    break;
                case R.id.more_zonglicheng:
                    startTy((byte) 51);
                    break;
                case R.id.more_pailiang:
                    startTy((byte) 53);
                    break;
                case R.id.more_oil_measure:
                    startTy((byte) 52);
                    break;
                case R.id.more_jiantinghuibo:
                    startTy((byte) 0x2E);
                    break;
                case R.id.more_xiche:
                    startSeekbar((byte) 41);
                    break;
                case R.id.more_shefang:
                    startSeekbar((byte) 42);
                    break;
                case R.id.more_kaimen:
                    startSeekbar((byte) 43);
                    break;
                case R.id.more_speeding: {
                    Bundle bundle = new Bundle();
                    bundle.putInt("value", 0);
                    bundle.putInt("value2", 0);
                    startBusSet(BusSetActivity_Speeding.class, bundle);
                    break;
                }
                case R.id.more_hfcx: {
                    Bundle bundle = new Bundle();
                    bundle.putString("value", "");
                    bundle.putString("value2", "");
                    bundle.putInt("value3", 0);
                    bundle.putInt("value4", 0);
                    startBusSet(BusSetActivity_hfcx.class, bundle);
                    break;
                }
                case R.id.more_zhendong:
                    startZdbjlmd(0);
                    break;
                case R.id.more_pengzhuang:
                    startZdbjlmd(1);
                    break;
                case R.id.more_xihuohou:
                    startActivity(new Intent(getActivity(), BusEquipmentStatus.class));
                    break;
                case R.id.more_service:
                    startActivity(new Intent(getActivity(), Service_Activity.class));
                    break;
                case R.id.more_baoyang:
                    startActivity(new Intent(getActivity(), BaoYangActivity.class));
                    break;
                case R.id.more_alter_pwd:
                    startActivity(new Intent(getActivity(), ModifyPwdActivity.class));
                    break;
                case R.id.more_about:
                    startActivity(new Intent(getActivity(), BusAboutActivity.class));
                    break;
                case R.id.more_logout:
                    busMoreHavePwd.onMoreHavePwd(CommonUtil.LOGOUT);
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    getActivity().finish();
                    break;
            }
        }
    };

    private void startTy(byte parmType) {
        Bundle bundle = new Bundle();
        bundle.putString("value", "");
        bundle.putByte("ParmType", parmType);
        startBusSet(BusSetActivity_ty.class, bundle);
    }

    private void startSeekbar(byte parmType) {
        Bundle bundle = new Bundle();
        bundle.putInt("value", 0);
        bundle.putByte("ParmType", parmType);
        startBusSet(BusSetActivity_seekbar.class, bundle);
    }

    // TypeNum 0 = vibration, 1 = collision; 5 is the level BusSetActivity_zdbjlmd itself starts from.
    private void startZdbjlmd(int typeNum) {
        Bundle bundle = new Bundle();
        bundle.putInt("value", 5);
        bundle.putInt("TypeNum", typeNum);
        startBusSet(BusSetActivity_zdbjlmd.class, bundle);
    }

    private void startBusSet(Class<?> cls, Bundle bundle) {
        bundle.putInt("bus_AutoID", getActivity().getSharedPreferences("carInfo", Activity.MODE_PRIVATE).getInt("_id", -1));
        Intent intent = new Intent(getActivity(), cls);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Same terminal-password gate as the car-status and edit tabs.
        if (!getActivity().getSharedPreferences("haveInputPwd", Activity.MODE_PRIVATE).getBoolean("flag", false)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_input_pwd, null);
            final EditText et_pwd = (EditText) dialogView.findViewById(R.id.dialog_input_pwd);
            builder.setIcon(R.drawable.ic_launcher);
            builder.setTitle(R.string.BusPwdTitle);
            builder.setView(dialogView);
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    busMoreHavePwd.onMoreHavePwd(10010);
                }
            });
            builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    busMoreHavePwd.onMoreHavePwd(10010);
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.show();
            et_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                }
            });
            et_pwd.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String pwd = et_pwd.getText().toString();
                    if (pwd.length() == 4) {
                        if (!pwd.equalsIgnoreCase(car.getTerminalpwd())) {
                            MessageBox box = new MessageBox();
                            box.Show(getActivity(), getString(R.string.app_name), getString(R.string.BusPwdError), "", getString(R.string.OK));
                            et_pwd.requestFocus();
                            et_pwd.selectAll();
                            return;
                        }
                        dialog.dismiss();
                        getActivity().getSharedPreferences("haveInputPwd", Activity.MODE_PRIVATE).edit().putBoolean("flag", true).commit();
                        getActivity().getSharedPreferences("edit_flush", Activity.MODE_PRIVATE).edit().putInt("e_flush", 1).commit();
                        CommonUtil.busIdIsChange = true;
                        if (getActivity().getSharedPreferences("baidupush", Activity.MODE_PRIVATE).getBoolean("push_b", false)) {
                            getActivity().getSharedPreferences("baidupush", Activity.MODE_PRIVATE).edit().putBoolean("push_b", false).commit();
                            startActivity(new Intent(getActivity(), BusNotificationActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
    }
}
