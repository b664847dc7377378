/*
 * Runs one HTTP request on a worker thread with a watchdog timeout and cookie passing, and sends
 * at most one reply to the caller's Handler. Begin shows an optional progress dialog, starts the
 * Thread_TimeToDoing timer and then the request thread itself. POST goes through Apache HttpClient
 * and GET through HttpURLConnection, each with an optional Cookie header, and Set-Cookie pairs are
 * collected into Cookies. Whichever finishes first, the request or the timer, sets IsDestroy and
 * calls SendMessage, whose lock and IsSendMessage flag let only the first call post a Message
 * carrying HandlerObj, "ReturnValue" and "Cookies".
 */
package com.cynoria.uuzodll;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HttpCls3 extends Thread{
	Context _ThisActivity;
	Handler handle = null;
	/**
	 * String tag placed in msg.obj so the caller can tell replies apart.
	 */
	String HandlerObj = "";
	ProgressDialog progressDialog = null;
	String LoadingStr = "";
	String UrlStr = "";
	String HttpType = "";
	Object[] Parms = null;
	long BeforeSleepTime = 0;
	/**
	 * Seconds; it sets the GET connect timeout and, together with the initial delay, the watchdog
	 * limit.
	 */
	int TimeOutTime = 10;

	public HttpCls3(Context ThisActivity_, Handler HandlerObj_, String HandlerObj_Value, long BeforeSleepTime_, String LoadingStr_, String UrlStr_, String HttpType_, Object[] Parms_, int TimeOutTime_) {
		_ThisActivity = ThisActivity_;
		handle = HandlerObj_; HandlerObj = HandlerObj_Value; BeforeSleepTime = BeforeSleepTime_; LoadingStr=LoadingStr_; UrlStr=UrlStr_; HttpType=HttpType_; Parms=Parms_; TimeOutTime=TimeOutTime_;
	} 

	/**
	 * Set by whichever side reports first; the timer loop stops on it, and run skips its own
	 * report once it is true.
	 */
	volatile Boolean IsDestroy = false;
	Object LockObj = new Object();
	/**
	 * Guarded by LockObj; once true, no further Message is sent.
	 */
	Boolean IsSendMessage = false;
	/**
	 * Cookie header value sent with the request; only the ten-argument constructor sets it,
	 * otherwise it stays empty and no header is added.
	 */
	String CookiesStr = "";
	/**
	 * Received cookies as "name=value; " pairs; it keeps its earlier value when a 200 response
	 * carries no Set-Cookie header.
	 */
	String Cookies = "";
	public HttpCls3(Context ThisActivity_, Handler HandlerObj_, String HandlerObj_Value, long BeforeSleepTime_, String LoadingStr_, String UrlStr_, String HttpType_, Object[] Parms_, int TimeOutTime_, String CookiesStr_) {
		_ThisActivity = ThisActivity_;
		handle = HandlerObj_; HandlerObj = HandlerObj_Value; BeforeSleepTime = BeforeSleepTime_; LoadingStr=LoadingStr_; UrlStr=UrlStr_; HttpType=HttpType_; Parms=Parms_; TimeOutTime=TimeOutTime_; CookiesStr=CookiesStr_;
	} 
	
    public void Begin(){
    	if (!"".equals(LoadingStr)){
   		     progressDialog=ProgressDialog.show(_ThisActivity, Common.SoftName, LoadingStr,true);
    	}
    	// The timer starts before the request thread, so the timeout also covers BeforeSleepTime.
    	Thread_TimeToDoing.start();
    	this.start(); 
    }
    
    /**
     * Dismisses the dialog on every call but posts a Message only on the first call that finds a
     * non-null handler. The check and the set of IsSendMessage happen under LockObj, so the timer
     * and request threads cannot both post.
     */
    void SendMessage(String ReturnValue, String ReturnValue_Cookies){
    	if (progressDialog!=null){
			try
			{	
		        progressDialog.dismiss();	
			}
			catch (Exception ex)
			{
			}
		}

	   synchronized(LockObj){
	    if (handle!=null && IsSendMessage==false){
	    	IsSendMessage=true;

			Message msg = handle.obtainMessage();
			msg.obj = HandlerObj;
			Bundle data = new Bundle();
			data.putString("ReturnValue", ReturnValue);
			data.putString("Cookies", ReturnValue_Cookies);
			msg.setData(data);
		    handle.sendMessage(msg);
	    }
	   }
    }
    
    Thread Thread_TimeToDoing = new Thread(){
		 @Override
		 public void run() {
			long TimeToDoing = 0;
			while(true){
				if (IsDestroy==true) break;
				TimeToDoing++;
				
				try
				{
					// The threshold in ticks is TimeOutTime plus whole seconds of BeforeSleepTime:
					// 10 and 2500 ms give 12. The count is incremented before the first sleep, so
					// the check fires after about 11 seconds and reports "NetError" with no
					// cookies; the loop then exits on its next pass.
					if (TimeToDoing >= TimeOutTime+(BeforeSleepTime/1000)){
						IsDestroy=true;
						
						SendMessage("NetError", "");

					}
					Thread.sleep(1000);
				}
				catch (Exception ex)
				{
				}
			}
		 }
    };
    
	 @Override
	 public void run() {
		super.run();
		
		if (BeforeSleepTime>0){
			try
			{
				Thread.sleep(BeforeSleepTime);
			}
			catch (Exception ex)
			{
			}
		}
		
		try
		{
			// Starts empty so GET response lines can be appended to it.
			String ReturnValue = "";
			
			
			//---------------下载文件-----------(start)-------------
			boolean IsPostBoolean = HttpType.equalsIgnoreCase("Post");
			
			try
			{
				if (IsPostBoolean==true){
					//------POST方式----(start)---
					HttpPost httpRequest = new HttpPost(UrlStr);  
				    List<NameValuePair> params = new ArrayList<NameValuePair>();
				    
				    if (Parms!=null){
					    for (int i=0;i<Parms.length;i++)
					    {
					    	int i2 = i + 1;
					    	if (i2 < Parms.length) {
								// 按键值对添加参数
								params.add(new BasicNameValuePair(Parms[i].toString(), Parms[i2].toString()));
					    	}else{
					    		break;
					    	}
					    	i += 1;
					    }
				    }

				    // 设置字符集
				    HttpEntity httpentity = new UrlEncodedFormEntity(params, "UTF-8");
				    // 请求httpRequest
				    httpRequest.setEntity(httpentity);
				    
				    if (CookiesStr.equals("")==false){
				    	httpRequest.addHeader("Cookie", CookiesStr);
				    }
				    
				    // 取得默认的HttpClient
				    HttpClient httpclient = new DefaultHttpClient();
				    try {
				    // 取得HttpResponse
				    HttpResponse httpResponse = httpclient.execute(httpRequest);
					
				    if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				    	Header[] headers = null;
						try
						{
							headers = httpResponse.getHeaders("Set-Cookie");
						}
						catch (Exception ex)
						{
			            	headers = null;
			            }
			            
			            // Each header is cut at its first ';', dropping attributes such as Path;
			            // "sid=ab; Path=/" and "lang=en; HttpOnly" give "sid=ab; lang=en; ",
			            // trailing separator included.
			            if(headers!=null&&headers.length>0){
			            	Cookies = "";
			            	for(int i = 0; i < headers.length; i++){
			   		             String[] Cookies2_Arr = headers[i].getValue().split("\\;");
			   		             String Cookie_Str = Cookies2_Arr[0].trim();
			   		             if (Cookie_Str.equals("")==false){
			   		            	 Cookies = Cookies + Cookie_Str + "; ";
			   		             }
			            	}
			            }
				    	
				    	ReturnValue = EntityUtils.toString(httpResponse.getEntity());
				    }else{
				    	ReturnValue = "NetError";
				    }
				    } finally {
				    	httpclient.getConnectionManager().shutdown();
				    }
					//------POST方式----(end)---
				}else{
					URL url = null;
			        HttpURLConnection url_con = null;
					
			        //------GET方式----(start)---
					try
					{
						url = new URL(UrlStr);
						url_con = (HttpURLConnection) url.openConnection();
						// Bounds only the connect phase; a slow read is covered by the watchdog,
						// whose reply then goes out first.
						url_con.setConnectTimeout(TimeOutTime*1000);
						url_con.setDefaultUseCaches(false);
						url_con.setUseCaches(false);
						url_con.setRequestMethod("GET");
						url_con.setRequestProperty("Connection", "Keep-Alive");
						
						if (CookiesStr.equals("")==false){
					    	url_con.setRequestProperty("Cookie", CookiesStr);
					    }
						
						if(url_con.getResponseCode() == 200) {
							Map<String, List<String>> map = url_con.getHeaderFields();
			                if (map.containsKey("Set-Cookie")) {
			                	Cookies = "";
			                	List<String> Cookies3 = map.get("Set-Cookie");
			                	for(int i = 0; i < Cookies3.size(); i++){
			                		String[] Cookies2_Arr = Cookies3.get(i).split("\\;");
			                		String Cookie_Str = Cookies2_Arr[0].trim();
			                		if (Cookie_Str.equals("")==false){
								    	Cookies = Cookies + Cookie_Str + "; ";
								    }
				                }
			                }
							
							
							InputStream in = url_con.getInputStream();  
							InputStreamReader in2 = new InputStreamReader(in); 
							BufferedReader buffer = new BufferedReader(in2);
							String inputLine = null;
							while (((inputLine = buffer.readLine()) != null))
							{
								// Each line, the last included, gets "\n" appended, so a body with
								// any lines ends with a newline.
								ReturnValue = ReturnValue + inputLine + "\n";
							}
							buffer.close();
							in2.close();
						}else{
				    		ReturnValue = "NetError";
				    	}
					}
					catch (Exception ex)
					{
						ReturnValue = "NetError";
					}
			    	
					// Runs after both success and failure; if the URL was malformed the connection
					// is still null, and the resulting exception is swallowed.
					try
					{
						url_con.disconnect();
					}
					catch (Exception ex)
					{
					}
					//------GET方式----(end)---
				}
			}
			catch (Exception ex){
				ReturnValue = "NetError";
			}
			//---------------下载文件-----------(end)-------------

			try
			{
				// Reports only if the timer has not already done so; if both threads pass this
				// check together, the lock in SendMessage still lets only one Message through.
				if (IsDestroy==false){
					IsDestroy=true;
					
					SendMessage(ReturnValue, Cookies);

				}
			}
			catch (Exception ex)
			{
			}
			
			
		}
		catch (Exception ex)
		{
			try
			{
				// Fallback for exceptions outside the request block, such as a null HttpType or
				// CookiesStr; it reports "NetError" with whatever cookies were gathered.
				if (IsDestroy==false){
					IsDestroy=true;
					
					SendMessage("NetError", Cookies);

				}
			}
			catch (Exception ex2)
			{
			}
		}
	}
	 
}
