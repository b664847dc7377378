/*
 * Lets the user change their password. The button handler checks the three inputs locally, shows a
 * progress dialog and starts an asynchronous "ModifyPassword" call carrying the stored UID and
 * both passwords. WebService_handler then dismisses the dialog and splits the reply on "|"; a
 * first field of "Err" shows a toast, and "OK" shows a success dialog. initview must run before
 * the click listener is attached, because the listener reads the fields initview fills.
 */
package com.velvalio.aczst;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cynoria.uuzodll.MessageBox;
import com.cynoria.uuzodll.WebService;

/**
 * 该类为修改密码界面
 */
public class ModifyPwdActivity extends Activity {

	private EditText modify_oldpwd;
	private EditText modify_newpwd;
	private EditText modify_confirmpwd;
	private Button modify_btn;
	private TextView titleTextView;
	private ImageButton app_title_ib;
	private ProgressDialog pd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modifypwd);
		initview();
		modify_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Empty inputs are rejected before the mismatch check, so when all three are empty
				// only the "cannot be empty" toast appears.
				if(modify_oldpwd.getText().toString().equals("")
						||modify_newpwd.getText().toString().equals("")
						||modify_confirmpwd.getText().toString().equals("")){//密码为空
					Toast.makeText(ModifyPwdActivity.this, "密码不能为空", Toast.LENGTH_LONG).show();
					return;
				}else if(!modify_newpwd.getText().toString().equals(modify_confirmpwd.getText().toString())){//两次密码不一致
					Toast.makeText(ModifyPwdActivity.this, "两次密码不一致", Toast.LENGTH_LONG).show();
					return;
				}else {
					// pd is kept in a field so the handler can dismiss it when the reply arrives.
					pd = ProgressDialog.show(ModifyPwdActivity.this, null, "正在修改请稍候！");
					String oldpwd = modify_oldpwd.getText().toString();
					String newpwd = modify_newpwd.getText().toString();
					SharedPreferences loginsp = getSharedPreferences("UID", MODE_PRIVATE);
					// The UID is read from the "UID" preferences file; if none was saved, 0 is
					// sent.
					int UID = loginsp.getInt("UID", 0);
					
					// The handler compares msg.obj with this same function name, so the two
					// strings must stay identical.
					WebService ws = new WebService(WebService_handler, 1000L, "", "ModifyPassword", 
							new Object[] { "UID", UID, "OldPassword", oldpwd,"NewPassword",  newpwd});
				        ws.Begin();
				}
			}
		});
	}
	/**
	 * 初始化控件信息
	 */
	private void initview() {
		modify_oldpwd = (EditText)findViewById(R.id.modify_oldpwd);
		modify_newpwd = (EditText)findViewById(R.id.modify_newpwd);
		modify_confirmpwd = (EditText)findViewById(R.id.modify_confirmpwd);
		modify_btn = (Button)findViewById(R.id.modify_btn);
		titleTextView = (TextView)findViewById(R.id.app_title_tv);
		titleTextView.setText(getString(R.string.more_alter_pwd));
		app_title_ib = (ImageButton) findViewById(R.id.app_list_ib);
		app_title_ib.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	Handler WebService_handler = new Handler() {
	    public void handleMessage(Message msg) {
	    	
	    	// The progress dialog is dismissed on every message, including ones with no obj,
	    	// before the handler checks which call finished.
	    	if(pd != null){
	    		pd.dismiss();
	    	}
	    	
	      if (msg.obj == null){ return; }
	      
	      String funName = msg.obj.toString();
	      if (funName.equals("ModifyPassword"))	      {	    	  
	    	  String ReturnValue = msg.getData().getString("ReturnValue");
	    	  Log.v("login", ReturnValue);
	    	  // For example, "Err|wrong" splits into ["Err", "wrong"], and the second field
	    	  // becomes the toast text.
	    	  String ss[] = ReturnValue.split("\\|");
	    	  if (ReturnValue.equals("")) {
	    		  Log.v("login", "ReturnValue为空");
	    	  }
              if (ss[0].equals("Err")) {
            	  Log.v("login", "登录失败");
            	  Toast.makeText(ModifyPwdActivity.this, ss[1], Toast.LENGTH_LONG).show();
              }
	    	  if (ss[0].equals("OK")) {
	    		  MessageBox mb = new MessageBox()
	    		  		.Show(ModifyPwdActivity.this, getString(R.string.app_name), "修改成功", "", getString(R.string.OK));
	    		  // The screen closes only when the dialog button is pressed, not when the success
	    		  // reply arrives.
	    		  mb.BtnClick = new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				};
	    	  }
	      }
	    }
	  };
}
