package com.velvalio.aczst.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.velvalio.aczst.entity.Car;

/**全局变量
 */
public class CommonUtil {

    public static final int BUS_SHEFANG_88 = 0x2711;
	public static final int BUS_CHEFANG_88 = 0x2712;
	public static final int BUS_DITU_88 = 0x2714;
	public static final int BUS_SHEFANG = 0x2715;
	public static final int BUS_CHEFANG = 0x2716;
	public static final int BUS_DITU = 0x2718;
	public static final int BUS_DITU2 = 10020;
	public static final int BUS_HOUCHEXIANG = 0x2719;
	public static final int BUS_XUNCHE = 10007;
	public static final int BUS_GUIJI = 10014;
	public static final int BUS_CARLIST = 10015;
	
	public static final int STATUS_CONNECTED = 10101;
	public static final int STATUS_CONNECTING = 10100;
	public static final int STATUS_XI_HUO = 10102;
	public static final int STATUS_TING_CHE = 10103;
	public static final int STATUS_XING_SHI = 10104;
	public static final int STATUS_LI_XIAN = 10105;
	public static final int STATUS_DING_WEI_ZHONG = 10106;
	public static final int STATUS_YOU_LU_ZHENG_CHANG = 10107;
	public static final int STATUS_YOU_LU_DUAN_KAI = 10108;
	public static final int STATUS_CHE_MEN_KAI = 10109;
	public static final int STATUS_CHE_MEN_GUAN = 10110;
	public static final int STATUS_SHE_FANG = 10111;
	public static final int STATUS_YUAN_CHENG_SHE_FANG = 10112;//远程设防
	public static final int STATUS_CHE_FANG = 10113;//车防
	public static final int STATUS_SHANG_SUO = 10114;//上锁
	public static final int STATUS_JIE_SUO = 10115;//解锁
	public static final int STATUS_SHI_JIAN = 10116;//时间
	public static final int STATUS_XIAN_SHI_ZHONG_KONG=10117;//显示中控
	public static final int STATUS_YIN_CANG_ZHONG_KONG=10118;//隐藏中控
	public static final int STATUS_XIN_HAO_RUO=10119;//信号弱
	public static final int STATUS_TIME_OUT=10120;//请求超时
	public static final int STATUS_NO_INTTERNET=10121;//无网络
	public static final int STATUS_BRAKE_NORMAL=10122;//刹车正常
	public static final int STATUS_BRAKE_BRAKING=10123;//刹车中
	public static final int SET_SERVER_SEND_TO_TERMINAL=50001;
	public static final int SET_DO_NOT_SUPPORT=50002;
	public static final int SET_NOT_ONLINE=50003;
	public static final int SET_ANOTHER_ONE_USE=50004;
	public static final int SET_SERVER_BUSY=50005;
	public static final int SET_OPERATION_SUCCESS=50006;
	public static final int SET_OPERATION_UNSUCCESS=50007;
	public static final int SET_MASTER_TEL_IS_ERROR=50008;
	public static final int SET_BUS_PWD_ERROR=50009;
	public static final int SET_TERMINAL_SIGNAL_WEAK=50010;
	public static final int SET_START=50011;
	public static final int SET_STOP=50012;
	public static final int SET_KAIQI_TUISONG=50100;//开启推送
    public static final int SET_GUANBI_TUISONG=50101;//关闭推送
    public static final int Q_MAP_HISTORY=50102;//请求轨迹
    public static final int GET_TUISONG_STATUS=50103;//获取终端推送通知状态
    public static final int SET_KAIQIZIDONGZHENDUAN_TUISONG=50104;//开启自动诊断推送
    public static final int SET_GUANBIZIDONGZHENDUAN_TUISONG=50105;//关闭自动诊断推送
    public static final int GET_ZIDONGZHENDUANTUISONG_STATUS=50106;//获取终端自动诊断推送通知状态

	public static final int CAR_LIST_CHANGE_CURRENT=20001;
	public static final int CAR_LIST_NO_CHANGE_CURRENT=20002;
	
	
	public static final int  CAR_INFO_CHANGE_CURRENT=30001;
	
	public static final String GET_PUSH="push_ok";
	public static final String GET_HISTORY="get_history_ok";
	public static final String GET_HISTORY_CLOSE="get_history_close";
	public static final String CHECK_OK="check_ok";
	public static final String CHECK_CANCLE="check_cancle";

	
    public static final int SEND_SMS_SUCCESS_ADD = 10520;
    public static final int SEND_SMS_FAIL = 10521;
    public static final int SEND_SMS_SUCCESS_EDIT = 10522;

	public static final int CHECK_PUSH_INFO = 0x271d;
	

	
	public static final boolean SHOULD_SHOW_MEG=false;//如果是测试debug，则显示
	public static final int LOOPCOUNT=1000;
	public static final int MIDCOUNT=500;
	public static final int HAVE_INPUT_PWD=0x271b;
	public static final int Nav=0x2723;
	public static final int ZhaoChe=0x2722;
	public static final int LOGOUT=0x2721;//退出或者登录超时
	public static final int NO_INPUT_PWD=10010;
	public static final int SEND_LICHENG_AND_PAILIANG=10012;
	public static final int LEFT_BUS_LIST_REFRESH=10016;
	
	public static int GET_PUSH_ID=1;

	public static boolean busIdIsChange=false;//车辆信息是否已经变化
	public static boolean GET_BAD_CODE_NO_READ=false;//车辆详细解析不成功


	public static boolean CarStatusNeedToChat=false;//是否需要发广播到聊天，车辆状态发生变化
	public static boolean CarStatusNeedToSend_0X15=false;//是否需要发车辆状态通知附近的人

	public static boolean BusCheckNow=false;//是否现在去验证取全部车辆
	
	public static boolean CHAT_HISTORY_ISCHECKED=false;//聊天历史记录是不是已经验证过了


	public static boolean MAIN_ACTIVITY_IS_RUN=false;//判断应用是否在后台

	public static String strs[]={"carCheck","carData","carNum"};
	public static String strs88[]={"carCheck","carData"};

	/**检测互联网，无网络时发送状态广播
	 * @param context
	 * @return
	 */
	public static boolean haveInternet(Context context){
	    boolean Internet = false;  
	    ConnectivityManager conn = (ConnectivityManager) context  
	    .getSystemService(Context.CONNECTIVITY_SERVICE);  
	    NetworkInfo net = conn.getActiveNetworkInfo();  
	    if (net != null && net.isConnected()) {  
	        if (net.isConnected()) {  
	            Internet=true;
	        }  
	        return Internet;
	    }
	    Intent intentStatus = new Intent("BusStatus");
	    intentStatus.putExtra("status", STATUS_NO_INTTERNET);
	    context.sendBroadcast(intentStatus);
	    return Internet;  
	}
	/**判断车辆编号是否以884至889开头
	 * @param bus
	 * @return
	 */
	public static boolean in884to889(Car bus){
		
		return (bus.getBusid().substring(0, 3).equals("884")||bus.getBusid().substring(0, 3).equals("885")||bus.getBusid().substring(0, 3).equals("886")||bus.getBusid().substring(0, 3).equals("887")||bus.getBusid().substring(0, 3).equals("888")||bus.getBusid().substring(0, 3).equals("889"));
	}
	/**保留3位小数；千分值不是5的倍数时取整
	 * @param d
	 * @return
	 */
	public static double doubleKeepOnePoint(double d){
    	int a=(int) Math.round(d*1000);
    	double result=(double)a/1000;
    	if(result*1000%5!=0){
    		result=(int) Math.round(result);
    	}
		return result;
    }
	/**int换算
	 * @param b
	 * @return
	 */
	public static int byteArray2Int(byte[] b)  
    {  
        int result = 0;  
        for (int i=0;i<4;i++)  
        {  
            result+=(b[i] & 0xFF) << ((b.length - i - 1) * 8);  
        }  
          
        return result;  
    } 
}
