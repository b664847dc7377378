/*
 * Handles push-service callbacks. It stores the registration token on success and opens
 * ForPushActivity when a notification is clicked. A text message is split on '|' into three parts,
 * and the '$'-separated third part is stored in the database as a WarnHistory. A local
 * notification is then shown. getDataInfo turns that third part into readable text: it reads the
 * id, status code, speed and heading fields, and uses the helper methods to decode characters of
 * the two status values.
 */
package com.velvalio.aczst.receiver;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.velvalio.aczst.ForPushActivity;
import com.velvalio.aczst.R;
import com.velvalio.aczst.db.DBManager;
import com.velvalio.aczst.entity.WarnHistory;
import com.velvalio.aczst.util.PublicCls;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.cynoria.uuzodll.Common;

public class UuzoXGPushMessageReceiver extends XGPushBaseReceiver {
    
	@Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
        
    }

    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
        // Ignores a callback with no context or no result.
        if (context == null || message == null) {
            return;
        }
        if (message.getActionType() == XGPushClickedResult.NOTIFACTION_CLICKED_TYPE) {
            // 通知在通知栏被点击，打开推送详情页
        	String customContentString = message.getCustomContent() == null?"Alarm":message.getCustomContent();
        	Intent mainIntent = new Intent(context, ForPushActivity.class);
        	// FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an Activity.
        	mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		mainIntent.putExtra("customContentString", customContentString);
    		context.startActivity(mainIntent);
        }
    }

    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult message) {
        Log.i("UuzoXGPushMessage",
                "onNotifactionShowedResult" + "\ntitle=" + message.getTitle() + "\ncontent="
                        + message.getContent() + "\n" + message.getCustomContent());
    }

    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
        // The token is saved only when errorCode is 0, under key "id" in the "everID" preferences.
        // commit writes it synchronously.
        if (errorCode == 0) {
            //存储信鸽ID
            context.getSharedPreferences("everID", Context.MODE_PRIVATE)
            .edit()
            .putString("id", message.getToken())
            .commit();
        }
    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {

    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
       // The content must have at least three '|' parts: [0] and [1] go into WarnHistory, [1] is
       // also the title, and [2] is the '$'-separated payload. With fewer parts, the indexing
       // below throws ArrayIndexOutOfBoundsException.
       String[] content = message.getContent().split("\\|");
       String title = content[1];
       // Body used by every branch except the full status record.
       String SendMessage = context.getString(R.string.ClickView);
       DBManager dbManager = new DBManager(context);
       // Payloads with more than three '$' fields are treated as full status records. Index 6 is
       // read, and for type 52 so is index 7, so these records need seven or eight fields.
       if (content[2].split("\\$").length>3) {
    	   // Type 52 stores the formatted text plus a Chinese "tap to see details" suffix, with
    	   // field 7 as the fourth value. Any other type stores the formatted text with an empty
    	   // fourth value.
    	   if (content[2].split("\\$")[6].equals("52")) {
			//全局提醒
    		   WarnHistory warnHistory = new WarnHistory(content[0],content[1],getDataInfo(context,content[2]) +"\n点击查看详情",content[2].split("\\$")[7]);
    		   dbManager.addWarn(warnHistory);
		} else {
			//车辆状态提醒
			WarnHistory warnHistory = new WarnHistory(content[0],content[1],getDataInfo(context,content[2]),"");
			dbManager.addWarn(warnHistory);
		}
    	   // The notification shows the formatted text without the suffix that was stored for type
    	   // 52.
    	   SendMessage = getDataInfo(context,content[2]);
       } else if (content[2].split("\\$").length == 2 && !content[2].split("\\$")[1].equals("")) {
    	   SendMessage = context.getString(R.string.ClickView);
    	   // A two-field payload with a non-empty second field keeps both fields as the stored
    	   // text and extra.
    	   WarnHistory warnHistory = new WarnHistory(content[0],content[1],content[2].split("\\$")[0],content[2].split("\\$")[1]);
		   dbManager.addWarn(warnHistory);
       } else if (content[2].split("\\$").length == 2 && content[2].split("\\$")[1].equals("")) {
    	   SendMessage = context.getString(R.string.ClickView);
    	   WarnHistory warnHistory = new WarnHistory(content[0],content[1],content[2].split("\\$")[0],"");
		   dbManager.addWarn(warnHistory);
       } else if (content[2].split("\\$").length == 1) {
    	   SendMessage = context.getString(R.string.ClickView);
    	   WarnHistory warnHistory = new WarnHistory(content[0],content[1],content[2].split("\\$")[0],"");
		   dbManager.addWarn(warnHistory);
       } else if (content[2].split("\\$").length == 3) {
    	   SendMessage = context.getString(R.string.ClickView);
    	   WarnHistory warnHistory = new WarnHistory(content[0],content[1],content[2].split("\\$")[0],
    			   content[2].split("\\$")[1],content[2].split("\\$")[2]);
		   dbManager.addWarn(warnHistory);
       }
       // Every branch writes through the one manager, which is closed before the notification is
       // built.
       dbManager.closeDB();
        // Runs for every message, even when the payload matched no branch and nothing was stored.
        PublicCls.Notification(context.getApplicationContext(),title,SendMessage,"Alarm");
        
    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        
    }
    
    /**
     * Reads payload fields as: [0] id, [1] status code, [2] speed, [3] heading in degrees, [4] and
     * [5] status values, [6] type, [7] extra. The id's leading characters pick which status
     * details follow the first line.
     */
    public static String getDataInfo(Context context,String content){
    	String res = "";
    	String[] data = content.split("\\$");
    	String fuweiqi = "";
    	// Type 51 adds a fence line decoded from field 7, and type 52 adds the ClickView text.
    	// Either line is appended last.
    	if (data.length > 7 && data[6].equals("51")) {
			//电子围栏报警
    		fuweiqi = "\n" + getWarnRes(context,data[7]);
		} else if (data.length > 6 && data[6].equals("52")) {
			fuweiqi = "\n" + context.getString(R.string.ClickView);
		}
    	// Ids starting with "2" or "88" get only the first line. Ids starting with "1" but not
    	// "10" add alarm, door, lock and trunk status.
    	if (data[0].substring(0, 1).equals("2") || data[0].substring(0, 2).equals("88")) {
        	res = data[0] + "(" +  statusID(context,Integer.valueOf(data[1])) + ") " + data[2] + "KM/H " + angle(context,Integer.valueOf(data[3])) + fuweiqi;
    	}else
		if (data[0].substring(0, 1).equals("1") && !data[0].substring(0, 2).equals("10")) {
			//普通汽车报警信息
			res = data[0] + "(" +  statusID(context,Integer.valueOf(data[1])) + ") " + data[2] + "KM/H " + angle(context,Integer.valueOf(data[3]))
					+"\n" + context.getString(R.string.Burglar) + carStatus(context, Integer.valueOf(data[4]),
							Integer.valueOf(data[5])) + " " + getCarDoorStatus(context, Integer.valueOf(data[5])) + " " + getCarCenterLockStatus(context, Integer.valueOf(data[5])) + " " + getTrunkStatus(context, Integer.valueOf(data[5])) + fuweiqi;
		} else if (data[0].substring(0, 1).equals("3") && data[0].length() == 7) {
			// A seven-character id starting with "3" adds brake, lock, door and engine status.
			res = data[0] + "(" + statusID(context,Integer.valueOf(data[1])) + ") " + data[2]
					+ "KM/H " + angle(context,Integer.valueOf(data[3])) + "\n"
					+ getCarBrakeStatus(context,Integer.valueOf(data[5]))+" "+ getCarCenterLockStatus2(context,Integer.valueOf(data[5])) +" "+getCarDoorStatus(context, Integer.valueOf(data[5]))+" "+getEngineStatus(context, Integer.valueOf(data[4]))+" " + fuweiqi;
		} else if (data[0].substring(0, 1).equals("6") && data[0].length() == 7) {
			// A seven-character id starting with "6" adds only the engine status from field 4.
			res = data[0] + "(" + statusID(context,Integer.valueOf(data[1])) + ") " + data[2]
					+ "KM/H " + angle(context,Integer.valueOf(data[3])) + "\n"
					+ getEngineStatus(context, Integer.valueOf(data[4])) +" "+ fuweiqi;
		}else{
			// Any other id, including ones starting with "10", adds alarm, door, oil and lock
			// status.
			res = data[0] + "(" +  statusID(context,Integer.valueOf(data[1])) + ") " + data[2] + "KM/H " + angle(context,Integer.valueOf(data[3]))
					+"\n" + context.getString(R.string.Burglar)+ carStatus(context, Integer.valueOf(data[4]),
							Integer.valueOf(data[5])) + " " + getCarDoorStatus(context, Integer.valueOf(data[5])) +" " + getOilStatus(context, Integer.valueOf(data[4])) + " " + getCarCenterLockStatus(context, Integer.valueOf(data[5])) + fuweiqi ;
		}
    	 return res;
    }
    
    /**
     * Expects "name,flag". A flag of "0" gives DrivingIn and any other flag gives DrivingOut,
     * followed by "[<dianzhiweilan text> name]". A value with no comma throws on info[1].
     */
    private static String getWarnRes(Context context,String warnContent){
    	String res = "";
    	String[] info = warnContent.split(",");
    	if (info[1].equals("0")) {
			//进围栏
    		res =  "" + context.getString(R.string.DrivingIn);
		} else {
			//出围栏
			res =  "" + context.getString(R.string.DrivingOut);
		}
    	res = res + "[" + context.getString(R.string.dianzhiweilan) + " " + info[0] +"]";
    	return res;
    }
    
    /**
     * Buckets the heading with integer division by 15. Exactly 0 and the range 360-374 give North,
     * 15-89 Northeast, 90-104 East, 105-179 Southeast, 180-194 South, 195-269 Southwest, 270-284
     * West and 285-359 Northwest. Values from 1 to 14, negatives and anything above 374 fall
     * through to North. Example: 100 / 15 = 6, so 100 gives East.
     */
    private static String angle(Context mContext,int angle) {
    	int angle15 = angle / 15;
		if (angle == 0) {
			return mContext.getString(R.string.AngleName_North);
		} else if (angle15 >= 1 && angle15 <= 5) {
			return mContext.getString(R.string.AngleName_Northeast);
		} else if (angle15 == 6) {
			return mContext.getString(R.string.AngleName_East);
		} else if (angle15 >= 7 && angle15 <= 11) {
			return mContext.getString(R.string.AngleName_Southeast);
		} else if (angle15 == 12) {
			return mContext.getString(R.string.AngleName_South);
		} else if (angle15 >= 13 && angle15 <= 17) {
			return mContext.getString(R.string.AngleName_Southwest);
		} else if (angle15 == 18) {
			return mContext.getString(R.string.AngleName_West);
		} else if (angle15 >= 19 && angle15 <= 23) {
			return mContext.getString(R.string.AngleName_Northwest);
		} else if (angle15 == 24) {
			return mContext.getString(R.string.AngleName_North);
		} else 
			return mContext.getString(R.string.AngleName_North);
	}
    
    /**
     * Codes other than 81-84 and 96 return null, which the string concatenation in getDataInfo
     * shows as "null".
     */
    private static String statusID(Context mContext,int status) {
		switch (status) {
		case 81:
			return mContext.getString(R.string.StatusName_Stop);
		case 82:
			return mContext.getString(R.string.StatusName_Run);
		case 83:
			return mContext.getString(R.string.StatusName_Flameout);
		case 84:
			return mContext.getString(R.string.StatusName_Offline);
		case 96:
			return mContext.getString(R.string.StatusName_Positioning);
		default:
			return null;
		}
	}
    
    /**
	 * 防盗器状态
	 */
	private static String carStatus(Context mContext,int statusBit1Value,
			int statusBit2Value) {
		// Both values are padded to eight characters and tested at index 4. If the first value has
		// '0' there, the result is Burglar_0. Otherwise the second value's index-4 character picks
		// Burglar_1 for '0' and Burglar_2 for anything else.
		String binaryData1 = Common.ReturnBitByInt(statusBit1Value);
		binaryData1 = Common.StringFillZeroToBegin(binaryData1, 8);
		String binaryData2 = Common.ReturnBitByInt(statusBit2Value);
		binaryData2 = Common.StringFillZeroToBegin(binaryData2, 8);
		if (binaryData1.substring(4, 5).equals("0")) {
			return mContext.getString(R.string.Burglar_0);
		} else {
			if (binaryData2.substring(4, 5).equals("0")) {// 撤防
				return mContext.getString(R.string.Burglar_1);
			} else {// 设防
				return mContext.getString(R.string.Burglar_2);
			}
		}
	}
	
	/**
	 * 油路状态显示
	 */
	private static String getOilStatus(Context mContext,int statusBit1Value) {
		// Tests index 5 of the padded form. getDataInfo passes field 4 here.
		String binaryData1 = Common.ReturnBitByInt(statusBit1Value);
		binaryData1 = Common.StringFillZeroToBegin(binaryData1, 8);
		if (binaryData1.substring(5, 6).equals("0")) {
			return mContext.getString(R.string.Oil) + mContext.getString(R.string.Oil_0);
		} else{
			return mContext.getString(R.string.Oil) + mContext.getString(R.string.Oil_1);
		}
	}
	
	/**
	 * ACC状态显示
	 */
	private static String getEngineStatus(Context mContext,int statusBit1Value) {
		// Tests the same index 5 as getOilStatus. getDataInfo also passes field 4 here.
		String binaryData1 = Common.ReturnBitByInt(statusBit1Value);
		binaryData1 = Common.StringFillZeroToBegin(binaryData1, 8);
		if (binaryData1.substring(5, 6).equals("0")) {
			return mContext.getString(R.string.home_engine) + mContext.getString(R.string.home_engine_0);
		} else{
			return mContext.getString(R.string.home_engine) + mContext.getString(R.string.home_engine_1);
		}
	}
	
	/**
	 * 车门
	 */
	private static String getCarDoorStatus(Context mContext,int statusBit1Value) {
		// Tests index 5, but getDataInfo passes field 5 here, so this and the field-4 helpers read
		// different values.
		String binaryData1 = Common.ReturnBitByInt(statusBit1Value);
		binaryData1 = Common.StringFillZeroToBegin(binaryData1, 8);
		if (binaryData1.substring(5, 6).equals("0")) {
			return mContext.getString(R.string.Doors) + mContext.getString(R.string.Doors_0);
		} else{
			return mContext.getString(R.string.Doors) + mContext.getString(R.string.Doors_1);
		}
	}
	
	/**
	 * 中控锁
	 */
	private static String getCarCenterLockStatus(Context mContext,int statusBit1Value) {
		// Returns an empty string unless index 3 is '1'. When it is, index 6 picks zhongkongsuo_0
		// for '0' and zhongkongsuo_1 otherwise.
		String binaryData1 = Common.ReturnBitByInt(statusBit1Value);
		binaryData1 = Common.StringFillZeroToBegin(binaryData1, 8);
		if (binaryData1.substring(3, 4).equals("1")) {
			return mContext.getString(R.string.zhongkongsuo) + (binaryData1.substring(6, 7).equals("0")?mContext.getString(R.string.zhongkongsuo_0):mContext.getString(R.string.zhongkongsuo_1));
		} else{
			return "";
		}
	}
	/**
	 * Same index-6 test as getCarCenterLockStatus, but without the index-3 check, so it always
	 * returns a lock status.
	 */
	private static String getCarCenterLockStatus2(Context mContext,int statusBit1Value) {
		String binaryData1 = Common.ReturnBitByInt(statusBit1Value);
		binaryData1 = Common.StringFillZeroToBegin(binaryData1, 8);
		
			return mContext.getString(R.string.zhongkongsuo) + (binaryData1.substring(6, 7).equals("0")?mContext.getString(R.string.zhongkongsuo_0):mContext.getString(R.string.zhongkongsuo_1));
	
	}
	/**
	 * 闸
	 */
	private static String getCarBrakeStatus(Context mContext,int statusBit1Value) {
		// Index 7 set to '1' gives home_braking; anything else gives home_brake_normal.
		String binaryData1 = Common.ReturnBitByInt(statusBit1Value);
		binaryData1 = Common.StringFillZeroToBegin(binaryData1, 8);
			return mContext.getString(R.string.home_brake) + (binaryData1.substring(7, 8).equals("1")?mContext.getString(R.string.home_braking):mContext.getString(R.string.home_brake_normal));
	
	}
	
	/**
	 * 后车门状态
	 */
	private static String getTrunkStatus(Context mContext,int statusBit1Value) {
		// Index 1 of the padded form picks Doors_0 for '0' and Doors_1 otherwise, after the
		// btnBusBack_2 label.
		if (Common.StringFillZeroToBegin(Common.ReturnBitByInt(statusBit1Value), 8).substring(
				1, 2).equals("0")) {
			return mContext.getString(R.string.btnBusBack_2)
					+ mContext.getString(R.string.Doors_0);
		} else {
			return mContext.getString(R.string.btnBusBack_2)
					+ mContext.getString(R.string.Doors_1);
		}
	}
   
}
