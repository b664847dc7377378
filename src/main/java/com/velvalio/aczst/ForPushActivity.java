/*
 * Opens from a push notification. It starts WelcomeActivity when the main activity is not running,
 * otherwise it brings BusNotificationActivity forward, then cancels the notification and closes
 * itself.
 */
package com.velvalio.aczst;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.velvalio.aczst.util.CommonUtil;
import com.velvalio.aczst.util.PublicCls;

public class ForPushActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_for_push);
				
		if (!CommonUtil.MAIN_ACTIVITY_IS_RUN) {
			
			Intent intent = new Intent(ForPushActivity.this,WelcomeActivity.class);
			startActivity(intent);
		
		} else {
	        
			// FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance in the task and removes the
			// activities above it.
			Intent intent = new Intent(ForPushActivity.this,BusNotificationActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);

		}	
		
		
		PublicCls.CancelNotification(getApplicationContext());
        
		finish();
	}
}
