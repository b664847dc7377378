/*
 * Confirmation dialog shown before map history opens. The checkbox copies its state into the
 * shared CommonUtil.CHAT_HISTORY_ISCHECKED on every change. OK broadcasts "historyMap", starts
 * BusMapHistoryActivity and closes the dialog, while cancel only closes it. initView must run
 * before initListener, because the listeners attach to the views it looks up.
 */
package com.velvalio.aczst;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.velvalio.aczst.util.CommonUtil;

public class BusHistoryDialogActivity extends Activity {
	
	private TextView tv;
	
	private CheckBox cb;
	
	private Button ok;
	private Button cancle;

	private void initView() {
		tv = (TextView)findViewById(R.id.dialog_history_tv);
		cb = (CheckBox)findViewById(R.id.dialog_history_checkBox);
		ok = (Button)findViewById(R.id.dialog_history_ok);
		cancle = (Button)findViewById(R.id.dialog_history_cancle);
		tv.setText(getString(R.string.history_serch_sure_0));
	}
	
	private void initListener() {
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The static flag is never reset here, so it keeps its last value across openings
				// of the dialog.
				CommonUtil.CHAT_HISTORY_ISCHECKED = isChecked;
			}
		});
		
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The "historyMap" broadcast is sent before BusMapHistoryActivity is started.
				sendBroadcast(new Intent("historyMap"));
				BusHistoryDialogActivity.this.startActivity(new Intent(BusHistoryDialogActivity.this, BusMapHistoryActivity.class));
				finish();
			}
		});
		
		cancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bus_historydialog);
		initView();
		initListener();
	}
	
	

}
