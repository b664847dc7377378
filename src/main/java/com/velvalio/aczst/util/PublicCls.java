/*
 * Shared static state and helpers for the app. It holds connection and login flags for a
 * foreground and a background TCP client, the monitored terminal, payment fields, and one pending
 * resend record that ReSend_Add fills and ReSend_Clear empties. Notifications go through one
 * lazily fetched NotificationManager shared by Notification and CancelNotification, with IDs from
 * a wrapping counter. The vehicle list is built from the local database by getData, flattened by
 * onCreateXmlToString and read back from XML by backToBusList. Other helpers build control SMS
 * text, look for a running service, derive the GMT offset, probe for dual SIM support and drop
 * push lines already in the warning history.
 */
package com.velvalio.aczst.util;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.velvalio.aczst.ForPushActivity;
import com.velvalio.aczst.R;
import com.velvalio.aczst.db.DBManager;
import com.velvalio.aczst.entity.Car;
import com.velvalio.aczst.entity.WarnHistory;
import com.cynoria.uuzodll.Common;
import com.cynoria.uuzodll.Socket_TCPClient;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class PublicCls {

    public static String Socket_ServerIP = "203.0.113.85"; // 服务器IP
    public static int Socket_ServerPort = 5011; // 服务器端口

    public static Boolean Socket_IsConnect = false; // 是否已连接
    public static Boolean Socket_IsLogin = false; // 是否已登录

    public static Boolean Socket_IsConnect_Service = false; //后台自动服务的 是否已连接
    public static Boolean Socket_IsLogin_Service = false; //后台自动服务的 是否已登录

    public static Socket_TCPClient _Socket_TCPClient = null;
    public static Socket_TCPClient _Socket_TCPClientService = null; //后台自动服务用的连接

    public static Handler upDataUIHandler;

    public static long This_MobileID = 0;

    public static String NowMonitorBusID = ""; //当前监控的终端ID

    public static String ThisAppSDCardDirName = "CheGuanJia";//APK在SD卡中的目录

	public static NotificationManager _NotificationManager;//通知管理对象

    public static int bus_AutoID = -1;

    public static String APPType = "ACZST";

    public static String WX_APP_ID = "";
    public static String Pay_DingDanID = "";
    public static String Pay_ServiceEndTime = "";
    public static List<String> Pay_Item_List = new ArrayList<String>();

    //重发
    public static byte ReSend_CmdID = 0;
    public static int ReSend_DataID = 0;
    public static byte[] ReSend_DataBytes = null;
    /**
     * The resend slot starts at this 1900 sentinel time, with zero IDs and null bytes, and
     * ReSend_Clear puts all of them back to these values.
     */
    public static Date ReSend_DateTime = Common.StrToDate("1900-01-01 00:00:00", "yyyy-MM-dd HH:mm:ss");


    public static String LoginName = "";



    /**
     * Fetches the notification service on first use and caches it in _NotificationManager, then
     * cancels every notification this app has posted; any exception is swallowed.
     */
    public static void CancelNotification(Context context){
        try{
            if (_NotificationManager == null){
                _NotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            }
            if (_NotificationManager != null){
                _NotificationManager.cancelAll();
            }
        }catch( Exception E ){
        }

    }

    /**
     * Posts a notification whose tap opens ForPushActivity with StrBody in the customContentString
     * extra. One ID from NextNotifyID serves as both the PendingIntent request code and the notify
     * ID, so each call gets its own intent and its own notification rather than replacing the
     * last. Failures are swallowed.
     */
    public static void Notification(Context context, String StrTitle, String StrText, String StrBody) {
        try{
            // 初始化notification栏目信息
            Intent notificationIntent = new Intent(context, ForPushActivity.class);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            notificationIntent.putExtra("customContentString", StrBody);

            // 初始化pendingIntent对象，该对象在notification栏目被点击后执行
            int notifyID = NextNotifyID();
            // FLAG_ONE_SHOT means the pending intent can fire only once, on the first tap.
            PendingIntent contentIntent = PendingIntent.getActivity(context, notifyID, notificationIntent, PendingIntent.FLAG_ONE_SHOT);

            NotificationCompat.Builder Notification_Builder =
                    new NotificationCompat.Builder(context)
                            .setContentTitle(StrTitle)
                            .setContentText(StrText)
                            .setContentIntent(contentIntent)        //点击后发送通知
                            .setTicker(StrText)        //通知第一次出现在状态栏的“滚动”文本
                            .setWhen(System.currentTimeMillis())
                            .setAutoCancel(true)
                            .setOngoing(false)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));//大图标

            Notification_Builder.setSmallIcon(R.drawable.ic_launcher);//小图标


            Notification notification = Notification_Builder.getNotification();

            // Plain assignment replaces whatever flags the builder produced with auto-cancel
            // alone, so a tap removes the notification.
            notification.flags = Notification.FLAG_AUTO_CANCEL;

            if (_NotificationManager == null) {
                _NotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            }
            if (_NotificationManager != null) {
                _NotificationManager.notify(notifyID, notification);
            }
        }catch( Exception E ){
        }
    }

    private static int _NotifyID = 0;
    /**
     * Yields 1, 2, … up to 10000000 and then wraps to 1; the counter lives only in memory, so a
     * new process starts again at 1.
     */
    private static int NextNotifyID()
    {
        _NotifyID++;
        if( _NotifyID > 10000000)
            _NotifyID =1;
        return _NotifyID;
    }

    /**
     *重发功能
     */
    public static void ReSend_Add(byte CmdID, int DataID, byte[] DataBytes)
    {
        // Only one command is pending at a time, and a new call overwrites the last. The clone
        // keeps later changes to the caller's array out of the stored copy; a null DataBytes
        // throws NullPointerException here.
        ReSend_CmdID = CmdID;
        ReSend_DataID = DataID;
        ReSend_DataBytes = DataBytes.clone();
        // The timestamp comes from Common.ServerTime, not device time, and is formatted and parsed
        // back with a seconds pattern.
        ReSend_DateTime = Common.StrToDate(Common.DateToStr(Common.ServerTime, "yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd HH:mm:ss");
    }

    public static void ReSend_Clear() {
        ReSend_CmdID = 0;
        ReSend_DataID = 0;
        ReSend_DataBytes = null;
        ReSend_DateTime = Common.StrToDate("1900-01-01 00:00:00", "yyyy-MM-dd HH:mm:ss");
    }
	
	
	// for BusList
    public static List<Map<String, Object>> busList_DataSourceList = null;   //缓存

    /**
     * Builds the rows for the vehicle list. Row 0 always has list_AutoID "0" and the localized
     * add-vehicle label, then comes one row per Car from getAllCarList with its bus id and bus
     * number. Two stored cars give three rows; a null car list gives only the add row.
     */
    public static List<Map<String, Object>> getData(Context pContext) {
        List<Map<String, Object>> listMap_temp = new ArrayList<Map<String, Object>>();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("list_AutoID", "0");
        map.put("list_BusNo", pContext.getString(R.string.busAdd));// 添加车辆
        listMap_temp.add(map);

        DBManager manager;
        List<Car> list;
        manager = new DBManager(pContext);
        list = manager.getAllCarList();

        if (list == null) return listMap_temp;
        for (int i = 0; i < list.size(); i++) {
            map = new HashMap<String, Object>();
            map.put("list_AutoID", list.get(i).getBusid());
            map.put("list_BusNo", list.get(i).getBusno());
            listMap_temp.add(map);
        }
        manager.closeDB();

        return listMap_temp;
    }


    /**
     * Appends to ctrl_content the suffix that matches bnCtrlType 1 to 7. Any other value,
     * including 0, matches no case and returns an empty string. Example: ("123456", 2) returns
     * "123456#8#".
     */
    public static String GetCtrlSMSContent(String ctrl_content, int bnCtrlType) {
        String sms_content = "";
        switch (bnCtrlType) {
            case 1://车辆定位
                sms_content = ctrl_content + "#7#";
                break;

            case 2://远程熄火
                sms_content = ctrl_content + "#8#";
                break;

            case 3://熄火解除
                sms_content = ctrl_content + "#F#";
                break;

            case 4://车辆监听
                sms_content = ctrl_content + "#3#";
                break;

            case 5://路线查询
                sms_content = ctrl_content + "#5#";
                break;
			
            case 6://	超速查询
                sms_content = ctrl_content + "#6#";
                break;
			
            case 7://设防开启
                sms_content = ctrl_content + "#OT#";
                break;

        }

        return sms_content;
    }


    /**
     * Asks ActivityManager for at most 30 running services and compares each class name exactly
     * with serviceName, returning true at the first match. A service outside the 30 returned is
     * not found.
     */
    public static boolean isServiceRunning(Context pContext, String serviceName) {
        ActivityManager myManager = (ActivityManager) pContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = myManager.getRunningServices(30);
        if (services.size() <= 0) return false;

        boolean mflg = false;

        for (int i = 0; i < services.size(); i++) {
            if (services.get(i).service.getClassName().equals(serviceName)) {
                mflg = true;
                break;
            }
        }

        return mflg;
    }


    /**
     * Produces delimited text, not XML: "AutoID#BusNo@" for each row in list order, with a
     * trailing "@". Example: rows (0, Add) and (12, A123) give "0#Add@12#A123@". An empty list
     * gives "", and a missing key appends "null".
     */
    public static String onCreateXmlToString(Context pContext, List<Map<String, Object>> pmlistMap) {
        StringBuilder busXml = new StringBuilder() ;

        for (int i = 0; i < pmlistMap.size(); i++) {
            busXml.append(pmlistMap.get(i).get("list_AutoID")) ;
            busXml.append("#");
            busXml.append(pmlistMap.get(i).get("list_BusNo")) ;
            busXml.append("@");
        }

        return busXml.toString();
    }




    /**
     * Parses backXml with DOM and returns one row per car element. Each row pairs the i-th
     * list_AutoID with the i-th list_BusNo in document order, whichever car they sit in. A DOM,
     * parser, SAX or I/O exception is printed and returns null, which is distinct from the empty
     * list returned when there are no car elements.
     */
    public static List<Map<String, Object>> backToBusList(String backXml) {
        List<Map<String, Object>> listMap_temp = new ArrayList<Map<String, Object>>();
        HashMap<String, Object> map = new HashMap<String, Object>();

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder;

        try {
            builder = factory.newDocumentBuilder();
            Document doc = builder.parse(new ByteArrayInputStream(backXml.getBytes()));
            int length = doc.getElementsByTagName("car").getLength();

            for (int i = 0; i < length; i++) {
                map = new HashMap<String, Object>();
                // For each index below the car count, a list_AutoID and a list_BusNo element must
                // exist and each must have a text child. Otherwise item(i) or getFirstChild() is
                // null and this line throws.
                map.put("list_AutoID", doc.getElementsByTagName("list_AutoID").item(i).getFirstChild().getNodeValue());
                map.put("list_BusNo", doc.getElementsByTagName("list_BusNo").item(i).getFirstChild().getNodeValue());
                Log.i("backToBusList_AutoID", doc.getElementsByTagName("list_AutoID").item(i).getFirstChild().getNodeValue());
                Log.i("backToBusList_BusNo", doc.getElementsByTagName("list_BusNo").item(i).getFirstChild().getNodeValue());

                listMap_temp.add(map);
            }

        } catch (DOMException e) {
            e.printStackTrace();

            return null;
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            return null;
        } catch (SAXException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return listMap_temp;
    }

    ///------------------本地时间与GMT时间比较，计算时差-------------
    private static Date stringToDate(String str) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Strict parsing makes out-of-range fields throw ParseException instead of rolling over;
        // the default time zone is used.
        sdf.setLenient(false);
        Date date = sdf.parse(str);
        return date;
    }

    private static int getHour(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Returns the local offset from GMT in whole hours as two strings. Entry 0 is signed and
     * padded to two digits, such as "+08" or "-05"; entry 1 is plain, such as "8" or "-5". Both
     * wall times come from one instant and are read back in the local zone, so only their hour
     * fields are compared. If parsing throws, entries not yet set stay null.
     */
    public static String[] getTimeZoon() {
        String[] timeZoon = new String[2];

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        long currentTimeLong = System.currentTimeMillis();
        String currentDate = sdf.format(currentTimeLong);

        sdf.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        String gmtTime = sdf.format(currentTimeLong);
        try {

            // Example: local 02:00 and GMT 18:00 on the previous day give 2 - 18 = -16, which the
            // next step folds to 8.
            int Difference = PublicCls.getHour(PublicCls.stringToDate(currentDate)) - PublicCls.getHour(PublicCls.stringToDate(gmtTime));

            int Difference2 = PublicCls.getHour(PublicCls.stringToDate(currentDate)) - PublicCls.getHour(PublicCls.stringToDate(gmtTime));

            // 跨日时把小时差折回 -12..12 区间
            if (Difference < -12) Difference += 24;
            if (Difference2 < -12) Difference2 += 24;

            // This folds the other way: local 20:00 and GMT 01:00 give 19, which becomes -5.
            if (Difference > 12) Difference -= 24;
            if (Difference < 0) {

                // A one-digit negative such as "-5" has length 2 and becomes "-05"; "-10" and
                // below already have three characters and stay as they are.
                if (String.valueOf(Difference).length() < 3) {
                    timeZoon[0] = String.valueOf(Difference).replace("-", "-0");
                } else {
                    timeZoon[0] = Difference + "";
                }
            } else {
                // 0 to 9 get "+0", so 0 gives "+00" and 8 gives "+08"; 10 to 12 get only "+".
                if (String.valueOf(Difference).length() < 2) {
                    timeZoon[0] = "+0" + (Difference) + "";
                } else {
                    timeZoon[0] = "+" + (Difference) + "";
                }
            }
            // Entry 1 gets the same fold above 12 but no sign or padding, so 8 stays "8".
            if (Difference2 > 12) {
                timeZoon[1] = "" + (Difference2 - 24);
            } else {
                timeZoon[1] = "" + Difference2;
            }
            Log.i("PublicCls", "localTime=" + PublicCls.getHour(PublicCls.stringToDate(currentDate)));
            Log.i("PublicCls", "rawTime=" + PublicCls.getHour(PublicCls.stringToDate(gmtTime)));
            Log.i("PublicCls", timeZoon[0]);
            Log.i("PublicCls", timeZoon[1]);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return timeZoon;
    }

    //判断双卡手机方法
    public static boolean isDoublePhone(Context pContext)
    {
        TelephonyManager tm = (TelephonyManager) pContext.getSystemService(Context.TELEPHONY_SERVICE);
        try
        {
            // Dual SIM is judged by reflection. The result is true only when TelephonyManager has
            // getSimStateGemini(int) and the calls for slots 0 and 1 both return without throwing;
            // the states they return are ignored. A missing method or any exception gives false.
            Class<?> c = TelephonyManager.class;
            Method getSimStateGemini = c.getMethod("getSimStateGemini", new Class[]
                    { int.class });
            getSimStateGemini.invoke(tm, new Object[]
                    { new Integer(0) });
            getSimStateGemini.invoke(tm, new Object[]
                    { new Integer(1) });

            return true;
        }
        catch (SecurityException e)
        {
            e.printStackTrace();
        }
        catch (NoSuchMethodException e)
        {
            e.printStackTrace();
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch (InvocationTargetException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }


    ///--------------------再次循环去除重复项------------------------
    public static List<String> getNoRepeatPush(DBManager manager, String intentPush) {
        List<WarnHistory> historylist = manager.getAllWarnList();
        List<String> newPushs = new ArrayList<String>();
        String[] split = intentPush.split("\\n");
        for (String push : split) {
            newPushs.add(push);
        }

        Log.i("BusNotificationActivity", "newPushs.size()=" + newPushs.size());
        //去除重复的，只推送新的
        for (int i = 0; i < historylist.size(); i++) {
            // size is read once per history record; the break right after remove stops m from
            // running past the shortened list.
            int size = newPushs.size() - 1;
            for (int m = 1; m <= size; m++) {
                // Every line from index 1 must give at least two fields after split, which drops
                // trailing empty ones; otherwise indexing [1] throws
                // ArrayIndexOutOfBoundsException.
                Log.i("BusNotification", "i=" + i + "|warnTime|" + historylist.get(i).getWarnTime() + "=" + newPushs.get(m).split("\\|")[0]);
                Log.i("BusNotification", "m=" + m + "|warnTitle|" + historylist.get(i).getWarnTitle() + "=" + newPushs.get(m).split("\\|")[1]);

                if (historylist.get(i).getWarnTime().equals(newPushs.get(m).split("\\|")[0])) {
                    if (historylist.get(i).getWarnTitle().equals(newPushs.get(m).split("\\|")[1])) {
                        newPushs.remove(m);
                        break;
                    }
                }
            }
        }
        return newPushs;
    }
    private static List<String> getNoRepeatNewPush(String intentPush) {
        List<String> historylist = new ArrayList<String>();
        List<String> newPushs = new ArrayList<String>();

        String[] split = intentPush.split("\\n");
        for (String push : split) {
            historylist.add(push);
        }

        String[] split2 = intentPush.split("\\n");
        for (String push : split2) {
            newPushs.add(push);
        }

        Log.i("BusNotificationActivity", "newPushs.size()=" + newPushs.size());
        //去除重复的，只推送新的
        for (int i = 1; i < historylist.size(); i++) {
            int size = newPushs.size() - 1;
            for (int m = 1; m <= size; m++) {

                Log.i("BusNotification", "i=" + i + "|warnTime|" + historylist.get(i).split("\\|")[0] + "=" + newPushs.get(m).split("\\|")[0]);
                Log.i("BusNotification", "m=" + m + "|warnTitle|" + historylist.get(i).split("\\|")[1] + "=" + newPushs.get(m).split("\\|")[1]);

                if (historylist.get(i).split("\\|")[0].equals(newPushs.get(m).split("\\|")[0])) {
                    if (historylist.get(i).split("\\|")[1].equals(newPushs.get(m).split("\\|")[1])) {
                        newPushs.remove(m);

                        break;
                    }
                }
            }
        }
        return newPushs;
    }


}
