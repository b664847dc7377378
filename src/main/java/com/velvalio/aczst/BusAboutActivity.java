/*
 * Shows the about screen. It registers itself with ExitApplication and sets the title and a back
 * button that finishes it. It then fills the text with a version label, the package's versionName,
 * a blank line and the about string.
 */
package com.velvalio.aczst;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cynoria.uuzodll.ExitApplication;

public class BusAboutActivity extends Activity {
	private TextView aboutString;//软件信息
	private TextView titleTextView;
	private ImageButton app_title_ib;
	
	/**
	 * Must run after setContentView, because it looks up views in the inflated layout; aboutString
	 * is only located here and is filled later in onCreate.
	 */
	private void initView(){
		aboutString = (TextView) findViewById(R.id.bus_about_text);
		titleTextView = (TextView) findViewById(R.id.app_title_tv);
		titleTextView.setText(this.getString(R.string.About));
		app_title_ib=(ImageButton)findViewById(R.id.app_list_ib);
		app_title_ib.setOnClickListener(new View.OnClickListener(){
	    	@Override
			public void onClick(View arg0) {
				finish();
			}
	   	});

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bus_about);
		ExitApplication.getInstance().addActivity(this);//将该activity压入activity栈中，便于以后统一关闭多个activity
		//初始化
		initView();
		try {  
	           PackageManager manager = this.getPackageManager();  
	           // Flag 0 asks for basic package info, which is enough for versionName. If
	           // NameNotFoundException is thrown, the text view keeps whatever the layout gave it.
	           PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);  
	           String version = info.versionName; 
	           aboutString.setText(this.getString(R.string.versioncode)+version+"\n\n"+getResources().getString(R.string.AboutString));
	       } catch (PackageManager.NameNotFoundException e) {  
	           e.printStackTrace();  
	       }

	}
}
