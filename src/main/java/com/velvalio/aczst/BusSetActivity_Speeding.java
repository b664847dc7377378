/*
 * Lets the user pick an overspeed alarm speed and an overspeed duration for one vehicle terminal,
 * then sends both as a command. onCreate reads the starting values from the intent, loads the
 * vehicle fields, wires two seek bars to their labels and a summary line, and hooks up the send
 * button. A click sends a 0x09 packet with command byte 44 over the shared socket when it is
 * connected and logged in; otherwise it offers an SMS carrying the same setting. A one-second
 * polling thread and a "BusSet" broadcast receiver then follow the reply: the thread raises a
 * timeout after 15 seconds of loading, and the receiver turns status codes into dialogs, several
 * of which also offer the SMS fallback.
 */
package com.velvalio.aczst;

import java.util.List;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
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

public class BusSetActivity_Speeding extends Activity {
	/**
	 * Text of the last SMS built by the send button. The broadcast receiver reads it later for its
	 * SMS fallback, so it is null until the first click.
	 */
	private String SMSContent;
	private int _value;
	private int _value2;
	private Car car;
	private DBManager mgr;//数据库连接
	/**
	 * Set in onDestroy. The polling thread checks it each second and leaves its loop once it is
	 * true, and volatile makes that write visible to the thread.
	 */
	volatile Boolean IsDestroy=false;
	String BusID="";//终端号（车辆标识）
	String BusNo="";//车牌号码
	String BusTel="";//车机手机号
	String MasterTel="";//主监控号码
	String TerminalPwd="";//终端密码
	int bus_AutoID=-1;//车辆ID
	/**
	 * Starting speed and duration come from the intent extras "value" and "value2". Both stay 0
	 * when no extras are given.
	 */
	int Value_Int=0;
	int Value2_Int=0;
	
	@Override  
	protected void onStart() {  
	 super.onStart();  
	}
	
	@Override
	public void onDestroy() { 
		IsDestroy=true;
		// Stopping the polling loop first and then removing the receiver means no further status
		// broadcast reaches this screen during teardown.
		unregisterReceiver(Set_Speeding_Receiver); 
		super.onDestroy();    
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bus_set_speeding);
		
		// The receiver is registered before any early finish(). Finishing here still runs
		// onDestroy, so its unregisterReceiver always has a matching registration.
		IntentFilter SchedualFilter = new IntentFilter();
		SchedualFilter.addAction("BusSet");
		registerReceiver(Set_Speeding_Receiver, SchedualFilter);
		
		
		Bundle b= this.getIntent().getExtras();
		if(null!=b){
			bus_AutoID=b.getInt("bus_AutoID");
			Value_Int=b.getInt("value");
			Value2_Int=b.getInt("value2");
		}
		// Without a "bus_AutoID" extra the id stays -1 and the screen closes at once.
		if(bus_AutoID==-1){
			finish();
			return;
		}
		mgr = new DBManager(BusSetActivity_Speeding.this);
		//按车辆ID查询车辆信息
		car = mgr.getCarInfo(bus_AutoID);
		
		//从全局车辆集合中取当前车辆
		DemoApplication application = (DemoApplication) BusSetActivity_Speeding.this.getApplication();
		List<Car> allCarList = application.getAllCarList();
		//获取SharePreferences对象
		SharedPreferences carInfo = this.getSharedPreferences("carInfo",Context.MODE_PRIVATE);
		// The vehicle actually used is the entry of the application's car list at the index stored
		// under "_id" in the "carInfo" preferences. It replaces the row just read from the
		// database.
		int busid_int = carInfo.getInt("_id", -1);
		car = allCarList.get(busid_int);
		
		BusNo=car.getBusno();
		BusID=car.getBusid();
		BusTel=car.getBustel();
		MasterTel=car.getMastertel();
		TerminalPwd=car.getTerminalpwd();
		
		//判断车机ID是否存在
		if(BusID.equalsIgnoreCase("")){
			finish();
			return;
		}
		
		ExitApplication.getInstance().addActivity(BusSetActivity_Speeding.this);
		
		// Starting values are capped at 160 km/h and 120 s, and smaller values pass through
		// unchanged. For example, 200 becomes 160 while 90 stays 90.
		if(Value_Int>160){
			Value_Int=160;
		}
		if(Value2_Int>120){
			Value2_Int=120;
		}
		SeekBar seekBar = (SeekBar) findViewById(R.id.busset_Speeding_seekBar_1);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// A progress of 0 means the alarm is cancelled, and only the value label changes
				// while the summary line keeps its previous text. Any other progress also rebuilds
				// the summary from the duration bar and this speed.
				if(progress==0){
					((TextView) findViewById(R.id.busset_Speeding_textView_1)).setText(getString(R.string.OverspeedAlarmValueCancel));
				}else{
					((TextView) findViewById(R.id.busset_Speeding_textView_1)).setText(getString(R.string.OverspeedAlarmValue)+progress+"KM/H");
					((TextView) findViewById(R.id.speed_info)).setText(
							getString(R.string.speed_info1) + 
							((SeekBar) findViewById(R.id.busset_Speeding_seekBar_2)).getProgress() + 
							getString(R.string.speed_info2) + progress + 
							getString(R.string.speed_info3));
				}
				
		}
		});
		SeekBar seekBar2 = (SeekBar) findViewById(R.id.busset_Speeding_seekBar_2);
		seekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			((TextView) findViewById(R.id.busset_Speeding_textView_2)).setText(getString(R.string.Overspeed_time)+progress+""+getString(R.string.second));
			((TextView) findViewById(R.id.speed_info)).setText(
						getString(R.string.speed_info1) + progress + 
						getString(R.string.speed_info2) + 
						((SeekBar) findViewById(R.id.busset_Speeding_seekBar_1)).getProgress() + 
						getString(R.string.speed_info3));
			
		}
		});
		((SeekBar) findViewById(R.id.busset_Speeding_seekBar_1)).setProgress(Value_Int);			
		((SeekBar) findViewById(R.id.busset_Speeding_seekBar_2)).setProgress(Value2_Int);			
		// Labels are also set directly because setProgress fires no change callback when a bar
		// already holds the value, as a bar left at 0 would.
		if(Value_Int==0){
			((TextView) findViewById(R.id.busset_Speeding_textView_1)).setText(getString(R.string.OverspeedAlarmValueCancel));
		}else{
			((TextView) findViewById(R.id.busset_Speeding_textView_1)).setText(getString(R.string.OverspeedAlarmValue)+Value_Int+"KM/H");
		}
		((TextView) findViewById(R.id.busset_Speeding_textView_2)).setText(getString(R.string.Overspeed_time)+Value2_Int+getString(R.string.second));
		((TextView) findViewById(R.id.speed_info)).setText(
						getString(R.string.speed_info1)+Value2_Int+
						getString(R.string.speed_info2)+Value_Int+
						getString(R.string.speed_info3));
		((Button) findViewById(R.id.busset_Speeding_Button)).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				SharedPreferences SET_NOW = getSharedPreferences("SET_NOW", Context.MODE_PRIVATE);
				// Stores status 50011 under "setstatus" in the "SET_NOW" preferences before
				// anything is sent.
				SET_NOW.edit().putInt("setstatus",50011).commit();	
				
				_value=((SeekBar) findViewById(R.id.busset_Speeding_seekBar_1)).getProgress();
				_value2=((SeekBar) findViewById(R.id.busset_Speeding_seekBar_2)).getProgress();
				// This is the SMS form of the command: password, "#SO*", speed, "*", seconds, "#".
				// With password P, 80 km/h and 10 s it reads "P#SO*80*10#".
				SMSContent=TerminalPwd+"#"+"SO"+"*"+_value+"*"+_value2+"#";
				
				// Both flags must be true to use the socket. Otherwise the user is asked whether
				// to send the SMS instead.
				if(PublicCls.Socket_IsConnect==true && PublicCls.Socket_IsLogin==true){
					int tempID=ByteCls.CreateDataID();
					
					if(PublicCls._Socket_TCPClient!=null)
					{
						// The packet body is command 44 plus the two values as single bytes.
						// Speeds above 127 wrap in Java's signed byte: 160 becomes -96, but its
						// low eight bits 0xA0 still hold 160. The string argument joins terminal
						// id, master number and password with "|".
						byte[] temp=ByteCls.CreatData_09(PublicCls.This_MobileID,tempID,Common.ServerTime,BusID+"|"+MasterTel+"|"+TerminalPwd,
							(byte)44,
							new byte[]{(byte)_value,(byte)_value2}
							);
						// The packet is registered under type 9 and tempID with
						// PublicCls.ReSend_Add, then queued on the TCP client.
						PublicCls.ReSend_Add((byte)9,tempID,temp);
						PublicCls._Socket_TCPClient.SendBytesList_Add(temp);
					}
					// The loading tag "0x09" and the SMS text stored here are what the polling
					// thread and FunHandler later match and read.
					Common.Loading_Show(BusSetActivity_Speeding.this,getString(R.string.Sending),"0x09",tempID,SMSContent,(byte)44,Common.ServerTime);
				}else{
					// This final copy for the dialog callback is taken at click time, so the
					// dialog sends the text from this click.
					final String _SMSContent=SMSContent.toString();
					
					MessageBox dlg=new MessageBox().Show(BusSetActivity_Speeding.this,
						getString(R.string.app_name),//标题
						getString(R.string.NotConnect_Prompt),
						getString(R.string.Cancel),
						getString(R.string.OK));
					dlg.BtnClick=new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							switch(arg1){
								case AlertDialog.BUTTON_POSITIVE://改用短信发送
									new SendSmsUtil(BusSetActivity_Speeding.this,BusTel,_SMSContent);
									break;
								case AlertDialog.BUTTON_NEGATIVE://不进行任何操作
									break;
							}
						}
					};
				}
			}
		});
		// The thread is started only after every check above passes, and it runs until onDestroy
		// sets IsDestroy.
		Thread_TimeToUpdate.start();//启动定时器线程
	}
	//定时器线程
	Thread Thread_TimeToUpdate = new Thread(){
		// Polls once a second on a background thread and only posts to FunHandler. FunHandler was
		// created on the main thread, so the dialogs are built there.
		public void run() { 
			while(IsDestroy==false){
				// The timeout applies only while a loading box tagged "0x09" is shown and its show
				// date is not in the year 1900.
				if(Common.Loading_IsShow && !Common.DateToStr(Common.Loading_ShowDate,"yyyy").equalsIgnoreCase("1900") && Common.Loading_Tag_String.equalsIgnoreCase("0x09")){
					// Fires when the show time plus 15 seconds is before the server time; for
					// example, shown at 10:00:00 with server time 10:00:16. The message is posted
					// again each second while these conditions still hold.
					if(Common.DateAddSeconds(Common.Loading_ShowDate,15).before(Common.ServerTime)){
						FunHandler.sendMessage(FunHandler.obtainMessage(0));
					}
				}
				try {
					Thread.sleep(1000);//延时1秒进行监听
				} catch (Exception e) {	
				}
			}
		}
	};
	
	//创建监听处理器
	Handler FunHandler = new Handler(){
		@Override 
		public void handleMessage(Message msg) {
			try{
				switch (msg.what){//判断标志位
					case 0://发送后超过15秒仍无回应
						// The SMS text comes from the loading box's tag object, which the send
						// button set, not from the SMSContent field.
						if(Common.Loading_Tag_Obj!=null){
							final String SMSContent=Common.Loading_Tag_Obj.toString();//获取待发送的短信内容
							Common.Loading_Hide();
							MessageBox dlg=new MessageBox().Show(BusSetActivity_Speeding.this,
							getString(R.string.app_name),//标题
							getString(R.string.TerminalSignalWeak),
							getString(R.string.Cancel),
							getString(R.string.OK));
							dlg.BtnClick=new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0, int arg1) {
								switch(arg1){
									case AlertDialog.BUTTON_POSITIVE://改用短信发送
										new SendSmsUtil(BusSetActivity_Speeding.this,BusTel,SMSContent);
										break;
									case AlertDialog.BUTTON_NEGATIVE://不进行任何操作
										break;
									}
								}
							};
						}
						break;
					default:
						break;
				}
			}catch(Exception ex){}
		}}; 
		
	BroadcastReceiver Set_Speeding_Receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Read when the broadcast arrives. Empty text is used if nothing has been sent from
			// this screen yet.
			final String _SMSContent=SMSContent==null?"":SMSContent;
			
			if(intent.getAction().equals("BusSet")){
				// Codes 50003, 50004, 50005 and 50010 hide the loading box and offer an SMS
				// fallback. Codes 50002 and 50006 to 50009 only show a message, and 50001 keeps
				// loading with new text. Any other code, including -1 for a missing extra, is
				// ignored.
				switch(intent.getIntExtra("set_status", -1)){
					case 50001://服务器已发送至终端
						// Shows the loading box again with the same tags and the current server
						// time, so the tag checks in the polling thread still match.
						Common.Loading_Show(BusSetActivity_Speeding.this,getString(R.string.ServerSendToTerminal),Common.Loading_Tag_String,Common.Loading_Tag_Int,Common.Loading_Tag_Obj,Common.Loading_Tag_Byte,Common.ServerTime);
						break;
					case 50002://终端不支持此指令
						Common.Loading_Hide();
						new MessageBox().Show(BusSetActivity_Speeding.this,
							getString(R.string.app_name),//标题
							getString(R.string.DonotSupport),
							"",
							getString(R.string.OK));
						break;
					case 50003://终端不在线
						Common.Loading_Hide();
						
						MessageBox dlg=new MessageBox().Show(BusSetActivity_Speeding.this,
							getString(R.string.app_name),//标题
							getString(R.string.Not_online),
							getString(R.string.Cancel),
							getString(R.string.OK));
						
						dlg.BtnClick=new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								switch(arg1){
									case AlertDialog.BUTTON_POSITIVE://终端不在线时改用普通短信发送
										new SendSmsUtil(BusSetActivity_Speeding.this,BusTel,_SMSContent);
										break;
									case AlertDialog.BUTTON_NEGATIVE://不进行任何操作
										break;
								}
							}
						};
						break;
					case 50004://另一伙人正在操作
						Common.Loading_Hide();
						
						dlg=new MessageBox().Show(BusSetActivity_Speeding.this,
							getString(R.string.app_name),//标题
							getString(R.string.another_one_use),
							getString(R.string.Cancel),
							getString(R.string.OK));
						dlg.BtnClick=new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								switch(arg1){
									case AlertDialog.BUTTON_POSITIVE://发送普通短信另一伙人正在操作
										new SendSmsUtil(BusSetActivity_Speeding.this,BusTel,_SMSContent);
										break;
									case AlertDialog.BUTTON_NEGATIVE://不进行任何操作
										break;
								}
							}
						};
						break;
					case 50005://系统繁忙
						Common.Loading_Hide();
						
						dlg=new MessageBox().Show(BusSetActivity_Speeding.this,
							getString(R.string.app_name),//标题
							getString(R.string.Server_busy_now),
							getString(R.string.Cancel),
							getString(R.string.OK));
						dlg.BtnClick=new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
							switch(arg1){
								case AlertDialog.BUTTON_POSITIVE://发送普通短信系统繁忙提示
									new SendSmsUtil(BusSetActivity_Speeding.this,BusTel,_SMSContent);
									break;
								case AlertDialog.BUTTON_NEGATIVE://不进行任何操作
									break;
								}
							}
						};
						break;
					case 50006://操作成功返回
						Common.Loading_Hide();
						
						new MessageBox().Show(BusSetActivity_Speeding.this,
							getString(R.string.app_name),//标题
							getString(R.string.OperationSuccess),
							"",
							getString(R.string.OK));
						break;
					case 50007://操作失败返回
						Common.Loading_Hide();
						new MessageBox().Show(BusSetActivity_Speeding.this,
							getString(R.string.app_name),//标题
							getString(R.string.OperationUnSuccess),
							"",
							getString(R.string.OK));
						break;
					case 50008://主控号码错误
						Common.Loading_Hide();
						new MessageBox().Show(BusSetActivity_Speeding.this,
							getString(R.string.app_name),//标题
							getString(R.string.MasterTelIsError),
							"",
							getString(R.string.OK));
						break;
					case 50009://车机密码错误
						Common.Loading_Hide();
						new MessageBox().Show(BusSetActivity_Speeding.this,
							getString(R.string.app_name),//标题
							getString(R.string.BusPwdError),
							"",
							getString(R.string.OK));
						break;
					case 50010://车机信号弱
						Common.Loading_Hide();
						
						dlg=new MessageBox().Show(BusSetActivity_Speeding.this,
							getString(R.string.app_name),//标题
							getString(R.string.TerminalSignalWeak),
							getString(R.string.Cancel),
							getString(R.string.OK));
						dlg.BtnClick=new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								switch(arg1){
									case AlertDialog.BUTTON_POSITIVE://发送普通短信终端信号弱提示
										new SendSmsUtil(BusSetActivity_Speeding.this,BusTel,_SMSContent);
										break;
									case AlertDialog.BUTTON_NEGATIVE://不进行任何操作
										break;
								}
							}
						};
						break;
					default:
						break;
				}
			}
		}
	};
}
