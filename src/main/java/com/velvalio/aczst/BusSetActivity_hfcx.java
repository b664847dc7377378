/*
 * Android screen for sending one vehicle a setting made of two text values, a day (0 to 31) and an
 * hour (0 to 23). The button builds an SMS-style command string. When the socket is connected and
 * logged in, it also builds a binary payload, queues it over TCP as a 0x09 packet with a resend
 * entry, and shows a loading dialog tagged "0x09". A background thread watches the loading state
 * shared through Common and, after 15 seconds of server time, posts to the handler, which offers
 * to send the command by SMS instead. A receiver for "BusSet" broadcasts turns status codes into
 * dialogs; onCreate registers it and onDestroy unregisters it and stops the thread.
 */
package com.velvalio.aczst;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velvalio.aczst.db.DBManager;
import com.velvalio.aczst.entity.Car;
import com.velvalio.aczst.receiver.DemoApplication;
import com.velvalio.aczst.util.PublicCls;
import com.velvalio.aczst.util.SendSmsUtil;
import com.cynoria.uuzodll.ByteCls;
import com.cynoria.uuzodll.Common;
import com.cynoria.uuzodll.ExitApplication;
import com.cynoria.uuzodll.MessageBox;

import java.util.ArrayList;
import java.util.List;

public class BusSetActivity_hfcx extends Activity{

	private DBManager mgr;//数据库管理

	private Car car;
	/**
	 * Written on the main thread in onDestroy and read by the polling thread, so it is volatile
	 * for the loop to see the change.
	 */
	volatile Boolean IsDestroy = false;//是否摧毁
	
	/**
	 * Copied from the selected Car in onCreate; BusTel is the number every SMS fallback goes to.
	 */
	String BusID = "";
	String BusNo = "";
	String BusTel = "";
	String MasterTel = "";
	String TerminalPwd = "";
	int bus_AutoID = -1;
	
	/**
	 * Initial values from the intent extras, shown in the two fields and two sliders.
	 */
	String Value_String = "";
	String Value2_String = "";
	int Value_Int = 0;
	int Value2_Int = 0;
	
	/**
	 * Read from the form on each click; SMSContent keeps the last command built, and the receiver
	 * and dialogs reuse it.
	 */
	private String _value1;
	private String _value2;
	private int _value3;
	private int _value4;
	private String SMSContent;//短信指令内容
	
	@Override
	protected void onStart() {// 界面的初始化动作
		super.onStart();
	}
	
	@Override
	public void onDestroy(){//销毁时执行
		IsDestroy = true;//用于停止线程
		unregisterReceiver(Set_hfcx_Receiver);
		
		super.onDestroy();
	}
	
	//启动一个线程处理
	Thread Thread_TimeToUpdate = new Thread() {
		// Checks once a second until destroy. It acts only when the loading dialog is shown, its
		// show date's year is not "1900", its tag is "0x09" and show date plus 15 s is before
		// Common.ServerTime. Example: shown at 10:00:00 with server time 10:00:16 posts message 0.
		public void run() {
			while (IsDestroy==false) {//当摧毁界面时停止
				//检查是否有超时情况
				if(Common.Loading_IsShow==true){
					if(Common.DateToStr(Common.Loading_ShowDate,"yyyy").equalsIgnoreCase("1900")){
						
					}else{
						if(Common.Loading_Tag_String.equalsIgnoreCase("0x09")){            //设置返回超时
							if(Common.DateAddSeconds(Common.Loading_ShowDate, 15).before(Common.ServerTime)){
								FunHandler.sendMessage(FunHandler.obtainMessage(0));
							}
						}
					}
				}
				
				try {
					Thread.sleep(1000);
				} catch (Exception ex) {
				}
			}
		}
	};
		
	/**
	 * Created on the main thread with no looper argument, so handleMessage runs there and may
	 * touch the UI the polling thread cannot.
	 */
	Handler FunHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				if (msg.what == 0) {
					// Loading_Tag_Obj holds the command string passed to Loading_Show on click, so
					// the SMS offered here is the one that timed out.
					if(Common.Loading_Tag_Obj!=null){
						final String SMSContent = Common.Loading_Tag_Obj.toString();
						Common.Loading_Hide();//隐藏等待框
						MessageBox mb =new MessageBox();
						// Show returns an object whose BtnClick field receives the button
						// listener; only BUTTON_POSITIVE acts.
						mb.Show(BusSetActivity_hfcx.this, BusSetActivity_hfcx.this.getString(R.string.app_name),BusSetActivity_hfcx.this.getString(R.string.TerminalSignalWeak),BusSetActivity_hfcx.this.getString(R.string.Cancel),BusSetActivity_hfcx.this.getString(R.string.OK)).BtnClick = new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (which==DialogInterface.BUTTON_POSITIVE) {
									// The instance is not kept; only its construction, given the
									// context, phone number and text, is relied on.
									SendSmsUtil SS_util = new SendSmsUtil(BusSetActivity_hfcx.this,BusTel,SMSContent);
								}
							}
						};
					}
				}
			} catch (Exception ex) {
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bus_set_hfcx);
		
		//注册监听
		IntentFilter filter=new IntentFilter();
		// Must match the action string checked in Set_hfcx_Receiver.onReceive.
		filter.addAction("BusSet");
		registerReceiver(Set_hfcx_Receiver, filter);
		
		final Bundle bundle = this.getIntent().getExtras();
		if(bundle != null){//传递初始化参数
			// Bundle.getInt returns 0 for a missing key, so only a missing bundle leaves
			// bus_AutoID at -1 and finishes the screen.
			bus_AutoID = bundle.getInt("bus_AutoID");
			Value_String = bundle.getString("value");
			Value2_String = bundle.getString("value2");
			Value_Int = bundle.getInt("value3");
			Value2_Int = bundle.getInt("value4");
		}
		
		if(bus_AutoID==-1){
			finish();
			return;
		}
		
		mgr = new DBManager(BusSetActivity_hfcx.this);
		car = mgr.getCarInfo(bus_AutoID);
		
		// The database result is replaced by the entry in the application's car list at the index
		// stored under "_id" in the "carInfo" preferences.
		car = (Car) ((DemoApplication) getApplication()).getAllCarList().get(getSharedPreferences("carInfo", Context.MODE_PRIVATE).getInt("_id", -1));		// 赋值给全局变量		
		
		BusNo = car.getBusno();
		BusID = car.getBusid();
		BusTel = car.getBustel();
		MasterTel = car.getMastertel();
		TerminalPwd = car.getTerminalpwd();
		
		// The receiver is already registered here, and onDestroy still unregisters it after
		// finish.
		if(BusID.equalsIgnoreCase("")){//没有车辆编号
			finish();
			return;
		}

		ExitApplication.getInstance().addActivity(this);
		
		// Only the upper bounds are capped, e.g. a passed day of 40 becomes 31 and hour 30 becomes
		// 23.
		if(Value_Int>31){
			Value_Int = 31;
		}
		
		if(Value2_Int>23){
			Value2_Int = 23;
		}
		
		EditText et = (EditText)this.findViewById(R.id.busset_hfcx_editText_1);
		et.setText(Value_String);
		
		et = (EditText)this.findViewById(R.id.busset_hfcx_editText_2);
		et.setText(Value2_String);
		
		SeekBar sb = (SeekBar)this.findViewById(R.id.busset_hfcx_seekBar_1);
		// Progress 0 shows the plain monthcheckday text; otherwise the number sits between two
		// strings, e.g. progress 5 gives half text, "5", then the last text.
		sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){ 
			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) { 
				TextView tv_1 = (TextView) findViewById(R.id.busset_hfcx_textView_1);
				if(arg1 == 0){
					tv_1.setText(BusSetActivity_hfcx.this.getString(R.string.monthcheckday));
				}else{
					tv_1.setText(BusSetActivity_hfcx.this.getString(R.string.monthcheckday_half)+ arg1 + BusSetActivity_hfcx.this.getString(R.string.monthcheckday_half_last));
				}
			}
			public void onStartTrackingTouch(SeekBar arg0) {

			}
			public void onStopTrackingTouch(SeekBar arg0) {

			} 
		});
		
		// The label is set directly because setProgress calls onProgressChanged only when the
		// value actually changes, e.g. 0 on a slider already at 0.
		TextView tv_1 = (TextView) findViewById(R.id.busset_hfcx_textView_1);
		if(Value_Int == 0){
			tv_1.setText(this.getString(R.string.monthcheckday));
		}else{
			tv_1.setText(this.getString(R.string.monthcheckday_half)+ Value_Int + this.getString(R.string.monthcheckday_half_last));
		}
		sb.setProgress(Value_Int);
		
		sb = (SeekBar)this.findViewById(R.id.busset_hfcx_seekBar_2);
		sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){ 
			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) { 
				TextView tv_1 = (TextView) findViewById(R.id.busset_hfcx_textView_2);
				tv_1.setText(BusSetActivity_hfcx.this.getString(R.string.monthcheckhour_half)+ arg1 + BusSetActivity_hfcx.this.getString(R.string.monthcheckhour_half_last));
			}
			public void onStartTrackingTouch(SeekBar arg0) {

			}
			public void onStopTrackingTouch(SeekBar arg0) {

			} 
		});
		
		tv_1 = (TextView) findViewById(R.id.busset_hfcx_textView_2);
		tv_1.setText(this.getString(R.string.monthcheckhour_half)+ Value2_Int + this.getString(R.string.monthcheckhour_half_last));
		
		sb.setProgress(Value2_Int);
		
		
		Button Btn = (Button) this.findViewById(R.id.busset_hfcx_Button);
		Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				byte[] bussetbyte;
				// Status 50011 is stored before validation, so it stays written even when a check
				// below returns early.
				getSharedPreferences("SET_NOW",Context.MODE_PRIVATE).edit().putInt("setstatus", 50011).commit();//先设置成“正在设置”状态
				
				EditText et = (EditText) findViewById(R.id.busset_hfcx_editText_1);
				// The trimmed text is written back so the field shows exactly what will be sent.
				et.setText(et.getText().toString().trim());
				_value1 = et.getText().toString();
				if(_value1.equalsIgnoreCase("")){
					MessageBox mb =new MessageBox();
					mb.Show(BusSetActivity_hfcx.this, getString(R.string.app_name),getString(R.string.InputTheOperatorNumber),"",getString(R.string.OK));
					et.requestFocus();
					et.selectAll();
					return;
				}
				
				et = (EditText) findViewById(R.id.busset_hfcx_editText_2);
				et.setText(et.getText().toString().trim());
				_value2 = et.getText().toString();
				if(_value2.equalsIgnoreCase("")){
					MessageBox mb =new MessageBox();
					mb.Show(BusSetActivity_hfcx.this, getString(R.string.app_name),getString(R.string.InputTheSMSMessageContent),"",getString(R.string.OK));
					et.requestFocus();
					et.selectAll();
					return;
				}

				// Texts longer than 40 characters are rejected before any command is built.
				if(_value2.length()>40){
					MessageBox mb =new MessageBox();
					mb.Show(BusSetActivity_hfcx.this, getString(R.string.app_name),getString(R.string.TheInputContentIsTooLong),"",getString(R.string.OK));
					et.requestFocus();
					et.selectAll();
					return;	
				}

				SeekBar sb = (SeekBar) findViewById(R.id.busset_hfcx_seekBar_1);
				_value3 = sb.getProgress();
				
				sb = (SeekBar) findViewById(R.id.busset_hfcx_seekBar_2);
				_value4 = sb.getProgress();
				
				// Example: password "123456", values "10086" and "CXYE", day 5, hour 8 give
				// "123456#FQ*10086*CXYE*5*8#".
				SMSContent = TerminalPwd + "#FQ*"+_value1+"*"+_value2+"*"+_value3+"*"+_value4+"#";
				
				//发送设置指令
				
				if(PublicCls.Socket_IsConnect==true && PublicCls.Socket_IsLogin==true){
					// This ID ties the packet, its resend entry and the loading dialog's tag
					// together.
					int DataID = ByteCls.CreateDataID();//获取一个数据标示ID
	
					byte[] bb = {};
					List<Byte> bussetlist = new ArrayList<Byte>();
					
					// Payload layout is ASCII text 1, a 0 byte, ASCII text 2, a 0 byte, then day
					// and hour bytes. Example "10086", "CXYE", 5, 8 gives 5+1+4+1+1+1 = 13 bytes.
					// If encoding throws, that text becomes empty but its 0 byte is still added.
					try {bb = _value1.getBytes("ASCII"); } catch (Exception e) { bb = new byte[0]; }
					for(int i=0;i<bb.length;i++){
						bussetlist.add(bb[i]);
					}
					bussetlist.add((byte)0);
					
					try { bb = _value2.getBytes("ASCII");} catch (Exception e) { bb = new byte[0]; }
	    			for(int i=0;i<bb.length;i++){
	    				bussetlist.add(bb[i]);
	    			}
	    			bussetlist.add((byte)0);
	    			
	    			// Day and hour fit in a byte because the sliders are read after the caps of 31
	    			// and 23.
	    			bussetlist.add((byte)_value3);
	    			bussetlist.add((byte)_value4);
					
	    			bussetbyte = Common.ListToBytes(bussetlist);
				
	    			// With no TCP client nothing is queued, but the loading dialog below is still
	    			// shown, so the 15-second timeout later offers SMS.
	    			if(PublicCls._Socket_TCPClient != null) {//TCP接口
						
						// Vehicle ID, owner number and password joined by "|" travel as text in
						// the packet.
						String PositioningData = BusID + "|" + MasterTel + "|" + TerminalPwd;
						
						byte[] _SendBytes = ByteCls.CreatData_09(PublicCls.This_MobileID,DataID,Common.ServerTime,PositioningData,(byte) 0x22,bussetbyte);
						// The packet is added to the resend list before it is queued, under the
						// same type 0x09 and DataID.
						PublicCls.ReSend_Add((byte)0x09, DataID, _SendBytes);//添加到重发机制
						
						PublicCls._Socket_TCPClient.SendBytesList_Add(_SendBytes);
					}

						//显示等待界面
						Common.Loading_Show(BusSetActivity_hfcx.this,getString(R.string.Sending),"0x09",DataID,SMSContent,(byte)0x22,Common.ServerTime);
				}else{//还未连接
		
					// Copied to a final local so the dialog's inner listener can use it.
					final String SMSContent = BusSetActivity_hfcx.this.SMSContent.toString();
					MessageBox mb =new MessageBox();
					mb.Show(BusSetActivity_hfcx.this, getString(R.string.app_name),getString(R.string.NotConnect_Prompt),getString(R.string.Cancel),getString(R.string.OK)).BtnClick = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (which==DialogInterface.BUTTON_POSITIVE) {
								SendSmsUtil SS_util = new SendSmsUtil(BusSetActivity_hfcx.this,BusTel,SMSContent);
							}
						};
					};
				}
			}
		});
		
		
		Thread_TimeToUpdate.start();
	}
	
	BroadcastReceiver Set_hfcx_Receiver=new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// Before any click SMSContent is null, so an empty string stands in for the SMS text.
			final String SMSContent = BusSetActivity_hfcx.this.SMSContent == null ? "" : BusSetActivity_hfcx.this.SMSContent;
			if(intent.getAction().equals("BusSet")){//收到设置状态通知
				int set_status = intent.getIntExtra("set_status", -1);
				switch(set_status){
				// The loading dialog is shown again with the same tags and the current server
				// time, which restarts the polling thread's 15-second window.
				case 50001:
					Common.Loading_Show(BusSetActivity_hfcx.this,getString(R.string.ServerSendToTerminal),Common.Loading_Tag_String,Common.Loading_Tag_Int,Common.Loading_Tag_Obj,Common.Loading_Tag_Byte,Common.ServerTime);
					break;
				case 50002:
					Common.Loading_Hide();
					new MessageBox().Show(BusSetActivity_hfcx.this, getString(R.string.app_name),getString(R.string.DonotSupport),"",getString(R.string.OK));
					break;
				// Codes 50003, 50004, 50005 and 50010 each hide the loading dialog and offer the
				// SMS fallback; the others only inform.
				case 50003:
					Common.Loading_Hide();
					MessageBox mb =new MessageBox();
					mb.Show(BusSetActivity_hfcx.this, getString(R.string.app_name),getString(R.string.Not_online),getString(R.string.Cancel),getString(R.string.OK)).BtnClick = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (which==DialogInterface.BUTTON_POSITIVE) {
								SendSmsUtil SS_util = new SendSmsUtil(BusSetActivity_hfcx.this,BusTel,SMSContent);
							}
						}
					};
					break;
				// Same SMS offer as 50003, with a different message text.
				case 50004:
					Common.Loading_Hide();
					mb =new MessageBox();
					mb.Show(BusSetActivity_hfcx.this, getString(R.string.app_name),getString(R.string.another_one_use),getString(R.string.Cancel),getString(R.string.OK)).BtnClick = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (which==DialogInterface.BUTTON_POSITIVE) {
								SendSmsUtil SS_util = new SendSmsUtil(BusSetActivity_hfcx.this,BusTel,SMSContent);
							}
						}
					};
					break;
				case 50005:
					Common.Loading_Hide();
					mb =new MessageBox();
					mb.Show(BusSetActivity_hfcx.this, getString(R.string.app_name),getString(R.string.Server_busy_now),getString(R.string.Cancel),getString(R.string.OK)).BtnClick = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (which==DialogInterface.BUTTON_POSITIVE) {
								SendSmsUtil SS_util = new SendSmsUtil(BusSetActivity_hfcx.this,BusTel,SMSContent);
							}
						}
					};
					break;
				// Codes 50006 to 50009 report the outcome with one OK button and no SMS offer.
				case 50006:
					Common.Loading_Hide();
					new MessageBox().Show(BusSetActivity_hfcx.this, getString(R.string.app_name),getString(R.string.OperationSuccess),"",getString(R.string.OK));
					break;
				case 50007:
					Common.Loading_Hide();
					new MessageBox().Show(BusSetActivity_hfcx.this, getString(R.string.app_name),getString(R.string.OperationUnSuccess),"",getString(R.string.OK));
					break;	
				case 50008:
					Common.Loading_Hide();
					new MessageBox().Show(BusSetActivity_hfcx.this, getString(R.string.app_name),getString(R.string.MasterTelIsError),"",getString(R.string.OK));
					break;	
				case 50009:
					Common.Loading_Hide();
					new MessageBox().Show(BusSetActivity_hfcx.this, getString(R.string.app_name),getString(R.string.BusPwdError),"",getString(R.string.OK));
					break;	
				// Same message and SMS offer as the timeout handler gives.
				case 50010:
					Common.Loading_Hide();
					mb =new MessageBox();
					mb.Show(BusSetActivity_hfcx.this, getString(R.string.app_name),getString(R.string.TerminalSignalWeak),getString(R.string.Cancel),getString(R.string.OK)).BtnClick = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (which==DialogInterface.BUTTON_POSITIVE) {
								SendSmsUtil SS_util = new SendSmsUtil(BusSetActivity_hfcx.this,BusTel,SMSContent);
							}
						}
					};
					break;
				}
			}
		}
	};
}
