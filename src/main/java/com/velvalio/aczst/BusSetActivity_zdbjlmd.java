/*
 * Lets the user pick a level from 1 to 10 for one vehicle terminal and send it as a type 0x09
 * command over the app's socket. When the socket is down, or the server reports a problem, it
 * offers to send the same setting as an SMS to the terminal's SIM number. TypeNum picks the
 * setting: 1 sends SC with master ID 36, any other value sends SS with master ID 35 (the vibration
 * sensitivity, per the code's own note). onCreate reads the extras and the car, fills the labels
 * and seek bar, wires the submit button, registers the "BusSet" receiver and starts a one-second
 * polling thread. The button stores the SMS text in SMSContent, which the receiver and the timeout
 * handler later reuse for the SMS fallback.
 */
package com.velvalio.aczst;

import android.app.Activity;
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

public class BusSetActivity_zdbjlmd extends Activity {
	
	private DBManager mgr;
	
	/**页面Destroy状态，若Destroy页面,刷新线程将停止*/
	private volatile Boolean IsDestroy = false;
	
	/**当前车辆信息*/
    private Car car;
    
    /**要修改的车牌号**/
    private String BusID ="";
    
    /**要修改的车台SIM卡号**/
    private String BusTel ="";
    /**主控制电话**/
    private String MasterTel ="";
    /**终端密码*/
    private String TerminalPwd = "";
    
    /**
     * Stays -1 when the intent has no extras, and onCreate then finishes at once.
     */
    private int bus_AutoID = -1;
    /**
     * With extras present but no "value" key, Bundle.getInt gives 0, which onCreate clamps to 1.
     * The default 5 only remains when there are no extras, and then the screen closes anyway.
     */
    private int Value_Int = 5;
    /**
     * The labels treat 0 as the first setting and anything else as the speed-based one. At submit,
     * only 1 selects SC and master ID 36.
     */
    private int TypeNum = 0;
    
	@Override
	protected void onStart() {
		super.onStart();
    }
	@Override  
	public void onDestroy(){
		// The polling thread checks this flag at the top of each pass, so it returns on its next
		// pass, at most about one second later.
		IsDestroy = true;
		// This is always valid because onCreate registers the receiver before any of its early
		// finish() calls.
		unregisterReceiver(Set_zdbjlmd_Receiver);
		super.onDestroy();
	} 
	
	//获取值
    private int _value;
    
    //短信发送内容
    private String SMSContent;
    
    /**循环定时检查线程**/
	Thread Thread_TimeToUpdate = new Thread() {
		@Override
		public void run() {
			while (true) {
				if (IsDestroy)
					return;
				
				if (Common.Loading_IsShow) {
					// A show date whose year formats as 1900 is treated as unset, so no timeout is
					// measured from it.
					if (!Common.DateToStr(Common.Loading_ShowDate, "yyyy").equalsIgnoreCase("1900")) {
						// Only a pending command tagged "0x09" by the submit button gets the
						// 15-second timeout.
						if (Common.Loading_Tag_String.equalsIgnoreCase("0x09")) {
							//--------------------------------------------------
							//计时器(15S 提示是否转短信)
							//--------------------------------------------------
							if (Common.DateAddSeconds(Common.Loading_ShowDate, 15).before(Common.ServerTime)) {
								// Posts to FunHandler so the dialog is built on the main thread.
								// This repeats every second for as long as the loading state stays
								// shown with this tag and an old enough date.
								FunHandler.sendMessage(FunHandler.obtainMessage(0));
							}
						}
					}	
				}

				//每1S执行
				try {
					// An interrupt is swallowed and the loop goes on, so the thread only ends
					// through IsDestroy.
					Thread.sleep(1 * 1000);
				} catch (Exception e) {
				} 
			}
		}
	};
	
    /**
     * Turns the timer's message 0 into an offer to resend by SMS; any other what is ignored.
     */
    Handler FunHandler = new Handler() {  
        public void handleMessage(Message msg) {  
            switch (msg.what) {  
            case 0:  
            	try{
            		// The tag object is the SMS text the submit button passed to Loading_Show.
            		// Without it there is nothing to fall back to, and the loading view stays up.
            		if (Common.Loading_Tag_Obj == null) return;
            		// This local shadows the field and is captured by the listener, so a later
            		// submit does not change what this dialog sends.
            		String SMSContent = Common.Loading_Tag_Obj.toString();      	            	
            		Common.Loading_Hide();
            		//------------------------------------------
            		//弹出提示窗口
            		//------------------------------------------ 
                    MessageBox Box = new MessageBox();
            		Box.Show(BusSetActivity_zdbjlmd.this,getString(R.string.app_name),getString(R.string.TerminalSignalWeak),getString(R.string.Cancel),getString(R.string.OK)).BtnClick = new DialogInterface.OnClickListener() {
            		    public void onClick(DialogInterface dialog, int which) {	
            		        // which is -1 for DialogInterface.BUTTON_POSITIVE and -2 for
            		        // BUTTON_NEGATIVE. Only the positive button sends the SMS to BusTel.
            		        switch (which) {
            		        	case -1:
               		        	    //转短信发送
	      	        		        new SendSmsUtil(BusSetActivity_zdbjlmd.this,BusTel,SMSContent);
	      	        		        break; 
	      	        		    case -2:
	      	        		    	 break; 
            		        }
            		    }}; 
            	}catch(Exception e){}
                break;  
            default:  
                break;  
            }
        };  
    };  
    
    //回调事件Receiver
    BroadcastReceiver Set_zdbjlmd_Receiver = new BroadcastReceiver() {
        @Override  
        public void onReceive(Context context, Intent intent) {  
        	// SMSContent is null until the submit button has run, so status broadcasts that arrive
        	// before any submit are ignored.
        	if (SMSContent == null) return;
        	// A final copy taken when the broadcast arrives, for the dialog listeners below.
        	final String smsContent = SMSContent.toString();
        	 if (intent.getAction().equals("BusSet")) {
        		   // A missing set_status reads as -1 and matches no case. Cases 50003, 50004,
        		   // 50005 and 50010 offer the SMS fallback with smsContent; the others only
        		   // report.
        		   switch(intent.getIntExtra("set_status", -1)) {	
		        	   // This is the only case that keeps a loading view up. It is reshown with
		        	   // the current tag string, int, object and byte, and ServerTime is passed
		        	   // again, as on the original send.
		        	   case 50001: 
		        		         //---------------------------------------------
		        				 // 命令已成功下发到车台 
		        				 // 50001
		        				 //---------------------------------------------              	        				 
		        				 //显示进度
		        				 Common.Loading_Show(BusSetActivity_zdbjlmd.this,
		        							getString(R.string.ServerSendToTerminal),Common.Loading_Tag_String,Common.Loading_Tag_Int,Common.Loading_Tag_Obj,Common.Loading_Tag_Byte,Common.ServerTime);
		                         break;   
		        	   case 50002: 
		        				 //---------------------------------------------
		        				 // 网关或当前的车型不支持此命令 
		        				 // 50002
		        				 //---------------------------------------------       	        				 
		        				 //关闭进度
		        				 Common.Loading_Hide(); 
		        				 //弹出窗口
		        				 MessageBox Box = new MessageBox();
		        				 // The empty first button text leaves a single OK button, with no
		        				 // SMS offer.
		        				 Box.Show(BusSetActivity_zdbjlmd.this, getString(R.string.app_name),getString(R.string.DonotSupport),
		        				 "",getString(R.string.OK));
		                         break; 
		        	   case 50003: 
		        				 //---------------------------------------------
		        				 // 车台不在线
		        				 // 50003
		        				 //---------------------------------------------     	        				 
		        				 //关闭进度
		        				 Common.Loading_Hide(); 
		        				 //弹出窗口
		        				 MessageBox Box2 = new MessageBox();
		        				 // In this listener and the one for 50010, case -1 has no break
		        				 // and runs on into case -2, whose break ends the switch.
		        				 Box2.Show(BusSetActivity_zdbjlmd.this, getString(R.string.app_name),getString(R.string.Not_online), getString(R.string.Cancel),getString(R.string.OK)).BtnClick = new DialogInterface.OnClickListener() {
			        			 public void onClick(DialogInterface dialog, int which) {	
			        		        switch (which) {
			        		        	case -1:	      
			        		        		//用户点确认后转短信发送
			        		        		new SendSmsUtil(BusSetActivity_zdbjlmd.this,BusTel,smsContent);
			          		            case -2:
			          		        		     break; 			          		        		     
			          		    	}
			         		}};
		                         break; 
		        	   case 50004: 
       				            //---------------------------------------------
       		        	        // 其它用户正在操作，暂且不能执行本命令
       		        	        // 50004
       		        	        //---------------------------------------------              	        				 
	        				    //关闭进度
	        				    Common.Loading_Hide(); 
	        				    //弹出窗口
	        				    MessageBox Box3 = new MessageBox();
	        				    Box3.Show(BusSetActivity_zdbjlmd.this, getString(R.string.app_name),getString(R.string.another_one_use), getString(R.string.Cancel),getString(R.string.OK)).BtnClick = new DialogInterface.OnClickListener() {
		        				public void onClick(DialogInterface dialog, int which) {	
		        				switch (which) {
			        		        	case -1:	        		        
			        		        		//用户点确认后转短信发送
			        		        		new SendSmsUtil(BusSetActivity_zdbjlmd.this,BusTel,smsContent);
			        		        		break; 
			        		            case -2:
			        		        		     break; 
		        				}
		        				}};
		                         break;   
		        	   case 50005: 
			                     //---------------------------------------------
			                     // 服务器忙，不能执行此命令
			                     // 50005
			                     //---------------------------------------------              	        				 
		        				 //关闭进度
		        				 Common.Loading_Hide(); 
		        				 //弹出窗口
		        				 MessageBox Box4 = new MessageBox();
		        				 Box4.Show(BusSetActivity_zdbjlmd.this, getString(R.string.app_name),getString(R.string.Server_busy_now), getString(R.string.Cancel),getString(R.string.OK)).BtnClick = new DialogInterface.OnClickListener() {
			        			 public void onClick(DialogInterface dialog, int which) {	
			        		        switch (which) {
			        		        	case -1:	        		        
			        		        		//用户点确认后转短信发送
			        		        		new SendSmsUtil(BusSetActivity_zdbjlmd.this,BusTel,smsContent);
			        		            case -2:
			        		        		break; 
			          		    	}
			        		}};
		                         break;  
			           case 50006:
		        				 //---------------------------------------------
		        				 // 操作成功 
		        				 // 50006
		        				 //---------------------------------------------       	        				 
		        				 //关闭进度
		        				 Common.Loading_Hide(); 
		        				 //弹出窗口
		        				 MessageBox Box5 = new MessageBox();
		        				 // This case, 50007, 50008 and 50009 only hide the progress and
		        				 // report with a single OK button.
		        				 Box5.Show(BusSetActivity_zdbjlmd.this, getString(R.string.app_name),getString(R.string.OperationSuccess),
		        				 "",getString(R.string.OK));
		                         break;
		        		   case 50007:
		        				 //---------------------------------------------
		        				 // 操作失败 
		        				 // 50007
		        				 //---------------------------------------------         	        				 
		        				 //关闭进度
		        				 Common.Loading_Hide(); 
		        				 //弹出窗口
		        				 MessageBox Box6 = new MessageBox();
		        				 Box6.Show(BusSetActivity_zdbjlmd.this, getString(R.string.app_name),getString(R.string.OperationUnSuccess),
		        				 "",getString(R.string.OK));
		                         break;
		        		   case 50008:
			        			 //---------------------------------------------
			        			 // 主控号码错误 
			        			 // 50008
			        			 //---------------------------------------------         	        				 
			        			 //关闭进度
			        			 Common.Loading_Hide(); 
			        			 //弹出窗口
			        			 MessageBox Box7 = new MessageBox();
			        			 Box7.Show(BusSetActivity_zdbjlmd.this, getString(R.string.app_name),getString(R.string.MasterTelIsError),
			        			 "",getString(R.string.OK));
		                         break;
		        		   case 50009:
			        			 //---------------------------------------------
		        		         // 密码错误
		        		         // 50009
			        			 //---------------------------------------------         	        				 
			        			 //关闭进度
			        			 Common.Loading_Hide(); 
			        			 //弹出窗口
			        			 MessageBox Box8 = new MessageBox();
			        			 Box8.Show(BusSetActivity_zdbjlmd.this, getString(R.string.app_name),getString(R.string.BusPwdError),
			        			 "",getString(R.string.OK));
		                         break;
		        		   case 50010:
			        			 //---------------------------------------------
			        			 // 车台信号弱 
			        			 // 50010
			        			 //---------------------------------------------       	        				 
			        			 //关闭进度
			        			 Common.Loading_Hide(); 
			        			 //弹出窗口
			        			 MessageBox Box9 = new MessageBox();
			        			 Box9.Show(BusSetActivity_zdbjlmd.this, getString(R.string.app_name),getString(R.string.TerminalSignalWeak), getString(R.string.Cancel),getString(R.string.OK)).BtnClick = new DialogInterface.OnClickListener() {
			        			 public void onClick(DialogInterface dialog, int which) {	
			        		        switch (which) {
			        		        	case -1:	      
			        		        		//用户点确认后转短信发送
			                                 new SendSmsUtil(BusSetActivity_zdbjlmd.this,BusTel,smsContent);
			          		            case -2:
			          		        		     break; 			          		        		     
			          		    	}
			         		}};
		                         break; 
        		         }
        	 }
        }
    };  
    
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_bus_set_zdbjlmd);
		// 订阅广播--[车辆设置状态获取]
		IntentFilter myIntentFilter = new IntentFilter();
		// Registered before the extras and car checks, so onDestroy can unregister it even when
		// the activity finishes early.
		myIntentFilter.addAction("BusSet");
		// 注册广播
		registerReceiver(Set_zdbjlmd_Receiver, myIntentFilter);
		
		//------------------------------------------------------
		//获取参数----------------------------------------------
		//------------------------------------------------------
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			// getInt returns 0 for a missing key, so a bundle without bus_AutoID gives 0, not -1,
			// and passes the check below.
			bus_AutoID = bundle.getInt("bus_AutoID");
			Value_Int = bundle.getInt("value");
			TypeNum = bundle.getInt("TypeNum");
		}
		if (bus_AutoID == -1) {
			finish();
			return;
		}
		
		//------------------------------------------------------
		//获取当前车辆信息--------------------------------------
		//------------------------------------------------------
		mgr = new DBManager(BusSetActivity_zdbjlmd.this);
		car = mgr.getCarInfo(bus_AutoID);
		// The car used from here on is the application's cached list entry at the index saved as
		// "_id" in the "carInfo" preferences. It replaces the database result from the line above.
		car = ((DemoApplication) BusSetActivity_zdbjlmd.this.getApplication()).getAllCarList().get(  BusSetActivity_zdbjlmd.this.getSharedPreferences("carInfo",android.content.Context.MODE_PRIVATE).getInt("_id",-1));
    	BusID = car.getBusid();
        BusTel = car.getBustel();
        MasterTel = car.getMastertel();
        TerminalPwd = car.getTerminalpwd();
    	// An empty BusID closes the screen before the UI is filled or the polling thread starts.
    	if (BusID.equalsIgnoreCase("")) {
    		finish();
    		return;
    	}
        
    	//------------------------------------------------------
		//关联Activity------------------------------------------
		//------------------------------------------------------
		ExitApplication.getInstance().addActivity(this);
		
		// Clamps into 1..10, the range the label formulas and the progress = level - 1 mapping
		// assume. For example, 0 becomes 1 and 12 becomes 10.
		if (Value_Int < 1 ) {
			Value_Int = 1;
		} else if (Value_Int > 10) {
			Value_Int = 10;
		}
    	
        // For TypeNum 0 the level is shown as is. Otherwise it becomes a speed of (11 - level) *
        // 15 km/h and a delay value of 15 - level. Level 5 gives 90 km/h and 10, level 1 gives 150
        // and 14, level 10 gives 15 and 5.
        if (TypeNum == 0) {
        	((TextView) findViewById(R.id.busset_zdbjlmd_textView_1)).setText(getString(R.string.More_zhengdonglingmindu) + "：" + (Value_Int));
            // The first two characters of BusID, compared with "88", pick which explanation text
            // is shown.
            if (BusID.substring(0,2).equals("88")) {
            	((TextView) findViewById(R.id.busset_zdbjlmd_textView_2)).setText(getString(R.string.counttenvalue));
            } else {
            	((TextView) findViewById(R.id.busset_zdbjlmd_textView_2)).setText(getString(R.string.counttenvalue_notobd));
            }
        }else {
        	((TextView) findViewById(R.id.busset_zdbjlmd_textView_1)).setText(getString(R.string.More_pengzhuanglingmindu) + "：" + ((11 - (Value_Int)) * 15) + "KM/H");
        	((TextView) findViewById(R.id.busset_zdbjlmd_textView_2)).setText(getString(R.string.WhenTheSpeedIsMoreThan) + ((11 - (Value_Int)) * 15) + getString(R.string.ViolentCollisionsDelayAfter) + (10 - (Value_Int) + 5) + getString(R.string.WillProduceACollisionAlarm));
        }
        
        ((SeekBar) findViewById(R.id.busset_zdbjlmd_seekBar)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			// progress is 0-based, so progress + 1 is the level, and the same formulas as above
			// are applied. The listener is attached before setProgress(Value_Int - 1), so that
			// call can refresh the labels as well.
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (TypeNum == 0) {
		        	((TextView) findViewById(R.id.busset_zdbjlmd_textView_1)).setText(getString(R.string.More_zhengdonglingmindu) + "：" + (progress+1));
		        } else {
		        	((TextView) findViewById(R.id.busset_zdbjlmd_textView_1)).setText(getString(R.string.More_pengzhuanglingmindu) + "：" + ((11 - (progress +1)) * 15) + "KM/H");
		        	((TextView) findViewById(R.id.busset_zdbjlmd_textView_2)).setText(getString(R.string.WhenTheSpeedIsMoreThan) + ((11 - (progress +1)) * 15) + getString(R.string.ViolentCollisionsDelayAfter) + (10 - (progress +1) + 5) + getString(R.string.WillProduceACollisionAlarm));
		        }
			} 		
        });
        ((SeekBar) findViewById(R.id.busset_zdbjlmd_seekBar)).setProgress(Value_Int - 1);
        
		//------------------------------------------------------
		//提交按钮----------------------------------------------
		//------------------------------------------------------	     
		Button btn = (Button) findViewById(R.id.busset_zdbjlmd_Button);
		btn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
            	//更新设置状态
                SharedPreferences SET_NOW_XML = getSharedPreferences("SET_NOW",android.content.Context.MODE_PRIVATE);
                // Records code 50011 under "setstatus" in the SET_NOW preferences before anything
                // is sent. commit writes synchronously.
                SET_NOW_XML.edit().putInt("setstatus", 50011).commit();	
    			
            	// Reads the level again from the seek bar (progress + 1) rather than from
            	// Value_Int, so the user's latest choice is sent.
            	_value =((SeekBar)findViewById(R.id.busset_zdbjlmd_seekBar)).getProgress() + 1;
            	if (TypeNum == 1) {
            		// The SMS body is the password, then #SC* or #SS*, then the level and "#". For
            		// example, password 1234 and level 7 with TypeNum 1 gives 1234#SC*7#.
            		SMSContent = TerminalPwd + "#SC*" + _value + "#";
            	} else {
            		SMSContent = TerminalPwd + "#SS*" + _value + "#";
            	}
            	
            	// The socket route needs both a connection and a login. The loading view is then
            	// shown tagged "0x09", with the data ID, SMSContent and master ID as tag values,
            	// and the polling thread and FunHandler read these values to offer SMS after 15
            	// seconds.
            	if (PublicCls.Socket_IsConnect && PublicCls.Socket_IsLogin ) {
	  	      		int _MasterID = 35; //震动灵敏度
	  	      		if (TypeNum == 1) _MasterID = 36; //碰撞灵敏度                                           
	  	      		// The data ID ties together the resend entry, the queued packet and the
	  	      		// loading tag int.
	  	      		int _DataID = ByteCls.CreateDataID();
                    if (PublicCls._Socket_TCPClient != null) {
                    	// The packet carries "BusID|MasterTel|TerminalPwd" as text and the level
                    	// as its single data byte. It is added to the resend list before being
                    	// queued on the TCP client.
                    	byte[] Socket_Data = ByteCls.CreatData_09(PublicCls.This_MobileID,_DataID, Common.ServerTime,
								BusID + "|" + MasterTel + "|"
								+ TerminalPwd, (byte) _MasterID,                              
								new byte[] { (byte) _value });	
	                    PublicCls.ReSend_Add((byte)0x09,_DataID,Socket_Data);
		                 //发送命令到服务端
                    	PublicCls._Socket_TCPClient.SendBytesList_Add(Socket_Data);
                    }
            		//显示进度
	        		 Common.Loading_Show(BusSetActivity_zdbjlmd.this,
	 							getString(R.string.Sending),"0x09",_DataID,SMSContent,(byte)_MasterID,Common.ServerTime);
            	} 
            	else {
            	    // 复制局部变量使内部类访问
            		final String smsContent = SMSContent.toString();
            		// 弹出窗口
            		MessageBox Box = new MessageBox();
        			// Not connected or not logged in: the user is asked first, and only the
        			// positive button (-1) sends the SMS.
        			Box.Show(BusSetActivity_zdbjlmd.this,getString(R.string.app_name),getString(R.string.NotConnect_Prompt),getString(R.string.Cancel),getString(R.string.OK)).BtnClick = new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int which) {	
        				switch (which) {
			        		case -1:
			        			 //用户点确认后转短信发送
			        			 	new SendSmsUtil(BusSetActivity_zdbjlmd.this,BusTel,smsContent);
			        			 break; 
			        		case -2:
			        			 break; 
		        		}
				}};
            	}
            }});
    		
		//------------------------------------------------------
		//开始刷新线程------------------------------------------
		//------------------------------------------------------	
		Thread_TimeToUpdate.start();
	}
}
