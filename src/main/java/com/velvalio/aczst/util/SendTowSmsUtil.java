/*
 * Builds SMS configuration commands for a device from a server address, port, mode and APN
 * credentials, sends them to the device's number, and reports the outcome through dialogs and a
 * callback. The constructor composes three command strings, registers a sent-status receiver and a
 * delivery receiver, then sends at once. A combined command over 50 characters is replaced by two
 * messages: one with the address and "CMNET,," and one with only the APN settings. The sent-status
 * receiver copies each sent command into the sent-message store and, after the last one, shows a
 * dialog whose OK button notifies the context according to saved add or edit flags.
 */
package com.velvalio.aczst.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.telephony.SmsManager;
import android.util.Log;
import android.widget.Toast;

import com.velvalio.aczst.R;
import com.cynoria.uuzodll.Common;

import java.util.ArrayList;
import java.util.List;

public class SendTowSmsUtil {
	
	/**
	 * Both action strings are shared by the PendingIntents and the IntentFilters, so they must
	 * match for the receivers to see the results.
	 */
	String SENT_SMS_ACTION = "SENT_SMS_ACTION";
    String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";
    String  sendMsg;
    String  sendMsg1;
    String  sendMsg2;
    /**
     * Counts successful sent results; it picks which of the two split commands to record and when
     * all have gone out.
     */
    int sentCount;
    /**
     * Counts delivery reports until one per sent message has arrived.
     */
    int deliveredCount;
    
	String sendPhoneNumber;
	Context mContext = null;
	/**
	 * The owning context itself, cast to this interface in the constructor.
	 */
	onTowSmsSendSuccess smsSend;
	
	public interface onTowSmsSendSuccess{
		public void onTowSmsSend(int sms_success);
	}

	public SendTowSmsUtil(Context context,String devid,String head,String ip, String apn, String name,
			String passwd, String mod, String ports) {
		mContext = context;
		this.sendPhoneNumber = devid;
		// Mode "48" is sent as "00".
		if(mod.equals("48"))
		{
			mod = "00";
		}
		sendMsg = head+"#I*"+ip+"*"+ports+"*"+(mod.length()==1?"0"+mod:mod)+"*"+apn+","+name+","+passwd+"#";
		sendMsg1 = head+"#I*"+ip+"*"+ports+"*"+(mod.length()==1?"0"+mod:mod)+"*"+"CMNET,,"+"#";
		sendMsg2 = head+"#"+"APN*"+apn+","+name+","+passwd+"#";
		// Throws ClassCastException unless the context implements onTowSmsSendSuccess.
		smsSend = (onTowSmsSendSuccess) mContext;
		// Receivers are registered before sending so that no status broadcast arrives unheard.
		startSend();
		sendSMS();
	}

	/**
	 * 注册发送状态广播
	 */
	private void startSend() {
		mContext.registerReceiver(sendMessage, new IntentFilter(SENT_SMS_ACTION));
		mContext.registerReceiver(receiver, new IntentFilter(DELIVERED_SMS_ACTION));
	}

	/**
	 * 注销发送状态广播
	 */
	private void stopSend() {
		mContext.unregisterReceiver(sendMessage);
		mContext.unregisterReceiver(receiver);
	}
	

	// 获取短信管理器
	private void sendSMS() {
    	Common.Loading_Show(mContext, mContext.getString(R.string.sms_status_send));
		SmsManager smsManager = SmsManager.getDefault();
		Intent sendIntent = new Intent(SENT_SMS_ACTION);
		// Every message shares these two PendingIntents, so the receivers cannot tell the messages
		// apart and count broadcasts instead.
		final PendingIntent sendPI = PendingIntent.getBroadcast(mContext, 0,
				sendIntent, 0);

		Intent deliverIntent = new Intent(DELIVERED_SMS_ACTION);
		final PendingIntent deliverPI = PendingIntent.getBroadcast(mContext, 0,
				deliverIntent, 0);
		
		// The length test is on the combined command; the same test in both receivers decides
		// whether two results are expected.
		if (sendMsg.length() > 50) {
			List<String> divideContents = new ArrayList<String>();
			divideContents.add(sendMsg1);
			divideContents.add(sendMsg2);
			for (int i = 0; i < 2; i++) {
					smsManager.sendTextMessage(sendPhoneNumber, null, divideContents.get(i),
							sendPI, deliverPI);
			}
		} else {
			smsManager.sendTextMessage(sendPhoneNumber, null, sendMsg, sendPI, deliverPI);
		}
    } 

	// 处理返回的结果
	private BroadcastReceiver sendMessage = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int resultCode = getResultCode(); 
	        if (resultCode != Activity.RESULT_OK) {
	        	Common.Loading_Hide();
				new AlertDialog.Builder(mContext).setTitle(mContext.getString(R.string.app_name))
				.setMessage(mContext.getString(R.string.sms_status_fail))
				.setNegativeButton(mContext.getString(R.string.OK),null)
				.show();
				// Both receivers are unregistered after a failed result. Once every command is sent,
				// the delivery receiver stays until every command is delivered.
				stopSend();
				Log.i("SendTowSmsUtil", "短信发送失败");
	        }else{
	        	// Results are assumed to arrive in send order: the first success records sendMsg1
	        	// and the later one sendMsg2.
	        	String sentBody = sendMsg.length() > 50 ? (sentCount == 0 ? sendMsg1 : sendMsg2) : sendMsg;
	        	recordAfterSendSms(sendPhoneNumber, sentBody);
	        	sentCount++;
	        	// In split mode the success dialog waits for the second sent result.
	        	if (sendMsg.length() > 50 && sentCount < 2) {
	        		return;
	        	}
	        	Log.i("SendTowSmsUtil", "短信发送成功");
	        	Common.Loading_Hide();
				new AlertDialog.Builder(mContext).setTitle(mContext.getString(R.string.app_name))
				.setMessage(mContext.getString(R.string.sms_status_success))
				.setNegativeButton(mContext.getString(R.string.OK),
					new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The add and edit flags are cleared before the callback so one send
							// reports only once; 10520 signals an add, 10522 an edit.
							if(mContext.getSharedPreferences("car_add", Context.MODE_PRIVATE).getBoolean("add", false))
							{
								mContext.getSharedPreferences("car_add", Context.MODE_PRIVATE).edit().putBoolean("add", false).commit();
								smsSend.onTowSmsSend(10520);
							}
							if(mContext.getSharedPreferences("car_edit", Context.MODE_PRIVATE).getBoolean("edit", false))
							{
								mContext.getSharedPreferences("car_edit", Context.MODE_PRIVATE).edit().putBoolean("edit", false).commit();
								mContext.getSharedPreferences("edit_flush", Context.MODE_PRIVATE).edit().putInt("e_flush", 1).commit();
								smsSend.onTowSmsSend(10522);
							}
						}
						
					})
				.show();
				mContext.unregisterReceiver(sendMessage);
	        }	
		}
	};
	
	/**
	 * 监听对方是否接收成功
	 */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	// Needs two delivery reports in split mode and one otherwise before it unregisters and
        	// shows the toast.
        	if (++deliveredCount < (sendMsg.length() > 50 ? 2 : 1)) {
        		return;
        	}
        	mContext.unregisterReceiver(this);
        	Log.i("SendSmsUtil", "对方接收成功");
        	Toast.makeText(mContext,"对方接收成功",Toast.LENGTH_LONG).show();
        }
    }; 

	/**
	 * Inserts the text into the SMS content provider with type 2, the sent box, and read 0,
	 * timestamped now.
	 */
	private void recordAfterSendSms(String sentNumber, String messageBody) {
		ContentValues values = new ContentValues();
		values.put("date", System.currentTimeMillis());
		values.put("read", 0);
		values.put("type", 2);
		values.put("address", sentNumber);
		values.put("body", messageBody);
		mContext.getContentResolver().insert(Uri.parse("content://sms"), values);
	}

}
