package com.velvalio.aczst.thread;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 描述：每隔5秒查看服务器有没有消息推送给用户
 * 实现：轮询
 */
public class GetNoticeThread extends Thread {

    private String path="http://s.tracker.example/?a=g&m=";
    private Handler mHandler;

    public GetNoticeThread(Context con,Handler handler) {
        
        mHandler = handler;
        SharedPreferences pf = con.getSharedPreferences("MobileCode",
                Context.MODE_PRIVATE);
        String mobileno=pf.getString("MobileCode", "");
        path+=mobileno;
    }
    
    @Override
    public void run() {
        String notice;

        while(true){
            notice = get(path);

            Message m = mHandler.obtainMessage(1, notice);
            mHandler.sendMessage(m);

            try {
                Thread.sleep(1000 * 5);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    
    private String get(String path) {
        String url = null;
        HttpClient httpclient = new DefaultHttpClient();
        HttpGet httpget = new HttpGet(path);
        HttpResponse response;
        try {

            // 获取请求状态
            response = httpclient.execute(httpget);
            int rsCode = response.getStatusLine().getStatusCode();
            Log.i("GetNoticeThread", "请求网络，返回码：" + rsCode);
            if (rsCode == 200) {
                url = EntityUtils.toString(response.getEntity());
                Log.i("GetNoticeThread", "获取服务端返回数据=" + url);
            } else {
                url = "请求网络，返回码：" + rsCode;
                Log.i("GetNoticeThread", url);
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            httpclient.getConnectionManager().shutdown();
        }

        return url;
    }

}
