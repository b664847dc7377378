/*
 * Edits a single reminder (type 4 only) for the car selected in `PublicCls.bus_AutoID`. It shows a
 * target date and the days left until it, and saves the reminder through the `SetTipInfo` web call
 * or deletes it through `DelTipInfo`. `onCreate` reads the reminder from the launching intent,
 * wires the date field, its picker and the two buttons, then starts a watchdog thread.
 * `WebService` replies arrive on `WebService_handler`, which closes the screen after a confirmed
 * success. The watchdog checks the shared loading-layer state in `Common` once a second and, if a
 * save or delete waits more than 10 seconds, posts to `FunHandler`; the thread stops when
 * `onDestroy` sets `IsDestroy`.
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

public class TiXingJSZDQActivity extends Activity {
	//全局常量，变量
	volatile Boolean IsDestroy=false;

	/**
	 * Zero means a new reminder; any other value is the existing record's id, sent as `TipID`, and
	 * it also picks the initial date and whether the delete button shows.
	 */
	int AutoID = 0;
	int TipType = 0;
	int TipMileage = 0;
	String TipName = "";
	String TipContent = "";
	/**
	 * Year-1900 default, replaced in `onCreate` by the intent's `TipTime`, then on save by the
	 * date-only text of the date field.
	 */
	Date TipTime = Common.StrToDate("1900-01-01 00:00:00", "yyyy-MM-dd HH:mm:ss");

	Context ThisContext;

	TextView titleTextView;
	ImageButton app_title_ib;
    Button Btn_1;
    Button Btn_2;

	private Car car;

    TextView TextView_BusNo;
    TextView EditText_2;
    TextView TextView_3;

	@Override
	public void onDestroy() {
		// Ends the `Thread_TimeToDoing` loop, which rechecks this flag after each one-second
		// sleep.
		IsDestroy = true;
		super.onDestroy();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tixingzhushou_jszdq);

		ThisContext = this;

		Intent m_intent = getIntent();
		AutoID = m_intent.getIntExtra("AutoID",0);
		TipType = m_intent.getIntExtra("TipType",0);
		TipName = m_intent.getStringExtra("TipName");
		TipContent = m_intent.getStringExtra("TipContent");
		TipMileage = m_intent.getIntExtra("TipMileage",0);
		TipTime=Common.StrToDate(m_intent.getStringExtra("TipTime"),"yyyy-MM-dd HH:mm:ss");

		//验证TipType权限
		if(TipType!=4){
			finish();
		}

		// Overwrites any `TipName` extra, so the name sent on save is always this screen's title
		// string.
		TipName = getString(R.string.tixingzhushou_jszdq);
        //加载标题
        titleTextView = (TextView) findViewById(R.id.app_title_tv);
        titleTextView.setText(R.string.tixingzhushou_jszdq);

        app_title_ib = (ImageButton) findViewById(R.id.app_list_ib);
        app_title_ib.setBackgroundResource(R.drawable.selector_app_tiltle_return_ib);
        app_title_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 设置标题栏颜色
        ((RelativeLayout)titleTextView.getParent()).setBackgroundColor(Color.argb(255, 0, 161, 216));

		//BusNo

		car = ((DemoApplication)getApplication()).getAllCarList().get(PublicCls.bus_AutoID);
		// The car must be found before any view is filled, because the title text and both web
		// calls read from it.
		if(car==null)
		{
			finish();
			return;
		}


        TextView_BusNo = (TextView) findViewById(R.id.BusNo);
        EditText_2 = (TextView) findViewById(R.id.EditText_2);
        TextView_3 = (TextView) findViewById(R.id.TextView_3);

		TextView_BusNo.setText(car.getBusno());

		EditText_2.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {


			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Both sides are date-only, so the difference is whole days: a date three days
				// ahead gives 259200000 ms / 86400000 = 3, shown in grey, while today or any
				// earlier date gives 0 or less and shows the expired text in green.
				Date StartDate = Common.StrToDate(EditText_2.getText().toString(),"yyyy-MM-dd");
				Date EndDate = Common.StrToDate(Common.DateToStr(new Date(),"yyyy-MM-dd"),"yyyy-MM-dd");
				long DateDiff = (StartDate.getTime()-EndDate.getTime())/86400000;
				if(DateDiff<=0){
					TextView_3.setText(getString(R.string.guoqi));
					TextView_3.setTextColor(Color.parseColor("#00FF00"));
				}else{
					TextView_3.setText(String.valueOf(DateDiff));
					TextView_3.setTextColor(Color.parseColor("#333333"));
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		//显示日期：新建时默认一年后
		if(AutoID==0){
			// A new reminder defaults to one year from now; setting the text fires the watcher
			// above, so the day count is filled immediately.
			Calendar c = Calendar.getInstance();
			c.setTime(new Date());
			c.add(Calendar.YEAR,1);
			EditText_2.setText(Common.DateToStr(c.getTime(),"yyyy-MM-dd"));
		}else {
			EditText_2.setText(Common.DateToStr(TipTime,"yyyy-MM-dd"));
		}

		//EditText_2
		EditText_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker opens on the date currently in the field, parsed and split into year,
				// month and day. The month is reduced by 1 because `DatePicker` months are
				// zero-based, and `onDateSet` adds it back and pads to two digits, so index 2 and
				// day 5 become "-03-05".
				DatePickerDialog datePicker = new DatePickerDialog(ThisContext, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						EditText_2.setText(year+"-"+ Common.StringFillZeroToBegin(String.valueOf(monthOfYear+1),2)+"-"+Common.StringFillZeroToBegin(String.valueOf(dayOfMonth),2));
					}
				},Integer.valueOf(Common.DateToStr(Common.StrToDate(EditText_2.getText().toString(),"yyyy-MM-dd"),"yyyy"))
						,Integer.valueOf(Common.DateToStr(Common.StrToDate(EditText_2.getText().toString(),"yyyy-MM-dd"),"MM"))-1
						,Integer.valueOf(Common.DateToStr(Common.StrToDate(EditText_2.getText().toString(),"yyyy-MM-dd"),"dd")));
				datePicker.show();
			}
		});


    Btn_1 = (Button) findViewById(R.id.Btn_1);

    Btn_1.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Tags the loading layer "SetTipInfo", the tag both the reply handler and the watchdog
			// match on; the request arguments are alternating parameter names and values.
			TipTime = Common.StrToDate(EditText_2.getText().toString(),"yyyy-MM-dd");
			Common.Loading_Show(ThisContext,getString(R.string.is_loading),"SetTipInfo",0,null,(byte)0,new Date(),true);
			new WebService(WebService_handler, 1000, "", "SetTipInfo", new Object[] {
					"MobileCode",getSharedPreferences("MobileCode", Context.MODE_PRIVATE).getString("MobileCode",""),
					"BusID",car.getBusid(),
					"TipID",AutoID,
					"TipName",TipName,
					"TipType",TipType,
					"TipContent",TipContent,
					"TipTime",Common.DateToStr(TipTime,"yyyy-MM-dd HH:mm:ss"),
					"TipMileage",TipMileage
			}).Begin();
		}
	});

    Btn_2 = (Button) findViewById(R.id.Btn_2);

	// A new reminder has no record to delete, so the delete button is hidden.
	if(AutoID==0){
		Btn_2.setVisibility(View.GONE);
	}

	Btn_2.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Only the positive button of this confirmation sends `DelTipInfo`; cancelling does
			// nothing.
			MessageBox tmp_MessageBox = new MessageBox().Show(ThisContext,getString(R.string.app_name),getString(R.string.areyousuretocancel),getString(R.string.Cancel),getString(R.string.OK));
			tmp_MessageBox.BtnClick = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which == DialogInterface.BUTTON_POSITIVE){
						Common.Loading_Show(ThisContext,getString(R.string.is_loading),"DelTipInfo",0,null,(byte)0,new Date(),true);
						new WebService(WebService_handler, 1000, "", "DelTipInfo", new Object[] {
								"MobileCode",getSharedPreferences("MobileCode", Context.MODE_PRIVATE).getString("MobileCode",""),
								"BusID",car.getBusid(),
								"TipID",AutoID
						}).Begin();
					}
				}
			};
		}
	});

     // Started last, after all views and handlers exist; it keeps running until `onDestroy`.
     Thread_TimeToDoing.start();

	}

	/**
	 * `msg.obj` carries the web method name as a tag, and the reply text sits in the "ReturnValue"
	 * bundle entry; only a first line equal to "OK" counts as success. Both operations handle the
	 * result the same way: on success, the dialog's OK button closes the screen.
	 */
	Handler WebService_handler = new Handler() {

		public void handleMessage(Message msg) {
			try {
				Object tmp_Obj = msg.obj;
				// Replies without a tag are ignored. Any exception while reading the reply hides
				// the loading layer and shows the failure message.
				if (tmp_Obj == null) {
					return;
				}
				String tag = tmp_Obj.toString();

				if (tag.equals("SetTipInfo")) {
					String tmp_ReturnValue = msg.getData().getString("ReturnValue");
					String tmp_Value[] = tmp_ReturnValue.split("\\n");
					Common.Loading_Hide();
					if(tmp_Value[0].equals("OK")){
						MessageBox tmp_Messagebox = new MessageBox().Show(ThisContext, getString(R.string.app_name), getString(R.string.OperationSuccess),"",getString(R.string.OK));
						tmp_Messagebox.BtnClick = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if(which == DialogInterface.BUTTON_POSITIVE){
									finish();
								}
							}
						};
					}else{
						new MessageBox().Show(ThisContext, getString(R.string.app_name), getString(R.string.OperationUnSuccess),"",getString(R.string.OK));
					}
				}  else if (tag.equals("DelTipInfo")) {
					String tmp_ReturnValue = msg.getData().getString("ReturnValue");
					String tmp_Value[] = tmp_ReturnValue.split("\\n");
					Common.Loading_Hide();
					if(tmp_Value[0].equals("OK")){
						MessageBox tmp_Messagebox = new MessageBox().Show(ThisContext, getString(R.string.app_name), getString(R.string.OperationSuccess),"",getString(R.string.OK));
						tmp_Messagebox.BtnClick = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if(which == DialogInterface.BUTTON_POSITIVE){
									finish();
								}
							}
						};
					}else{
						new MessageBox().Show(ThisContext, getString(R.string.app_name), getString(R.string.OperationUnSuccess),"",getString(R.string.OK));
					}
				}

			} catch (Exception e3) {
				try {
					Common.Loading_Hide();
					new MessageBox().Show(ThisContext, getString(R.string.app_name), getString(R.string.OperationUnSuccess),"",getString(R.string.OK));
				} catch (Exception ex) {}
			}
		}
	};

	Handler FunHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 处理消息
			switch (msg.what) {
				// Posted by the watchdog thread so the loading layer is hidden and the weak-signal
				// message is shown on the UI thread.
				case (-1)://界面收不到信号
					try {
						//隐藏等待层
						Common.Loading_Hide();
						//提示
						new MessageBox().Show(ThisContext, getString(R.string.app_name), getString(R.string.status_TerminalSignalWeak), "", getString(R.string.OK));

					} catch (Exception ex) {}
					break;
			}
		}
	};

	/**
	 * Fires only when all of these hold: the loading layer is showing, its show time is not the
	 * year-1900 default, its tag is one of this screen's two calls, and more than 10 seconds have
	 * passed since it appeared.
	 */
	Thread Thread_TimeToDoing = new Thread(){
		@Override
		public void run() {
			int counter=0;
			while(!IsDestroy){
				try {
					//等待层超过10秒则提示
					if(Common.Loading_IsShow){
						if(!Common.DateToStr(Common.Loading_ShowDate,"yyyy").equalsIgnoreCase("1900")){
							if (Common.Loading_Tag_String.equalsIgnoreCase("SetTipInfo") || Common.Loading_Tag_String.equalsIgnoreCase("DelTipInfo")){
								if (Common.DateAddSeconds(Common.Loading_ShowDate, 10).before(new Date())){
									FunHandler.sendMessage(FunHandler.obtainMessage(-1, 0, 0, null));// 发送消息
								}
							}
						}
					}
					//每秒一次
					int ns = counter % 3;
					counter++;
					// Keeps the counter cycling between 1 and 60 so it never grows without bound.
					if (counter > 60) {
						counter = 1;
					}

				} catch (Exception ex) {
				}
				try {
					// Sets the one-second poll interval; an interruption is ignored and the loop
					// simply checks the flag again.
					Thread.sleep(1000);
				} catch (Exception ex) {
				}
			}
		};
	};

}
