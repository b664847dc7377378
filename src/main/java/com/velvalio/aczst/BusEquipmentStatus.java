/*
 * Lets the user set the selected vehicle's terminal mode by SMS. onCreate loads the car from the
 * application's car list using the "_id" stored in "carInfo" and keeps its terminal password and
 * phone number. Each radio change then sends the password followed by a mode command through
 * SendSmsUtil.
 */
package com.velvalio.aczst;

import com.velvalio.aczst.receiver.DemoApplication;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.velvalio.aczst.db.DBManager;
import com.velvalio.aczst.entity.Car;
import com.velvalio.aczst.util.SendSmsUtil;

public class BusEquipmentStatus extends Activity {
	private RadioGroup radioGroup;
	private RadioButton radio_sleep, radio_standby, radio_work;
	private DBManager mgr;
	private Car car;
	private String BusTel="";
	private String TerminalPwd="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shezhixihuohou);
		radioGroup = (RadioGroup) findViewById(R.id.xihuohou_radiogroup);
		radio_sleep = (RadioButton) findViewById(R.id.xihuohou_radio_sleep);
		radio_standby = (RadioButton) findViewById(R.id.xihuohou_radio_standby);
		radio_work = (RadioButton) findViewById(R.id.xihuohou_radio_work);
		mgr = new DBManager(BusEquipmentStatus.this);
		SharedPreferences spf = getSharedPreferences("carInfo", MODE_PRIVATE);
		// "_id" is used as a list index, so "carInfo" must hold a valid position. If none is
		// stored, the default of -1 makes get() throw.
		car = ((DemoApplication) getApplication()).getAllCarList().get(spf.getInt("_id", -1));
		TerminalPwd = car.getTerminalpwd();
		this.BusTel = car.getBustel();
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// sends the terminal mode command by SMS
				String TerminalPwd_out = "";
				// The command is the password plus a mode suffix: sleep gives "1234#SB2#" for
				// password "1234", standby uses SB1 and work uses SB0. No reference to the
				// SendSmsUtil object is kept.
				if (checkedId == radio_sleep.getId()) {
					TerminalPwd_out = TerminalPwd + "#SB2#";
					new SendSmsUtil(BusEquipmentStatus.this,BusTel,TerminalPwd_out);
					Log.v("xihuohou", "sleep");
				} else if (checkedId == radio_standby.getId()) {
					TerminalPwd_out = TerminalPwd + "#SB1#";
					new SendSmsUtil(BusEquipmentStatus.this,BusTel,TerminalPwd_out);
				} else if (checkedId == radio_work.getId()) {
					TerminalPwd_out = TerminalPwd + "#SB0#";
					new SendSmsUtil(BusEquipmentStatus.this,BusTel,TerminalPwd_out);
				}
			}
		});

	}

}
