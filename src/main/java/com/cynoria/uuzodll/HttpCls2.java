/*
 * Performs a single HTTP GET or POST on a background thread and posts the result to a caller's
 * Handler, with an optional progress dialog shown on the Activity passed in. Begin shows the
 * dialog and starts the thread. run sleeps BeforeSleepTime milliseconds, issues the request
 * through Apache HttpClient, dismisses the dialog and sends one Message with obj set to HandlerID
 * and the body under "ReturnValue". A status other than 200, or any exception, leaves "NetError"
 * as the value.
 */
package com.cynoria.uuzodll;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HttpCls2 extends Thread{
	/**
	 * Used only as the window context for the progress dialog.
	 */
	Activity _ThisActivity;
	Handler handle = null;
	int HandlerID = 0;
	ProgressDialog progressDialog = null;
	String LoadingStr = "";
	String UrlStr = "";
	String HttpType = "";
	Object[] Parms = null;
	long BeforeSleepTime = 0;

	public HttpCls2(Activity ThisActivity, Handler HandlerObj, int HandlerID_, long BeforeSleepTime_, String LoadingStr_, String UrlStr_, String HttpType_, Object[] Parms_) {
		_ThisActivity = ThisActivity;
		handle = HandlerObj; HandlerID = HandlerID_; BeforeSleepTime = BeforeSleepTime_; LoadingStr=LoadingStr_; UrlStr=UrlStr_; HttpType=HttpType_; Parms=Parms_;
	} 
	
    public void Begin(){
    	// Content comparison: any empty string suppresses the dialog, and any other string
    	// shows it.
    	if (!"".equals(LoadingStr)){
   		     progressDialog=ProgressDialog.show(_ThisActivity, Common.SoftName, LoadingStr,true);
    	}
    	// The object itself is the thread, and a thread starts only once, so each instance serves
    	// one request.
    	this.start(); 
    }
    
	 @Override
	 public void run() {
		super.run();
		// Kept unless a 200 response body replaces it, so a caller tests for "NetError" to detect
		// failure.
		String ReturnValue = "NetError";
		
		// Milliseconds; a value of zero or less starts the request at once.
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
			//---------------下载文件-----------(start)-------------
			boolean IsPostBoolean = HttpType.equalsIgnoreCase("Post");
			
			try
			{
				if (IsPostBoolean==true){
					//------POST方式----(start)---
					HttpPost httpRequest = new HttpPost(UrlStr);  
				    List<NameValuePair> params = new ArrayList<NameValuePair>();
				    
				    if (Parms!=null){
					    // Pairs are read two elements at a time; {"id",7,"q"} sends only id=7 and
					    // drops the unpaired "q".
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
				    // 取得默认的HttpClient
				    HttpClient httpclient = new DefaultHttpClient();
				    // 取得HttpResponse
				    try {
				    HttpResponse httpResponse = httpclient.execute(httpRequest);
					
				    // Only status 200 replaces the default; a 404 or 500 still reports "NetError"
				    // and the body is discarded.
				    if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				    	ReturnValue = EntityUtils.toString(httpResponse.getEntity());
				    }
				    } finally {
				    	// Runs whether or not execute threw, so the client's connections are
				    	// released on every path.
				    	httpclient.getConnectionManager().shutdown();
				    }
					//------POST方式----(end)---
				}else{
					//------GET方式----(start)---
					HttpGet httpGet = new HttpGet(UrlStr);
					// 取得HttpClient
					HttpClient httpclient = new DefaultHttpClient();
					// 取得HttpResponse
					try {
					HttpResponse httpResponse = httpclient.execute(httpGet);
					// HttpStatus.SC_OK表示连接成功
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						// 取得返回的字符串
						ReturnValue = EntityUtils.toString(httpResponse.getEntity());
						
					}
					} finally {
						httpclient.getConnectionManager().shutdown();
					}
					//------GET方式----(end)---
				}
			}
			catch (Exception ex){
			}
			//---------------下载文件-----------(end)-------------
			
			if (progressDialog!=null){
				try
				{	
			        progressDialog.dismiss();	
				}
				catch (Exception ex)
				{
				}
			}
			
			Message msg = handle.obtainMessage();
			// The integer ID is boxed into obj, so the receiving handler can match the reply to
			// its request.
			msg.obj = HandlerID;
			Bundle data = new Bundle();
			data.putString("ReturnValue", ReturnValue);
			msg.setData(data);
		    handle.sendMessage(msg);
		    
			
		}
		catch (Exception ex)
		{
			// Fallback when anything above threw, such as a null HttpType; it tries once more to
			// post the current value.
			try
			{
				Message msg = handle.obtainMessage();
				msg.obj = HandlerID;
				Bundle data = new Bundle();
				data.putString("ReturnValue", ReturnValue);
				msg.setData(data);
			    handle.sendMessage(msg);
			}
			catch (Exception ex2)
			{
			}
		}
	}
	 
}
