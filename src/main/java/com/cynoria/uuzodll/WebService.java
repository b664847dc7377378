/*
 * Calls a SOAP operation through ksoap2 on its own thread and delivers one result to a Handler,
 * while a second thread enforces a timeout. Begin starts the timer and this thread; whichever
 * finishes first sets IsDestroy and calls SendMessage. SendMessage, under LockObj, sends at most
 * one message: obj is FunName, and the bundle holds "ReturnValue" (empty on timeout, failure or
 * null response) plus "UserBundle" if given. The receiving handler tells timeout and failure apart
 * from success only by that empty string.
 */
package com.cynoria.uuzodll;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WebService extends Thread
{
	private Handler handle=null; //发送消息到UI线程
	ProgressDialog progressDialog = null;
	
	String LoadingStr ="";
	String FunName = "";
	Object[] Parms = null;
	long BeforeSleepTime = 0; //调用前等待的毫秒数，0为不等待
	/**
	 * In seconds; the timer thread counts one per second.
	 */
	int TimeOutTime =  30; //超时时间为30秒
	Bundle UserBundle = null;
	/**
	 * volatile so the timer and worker threads see each other's writes.
	 */
	volatile Boolean IsDestroy = false; //线程是否销毁
	Object LockObj = new Object(); //防止多线程发送消息
	/**
	 * Read and written only under LockObj, which makes the first SendMessage call the only one
	 * that sends.
	 */
	Boolean IsSendMessage = false; //防止超时后再有消息发送
	//构造函数实例化线程对象
	public WebService(Handler handle,long BeforeSleepTime,String LoadingStr,String FunName,Object[] Parms) {
		this.handle = handle;
		this.BeforeSleepTime =BeforeSleepTime;
		this.LoadingStr =LoadingStr;
		this.FunName =FunName;
		this.Parms =Parms;
		//超时时间为30秒
		this.TimeOutTime = 30;
	} 
	
	public WebService(Handler handle,long BeforeSleepTime,String LoadingStr,String FunName,Object[] Parms,int TimeOutTime) {
		this.handle = handle;
		this.BeforeSleepTime =BeforeSleepTime;
		this.LoadingStr =LoadingStr;
		this.FunName =FunName;
		this.Parms =Parms;
		this.TimeOutTime = TimeOutTime;
	}
	
	public WebService(Handler handle,long BeforeSleepTime,String LoadingStr,String FunName,Object[] Parms,int TimeOutTime,Bundle UserBundle) {
		this.handle = handle;
		this.BeforeSleepTime =BeforeSleepTime;
		this.LoadingStr =LoadingStr;
		this.FunName =FunName;
		this.Parms =Parms;
		this.TimeOutTime = TimeOutTime;
		
		this.UserBundle = UserBundle;
	}
	
	/**
	 * Use this instead of start so the timeout thread also runs.
	 */
	public void Begin()
	{
		this.Thread_TimeToDoing.start();
		this.start();
	}
	
	void SendMessage(String ReturnValues)
	{
		synchronized (LockObj) {
			if (handle != null)
			{
				if (this.IsSendMessage == false) //是否发送过消息
				{
					this.IsSendMessage = true; //发送消息
					Message msg = handle.obtainMessage();
					msg.obj = this.FunName;
					Bundle b = new Bundle();
					b.putString("ReturnValue", ReturnValues);
					
					if (this.UserBundle != null)
					{
						b.putBundle("UserBundle", this.UserBundle);
					}
					
					msg.setData(b);
					handle.sendMessage(msg);
				}
			}
		}
	}
	
	Thread Thread_TimeToDoing = new Thread()
	{
		// 用于计时超时信息
		public void run() {
			int _TimeInt = 0;
			do {
				if (IsDestroy == true) {
					break;
				} 
				_TimeInt = _TimeInt + 1;
				try {
					// The count rises before the check, so with 30 the message goes on the 30th
					// pass, after 29 one-second sleeps; the pre-call sleep counts toward this.
					if (_TimeInt >= TimeOutTime ) {
						IsDestroy = true;
						//打开网络超时
						SendMessage("");
					} 
					sleep(1000); // 等待1秒
					
				} catch (Exception ex) {
				} 
			} while (true);
		} 
	};
	
	public void run()
	{
		super.run();
		
		if (this.BeforeSleepTime>0)
		{
			try
			{
				sleep(this.BeforeSleepTime);
			}
			catch (Exception e)
			{
			}
		}

		try
		{
			// The timeout may already have fired during BeforeSleepTime, so the call is skipped.
			if (IsDestroy)
			{
				return;
			}
			String ReturnValues = "";
			try
			{
				
				SoapObject _SoapObject = new SoapObject(Common.WebService_NameSpace,this.FunName);
				if (this.Parms != null)
				{	
					int ArrConut = Parms.length;
					if (ArrConut >0)
					{
						//参数按 名称,值 成对传入
						for (int Index=0;Index<ArrConut;Index++)
						{
							if ((Index+1)>=this.Parms.length)
							{
								break;
							}
							// Parms holds name/value pairs: the Index++ inside the call moves to
							// the value, e.g. {"id",5,"name","x"} adds id=5 and name=x; a trailing
							// name without a value is dropped by the check above.
							_SoapObject.addProperty(this.Parms[Index++].toString(), this.Parms[Index]);
						}
					}
				}
				
				SoapSerializationEnvelope _SoapSerializationEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				_SoapSerializationEnvelope.bodyOut = _SoapObject;
				_SoapSerializationEnvelope.dotNet = true;
				_SoapSerializationEnvelope.setOutputSoapObject(_SoapObject); 
				
				HttpTransportSE _HttpTransportSE = new HttpTransportSE(Common.WebService_URL);
				_HttpTransportSE.debug = true;
				// The SOAP action is the namespace plus FunName, with a "/" added only when the
				// namespace lacks one.
				if (Common.WebService_NameSpace.endsWith("/"))
				{
					_HttpTransportSE.call(Common.WebService_NameSpace + this.FunName, _SoapSerializationEnvelope);
	    		}
				else
				{
					_HttpTransportSE.call(Common.WebService_NameSpace + "/" + this.FunName, _SoapSerializationEnvelope);
				}
				
				Object _SoapObject_Temp = _SoapSerializationEnvelope.getResponse(); 
				if (_SoapObject_Temp !=null)
				{
					ReturnValues =_SoapObject_Temp.toString();
	    		}
	    		else
		    	{
	    			ReturnValues ="";
	    		}
				
			}
			catch (Exception ex)
			{
				ReturnValues ="";
			}
			
			
			// Even if both threads pass this check, SendMessage's flag still lets only one message
			// through.
			if (IsDestroy==false)
			{
				IsDestroy = true;
				//发送完成信息
				this.SendMessage(ReturnValues);
			}
			
		}
		catch(Exception ex)
		{
			if (IsDestroy ==false)
			{
				IsDestroy = true;
				this.SendMessage("");
			}
		}
	}
}
