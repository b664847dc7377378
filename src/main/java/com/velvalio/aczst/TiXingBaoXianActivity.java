/*
 * Lets the user set or cancel a reminder of TipType 2 for the car stored in the application's car
 * list under PublicCls.bus_AutoID. onCreate reads the reminder fields from the launching intent,
 * wires the views and starts a background thread. The save and delete buttons send "SetTipInfo" or
 * "DelTipInfo" web service requests, whose replies reach WebService_handler; it hides the loading
 * indicator and reports the outcome. Meanwhile the thread checks once a second whether either
 * request has had its loading indicator up for over ten seconds, and if so asks FunHandler to show
 * a weak-signal message. The IsDestroy flag, set in onDestroy, ends that loop.
 */
package com.velvalio.aczst;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvalio.aczst.entity.Car;
import com.velvalio.aczst.receiver.DemoApplication;
import com.velvalio.aczst.util.PublicCls;
import com.cynoria.uuzodll.Common;
import com.cynoria.uuzodll.MessageBox;
import com.cynoria.uuzodll.WebService;

import java.util.Calendar;
import java.util.Date;

public class TiXingBaoXianActivity extends Activity {

    Context ThisContext;
    ImageButton app_title_ib;
    TextView titleTextView;
    private Car car;

    TextView TextView_BusNo;
    TextView EditText_2, TextView_3;

    Button Btn_1, Btn_2;

    /**
     * Volatile so the worker thread sees the write made on the UI thread in onDestroy. The loop
     * reads it once per pass, so the thread can outlive the activity by up to about a second.
     */
    volatile Boolean IsDestroy = false;

    /**
     * Zero marks a new reminder: the date defaults to one year past server time and Btn_2 is
     * hidden. Any other value is sent to the server as TipID.
     */
    int AutoID = 0;
    int TipType = 0;
    int TipMileage = 0;
    String TipName = "";
    String TipContent = "";
    /**
     * Placeholder value until onCreate replaces it with the intent's TipTime.
     */
    Date TipTime = Common.StrToDate("1900-01-01 00:00:00", "yyyy-MM-dd HH:mm:ss");

    @Override
    public void onDestroy() {
        IsDestroy = true;
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tixingzhushou_baoxian);

        ThisContext = this;

        Intent MyIntent = getIntent();
        AutoID = MyIntent.getIntExtra("AutoID", 0);
        TipType = MyIntent.getIntExtra("TipType", 0);
        TipName = MyIntent.getStringExtra("TipName");
        TipContent = MyIntent.getStringExtra("TipContent");
        TipMileage = MyIntent.getIntExtra("TipMileage", 0);
        TipTime = Common.StrToDate(MyIntent.getStringExtra("TipTime"), "yyyy-MM-dd HH:mm:ss");

        // Only TipType 2 is handled here; for any other type the activity is finished.
        if (TipType != 2) finish();

        // The name from the intent is replaced by this resource string, so SetTipInfo always sends
        // this text as TipName.
        TipName = getString(R.string.tixingzhushou_baoxian);
        titleTextView = (TextView) findViewById(R.id.app_title_tv);
        titleTextView.setText(R.string.tixingzhushou_baoxian);
        app_title_ib = (ImageButton) findViewById(R.id.app_list_ib);
        app_title_ib.setBackgroundResource(R.drawable.selector_app_tiltle_return_ib);
        app_title_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The cast assumes the title text view sits directly inside a RelativeLayout; any other
        // parent type throws ClassCastException here.
        RelativeLayout noNet_layout = (RelativeLayout) titleTextView.getParent();
        noNet_layout.setBackgroundColor(Color.argb(255, 0, 161, 216));

        // If no car is found under that key, the activity closes and returns before any listener
        // is set, so later handlers can use car without a null check.
        car = (Car) ((DemoApplication) getApplication()).getAllCarList().get(PublicCls.bus_AutoID);
        if (car == null){
            finish();
            return;
        }

        TextView_BusNo = (TextView) findViewById(R.id.BusNo);
        EditText_2 = (TextView) findViewById(R.id.EditText_2);
        TextView_3 = (TextView) findViewById(R.id.TextView_3);

        TextView_BusNo.setText(car.getBusno());

        // Registered before the initial setText below, so the default or loaded date also fills
        // TextView_3 at start-up.
        EditText_2.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Both dates are parsed at day precision. Today's server date is rebuilt from its
                // formatted string to drop the time of day.
                Date dt = Common.StrToDate(EditText_2.getText().toString(),"yyyy-MM-dd");
                Date st = Common.StrToDate(Common.DateToStr(Common.ServerTime,"yyyy-MM-dd"),"yyyy-MM-dd");
                // Whole days between the two, by integer division of milliseconds. For example, a
                // date ten days after the server day gives 864000000 / 86400000 = 10. The same day
                // or any earlier date gives 0 or less and shows the guoqi string in green.
                long diff = (dt.getTime() - st.getTime()) / (1000 * 60 * 60 * 24);
                if (diff <= 0){
                    TextView_3.setText(getString(R.string.guoqi));
                    TextView_3.setTextColor(Color.parseColor("#00FF00"));
                }else{
                    TextView_3.setText(String.valueOf(diff));
                    TextView_3.setTextColor(Color.parseColor("#333333"));
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        if (AutoID == 0){
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(Common.ServerTime);
            // A new reminder starts one year after the server's current time.
            calendar.add(Calendar.YEAR, +1);
            EditText_2.setText(Common.DateToStr(calendar.getTime(), "yyyy-MM-dd"));
        }else{
            EditText_2.setText(Common.DateToStr(TipTime, "yyyy-MM-dd"));
        }
        EditText_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on the date already in the field, with its month turned into
                // the zero-based index DatePickerDialog expects.
                new DatePickerDialog(ThisContext,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker dp, int year, int month, int day) {
                                // Adds one back to the zero-based month and pads month and day to
                                // two digits. For example, month index 2 and day 5 give "-03-05",
                                // which keeps the text parseable as yyyy-MM-dd.
                                EditText_2.setText(year + "-" + Common.StringFillZeroToBegin(String.valueOf(month + 1), 2) + "-" + Common.StringFillZeroToBegin(String.valueOf(day), 2));
                            }
                        }
                        , Integer.valueOf(Common.DateToStr(Common.StrToDate(EditText_2.getText().toString(), "yyyy-MM-dd") , "yyyy"))
                        , Integer.valueOf(Common.DateToStr(Common.StrToDate(EditText_2.getText().toString(), "yyyy-MM-dd") , "MM")) - 1
                        , Integer.valueOf(Common.DateToStr(Common.StrToDate(EditText_2.getText().toString(), "yyyy-MM-dd") , "dd"))
                ).show();
            }
        });

        Btn_1 = (Button)findViewById(R.id.Btn_1);
        Btn_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Re-parsed from the field, so the time of day is midnight when it is formatted
                // with hours below.
                TipTime = Common.StrToDate(EditText_2.getText().toString(),"yyyy-MM-dd");
                // The "SetTipInfo" tag given here is what the watcher thread compares against
                // Common.Loading_Tag_String to detect a slow reply.
                Common.Loading_Show(ThisContext, getString(R.string.is_loading), "SetTipInfo", 0, null, (byte) 0, new Date(), true);
                // Arguments alternate between name and value. MobileCode comes from shared
                // preferences and is empty if it was never stored. The reply is delivered to
                // WebService_handler.
                new WebService(WebService_handler, 1000, "", "SetTipInfo",
                        new Object[]{
                                "MobileCode", getSharedPreferences("MobileCode", Context.MODE_PRIVATE).getString("MobileCode", ""),
                                "BusID", car.getBusid(),
                                "TipID",AutoID,
                                "TipName",TipName,
                                "TipType",TipType ,
                                "TipContent",TipContent,
                                "TipTime",Common.DateToStr(TipTime,"yyyy-MM-dd HH:mm:ss"),
                                "TipMileage",TipMileage
                        }).Begin();
            }
        });

        Btn_2 = (Button)findViewById(R.id.Btn_2);
        // A new reminder has nothing on the server to delete, so the cancel button is hidden.
        if (AutoID == 0){
            Btn_2.setVisibility(View.GONE);
        }
        Btn_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation. Only the positive button sends DelTipInfo; the other
                // leaves everything unchanged.
                new MessageBox().Show(ThisContext, getString(R.string.app_name), getString(R.string.areyousuretocancel), getString(R.string.Cancel), getString(R.string.OK)).BtnClick = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            Common.Loading_Show(ThisContext, getString(R.string.is_loading), "DelTipInfo", 0, null, (byte) 0, new Date(), true);
                            new WebService(WebService_handler, 1000, "", "DelTipInfo",
                                    new Object[]{
                                            "MobileCode", getSharedPreferences("MobileCode", Context.MODE_PRIVATE).getString("MobileCode", ""),
                                            "BusID", car.getBusid(),
                                            "TipID",AutoID
                                    }).Begin();
                        }
                    }
                };
            }
        });

        // Started once per activity instance. The loop ends only after onDestroy sets IsDestroy.
        Thread_TimeToDoing.start();

    }

    /**
     * Created as a field of the activity, so it handles replies on the main thread and may touch
     * views and dialogs. msg.obj carries the method name, which selects the branch.
     */
    Handler WebService_handler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                // Messages without a tag are ignored.
                if (msg.obj == null) return;
                String tag = msg.obj.toString();
                if (tag.equals("SetTipInfo")) {
                    String res = msg.getData().getString("ReturnValue");
                    // Only the first line of the reply is checked: "OK" means success, and
                    // anything else shows the failure message.
                    String[] rs_arr = res.split("\\n");
                    Common.Loading_Hide();
                    if (rs_arr[0].equals("OK")) {
                        // After a successful save, pressing OK closes the activity and returns to
                        // the previous screen.
                        new MessageBox().Show(ThisContext, getString(R.string.app_name), getString(R.string.OperationSuccess), "", getString(R.string.OK)).BtnClick = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    finish();
                                }
                            }
                        };
                    }else{
                        new MessageBox().Show(ThisContext, getString(R.string.app_name), getString(R.string.OperationUnSuccess), "", getString(R.string.OK));
                    }
                }else if (tag.equals("DelTipInfo")) {
                    String res = msg.getData().getString("ReturnValue");
                    String[] rs_arr = res.split("\\n");
                    Common.Loading_Hide();
                    if (rs_arr[0].equals("OK")) {
                        // A successful delete also closes the activity once the user presses OK.
                        new MessageBox().Show(ThisContext, getString(R.string.app_name), getString(R.string.OperationSuccess), "", getString(R.string.OK)).BtnClick = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    finish();
                                }
                            }
                        };
                    }else{
                        new MessageBox().Show(ThisContext, getString(R.string.app_name), getString(R.string.OperationUnSuccess), "", getString(R.string.OK));
                    }
                }
            } catch (Exception ex) {
            }
        }
    };

    // 定期处理事务 _start
    Handler FunHandler = new Handler() {
        // Only what == -1, which the watcher thread posts on timeout, is handled: it hides the
        // loading indicator and shows the weak-signal message.
        public void handleMessage(Message msg) {
            if (msg.what == -1) {
                try {
                    Common.Loading_Hide();
                    new MessageBox().Show(ThisContext, getString(R.string.app_name), getString(R.string.status_TerminalSignalWeak), "", getString(R.string.OK));
                } catch (Exception ex) {
                }
            }
        }
    };

    /**
     * Runs off the UI thread, so any UI work it triggers goes through FunHandler.
     */
    Thread Thread_TimeToDoing = new Thread() {
        @Override
        public void run() {

            int _2s = 0;
            while (IsDestroy == false) {
                try {
                    if (Common.Loading_IsShow == true) {
                        // Year 1900 means no show time has been recorded, so that case is skipped.
                        if (Common.DateToStr(Common.Loading_ShowDate,"yyyy").equalsIgnoreCase("1900") == false) {
                            // Only this activity's two requests are timed; a loading indicator
                            // shown for any other tag is left alone.
                            if (Common.Loading_Tag_String.equalsIgnoreCase("SetTipInfo") || Common.Loading_Tag_String.equalsIgnoreCase("DelTipInfo")) {
                                // Ten seconds after the show time the timeout message is posted.
                                // It is posted again on each pass for as long as these conditions
                                // still hold.
                                if (Common.DateAddSeconds(Common.Loading_ShowDate, 10).before(new Date()) == true) {
                                    FunHandler.sendMessage(FunHandler.obtainMessage(-1, 0, 0, null));
                                }
                            }
                        }
                    }

                    // Counts passes and wraps back to 1 after 60.
                    if (++_2s > 60){
                        _2s = 1;
                    }
                } catch (Exception ex) {
                }
                // One-second pause between passes; this sets how quickly a timeout and the
                // IsDestroy flag are noticed.
                try {Thread.sleep(1000);} catch (Exception ex) {}
            }
        }
    };
    // 定期处理事务 _stop
}
