/*
 * Sends one text message to one number and reports the outcome in the UI. The constructor
 * registers a sent-status receiver and a delivery receiver, then sends at once, so each instance
 * handles one message. sendSMS sets how many sent results and delivery reports to expect, one per
 * part. sendMessage counts the sent results and, after the last one, hides the loading view, shows
 * a success or failure dialog and, on success, stores the text. receiver counts delivery reports
 * and shows a toast after the last one.
 */
package com.velvalio.aczst.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.telephony.SmsManager;
import android.util.Log;
import android.widget.Toast;

import com.velvalio.aczst.R;
import com.cynoria.uuzodll.Common;

import java.util.List;

public class SendSmsUtil {
	String SENT_SMS_ACTION = "SENT_SMS_ACTION";
	String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";
	Context mContext=null;

	String sendPhoneNumber;
	String sendMsg;
	int mPartsPending;
	int mDeliveryPending;
	boolean mSendFailed;
    
    public SendSmsUtil(Context context, String number, String sms)
    {
    	mContext = context;
    	sendPhoneNumber = number;
    	sendMsg = sms;
    	
    	// Registration comes before sending so that a result broadcast arriving early is still
    	// counted.
    	startSend();
    	
    	sendSMS();
    	
    }
private void startSend() {

        mContext.registerReceiver(sendMessage, new IntentFilter(SENT_SMS_ACTION));

        mContext.registerReceiver(receiver, new IntentFilter(DELIVERED_SMS_ACTION));
    }


    private void stopSend() {
        // This runs once, after the last sent-status result. The delivery receiver stays
        // registered until its own reports arrive.
        mContext.unregisterReceiver(sendMessage);
    }

	/**
	 * 发送短信
	 */
	private void sendSMS() {

		Common.Loading_Show(mContext, mContext.getString(R.string.sms_status_send));

		SmsManager smsManager = SmsManager.getDefault();

		Intent in = new Intent(SENT_SMS_ACTION);
		// Both pending intents use request code 0 but different actions, so they stay separate.
		// Each one is reused for every part, with one broadcast per part.
		PendingIntent mPendingIntent = PendingIntent.getBroadcast(mContext, 0,	 in, 0);

		Intent in2 = new Intent(DELIVERED_SMS_ACTION);
		PendingIntent mPendingIntent2 = PendingIntent.getBroadcast(mContext, 0,	 in2, 0);

///----------长文字发送
		if(sendMsg.length() > 70){ //判断短信的长度大于70  拆分短信 分条发送
			List<String> contents = smsManager.divideMessage(sendMsg);
			// The counters are set before the first sendTextMessage so the receivers count against
			// the full total. Three parts from divideMessage mean three sent results and three
			// delivery reports.
			mPartsPending = contents.size();
			mDeliveryPending = contents.size();
			for (String sms : contents) {
				smsManager.sendTextMessage(sendPhoneNumber, null, sms, mPendingIntent, mPendingIntent2);
			}
		} else{
			mPartsPending = 1;
			mDeliveryPending = 1;
			smsManager.sendTextMessage(sendPhoneNumber, null, sendMsg, mPendingIntent, mPendingIntent2);
		}
///------------------------

	}

	/**
	 * 向短信数据库添加数据
	 * @param phoneNo
	 * @param body
	 */
	private void recordAfterSendSms(String phoneNo, String body){

		ContentValues values = new ContentValues();
		values.put("date", System.currentTimeMillis());// 取得当前时间的long值
		values.put("read", 0);// 置为未读
		values.put("type", 2);// 2 表示已发送的短信
		values.put("address", phoneNo);// 收信人电话号码
		values.put("body", body);// 短信内容
		mContext.getContentResolver().insert(Uri.parse("content://sms"), values);// 向短信数据库中添加记录
	}

//短信发送状态反馈广播 
    private BroadcastReceiver sendMessage = new BroadcastReceiver() {

        // Counts the sent-status result of every part. After the last one it hides the loading
        // view, shows a dialog and unregisters itself.
        @Override
        public void onReceive(Context context, Intent intent) {
            //没有发送成功

			if (getResultCode() != Activity.RESULT_OK) {
				// One failed part marks the whole message as failed; the flag is never cleared
				// because an instance sends only once.
				mSendFailed = true;
			}
			if (--mPartsPending > 0) {
				return;
			}
			if (mSendFailed) {
				Common.Loading_Hide();
				new AlertDialog.Builder(mContext)
						.setTitle(mContext.getString(R.string.app_name))
						.setMessage(mContext.getString(R.string.sms_status_fail))
						.setNegativeButton(mContext.getString(R.string.OK), null)
						.show();

				stopSend();
				// On failure the delivery receiver is removed as well, so no delivery toast
				// follows the failure dialog.
				mContext.unregisterReceiver(receiver);
				Log.i("SendSmsUtil", "短信发送失败");
			}
			else {

				// The whole text is stored as one sent row, not one row per part.
				recordAfterSendSms(sendPhoneNumber, sendMsg);

				Log.i("SendSmsUtil", "短信发送成功");
				 Common.Loading_Hide();

				new AlertDialog.Builder(mContext)
						.setTitle(mContext.getString(R.string.app_name))
						.setMessage(mContext.getString(R.string.sms_status_success))
						.setNegativeButton(mContext.getString(R.string.OK), null)
						.show();

				stopSend();

			}
        }
    };

    //短信接收状态反馈广播
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        // Shows a toast once every part is delivered, then unregisters itself.
        @Override
        public void onReceive(Context context, Intent intent) {	//接收到对方接收的反馈
            // Example: with 2 parts, the first report drops the count to 1 and returns; the second
            // drops it to 0 and goes on.
            if (--mDeliveryPending > 0) {
                return;
            }
            mContext.unregisterReceiver(this);
            Log.i("SendSmsUtil", "对方接收成功");
		 	Toast.makeText(mContext, "对方接收成功", Toast.LENGTH_LONG).show();
        }
    };

}
