/*
 * Shows maintenance details for the car chosen by PublicCls.bus_AutoID. onCreate looks the car up
 * in the application's car list, shows its number and dash placeholders, then shows a loading
 * dialog tagged GetBaoYang and starts the GetBaoYang web call. The reply arrives in
 * WebService_handler, which fills five fields. A background thread checks once a second until
 * onDestroy sets IsDestroy. If this screen's loading dialog has been up for more than ten seconds,
 * it posts what -1 to FunHandler, which hides the dialog and shows a weak-signal message.
 */
package com.velvalio.aczst;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.velvalio.aczst.entity.Car;
import com.velvalio.aczst.receiver.DemoApplication;
import com.velvalio.aczst.util.PublicCls;
import com.cynoria.uuzodll.Common;
import com.cynoria.uuzodll.MessageBox;
import com.cynoria.uuzodll.WebService;

import java.util.Date;

/**
 * @说明:车辆保养
 */
public class BaoYangActivity extends Activity{
	/**
	 * Volatile so the polling thread sees the value written by onDestroy and leaves its loop.
	 */
	volatile Boolean IsDestroy=false;
	Context ThisContext;
	
    ImageButton app_title_ib;
    TextView titleTextView;
    
    private Car car;
    
    TextView TextView_BusNo;
    TextView TextView_1;
    TextView TextView_2;
    TextView TextView_3;
    TextView TextView_4;
    TextView TextView_5;
	
   	@Override
	public void onDestroy() {
		IsDestroy=true;
		super.onDestroy();
	}
	
   	@Override
	protected void onCreate(Bundle savedInstanceState) {
   		super.onCreate(savedInstanceState);
   		
   		setContentView(R.layout.activity_baoyang);
   		ThisContext=this;
   		
   		titleTextView = (TextView) findViewById(R.id.app_title_tv);
   		titleTextView.setText(R.string.baoyang);
   		
   		app_title_ib=(ImageButton)findViewById(R.id.app_list_ib);
   	    app_title_ib.setBackgroundResource(R.drawable.selector_app_tiltle_return_ib);
   	    app_title_ib.setOnClickListener(new View.OnClickListener(){
   	    	@Override
			public void onClick(View arg0) {
				finish();
			}
   	    });
   	    
   		// If no car is found, the activity ends before the request is sent and before the polling
   		// thread is started, so neither of them runs.
   		car=(Car)((DemoApplication)getApplication()).getAllCarList().get(PublicCls.bus_AutoID);
		if(car==null){finish();return;}
		
		TextView_BusNo=(TextView) findViewById(R.id.BusNo);
		TextView_1=(TextView) findViewById(R.id.TextView_1);
		TextView_2=(TextView) findViewById(R.id.TextView_2);
		TextView_3=(TextView) findViewById(R.id.TextView_3);
		TextView_4=(TextView) findViewById(R.id.TextView_4);
		TextView_5=(TextView) findViewById(R.id.TextView_5);
		
		TextView_BusNo.setText(car.getBusno());
		
		// The dashes stay until a reply whose first line is OK replaces them; any other reply
		// leaves them in place.
		TextView_1.setText("-");
		TextView_2.setText("-");
		TextView_3.setText("-");
		TextView_4.setText("-");
		TextView_5.setText("-");
		
		// The tag passed here is the same one the polling thread compares against, which is how
		// the ten-second timeout is tied to this request.
		Common.Loading_Show(ThisContext, getString(R.string.is_loading), "GetBaoYang", 0, null, (byte)0, new Date(), true);
		new WebService(WebService_handler, 0, "", "GetBaoYang", new Object[]{"BusID",car.getBusid()}).Begin();
		
		Thread_TimeToDoing.start();
	}
   	
   	 /**
   	  * The handler is created while the activity is constructed, so it runs on that thread's
   	  * looper, which lets it update the views directly.
   	  */
   	 Handler WebService_handler = new Handler()
     {
         public void handleMessage(Message msg) 
         {
        	 try{
        		 if(msg.obj==null){return;}
        		 
        		 if(msg.obj.toString().equals("GetBaoYang"))
        		 {
        			String ReturnValue= msg.getData().getString("ReturnValue");
        			
        			String[] StrSplit = ReturnValue.split("\\n");
        			
        			Common.Loading_Hide();
        			
        			if(StrSplit[0].equals("OK"))
        			{
        				TextView_1.setText(StrSplit[1]);
        				TextView_2.setText(StrSplit[6]);
        				TextView_3.setText(StrSplit[7]);
        				TextView_4.setText(StrSplit[4]);
        				TextView_5.setText(StrSplit[5]);
        			}
        		 }
        	 
        	 }catch(Exception e){
        		 try{
        			 Common.Loading_Hide();
        			 new MessageBox().Show(ThisContext,getString(R.string.app_name),getString(R.string.status_TerminalSignalWeak),"",getString(R.string.OK));
        		 }catch(Exception ex){}
        	 }
         }
     };          

   	 
   	 // 事件处理
     Handler FunHandler = new Handler() {
          public void handleMessage(Message msg) 
          {
        	  if(msg.what==-1){
        		  try{
	        		     Common.Loading_Hide();
						 new MessageBox().Show(ThisContext,getString(R.string.app_name),getString(R.string.status_TerminalSignalWeak),"",getString(R.string.OK));
        		  }catch(Exception e){}
        	  }
          }
     };
   	 
   	 // 定时处理
     Thread Thread_TimeToDoing = new Thread() {
           @Override
        	 public void run() {
           int i=0;
           while(IsDestroy==false)
         {
           try
           {
        	   // Fires only while the dialog is shown, its show date is not in the year 1900, and
        	   // its tag is GetBaoYang. For example, if the dialog was shown at 12:00:00, the
        	   // first check after 12:00:10 posts the timeout.
        	   if(Common.Loading_IsShow==true && !Common.DateToStr(Common.Loading_ShowDate,"yyyy").equalsIgnoreCase("1900") && Common.Loading_Tag_String.equalsIgnoreCase("GetBaoYang")){
        		   if(Common.DateAddSeconds(Common.Loading_ShowDate,10).before(new Date()))
                   {
        			   FunHandler.sendMessage(FunHandler.obtainMessage(-1,0,0,null));
                   }
        	   }
               switch(i%3)
               {
               case 0:
                   break;
               case 1:
                   break;
               case 2:
                   break;
               }
               i++;
               if(i>60) {i=1;}   
           }catch(Exception e){}
           // The sleep sits outside the try, so a failed check still waits one second before the
           // next pass.
           try{Thread.sleep(1000);}catch(Exception e){}
         }}};   	 
}
