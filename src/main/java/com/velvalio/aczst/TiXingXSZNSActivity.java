/*
 * An Android screen for setting or cancelling one kind of vehicle reminder, shown with the bus
 * number of the current car and edited as a single due date. Intent extras fill the reminder
 * fields. When AutoID is zero the screen starts blank, with a date one year ahead. Otherwise it
 * shows the passed TipTime. Save sends SetTipInfo and cancel sends DelTipInfo through WebService,
 * whose replies reach WebService_handler on the UI thread. Meanwhile a background thread polls
 * once a second and, through FunHandler, reports a timeout if either request's loading indicator
 * has stayed up for more than ten seconds.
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

//提醒事项(行驶证年审)-设置界面
public class TiXingXSZNSActivity extends Activity {
	
	/**
	 * Read by the background thread and written on the UI thread, so it is volatile; the polling
	 * loop checks it once per pass.
	 */
	volatile Boolean IsDestroy = false;
	
	@Override
	public void onDestroy() {
		
		// Set before super.onDestroy so the polling thread leaves its loop within about one sleep
		// interval of one second.
		IsDestroy = true;
		
		super.onDestroy();
	}
	
	private Car car; //当前车辆
	
	Context ThisContext;
	TextView TextView_BusNo;
	TextView EditText_2;
	TextView TextView_3;
	Button Btn_1;
	Button Btn_2;	
	int AutoID = 0;
	int TipType = 0;
	int TipMileage = 0;
	String TipName = "";
	String TipContent = "";
	/**
	 * Placeholder until onCreate parses the TipTime extra.
	 */
	Date TipTime = Common.StrToDate("1900-01-01 00:00:00", "yyyy-MM-dd HH:mm:ss");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tixingzhushou_xszns);
		
		ThisContext = this;
		
		//获取传过来的参数
		Intent TempIntent = getIntent();
		// An AutoID of 0 means no existing reminder; it is also sent as TipID and decides whether
		// the cancel button is shown.
		AutoID = TempIntent.getIntExtra("AutoID", 0);
		TipType = TempIntent.getIntExtra("TipType", 0);
		TipName = TempIntent.getStringExtra("TipName");
		TipContent = TempIntent.getStringExtra("TipContent");
		TipMileage = TempIntent.getIntExtra("TipMileage", 0);
		TipTime = Common.StrToDate(TempIntent.getStringExtra("TipTime"), "yyyy-MM-dd HH:mm:ss");
		
		if(this.TipType != 3) {finish();}
		
		// The incoming TipName extra is always replaced by this string resource, so SetTipInfo
		// sends the resource text.
		TipName = this.getString(R.string.tixingzhushou_xszns);;
		
		titleTextView = (TextView)findViewById(R.id.app_title_tv);
		titleTextView.setText(R.string.tixingzhushou_xszns);
		app_title_ib = (ImageButton)findViewById(R.id.app_list_ib);
		app_title_ib.setBackgroundResource(R.drawable.selector_app_tiltle_return_ib);
		app_title_ib.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();
			}});
		RelativeLayout tempView = (RelativeLayout)titleTextView.getParent();
		tempView.setBackgroundColor(Color.argb(255, 0, 161, 216));
		
		//获取当前车辆
		DemoApplication myApp = (DemoApplication) TiXingXSZNSActivity.this.getApplication();
		// The car is looked up with PublicCls.bus_AutoID; if none is found the activity finishes
		// and returns before any view is bound or the thread is started.
		this.car = (Car) myApp.getAllCarList().get(PublicCls.bus_AutoID);
		if(this.car == null) {
			finish();
			return;
		}
		
		TextView_BusNo = (TextView)findViewById(R.id.BusNo);
		EditText_2 = (TextView)findViewById(R.id.EditText_2);
		TextView_3 = (TextView)findViewById(R.id.TextView_3);
		
		TextView_BusNo.setText(car.getBusno());
		
		EditText_2.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable arg0) {}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Both dates are taken at midnight, so the difference divides evenly into days: a
				// field two days after today gives 172800000 ms, and dividing by 86400000 gives 2.
				Long TempDays = Common.StrToDate(EditText_2.getText().toString(), "yyyy-MM-dd").getTime() - Common.StrToDate(Common.DateToStr(new Date(), "yyyy-MM-dd"), "yyyy-MM-dd").getTime();
				TempDays = TempDays / 86400000L;
				// A due date of today or earlier shows the guoqi string in green; a later date
				// shows the day count in dark grey.
				if(TempDays<=0) {
					TextView_3.setText(getString(R.string.guoqi));
					TextView_3.setTextColor(Color.parseColor("#00FF00"));
				}else {
					TextView_3.setText(String.valueOf(TempDays));
					TextView_3.setTextColor(Color.parseColor("#333333"));
				}
			}});
		
		// This setText also fires the watcher above, so the day count is filled in as soon as the
		// screen opens.
		if(this.AutoID == 0) { //代表设置界面为空白
			Calendar c = Calendar.getInstance();
			c.setTime(new Date());
			// Calendar.add rolls the year over for the default due date of a new reminder.
			c.add(Calendar.YEAR, 1);
			EditText_2.setText(Common.DateToStr(c.getTime(), "yyyy-MM-dd"));
		}else {
			EditText_2.setText(Common.DateToStr(this.TipTime, "yyyy-MM-dd"));
		}
		
		EditText_2.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				
				// The picker opens on the date currently in the field: its month text is reduced
				// by one, so "03" starts the picker at month 2, and onDateSet adds one back and
				// pads to two digits, giving "03" again.
				new DatePickerDialog(ThisContext, new DatePickerDialog.OnDateSetListener(){
			        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			        	EditText_2.setText(year + "-" + Common.StringFillZeroToBegin(String.valueOf(monthOfYear+1), 2) + "-" + Common.StringFillZeroToBegin(String.valueOf(dayOfMonth), 2));
			        }
			    }, Integer.valueOf(Common.DateToStr(Common.StrToDate(EditText_2.getText().toString(), "yyyy-MM-dd"), "yyyy")).intValue(),
			    		Integer.valueOf(Common.DateToStr(Common.StrToDate(EditText_2.getText().toString(), "yyyy-MM-dd"), "MM")).intValue()-1, //日期选择器的月份从0开始
			    		Integer.valueOf(Common.DateToStr(Common.StrToDate(EditText_2.getText().toString(), "yyyy-MM-dd"), "dd")).intValue()).show();
			}});
		
		Btn_1 = (Button)findViewById(R.id.Btn_1);
		Btn_1.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				
				//todo:检查数据
				
				TipTime = Common.StrToDate(EditText_2.getText().toString(), "yyyy-MM-dd");

				// The field holds only a date, so the saved TipTime is midnight of that day; the
				// "SetTipInfo" tag is what the polling thread matches to detect a timeout.
				Common.Loading_Show(ThisContext, getString(R.string.is_loading), "SetTipInfo", 0, null, (byte)0, new Date(), true);
				
				// Parameters are passed as alternating name and value pairs; the MobileCode comes
				// from shared preferences and falls back to an empty string.
				new WebService(WebService_handler, 1000, "", "SetTipInfo", new Object[]{"MobileCode", getSharedPreferences("MobileCode", Context.MODE_PRIVATE).getString("MobileCode", "")
					, "BusID", car.getBusid(), "TipID", AutoID, "TipName", TipName, "TipType", TipType, "TipContent", TipContent, "TipTime", Common.DateToStr(TipTime, "yyyy-MM-dd HH:mm:ss"), "TipMileage", TipMileage
					}).Begin();
				
			}});
		
		Btn_2 = (Button)findViewById(R.id.Btn_2);
		// A blank screen has no stored reminder to delete, so the cancel button is hidden.
		if(this.AutoID == 0) { //代表设置界面为空白
			Btn_2.setVisibility(View.GONE);
		}
		Btn_2.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				new MessageBox().Show(ThisContext, getString(R.string.app_name), getString(R.string.areyousuretocancel), getString(R.string.Cancel), getString(R.string.OK)).BtnClick = new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						// Only the positive button sends the delete request; any other button just
						// closes the dialog.
						if (which == DialogInterface.BUTTON_POSITIVE) { //确定
							
							Common.Loading_Show(ThisContext, getString(R.string.is_loading), "DelTipInfo", 0, null, (byte)0, new Date(), true);
							
							new WebService(WebService_handler, 1000, "", "DelTipInfo", new Object[]{"MobileCode", getSharedPreferences("MobileCode", Context.MODE_PRIVATE).getString("MobileCode", "")
									, "BusID", car.getBusid(), "TipID", AutoID
									}).Begin();
						}}};}});
		
		// Started last, and only after a car was found and every listener was set up.
		Thread_TimeToDoing.start();
	}
	
	Handler FunHandler = new Handler(){
        public void handleMessage(Message inMsg){
        	// What -1 carries is sent only by the polling thread; the loading indicator is hidden
        	// and a weak-signal message is shown, and any exception is ignored.
        	if(inMsg.what == -1) { //信号超时，无法连接服务器
        		try {
        			Common.Loading_Hide();
                	new MessageBox().Show(ThisContext, getString(R.string.app_name), getString(R.string.status_TerminalSignalWeak), "", getString(R.string.OK));
				} catch (Exception e) {}
        	}
        }
	};
    
	TextView titleTextView;
	ImageButton app_title_ib;
	
    //F1、线程，定时执行事项。每秒执行一次。
    Thread Thread_TimeToDoing = new Thread(){
        @Override
        public void run(){        	
            //F1、定义变量
            int i=0;
            //F2、一个死循环
            while (true){
            	if(IsDestroy) {
            		break;
            	}
                try {
                	// A show date whose year formats as 1900 is skipped, and only the SetTipInfo
                	// and DelTipInfo tags are watched.
                	if(Common.Loading_IsShow && !Common.DateToStr(Common.Loading_ShowDate, "yyyy").equalsIgnoreCase("1900")) {
                		if(Common.Loading_Tag_String.equalsIgnoreCase("SetTipInfo") || Common.Loading_Tag_String.equalsIgnoreCase("DelTipInfo")) {
                			// If the indicator appeared at second 0, this test first passes on a
                			// pass after second 10 and repeats on each later pass while the same
                			// condition holds.
                			if(Common.DateAddSeconds(Common.Loading_ShowDate, 10).before(new Date())) { //10秒处理不了，就可以退出啦
                				FunHandler.sendMessage(FunHandler.obtainMessage(-1, 0, 0, null));
                			}
                		}
                	}
                	switch (i%3) {
						case 0: {
							break;
						}
						case 1: {
							break;
						}
						case 2: {
							break;
						}
					}
                    i++;
                    if(i>60){
                        i=1;
                    }
                } catch (Exception e) {
					
				}
                try {
                    // Sets the one-second polling cadence; an interruption here is ignored and the
                    // loop continues.
                    Thread.sleep(1000); //睡眠 1000 毫秒
                } catch (Exception e) {
                	
                }
            }
        }
    };
    
    Handler WebService_handler = new Handler(){
        public void handleMessage(Message inMsg){
        	try {
	            // Only messages whose obj names the web method are handled; the rest are dropped.
	            if(inMsg.obj == null){
	                return;
	            }
	            String tempDo = inMsg.obj.toString();
	            
	            if (tempDo.equals("DelTipInfo")) { //注销
	            	//返回值分析
	                Bundle bd = inMsg.getData();
	                String ReturnValue = bd.getString("ReturnValue");
	                // Only the first line of the reply matters: exactly "OK" counts as success,
	                // and anything else shows the failure message.
	                String[] arrReurnValue = ReturnValue.split("\\n");
	                Common.Loading_Hide();
	                if(arrReurnValue[0].equals("OK")) {
	                	// After a successful delete, pressing the positive button closes the
	                	// screen.
	                	new MessageBox().Show(ThisContext, getString(R.string.app_name), getString(R.string.OperationSuccess), "", getString(R.string.OK)).BtnClick = new DialogInterface.OnClickListener(){
	        				public void onClick(DialogInterface dialog, int which) {
	        					if (which == DialogInterface.BUTTON_POSITIVE) { //确定
	        						
	        						//关闭此界面
	        						finish();
	        					}}};
	                }else {
	                	new MessageBox().Show(ThisContext, getString(R.string.app_name), getString(R.string.OperationUnSuccess), "", getString(R.string.OK));
	                }
	            }else if(tempDo.equals("SetTipInfo")) {
	            	//返回值分析
	                Bundle bd = inMsg.getData();
	                String ReturnValue = bd.getString("ReturnValue");
	                String[] arrReurnValue = ReturnValue.split("\\n");
	                Common.Loading_Hide();
	                if(arrReurnValue[0].equals("OK")) {
	                	// The save path mirrors the delete path: success closes the screen once
	                	// confirmed, and failure leaves it open for another try.
	                	new MessageBox().Show(ThisContext, getString(R.string.app_name), getString(R.string.OperationSuccess), "", getString(R.string.OK)).BtnClick = new DialogInterface.OnClickListener(){
	        				public void onClick(DialogInterface dialog, int which) {
	        					if (which == DialogInterface.BUTTON_POSITIVE) { //确定
	        						
	        						//关闭此界面
	        						finish();
	        					}}};
	                }else {
	                	new MessageBox().Show(ThisContext, getString(R.string.app_name), getString(R.string.OperationUnSuccess), "", getString(R.string.OK));
	                }
	            }
        	} catch (Exception e) {}
        }};
	
}
