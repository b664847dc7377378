/*
 * Shows a form for adding, editing or deleting one tip of type 9 for the car chosen in
 * PublicCls.bus_AutoID, and sends the result to the server. onCreate reads the tip from the Intent
 * extras, fills the fields, chains a date picker into a time picker for the time field, and wires
 * the Save and Delete buttons. Save and Delete start a WebService call, SetTipInfo or DelTipInfo,
 * and show Common's loading indicator tagged with that name. WebService_handler picks the reply by
 * that tag. A background thread watches Common's loading state and tells FunHandler when a call
 * has run over 10 seconds. IsDestroy is shared with that thread and stops its loop.
 */
package com.velvalio.aczst;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.velvalio.aczst.entity.Car;
import com.velvalio.aczst.receiver.DemoApplication;
import com.velvalio.aczst.util.PublicCls;
import com.cynoria.uuzodll.Common;
import com.cynoria.uuzodll.MessageBox;
import com.cynoria.uuzodll.WebService;

import java.util.Calendar;
import java.util.Date;

public class TiXingAddActivity extends Activity {
	/**
	 * Volatile because the watcher thread reads it in its loop while the UI thread sets it in
	 * onDestroy.
	 */
	volatile Boolean IsDestroy = false;
	@Override
	public void onDestroy()
	{
		// Set before the superclass teardown so the watcher loop exits after its current
		// one-second sleep.
		IsDestroy = true;
		super.onDestroy();
	}
	
    int AutoID = 0;
    int TipType = 0;
    int TipMileage = 0;
    String TipName = "";
    String TipContent = "";
    /**
     * Default value only; onCreate replaces it with the parsed TipTime extra.
     */
    Date TipTime = Common.StrToDate("1900-01-01 00:00:00", "yyyy-MM-dd HH:mm:ss");
    Context ThisContext;
    private Car car;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tixingzhushou_add);
		ThisContext = this;
		
        //初始化数据
		Intent intent = getIntent();
        // AutoID 0 means a new tip: the title comes from a resource, the time defaults to 24 hours
        // ahead and Delete is hidden. Any other value is sent to the server as TipID.
        AutoID = intent.getIntExtra("AutoID", 0);
        TipType = intent.getIntExtra("TipType", 0);
        TipName = intent.getStringExtra("TipName");
        TipContent = intent.getStringExtra("TipContent");
        TipMileage = intent.getIntExtra("TipMileage", 0);
        TipTime = Common.StrToDate(intent.getStringExtra("TipTime"), "yyyy-MM-dd HH:mm:ss");
        // finish() only schedules the close, so the rest of onCreate still runs and binds the
        // views.
        if (TipType != 9)
        {
        	finish();
        }
		
        titleTextView = (TextView) findViewById(R.id.app_title_tv);
        if (AutoID==0)
        {
            titleTextView.setText(R.string.tixingzhushou_add);
        }
        else
        {
            titleTextView.setText(TipName);
        }
        app_title_ib = (ImageButton) findViewById(R.id.app_list_ib);
        app_title_ib.setBackgroundResource(R.drawable.selector_app_tiltle_return_ib);
        app_title_ib.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }});
        
	        //设定标题颜色
	        RelativeLayout app_title_bar = (RelativeLayout)titleTextView.getParent();
	        app_title_bar.setBackgroundColor(Color.argb(255, 00, 161, 216));
        
		//初始化车辆信息
		DemoApplication app = (DemoApplication) getApplication();
       	// The car is looked up by the shared PublicCls.bus_AutoID, not by an Intent extra. Its
       	// getBusid() is read later in both button handlers.
       	car = (Car) app.getAllCarList().get(PublicCls.bus_AutoID);
		if (car==null)
		{
			this.finish();
		}
		//获取对象
		EditText_1 = (EditText) findViewById(R.id.EditText_1);
		// Typed as a TextView; its text is set only by this code and the pickers below.
		EditText_2 = (TextView) findViewById(R.id.EditText_2);
		EditText_3 = (EditText) findViewById(R.id.EditText_3);
		//绑定
		EditText_1.setText(TipName);
		EditText_3.setText(TipContent);
		if (AutoID==0)
		{
	        //设置默认提醒时间为24小时之后
            Calendar instance = Calendar.getInstance();  
            // Starts from Common.ServerTime rather than the device clock. A server time of 14:37
            // gives 14:00:00 the next day, because the minutes are cut and ":00:00" is appended.
            instance.setTime(Common.ServerTime);
            instance.add(Calendar.HOUR, 24);
			EditText_2.setText(Common.DateToStr(instance.getTime(), "yyyy-MM-dd HH")+":00:00");
		}
		else
		{
			// For an existing tip the stored minutes are kept and the seconds are forced to 00.
			EditText_2.setText(Common.DateToStr(TipTime, "yyyy-MM-dd HH:mm")+":00");
		}
	    //点击日期框，更新日期
		EditText_2.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Every picker step re-parses this text, so it must stay in "yyyy-MM-dd HH:mm:ss"
				// form. The month from the text is reduced by 1 because DatePickerDialog counts
				// months from 0.
				Date dt = Common.StrToDate(EditText_2.getText().toString(), "yyyy-MM-dd HH:mm:ss");
				DatePickerDialog dialog = new DatePickerDialog(ThisContext, new OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
						Date dt = Common.StrToDate(EditText_2.getText().toString(), "yyyy-MM-dd HH:mm:ss");
						// Only the date part is replaced and the current time part is kept.
						// monthOfYear 2 and dayOfMonth 5 become "-03-05".
						EditText_2.setText(year+"-"+Common.StringFillZeroToBegin(String.valueOf(monthOfYear+1),2)+"-"+Common.StringFillZeroToBegin(String.valueOf(dayOfMonth),2)+" "+Common.DateToStr(dt, "HH:mm:ss"));
						//选择确定后，再次触发显示时间
						TimePickerDialog timedialog = new TimePickerDialog(ThisContext, new OnTimeSetListener() {
							// Keeps the date already written and replaces hours and minutes, with
							// seconds at 00. Hour 9 and minute 5 give "09:05:00".
							public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
								Date dt2 = Common.StrToDate(EditText_2.getText().toString(), "yyyy-MM-dd HH:mm:ss");
								EditText_2.setText(Common.DateToStr(dt2,"yyyy-MM-dd")+" "+Common.StringFillZeroToBegin(String.valueOf(hourOfDay),2)+":"+Common.StringFillZeroToBegin(String.valueOf(minute),2)+":00");
							}
						}, Integer.valueOf(Common.DateToStr(dt,"HH")),Integer.valueOf(Common.DateToStr(dt,"mm")), true);
						// The time dialog opens only after a date is confirmed. It starts from the
						// hour and minute read before the date changed and uses 24-hour mode.
						timedialog.show();
					}
				}, Integer.valueOf(Common.DateToStr(dt,"yyyy")),Integer.valueOf(Common.DateToStr(dt,"MM"))-1, Integer.valueOf(Common.DateToStr(dt,"dd")));
				dialog.show();
			}});
		//保存
		Btn_1 = (Button) findViewById(R.id.Btn_1);
		Btn_1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the name, content and time come from the form. TipType and TipMileage are
				// sent back as they arrived in the Intent.
				TipName = EditText_1.getText().toString().trim();
				TipContent = EditText_3.getText().toString().trim();
				TipTime = Common.StrToDate(EditText_2.getText().toString(), "yyyy-MM-dd HH:mm:ss");
				// The tag "SetTipInfo" and the current time set here are what the watcher thread
				// checks to detect a 10-second timeout.
				Common.Loading_Show(ThisContext, getString(R.string.is_loading),"SetTipInfo", 0, null, (byte)0, new Date(), true);
				// Parameters are alternating name and value pairs. The reply reaches
				// WebService_handler, which matches it by its msg.obj tag.
				new WebService(WebService_handler, 1000L, "", "SetTipInfo", new Object[]{
						"MobileCode",getSharedPreferences("MobileCode", Context.MODE_PRIVATE).getString("MobileCode", ""),
						"BusID", car.getBusid(),
						"TipID", AutoID,
						"TipName", TipName,
						"TipType", TipType,
						"TipContent", TipContent,
						"TipTime", Common.DateToStr(TipTime, "yyyy-MM-dd HH:mm:ss"),
						"TipMileage", TipMileage}).Begin();
			}});
		//删除
		Btn_2 = (Button) findViewById(R.id.Btn_2);
		if (AutoID==0)
		{
			// A new tip has no server id yet, so there is nothing to delete.
			Btn_2.setVisibility(View.GONE);
		}
		Btn_2.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				com.cynoria.uuzodll.MessageBox mymsgbox = new com.cynoria.uuzodll.MessageBox();
		 		mymsgbox.Show(ThisContext,getString(R.string.app_name), getString(R.string.areyousuretocancel), getString(R.string.Cancel),getString(R.string.OK)).BtnClick = new DialogInterface.OnClickListener() {
		 			@Override
		 			public void onClick(DialogInterface dialog, int which) {
		 				// Only the positive (OK) button sends the delete; Cancel just closes the
		 				// dialog.
		 				if (which == DialogInterface.BUTTON_POSITIVE) 
		 				{
		 					Common.Loading_Show(ThisContext, getString(R.string.is_loading),"DelTipInfo", 0, null, (byte)0, new Date(), true);
		 					new WebService(WebService_handler, 1000L, "", "DelTipInfo", new Object[]{
		 							"MobileCode",getSharedPreferences("MobileCode", Context.MODE_PRIVATE).getString("MobileCode", ""),
		 							"BusID", car.getBusid(),
		 							"TipID", AutoID}).Begin();
		 				}
		 			}};
			}});
		
		//启动超时处理线程
		Thread_TimeToDoing.start();
	}
	
	ImageButton app_title_ib;
	TextView titleTextView;
	EditText EditText_1,EditText_3;
	TextView EditText_2;
	Button Btn_1,Btn_2;
	/**
	 * Runs on the UI thread. For both calls, success means the first line of ReturnValue equals
	 * "OK", and the OK button on the success dialog closes the activity. Any exception here is
	 * caught and ignored.
	 */
	Handler WebService_handler = new Handler(){  
        @Override  
        public void handleMessage(Message msg) { 
     	   //获取回调
			try {
	            // A message without a tag returns early and leaves the loading indicator showing.
	            if (msg.obj==null) return;
	    	    String tagString = msg.obj.toString();
          	    if (tagString.equals("SetTipInfo"))
	   	   	    {
          	    	Bundle bundle = msg.getData();
          	    	// Only the first line is checked. "OK\nanything" counts as success, and any
          	    	// other first line shows the failure message.
          	    	String[] ReturnString = bundle.getString("ReturnValue").split("\\n");
     	            // The loading indicator is hidden before the result dialog appears, on both
     	            // success and failure.
     	            Common.Loading_Hide();
	     	        if (ReturnString[0].equals("OK"))
	     	        {
	     	        	MessageBox mymsgbox = new MessageBox();
						mymsgbox.Show(ThisContext,getString(R.string.app_name), getString(R.string.OperationSuccess), "",getString(R.string.OK)).BtnClick = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (which == DialogInterface.BUTTON_POSITIVE) 
								{
									finish();
								}
			   			}};
	     	        }
	    	        else
	    	        {
	    	        	MessageBox mymsgbox = new MessageBox();
						mymsgbox.Show(ThisContext,getString(R.string.app_name), getString(R.string.OperationUnSuccess), "",getString(R.string.OK));
	    	        }
	   	   	    }
          	    else if (tagString.equals("DelTipInfo"))
	   	   	    {
          	    	Bundle bundle = msg.getData();
          	    	String[] ReturnString = bundle.getString("ReturnValue").split("\\n");
     	            Common.Loading_Hide();
	     	        if (ReturnString[0].equals("OK"))
	     	        {
	     	        	MessageBox mymsgbox = new MessageBox();
						mymsgbox.Show(ThisContext,getString(R.string.app_name), getString(R.string.OperationSuccess), "",getString(R.string.OK)).BtnClick = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (which == DialogInterface.BUTTON_POSITIVE) 
								{
									finish();
								}
			   			}};
	     	        }
	    	        else
	    	        {
	    	        	MessageBox mymsgbox = new MessageBox();
						mymsgbox.Show(ThisContext,getString(R.string.app_name), getString(R.string.OperationUnSuccess), "",getString(R.string.OK));
	    	        }
	   	   	    }
			}catch(Exception ex){
	        }
        }};
        
 	//对话框的处理
 	Handler FunHandler = new Handler(){  
        @Override  
        public void handleMessage(Message msg) { 
    	    // what -1 is sent only by the watcher thread. It closes the loading indicator and
    	    // shows the status_TerminalSignalWeak message.
    	    if (msg.what==-1) {
    	    	//超时主动隐藏
    	    	try{
    	    		Common.Loading_Hide();
			    	MessageBox mymsgbox = new MessageBox();
					mymsgbox.Show(ThisContext,getString(R.string.app_name), getString(R.string.status_TerminalSignalWeak), "",getString(R.string.OK));
	    	    } catch(Exception ex) {}
	       }
        }};
  
    //描述:超时的刷新
	Thread Thread_TimeToDoing = new Thread(){
		// Polls once a second until IsDestroy is set. It reads Common's loading fields, which are
		// shared, and never touches views itself.
		@Override
		public void run() {
			long count = 0;
			while (!IsDestroy)
			{
				try {
					// A loading start date in year 1900 is treated as having no start time, so no
					// timeout is checked.
					if (Common.Loading_IsShow && Common.DateToStr(Common.Loading_ShowDate, "yyyy").equalsIgnoreCase("1900")==false)
					{
						//如果是设定或删除提醒信息
						if (Common.Loading_Tag_String.equalsIgnoreCase("SetTipInfo") || Common.Loading_Tag_String.equalsIgnoreCase("DelTipInfo"))
						{
			    			// Sends the timeout once the start time plus 10 seconds is in the
			    			// past. A start at 12:00:00 first fires on the first poll after
			    			// 12:00:10, and fires again on each later poll while these conditions
			    			// still hold.
			    			if (Common.DateAddSeconds(Common.Loading_ShowDate, 10L).before(new Date()))
			   				{
			    				FunHandler.sendMessage(FunHandler.obtainMessage(-1, 0, 0, null));
			    			}
						}						
					}
					++count;
					int i = (int) (count % 3);
					if (count > 60)
					{
						count = 1;
					}
				} catch (Exception e) {
				}
				try {
					// The one-second sleep sets both how often polling happens and how quickly the
					// loop notices IsDestroy.
					Thread.sleep(1000);
				} catch (Exception e) {
				}
			}
		}
	};
}
