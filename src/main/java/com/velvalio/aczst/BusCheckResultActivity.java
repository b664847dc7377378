/*
 * Shows the result of checking one vehicle system, chosen by the "checkfrom" value in the
 * "CheckResultFrom" preferences, and fills a fault list from broadcasts. onCreate sets the title,
 * image and normal or exception text from the matching count in "OBDGZCount". A nonzero count
 * shows the list area, while zero hides the progress view and wires the OK button. A receiver
 * registered in onCreate parses "obdbadcode_o" fault text into OBDCode objects and posts them to
 * the handler, which builds the list adapter. The back key and the title button unregister the
 * receiver, clear "car_status_code" and set CommonUtil.GET_BAD_CODE_NO_READ when no broadcast has
 * arrived.
 */
package com.velvalio.aczst;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velvalio.aczst.adapter.OBDGZListAdapter;
import com.velvalio.aczst.entity.OBDCode;
import com.velvalio.aczst.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class BusCheckResultActivity extends Activity {
	/**
	 * True only when opened with the "push" source; it is passed to OBDGZListAdapter each time the
	 * list is built.
	 */
	private boolean fromPush = false;
	
	/**
	 * Set by the receiver on any "obdbadcode_o" broadcast. If it is still false when the user
	 * leaves by back or the title button, GET_BAD_CODE_NO_READ is raised.
	 */
	private boolean isChecked = false;
	
	private FrameLayout car_status_list_bg;
	
	private TextView car_status_tv_start;
	
	private TextView car_status_tv_end;
	
	private LinearLayout car_status_pro_to;
	
	private ListView mListView;
	
	private ImageView car_status_img;
	
	private ImageView car_status_r;
	
	private TextView car_status_error_result_tv;
	
	private Button car_status_ok;
	
	private List<OBDCode> obdCodes;
	
	private OBDGZListAdapter obdgzListAdapter;
	
	private BusCheckResultActivityReceiver busCheckResultActivityReceiver;
	
	private ImageButton app_title_ib;
	
	private TextView titleTextView;
	
	

	private void initView()
	{
		titleTextView = (TextView)findViewById(R.id.app_title_tv);
		car_status_img = (ImageView)findViewById(R.id.car_status_img);
		car_status_r = (ImageView)findViewById(R.id.car_status_r);
		mListView= (ListView)findViewById(R.id.car_status_list);
		
		car_status_ok = (Button)findViewById(R.id.car_status_ok);
		car_status_pro_to = (LinearLayout)findViewById(R.id.car_status_pro_to);
		
		car_status_tv_start = (TextView)findViewById(R.id.car_status_tv_start);
		car_status_tv_end=(TextView)findViewById(R.id.car_status_tv_end);
		
		car_status_error_result_tv = (TextView)findViewById(R.id.car_status_error_result_tv);
		car_status_list_bg= (FrameLayout)findViewById(R.id.car_status_list_bg);
		// Starts with no list background; initHideView sets it once there are faults to show.
		car_status_list_bg.setBackgroundResource(0);
		
		app_title_ib = ((ImageButton)findViewById(R.id.app_list_ib));
		app_title_ib.setBackgroundResource(R.drawable.selector_app_tiltle_return_ib);
		app_title_ib.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Each exit path unregisters the receiver itself. Unregistering a receiver that is
				// not registered throws IllegalArgumentException, so each path must run it exactly
				// once.
				unregisterReceiver(busCheckResultActivityReceiver);
				
				// commit() writes synchronously, so the cleared code is stored before finish().
				getSharedPreferences("CAR_STATUS_CODE", Context.MODE_PRIVATE).edit().putString("car_status_code","").commit();
				if(!isChecked){
					CommonUtil.GET_BAD_CODE_NO_READ=true;
				}
				finish();
			}
			
		});
	}
	
	private void initListener()
	{
		// Used only on the normal path, where no fault list is expected, so the progress view is
		// hidden and OK simply closes the screen.
		car_status_pro_to.setVisibility(View.GONE);
		car_status_ok.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				unregisterReceiver(busCheckResultActivityReceiver);
				finish();
			}
			
		});
	}
	
	/**
	 * Used when faults exist or the screen came from a push. It shows the list and error image and
	 * hides OK, leaving back and the title button as the only exits.
	 */
	private void initHideView()
	{
		car_status_list_bg.setBackgroundResource(R.drawable.check_result_listview_bg);
		mListView.setVisibility(View.VISIBLE);
		car_status_r.setImageResource(R.drawable.car_status_e);
		car_status_ok.setVisibility(View.GONE);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bus_check_result);
		initView();
		titleTextView.setText(R.string.check_Result);
		
		// Both flags are reset on every creation, so a recreated activity starts as not from push
		// and not checked.
		fromPush =false;
		
		isChecked = false;
		
		busCheckResultActivityReceiver= new BusCheckResultActivityReceiver();
		
		IntentFilter myfilter = new IntentFilter();
		myfilter.addAction("obdbadcode_o");
		// From here until an exit handler runs, each "obdbadcode_o" broadcast is parsed by
		// BusCheckResultActivityReceiver.
		registerReceiver(busCheckResultActivityReceiver, myfilter);
		
		SharedPreferences spf = getSharedPreferences("CheckResultFrom", Context.MODE_PRIVATE);
		
		// Defaults to "cs" when nothing is stored. A value matching no branch leaves the
		// check_Result title and the layout as inflated.
		String str = spf.getString("checkfrom", "cs");
		
		if(str.equals("dl"))
		{
			titleTextView.setText(R.string.check_dl_system);
			car_status_img.setImageResource(R.drawable.car_status_dl);
			car_status_tv_start.setText(getResources().getString(R.string.check_car_dl));
			
			SharedPreferences spfspf =  getSharedPreferences("OBDGZCount", Context.MODE_PRIVATE);
			
			// Each branch reads its own count key: dl uses P, dp uses C, cs uses B and xh uses U.
			// For example, a stored P of 3 shows the exception text in red and opens the list,
			// while 0 shows the normal text in green.
			if(spfspf.getInt("P",0)!=0)
			{  
				String strTest = getResources().getString(R.string.check_car_exception);
				car_status_tv_end.setText(strTest);
				car_status_tv_end.setTextColor(Color.rgb(255, 0, 0));
				car_status_error_result_tv.setText(this.getString(R.string.check_dl_system) + this.getString(R.string.check_car_system_error));
				initHideView();
			}else
			{
				String strTest = getResources().getString(R.string.check_car_normal);
				car_status_tv_end.setText(strTest);
				car_status_tv_end.setTextColor(Color.rgb(0, 255, 0));
				initListener();
			}
		
		}else if(str.equals("dp"))
		{
			titleTextView.setText(R.string.check_dp_system);
			car_status_img.setImageResource(R.drawable.car_status_dp);
			
			car_status_tv_start.setText(getResources().getString(R.string.check_car_dp));
			
			SharedPreferences spfspf =  getSharedPreferences("OBDGZCount", Context.MODE_PRIVATE);
			
			if(spfspf.getInt("C",0)!=0)
			{
				String strTest = getResources().getString(R.string.check_car_exception);
				car_status_tv_end.setText(strTest);
				car_status_tv_end.setTextColor(Color.rgb(255, 0, 0));
				car_status_error_result_tv.setText(this.getString(R.string.check_dp_system) + this.getString(R.string.check_car_system_error));
				initHideView();
			}else
			{
				String strTest = getResources().getString(R.string.check_car_normal);
				car_status_tv_end.setText(strTest);
				car_status_tv_end.setTextColor(Color.rgb(0, 255, 0));
				initListener();
			}
		}else if(str.equals("cs"))
		{
			titleTextView.setText(R.string.check_cs_system);
			car_status_img.setImageResource(R.drawable.car_status_cs);
			
			car_status_tv_start.setText(getResources().getString(R.string.check_car_cs));
			
			SharedPreferences spfspf =  getSharedPreferences("OBDGZCount", Context.MODE_PRIVATE);
			
			if(spfspf.getInt("B",0)!=0)
			{
				String strTest = getResources().getString(R.string.check_car_exception);
				car_status_tv_end.setText(strTest);
				car_status_tv_end.setTextColor(Color.rgb(255, 0, 0));
				car_status_error_result_tv.setText(this.getString(R.string.check_cs_system) + this.getString(R.string.check_car_system_error));
				initHideView();
			}else
			{
				String strTest = getResources().getString(R.string.check_car_normal);
				car_status_tv_end.setText(strTest);
				car_status_tv_end.setTextColor(Color.rgb(0, 255, 0));
				initListener();
			}
		}else if(str.equals("xh"))
		{
			titleTextView.setText(R.string.check_xh_system);
			car_status_img.setImageResource(R.drawable.car_status_xh);
			
			car_status_tv_start.setText(getResources().getString(R.string.check_car_xh));
			
			SharedPreferences spfspf =  getSharedPreferences("OBDGZCount", Context.MODE_PRIVATE);
			
			if(spfspf.getInt("U",0)!=0)
			{
				String strTest = getResources().getString(R.string.check_car_exception);
				car_status_tv_end.setText(strTest);
				car_status_tv_end.setTextColor(Color.rgb(255, 0, 0));
				car_status_error_result_tv.setText(this.getString(R.string.check_xh_system) + this.getString(R.string.check_car_system_error));
				initHideView();
			}else
			{
				String strTest = getResources().getString(R.string.check_car_normal);
				car_status_tv_end.setText(strTest);
				car_status_tv_end.setTextColor(Color.rgb(0, 255, 0));
				initListener();
			}
		}else if(str.equals("push"))
		{
			// The push source skips the count check and always opens the fault list, hiding the
			// system image.
			fromPush=true;
			car_status_img.setVisibility(View.GONE);
			titleTextView.setText(R.string.warn_type_gz);
			initHideView();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {			
		// Back finishes the screen and is consumed; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {		
			unregisterReceiver(busCheckResultActivityReceiver);
			
			// These exit steps duplicate the title button's handler, so a change to one should be
			// made in both.
			getSharedPreferences("CAR_STATUS_CODE", Context.MODE_PRIVATE).edit().putString("car_status_code","").commit();
				
			if(!isChecked){
				CommonUtil.GET_BAD_CODE_NO_READ=true;
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	
	/**
	 * Created on the main thread, so handleMessage runs there. what 1 is the only message handled,
	 * and msg.obj carries the parsed List<OBDCode>.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) 
		{
			if(msg.what == 1)
			{
				List<OBDCode> obd = new ArrayList<OBDCode>();
				obd = (List<OBDCode>)msg.obj;
				obdCodes = new ArrayList<OBDCode>();
				
				obdCodes = obd;
	    		
	    		// A new adapter is built for every message, so a later broadcast replaces the
	    		// whole list instead of appending to it.
	    		obdgzListAdapter = new OBDGZListAdapter(BusCheckResultActivity.this,obdCodes,fromPush);
	    		mListView.setAdapter(obdgzListAdapter);
    			obdgzListAdapter.notifyDataSetChanged();
	    		car_status_pro_to.setVisibility(View.GONE);
			}
		}
	};
	
	private class BusCheckResultActivityReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("obdbadcode_o")) {
				isChecked=true;
				String text = intent.getStringExtra("obdbadcode");
				
				// Text of two characters or fewer is ignored, leaving the current list unchanged,
				// though isChecked has already been set.
				if(text.length()>2){
					// Strips a leading "OK" marker. For example, "OKX1|A|B" becomes "X1|A|B".
					if(text.substring(0, 2).equals("OK")){
						text= text.substring(2);
					}
					
					Log.i("BusCheckResultActivity", "ReturnValue返回值=" +
							text);
					// one fault code per line, fields separated by '|'
					String [] s = text.split("\\n");
					OBDCode obdCode = null;
					obdCodes = new ArrayList<OBDCode>();
					for(int i =0;i<s.length;i++){
						// Empty lines, such as one left by a trailing newline, are skipped.
						if(!s[i].equals("")){
							// Every non-empty line needs at least three '|' fields, while fields 3
							// and 4 are optional. For example, "X1|A|B|C" sets the gz type to C
							// and leaves the description unset.
							String [] ss = s[i].split("\\|");
							obdCode = new OBDCode();
							
							obdCode.setBadCode(ss[0]);
							obdCode.setBusType(ss[1]);
							obdCode.setCnName(ss[2]);
							if (ss.length > 3) {
								obdCode.setGzType(ss[3]);
								if (ss.length > 4) {
									obdCode.setCodeDescription(ss[4]);
								}
							}
							obdCodes.add(obdCode);
						}
					}
					
					// The list is handed to the handler as message 1, and the adapter is built
					// there.
					handler.sendMessage(handler.obtainMessage(1, obdCodes));
				}
			}
		}
		
	};
}
