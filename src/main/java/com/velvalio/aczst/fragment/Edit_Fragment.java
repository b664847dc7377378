/*
 * Edits the settings of the currently selected car and passes them on to its terminal. When the
 * view is built, it looks up the car by the "_id" index stored in the "carInfo" preferences and
 * fills the form. Outside a Chinese locale it also shows APN fields and a GMT offset spinner,
 * which keeps the TZ and TimeZone fields in step. Once the host activity exists, a four-character
 * password prompt guards the screen unless a stored flag says it was already passed. The OK button
 * checks each field in turn, writes per-car preferences, and after confirmation updates the
 * database row and the app's car list, then builds a SendTowSmsUtil. The host activity must
 * implement OnBusInfoChangedListener, which receives the numeric codes sent from here.
 */
package com.velvalio.aczst.fragment;

import com.velvalio.aczst.receiver.DemoApplication;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.velvalio.aczst.BusNotificationActivity;
import com.velvalio.aczst.R;
import com.velvalio.aczst.db.DBManager;
import com.velvalio.aczst.entity.Car;
import com.velvalio.aczst.util.CommonUtil;
import com.velvalio.aczst.util.PublicCls;
import com.velvalio.aczst.util.SendTowSmsUtil;
import com.cynoria.uuzodll.Common;
import com.cynoria.uuzodll.MessageBox;

import java.util.Locale;

/**
 * Kept as one shared instance through getInstance; that instance lives until onDestroy clears the
 * static field.
 */
public class Edit_Fragment extends Fragment {

    /**
     * Created lazily by getInstance and reset to null in onDestroy.
     */
    private static Edit_Fragment instance = null;
    private TextView carNoStatus, titleTextView, busedit_TextView_DoublePhone,
            tAPNConnect, tAPNID, tAPNPassword, tTimeSpinner;
    private EditText busID, busNo, busTel, masterTel, oldPwd, newPwd,
            APNConnect, APNID, APNPassword;
    private Button doUpData;
    private ArrayAdapter<String> spinnerAdapter;
    private DBManager mgr;
    private Car car;
    private ImageButton carList_ib;
    /**
     * Offsets run from -11 to +12. Every entry is GMT followed by a sign and two digits, which the
     * substring(3,6) and substring(4,6) parsing below depends on.
     */
    private String[] timeZones = {"GMT-11", "GMT-10", "GMT-09", "GMT-08",
            "GMT-07", "GMT-06", "GMT-05", "GMT-04", "GMT-03", "GMT-02",
            "GMT-01", "GMT-00", "GMT+01", "GMT+02", "GMT+03", "GMT+04",
            "GMT+05", "GMT+06", "GMT+07", "GMT+08", "GMT+09", "GMT+10",
            "GMT+11", "GMT+12"};
    private Spinner timeSpinner;
    /**
     * These are the edit state read by the save handler. TimeZone holds the numeric code that is
     * stored and sent: the hour for plus offsets, 48 minus the hour for minus ones. It stays "08"
     * unless the spinner code sets it. TZ holds sign-and-hours text such as "+08" and stays empty
     * in a Chinese locale.
     */
    private String APN_Name = "cmnet", APN_UserName = "", APN_UserPwd = "",
            TimeZone = "08", TZ = "";

    /**
     * Set in onAttach from the host activity; it receives the codes 10015 and 10010 passed below.
     */
    private OnBusInfoChangedListener busInfoChangedListener;


    /**
     * Creates the instance on the first call and returns that same object until onDestroy clears
     * the field.
     */
    public static Edit_Fragment getInstance() {
        if (null == instance) {
            instance = new Edit_Fragment();
        }
        return instance;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity does not implement
        // OnBusInfoChangedListener, so every host must implement it.
        busInfoChangedListener = (OnBusInfoChangedListener) activity;
        Log.d("Edit_Fragment", "Edit_Fragment-----onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("Edit_Fragment", "Edit_Fragment-----onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("Edit_Fragment", "Edit_Fragment-----onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_edit, container, false);
        carNoStatus = (TextView) rootView.findViewById(R.id.car_status_carno_status);
        titleTextView = (TextView) rootView.findViewById(R.id.app_title_tv);
        titleTextView.setText(R.string.edit);
        busID = (EditText) rootView.findViewById(R.id.busedit_editText_BusID);
        busNo = (EditText) rootView.findViewById(R.id.busedit_editText_BusNo);
        busTel = (EditText) rootView.findViewById(R.id.busedit_editText_BusTel);
        masterTel = (EditText) rootView.findViewById(R.id.busedit_editText_MasterTel);
        oldPwd = (EditText) rootView.findViewById(R.id.busedit_editText_OldPassword);
        newPwd = (EditText) rootView.findViewById(R.id.busedit_editText_NewPassword);

        APNConnect = (EditText) rootView.findViewById(R.id.busedit_editText_APNConnect);
        APNID = (EditText) rootView.findViewById(R.id.busedit_editText_APNID);
        APNPassword = (EditText) rootView.findViewById(R.id.busedit_editText_APNPassword);
        timeSpinner = (Spinner) rootView.findViewById(R.id.busedit_spinner_timearea);
        carList_ib = (ImageButton) rootView.findViewById(R.id.app_list_ib);
        carList_ib.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list button only hands code 10015 to the host through the listener.
                busInfoChangedListener.onBusInfoChanged(10015);
            }
        });
        // The double-phone label is looked up only when PublicCls reports a double-phone setup;
        // otherwise the field stays null.
        if (PublicCls.isDoublePhone(getActivity())) {
            busedit_TextView_DoublePhone = (TextView) rootView.findViewById(R.id.busedit_TextView_DoublePhone);
        }
        doUpData = (Button) rootView.findViewById(R.id.busedit_Button_OK);

        /*实例化DBManager*/
        mgr = new DBManager(getActivity());
        // The index comes from the "carInfo" preferences and must be valid: car is dereferenced
        // straight away.
        car = ((DemoApplication) getActivity().getApplication()).getAllCarList().get(getActivity().getSharedPreferences("carInfo", Activity.MODE_PRIVATE).getInt("_id", -1));
        carNoStatus.setText(car.getBusno());
        // The header shows the connected label only when both the socket connection flag and the
        // login flag are set; otherwise it shows the connecting label.
        if (PublicCls.Socket_IsConnect && PublicCls.Socket_IsLogin) {
            carNoStatus.setText(car.getBusno() + "【" + getString(R.string.Connected) + "】");
        } else {
            carNoStatus.setText(car.getBusno() + "【" + getString(R.string.Connecting) + "】");
        }

        busID.setText(car.getBusid());
        busNo.setText(car.getBusno());
        busTel.setText(car.getBustel());
        masterTel.setText(car.getMastertel());
        // The old-password field is prefilled with the car's stored terminal password, so the save
        // step's four-character check usually passes without typing.
        oldPwd.setText(car.getTerminalpwd());

        Log.i("Edit_Fragment", "当前系统语言：" + Locale.getDefault().getLanguage().trim() + "===" + car.getBusid());
        // Outside a Chinese locale, the phone fields are capped at 20 characters instead of
        // getting the 11-digit check done on save, and the APN and time-zone controls are made
        // visible and filled. In a Chinese locale this code leaves those controls untouched.
        if (!Locale.getDefault().getLanguage().trim().equals("zh")) {
            tAPNConnect = (TextView) rootView.findViewById(R.id.busedit_textView_APNConnect);
            tAPNID = (TextView) rootView.findViewById(R.id.busedit_textView_APNID);
            tAPNPassword = (TextView) rootView.findViewById(R.id.busedit_textView_APNPassword);
            tTimeSpinner = (TextView) rootView.findViewById(R.id.busedit_textView_timearea);

            InputFilter[] filters = {new InputFilter.LengthFilter(20)};
            busTel.setFilters(filters);
            masterTel.setFilters(filters);

            APNConnect.setVisibility(View.VISIBLE);
            APNID.setVisibility(View.VISIBLE);
            APNPassword.setVisibility(View.VISIBLE);
            timeSpinner.setVisibility(View.VISIBLE);

            tAPNConnect.setVisibility(View.VISIBLE);
            tAPNID.setVisibility(View.VISIBLE);
            tAPNPassword.setVisibility(View.VISIBLE);
            tTimeSpinner.setVisibility(View.VISIBLE);
            // APN values come from the "SetForeign" preferences, under keys suffixed with the
            // car's bus number; an empty stored APN name falls back to "internet".
            APNConnect.setText((getActivity().getSharedPreferences("SetForeign", Activity.MODE_PRIVATE).getString("APNConnect" + car.getBusno(), "").equals("")) ? "internet" : getActivity().getSharedPreferences("SetForeign", Activity.MODE_PRIVATE).getString("APNConnect" + car.getBusno(), ""));
            APNID.setText(getActivity().getSharedPreferences("SetForeign", Activity.MODE_PRIVATE).getString("APNID" + car.getBusno(), ""));
            APNPassword.setText(getActivity().getSharedPreferences("SetForeign", Activity.MODE_PRIVATE).getString("APNPassword" + car.getBusno(), ""));

            // 将可选内容与ArrayAdapter连接起来
            spinnerAdapter = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_spinner_item, timeZones);
            // 设置下拉列表的风格
            spinnerAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // 将adapter 添加到spinner中
            timeSpinner.setAdapter(spinnerAdapter);

            Log.i("BusEditActivity",
                    "timeSpinner:TimeZone1="
                            + getActivity().getSharedPreferences("SetTimeZone",
                            Activity.MODE_PRIVATE).getString(
                            "TimeZone" + car.getBusno(), ""));

            // TZ is the stored per-car value or, when none is stored, the first entry of
            // PublicCls.getTimeZoon().
            TZ = getActivity().getSharedPreferences("SetForeign", Activity.MODE_PRIVATE).getString("TimeZone" + car.getBusno(), "").equals("") ? PublicCls.getTimeZoon()[0] : getActivity().getSharedPreferences("SetForeign", Activity.MODE_PRIVATE).getString("TimeZone" + car.getBusno(), "");
            Log.i("BusEditActivity", "timeSpinner:TimeZone4=" + TZ);
            // Selects the spinner entry whose sign-and-hours part equals TZ and derives TimeZone
            // from it. Example: TZ "+08" matches "GMT+08" and gives 8; TZ "-05" matches "GMT-05"
            // and gives 48 - 5 = 43. The entries are distinct, so at most one matches. If none
            // matches, no selection is made here and TimeZone stays "08".
            for (int i = 0; i < timeZones.length; i++) {
                if (TZ.equals(timeZones[i].trim().substring(3, 6))) {
                    // 选中新设置的下拉选项
                    timeSpinner.setSelection(i);
                    TimeZone = (timeZones[i].substring(3, 4).equals("+")) ? Integer.valueOf(timeZones[i].substring(4, 6)) + "" : (48 - Integer.valueOf(timeZones[i].substring(4, 6))) + "";
                }
            }
            // 添加选择改变监听器
            timeSpinner
                    .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        // Keeps TimeZone and TZ in step with the user's choice, using the same
                        // parsing. For example, "GMT-00" yields 48 and TZ "-00", while "GMT+12"
                        // yields 12 and TZ "+12".
                        public void onItemSelected(AdapterView<?> parent,
                                                   View view, int position, long id) {
                            // 变更timeSpinner
                            TimeZone = (timeZones[position].substring(3, 4).equals("+")) ? Integer.valueOf(timeZones[position].substring(4, 6)) + "" : (48 - Integer.valueOf(timeZones[position].substring(4, 6))) + "";

                            Log.i("BusEditActivity", "timeSpinner:TimeZone2="
                                    + TimeZone);

                            TZ = timeZones[position].trim().substring(3, 6);
                            Log.i("BusEditActivity", "timeSpinner:TimeZone3="
                                    + TZ);
                        }

                        // When nothing is selected, the previous TimeZone and TZ stay in place.
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The password prompt appears only while the "haveInputPwd" flag is false. Once a correct
        // password is typed the flag is committed as true, and later views skip the prompt.
        if (!getActivity().getSharedPreferences("haveInputPwd", Activity.MODE_PRIVATE).getBoolean("flag", false)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            final View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_input_pwd, null);
            final EditText pwdEdit = (EditText) dialogView.findViewById(R.id.dialog_input_pwd);
            builder.setIcon(R.drawable.ic_launcher);
            builder.setTitle(R.string.BusPwdTitle);
            builder.setView(dialogView);
            // Dismissing the dialog with back and pressing its cancel button both send 10010 to
            // the host.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    busInfoChangedListener.onBusInfoChanged(10010);
                }
            });
            builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    busInfoChangedListener.onBusInfoChanged(10010);
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.show();
            // When the password field gains focus, the dialog window asks for the soft keyboard to
            // stay visible.
            pwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                }
            });
            pwdEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The check runs only when the text is exactly four characters long; shorter
                    // input waits, and input beyond four characters is never compared. The
                    // comparison with the car's terminal password ignores case.
                    String pwd = pwdEdit.getText().toString();
                    if (pwd.length() == 4) {
                        if (pwd.equalsIgnoreCase(car.getTerminalpwd())) {
                            dialog.dismiss();
                            // On success three changes are made in order: the passed-prompt flag
                            // is committed, "e_flush" is set to 1, and CommonUtil.busIdIsChange is
                            // raised.
                            getActivity().getSharedPreferences("haveInputPwd", Activity.MODE_PRIVATE).edit().putBoolean("flag", true).commit();
                            getActivity().getSharedPreferences("edit_flush", Activity.MODE_PRIVATE).edit().putInt("e_flush", 1).commit();
                            CommonUtil.busIdIsChange = true;
                            // A pending "push_b" flag is cleared before BusNotificationActivity is
                            // opened with FLAG_ACTIVITY_CLEAR_TOP, so each raised flag causes only
                            // one redirect.
                            if (getActivity().getSharedPreferences("baidupush", getActivity().MODE_PRIVATE).getBoolean("push_b", false)) {
                                getActivity().getSharedPreferences("baidupush", getActivity().MODE_PRIVATE).edit().putBoolean("push_b", false).commit();
                                startActivity(new Intent(getActivity(), BusNotificationActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            }
                        } else {
                            // After a wrong password the field's text is selected, so the next
                            // keystroke replaces it and the four-character check can run again.
                            new MessageBox().Show(getActivity(), getString(R.string.app_name), getString(R.string.BusPwdError), "", getString(R.string.OK));
                            pwdEdit.requestFocus();
                            pwdEdit.selectAll();
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
        // Validation stops at the first field that fails. A message box is shown, focus moves to
        // that field with its text selected, and nothing is saved.
        doUpData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String BusID = busID.getText().toString();
                /*
                 * 程序编码
				 */
                if (BusID.equalsIgnoreCase("")) {
                    new MessageBox().Show(getActivity(), getString(R.string.app_name), getString(R.string.busAdd_Msg_BusIDIsNull), "", getString(R.string.OK));
                    busID.requestFocus();
                    busID.selectAll();
                    return;
                }
                // The terminal ID must pass Common.isInteger and be exactly nine characters long;
                // an eight-digit value such as "12345678" fails on length.
                if (!Common.isInteger(BusID) || BusID.length() != 9) {
                    new MessageBox().Show(getActivity(), getString(R.string.app_name), getString(R.string.busAdd_Msg_BusIDIsErr), "", getString(R.string.OK));
                    busID.requestFocus();
                    busID.selectAll();
                    return;
                }
				/*
				 * 车牌号码
				 */
                String BusNo = busNo.getText().toString();
                if (BusNo.equalsIgnoreCase("")) {
                    new MessageBox().Show(getActivity(), getString(R.string.app_name), getString(R.string.busAdd_Msg_BusNoIsNull), "", getString(R.string.OK));
                    busNo.requestFocus();
                    busNo.selectAll();
                    return;
                }
				/*
				 * 车机号码	11位数字
				 */
                String BusTel = busTel.getText().toString();
                if (BusTel.equalsIgnoreCase("")) {
                    new MessageBox().Show(getActivity(), getString(R.string.app_name), getString(R.string.busAdd_Msg_BusTelIsNull), "", getString(R.string.OK));
                    busTel.requestFocus();
                    busTel.selectAll();

                    return;
                }

                // The 11-character numeric rule for the bus phone applies only in a Chinese
                // locale. Other locales accept any non-empty text within the 20-character input
                // cap set in onCreateView.
                if (Locale.getDefault().getLanguage().trim().equals("zh")) {
                    if (!Common.isInteger(BusTel) || BusTel.length() != 11) {
                        new MessageBox().Show(getActivity(), getString(R.string.app_name), getString(R.string.busAdd_Msg_BusTelIsErr), "", getString(R.string.OK));
                        busTel.requestFocus();
                        busTel.selectAll();

                        return;
                    }
                }
				/*

				 * 车主电话  11位数字
				 */
                String MasterTel = masterTel.getText().toString();
                if (MasterTel.equalsIgnoreCase("")) {
                    new MessageBox().Show(getActivity(), getString(R.string.app_name), getString(R.string.busAdd_Msg_MasterTelIsNull), "", getString(R.string.OK));
                    masterTel.requestFocus();
                    masterTel.selectAll();
                    return;
                }
                // The owner phone follows the same locale rule as the bus phone.
                if (Locale.getDefault().getLanguage().trim().equals("zh")) {
                    if (!Common.isInteger(MasterTel) || MasterTel.length() != 11) {
                        new MessageBox().Show(getActivity(), getString(R.string.app_name), getString(R.string.busAdd_Msg_MasterTelIsErr), "", getString(R.string.OK));
                        masterTel.requestFocus();
                        masterTel.selectAll();
                        return;
                    }
                }
				/*

				 * 初始密码 4位数字
				 */

                String OldPassword = oldPwd.getText().toString();
                if (OldPassword.equalsIgnoreCase("")) {
                    new MessageBox().Show(getActivity(), getString(R.string.app_name), getString(R.string.busAdd_Msg_OldPasswordIsNull), "", getString(R.string.OK));
                    oldPwd.requestFocus();
                    oldPwd.selectAll();
                    return;
                }
                // The old password must pass Common.isInteger and be exactly four characters long.
                if (!Common.isInteger(OldPassword) || OldPassword.length() != 4) {
                    new MessageBox().Show(getActivity(), getString(R.string.app_name), getString(R.string.busAdd_Msg_OldPasswordIsErr), "", getString(R.string.OK));
                    oldPwd.requestFocus();
                    oldPwd.selectAll();
                    return;
                }
				/*

				 * 新的密码 4位数字 可为空
				 */
                String NewPassword = newPwd.getText().toString();
                // 3G上网、用户名和密码。上网名称为空时，用默认值cmnet
                APN_Name = (APNConnect.getText().toString() != null && !APNConnect
                        .getText().toString().equals("")) ? APNConnect.getText()
                        .toString() : "cmnet";
                // The APN name, account, password and TZ are committed to "SetForeign" before the
                // confirmation dialog opens. Their keys are suffixed with the bus number as typed,
                // so after a bus-number change the values land under the new number.
                APN_UserName = APNID.getText().toString();
                APN_UserPwd = APNPassword.getText().toString();
                SharedPreferences.Editor et_Name = getActivity().getSharedPreferences("SetForeign", Activity.MODE_PRIVATE).edit();
                et_Name.putString("APNConnect" + BusNo, APN_Name);
                et_Name.putString("APNID" + BusNo, APN_UserName);
                et_Name.putString("APNPassword" + BusNo, APN_UserPwd);
                et_Name.putString("TimeZone" + BusNo, TZ);
                et_Name.commit();
                // An empty new password means the old one is kept. The summary shows the old
                // password as the new one, and the old password is stored and passed on in both
                // password positions.
                if (NewPassword.equalsIgnoreCase("")) {
                    String Msg = "";
                    // Only the non-Chinese summary lists the APN and time-zone lines, matching the
                    // controls that onCreateView shows in that locale.
                    if (!Locale.getDefault().getLanguage().trim().equals("zh")) {
                        Msg = getString(R.string.TerminalID) + BusID + "\n"
                                + getString(R.string.BusNo) + BusNo + "\n"
                                + getString(R.string.BusTel) + BusTel + "\n"
                                + getString(R.string.MasterTel) + MasterTel
                                + "\n" + getString(R.string.DefaultPassword)
                                + OldPassword + "\n"
                                + getString(R.string.NewPassword) + OldPassword
                                + "\n" + getString(R.string.APN_Name) + APN_Name + "\n" + getString(R.string.APN_Account) + APN_UserName + "\n" + getString(R.string.APN_Password) + APN_UserPwd
                                + "\n" + getString(R.string.TimeZone) + TZ;
                    } else {
                        Msg = getString(R.string.TerminalID) + BusID + "\n"
                                + getString(R.string.BusNo) + BusNo + "\n"
                                + getString(R.string.BusTel) + BusTel + "\n"
                                + getString(R.string.MasterTel) + MasterTel
                                + "\n" + getString(R.string.DefaultPassword)
                                + OldPassword + "\n"
                                + getString(R.string.NewPassword) + OldPassword;
                    }
                    // Confirmation dialog: only its OK button writes the row and the car list,
                    // while its cancel button does nothing further.
                    new android.app.AlertDialog.Builder(getActivity())
                            .setTitle(
                                    getString(R.string.querenxinxihoufasong))
                            .setMessage(Msg)
                            .setIcon(R.drawable.ic_launcher)
                            .setPositiveButton(getString(R.string.OK),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            // 修改
                                            ContentValues values = new ContentValues();
                                            values.put("busno", BusNo);
                                            values.put("busid", BusID);
                                            values.put("bustel", BusTel);
                                            values.put("mastertel", MasterTel);
                                            values.put("apnname",
                                                    APN_Name);
                                            values.put("apnusername",
                                                    APN_UserName);
                                            values.put("apnuserpwd",
                                                    APN_UserPwd);
                                            values.put("timezone",
                                                    TimeZone);
                                            // terminalpwd stores the old password here because no
                                            // new one was entered.
                                            values.put("terminalpwd",
                                                    OldPassword);
                                            // A car added on the phone is saved to its database row
                                            // (a greater-than-0 count is success); a car of the
                                            // server's list has no row (_id 0). Either way the
                                            // selected car in the app's list takes the new values.
                                            if (mgr.updata(values, car.get_id()) > 0 || car.get_id() == 0) {
                                                ((DemoApplication) getActivity().getApplication()).getAllCarList().set(getActivity().getSharedPreferences("carInfo", Activity.MODE_PRIVATE).getInt("_id", -1), car = new Car(car.get_id(), BusNo, BusID, BusTel, MasterTel, APN_Name, APN_UserName, APN_UserPwd, Integer.valueOf(TimeZone), OldPassword));
                                                Log.i("BusEditActivity",
                                                        "APN_Name=" + APN_Name);
                                                Log.i("BusEditActivity",
                                                        "APN_UserName="
                                                                + APN_UserName);
                                                // The APN password is masked in the log; the log
                                                // shows only whether it is empty.
                                                Log.i("BusEditActivity",
                                                        "APN_UserPwd="
                                                                + (APN_UserPwd.isEmpty() ? "" : "***"));
                                                Log.i("BusEditActivity",
                                                        "TimeZone="
                                                                + TimeZone);
                                                // The "car_edit" flag is committed only on this
                                                // successful path.
                                                getActivity().getSharedPreferences("car_edit", Activity.MODE_PRIVATE).edit().putBoolean("edit", true).commit();
                                                // SendTowSmsUtil receives the old password in both
                                                // password positions, since the password is
                                                // unchanged.
                                                new SendTowSmsUtil(getActivity(), BusTel, OldPassword, MasterTel, APN_Name, APN_UserName, APN_UserPwd, TimeZone, OldPassword);
                                            } else {
                                                // Reached when the row update reports no changed
                                                // rows for a car that does have a database row.
                                                new MessageBox().Show(getActivity(), getString(R.string.app_name), getString(R.string.EditUnsuccessful), "", getString(R.string.OK));
                                            }
                                        }
                                    })
                            .setNegativeButton(getString(R.string.Cancel),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                        }
                                    }).create().show();
                } else {
                    // A non-empty new password must pass Common.isInteger and be exactly four
                    // characters long. If it fails, nothing is written to the database or car
                    // list, but the "SetForeign" values committed above stay written.
                    if (!Common.isInteger(NewPassword) || NewPassword.length() != 4) {
                        new MessageBox().Show(getActivity(), getString(R.string.app_name), getString(R.string.busAdd_Msg_NewPasswordIsErr), "", getString(R.string.OK));
                        newPwd.requestFocus();
                        newPwd.selectAll();

                        return;
                    }
                    String Msg = "";
                    if (!Locale.getDefault().getLanguage().trim().equals("zh")) {
                        Msg = getString(R.string.TerminalID) + BusID + "\n"
                                + getString(R.string.BusNo) + BusNo + "\n"
                                + getString(R.string.BusTel) + BusTel + "\n"
                                + getString(R.string.MasterTel) + MasterTel
                                + "\n" + getString(R.string.DefaultPassword)
                                + OldPassword + "\n"
                                + getString(R.string.NewPassword) + NewPassword
                                + "\n" + getString(R.string.APN_Name) + APN_Name + "\n" + getString(R.string.APN_Account) + APN_UserName + "\n" + getString(R.string.APN_Password) + APN_UserPwd
                                + "\n" + getString(R.string.TimeZone) + TZ;
                    } else {
                        Msg = getString(R.string.TerminalID) + BusID + "\n"
                                + getString(R.string.BusNo) + BusNo + "\n"
                                + getString(R.string.BusTel) + BusTel + "\n"
                                + getString(R.string.MasterTel) + MasterTel
                                + "\n" + getString(R.string.DefaultPassword)
                                + OldPassword + "\n"
                                + getString(R.string.NewPassword) + NewPassword;
                    }
                    new android.app.AlertDialog.Builder(getActivity())
                            .setTitle(
                                    getString(R.string.querenxinxihoufasong))
                            .setMessage(Msg)
                            .setIcon(R.drawable.ic_launcher)
                            .setPositiveButton(getString(R.string.OK),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            // 修改
                                            ContentValues values = new ContentValues();
                                            values.put("busno", BusNo);
                                            values.put("busid", BusID);
                                            values.put("bustel", BusTel);
                                            values.put("mastertel", MasterTel);
                                            values.put("apnname",
                                                    APN_Name);
                                            values.put("apnusername",
                                                    APN_UserName);
                                            values.put("apnuserpwd",
                                                    APN_UserPwd);
                                            values.put("timezone",
                                                    TimeZone);
                                            values.put("terminalpwd",
                                                    NewPassword);
                                            // Uses the same save rule as the empty-password
                                            // branch. Here terminalpwd and the rebuilt Car carry
                                            // the new password, and the car field is replaced, so
                                            // a later password prompt compares against the new
                                            // value.
                                            if (mgr.updata(values, car.get_id()) > 0 || car.get_id() == 0) {
                                                ((DemoApplication) getActivity().getApplication()).getAllCarList().set(getActivity().getSharedPreferences("carInfo", Activity.MODE_PRIVATE).getInt("_id", -1), car = new Car(car.get_id(), BusNo, BusID, BusTel, MasterTel, APN_Name, APN_UserName, APN_UserPwd, Integer.valueOf(TimeZone), NewPassword));
                                                Log.i("BusEditActivity",
                                                        "APN_Name=" + APN_Name);
                                                Log.i("BusEditActivity",
                                                        "APN_UserName="
                                                                + APN_UserName);
                                                Log.i("BusEditActivity",
                                                        "APN_UserPwd="
                                                                + (APN_UserPwd.isEmpty() ? "" : "***"));
                                                Log.i("BusEditActivity",
                                                        "TimeZone="
                                                                + TimeZone);
                                                getActivity().getSharedPreferences("car_edit", Activity.MODE_PRIVATE).edit().putBoolean("edit", true).commit();
                                                // The old password goes in the second position and
                                                // the new password in the last.
                                                new SendTowSmsUtil(getActivity(), BusTel, OldPassword, MasterTel, APN_Name, APN_UserName, APN_UserPwd, TimeZone, NewPassword);
                                            } else {
                                                new MessageBox().Show(getActivity(), getString(R.string.app_name), getString(R.string.EditUnsuccessful), "", getString(R.string.OK));
                                            }
                                        }
                                    })
                            .setNegativeButton(getString(R.string.Cancel),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                        }
                                    }).create().show();
                }

            }
        });
        Log.d("Edit_Fragment", "Edit_Fragment-----onActivityCreated");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the DBManager opened in onCreateView; each new view opens a fresh one, so the
        // opens and closes stay paired.
        mgr.closeDB();
        Log.d("Edit_Fragment", "Edit_Fragment-----onDestroyView");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared field only if it still points at this fragment, so a newer instance
        // from getInstance is not dropped.
        if (instance == this) {
            instance = null;
        }
        Log.d("Edit_Fragment", "Edit_Fragment-----onDestroy");
    }

    /**
     * The host activity implements this callback; the int argument carries codes such as the 10015
     * and 10010 sent above.
     */
    public interface OnBusInfoChangedListener {
        void onBusInfoChanged(int busInfoChangedFlag);
    }
}
