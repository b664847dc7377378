package com.cynoria.uuzodll;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.Toast;

/**
 * 公共变量和公共方法
 */
public class Common
{
	//当前界面的Context（对话框、getString、startActivity用）
	public static Context context = null;
	
	//WebService地址和命名空间（登录时设置）
	public static String WebService_URL = "";
	public static String WebService_NameSpace = "";
	
	//软件名称（等待框标题）
	public static String SoftName = "";
	
	//服务器时间（登录后由服务器校准，每秒加1秒）
	public static Date ServerTime = new Date();
	
	//界面接收数据帧的Handler
	public static Handler ActivityExecFunctionHandler = null;
	
	//---------------------------------------------
	//全局等待框
	//年份为1900的显示时间表示不计超时
	public static boolean Loading_IsShow = false;
	public static Date Loading_ShowDate = StrToDate("1900-01-01 00:00:00", "yyyy-MM-dd HH:mm:ss");
	public static String Loading_Tag_String = "";
	public static int Loading_Tag_Int = 0;
	public static Object Loading_Tag_Obj = null;
	public static byte Loading_Tag_Byte = 0;
	
	static ProgressDialog Loading_Dialog = null;
	
	//在Common.context上显示等待框，不计超时
	public static void Loading_Show(String Msg)
	{
		Loading_Show(context, Msg);
	}
	
	//等待框，无标记，不计超时
	public static void Loading_Show(Context c, String Msg)
	{
		Loading_Show(c, Msg, "", 0, null, (byte) 0, StrToDate("1900-01-01 00:00:00", "yyyy-MM-dd HH:mm:ss"), false);
	}
	
	public static void Loading_Show(Context c, String Msg, String TagString, int TagInt, Object TagObj, byte TagByte, Date ShowDate)
	{
		Loading_Show(c, Msg, TagString, TagInt, TagObj, TagByte, ShowDate, false);
	}
	
	//显示等待框并记录标记和显示时间；已显示时只更新文字（不再叠加一个）；Cancelable为true时可用返回键关闭
	public static void Loading_Show(final Context c, final String Msg, String TagString, int TagInt, Object TagObj, byte TagByte, Date ShowDate, final boolean Cancelable)
	{
		Loading_Tag_String = TagString;
		Loading_Tag_Int = TagInt;
		Loading_Tag_Obj = TagObj;
		Loading_Tag_Byte = TagByte;
		Loading_ShowDate = ShowDate;
		Loading_IsShow = true;
		RunOnMainThread(new Runnable()
		{
			public void run()
			{
				if (Loading_Dialog != null && Loading_Dialog.isShowing())
				{
					Loading_Dialog.setMessage(Msg);
					Loading_Dialog.setCancelable(Cancelable);
					return;
				}
				try
				{
					Loading_Dialog = new ProgressDialog(c);
					Loading_Dialog.setMessage(Msg);
					Loading_Dialog.setCancelable(Cancelable);
					Loading_Dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
					{
						public void onCancel(DialogInterface dialog)
						{
							Loading_Hide();
						}
					});
					Loading_Dialog.show();
				}
				catch (Exception ex)
				{
				}
			}
		});
	}
	
	//关闭等待框
	public static void Loading_Hide()
	{
		Loading_IsShow = false;
		Loading_ShowDate = StrToDate("1900-01-01 00:00:00", "yyyy-MM-dd HH:mm:ss");
		RunOnMainThread(new Runnable()
		{
			public void run()
			{
				if (Loading_Dialog != null)
				{
					try
					{
						Loading_Dialog.dismiss();
					}
					catch (Exception ex)
					{
					}
					Loading_Dialog = null;
				}
			}
		});
	}
	
	//界面操作在主线程执行（计时线程也会关闭等待框）
	static void RunOnMainThread(Runnable r)
	{
		if (Looper.myLooper() == Looper.getMainLooper())
		{
			r.run();
		}
		else
		{
			new Handler(Looper.getMainLooper()).post(r);
		}
	}
	
	//---------------------------------------------
	//日期、字符串
	public static String DateToStr(Date d, String Format)
	{
		return new SimpleDateFormat(Format, Locale.US).format(d);
	}
	
	//转换失败时返回1900-01-01 00:00:00
	public static Date StrToDate(String s, String Format)
	{
		try
		{
			return new SimpleDateFormat(Format, Locale.US).parse(s);
		}
		catch (Exception ex)
		{
			Calendar cal = Calendar.getInstance();
			cal.clear();
			cal.set(1900, Calendar.JANUARY, 1);
			return cal.getTime();
		}
	}
	
	public static Date DateAddSeconds(Date d, long Seconds)
	{
		return new Date(d.getTime() + Seconds * 1000L);
	}
	
	//在前面补0到指定长度
	public static String StringFillZeroToBegin(String s, int Length)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = s.length(); i < Length; i++)
		{
			sb.append('0');
		}
		return sb.append(s).toString();
	}
	
	//二进制字符串，高位在前，不补0
	public static String ReturnBitByInt(int Value)
	{
		return Integer.toBinaryString(Value);
	}
	
	//秒数转为HH:mm:ss
	public static String ReplaceSecondToHHmmss(int Seconds)
	{
		return StringFillZeroToBegin(String.valueOf(Seconds / 3600), 2) + ":"
				+ StringFillZeroToBegin(String.valueOf(Seconds % 3600 / 60), 2) + ":"
				+ StringFillZeroToBegin(String.valueOf(Seconds % 60), 2);
	}
	
	//是否全为数字（手机号、车辆ID可超出int范围）
	public static boolean isInteger(String s)
	{
		return s != null && s.matches("[0-9]+");
	}
	
	//同JavaScript的escape()：字母数字和@*_+-./不变，其余为%XX或%uXXXX
	public static String escape(String s)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++)
		{
			char ch = s.charAt(i);
			if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9') || "@*_+-./".indexOf(ch) >= 0)
			{
				sb.append(ch);
			}
			else if (ch < 256)
			{
				sb.append(String.format(Locale.US, "%%%02X", (int) ch));
			}
			else
			{
				sb.append(String.format(Locale.US, "%%u%04X", (int) ch));
			}
		}
		return sb.toString();
	}
	
	public static String ByteToHex(byte b)
	{
		return String.format(Locale.US, "%02X", b & 0xFF);
	}
	
	//软件的versionCode，取不到时返回0
	public static int VersionCode()
	{
		try
		{
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		}
		catch (Exception ex)
		{
			return 0;
		}
	}
	
	public static void DisplayToast(String Text)
	{
		Toast.makeText(context, Text, Toast.LENGTH_SHORT).show();
	}
	
	//直接发送短信（超过一条时分条发送）
	public static void SendSMS(Context c, String Phone, String Text)
	{
		SmsManager smsManager = SmsManager.getDefault();
		smsManager.sendMultipartTextMessage(Phone, null, smsManager.divideMessage(Text), null, null);
	}
	
	//结束本进程
	public static void KillProcess()
	{
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	//存储卡根目录（末尾不带/）
	public static String GetSDCardPath()
	{
		return GetSDCardPath(context);
	}
	
	//没有存储卡时用程序自己的文件目录
	public static String GetSDCardPath(Context c)
	{
		if (c == null || Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			return Environment.getExternalStorageDirectory().getPath();
		}
		return c.getFilesDir().getPath();
	}
	
	//车辆状态名称（BusMapHistoryActivity.getReallStatusID识别的名称），未知状态返回""
	public static String ReturnStatusNameByStatusID(int StatusID)
	{
		switch (StatusID)
		{
			case 0x51:
				return "停车";
			case 0x52:
				return "行驶";
			case 0x53:
				return "熄火";
			case 0x54:
				return "离线";
			case 0x60:
				return "定位中";
			default:
				return "";
		}
	}
	
	//车辆状态颜色（与车辆图标颜色相同）
	public static int ReturnStatusColorByStatusID(int StatusID)
	{
		switch (StatusID)
		{
			case 0x51:
				return Color.YELLOW;
			case 0x52:
				return Color.GREEN;
			case 0x53:
				return Color.RED;
			case 0x60:
				return Color.GRAY;
			default:
				return Color.BLACK;
		}
	}
	
	//---------------------------------------------
	//字节（数组下标0为高位）
	public static byte[] ShortToBytes(short Value)
	{
		return new byte[] { (byte) (Value >> 8), (byte) Value };
	}
	
	public static byte[] IntToBytes(int Value)
	{
		return new byte[] { (byte) (Value >> 24), (byte) (Value >> 16), (byte) (Value >> 8), (byte) Value };
	}
	
	public static byte[] LongToBytes(long Value)
	{
		byte[] b = new byte[8];
		for (int i = 0; i < 8; i++)
		{
			b[i] = (byte) (Value >> (56 - i * 8));
		}
		return b;
	}
	
	public static short BytesToShort(byte[] b)
	{
		return (short) (((b[0] & 0xFF) << 8) | (b[1] & 0xFF));
	}
	
	public static int BytesToInt(byte[] b)
	{
		return ((b[0] & 0xFF) << 24) | ((b[1] & 0xFF) << 16) | ((b[2] & 0xFF) << 8) | (b[3] & 0xFF);
	}
	
	//无符号，0到2^32-1
	public static long UnSignedBytesToInt(byte[] b)
	{
		return BytesToInt(b) & 0xFFFFFFFFL;
	}
	
	//无符号，0到255
	public static int ByteToInt(byte b)
	{
		return b & 0xFF;
	}
	
	public static byte[] ListToBytes(List<Byte> List)
	{
		byte[] b = new byte[List.size()];
		for (int i = 0; i < b.length; i++)
		{
			b[i] = List.get(i);
		}
		return b;
	}
	
	//所有字节的异或，空数组为0
	public static byte FunXor(byte[] b)
	{
		byte x = 0;
		for (byte v : b)
		{
			x ^= v;
		}
		return x;
	}
	
	//数据体加密（按MobileID）。代码中没有原来的加密算法，这里是一个简单的可逆算法：
	//密钥key[0..3]为MobileID低32位（小端，key[0]为最低字节），
	//out[i] = plain[i] ^ key[i % 4] ^ (i & 0xFF)，长度不变，再做一次即还原。
	public static byte[] SPYEncrypt(long MobileID, byte[] Data)
	{
		byte[] Out = new byte[Data.length];
		for (int i = 0; i < Data.length; i++)
		{
			Out[i] = (byte) (Data[i] ^ (MobileID >> ((i % 4) * 8)) ^ (i & 0xFF));
		}
		return Out;
	}
	
	//---------------------------------------------
	//经纬度。代码中没有原来的格式，这里用一个简单的定点格式：
	//4个字节（按收到的顺序）为无符号32位小端整数 = 度数 x 1000000，
	//存为10位补0的十进制字符串（113.324520度 = "0113324520"）
	public static String ToDBLngOrLat(byte[] b)
	{
		long Value = UnSignedBytesToInt(new byte[] { b[3], b[2], b[1], b[0] });
		return StringFillZeroToBegin(String.valueOf(Value), 10);
	}
	
	//存储格式转为度数（"0000000000"为0，即没有位置）
	public static double ReplaceDBLngOrLatToReal(String s)
	{
		return Long.parseLong(s) / 1000000.0;
	}
}
