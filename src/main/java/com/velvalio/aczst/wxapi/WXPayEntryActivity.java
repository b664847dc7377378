/*
 * Shows the outcome of a WeChat Pay payment for the car selected in PublicCls and keeps the shared
 * payment state in PublicCls consistent. onCreate reads the result and pay type from the launching
 * intent and hands that intent to the WeChat SDK, with this activity as the handler. It then shows
 * the paid-until page only for an "OK" result and otherwise clears the order id and closes. onResp
 * maps SDK responses onto the same ReturnValue strings, and onDestroy always clears the order id
 * and end time. HttpHandler separately turns evaluation-submit replies into dialogs.
 */
package com.velvalio.aczst.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velvalio.aczst.R;
import com.velvalio.aczst.entity.Car;
import com.velvalio.aczst.receiver.DemoApplication;
import com.velvalio.aczst.util.PublicCls;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.cynoria.uuzodll.Common;
import com.cynoria.uuzodll.ExitApplication;
import com.cynoria.uuzodll.MessageBox;

import org.json.JSONObject;

/**
 * 微信支付结果页面
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    /** 微信支付 */
	IWXAPI WXApi; 
	TextView titleTextView;
	ImageButton app_title_ib;
	/**
	 * Set false in onCreate and true in onDestroy, so HttpHandler drops messages that arrive after
	 * the activity is gone.
	 */
	volatile Boolean IsDestroy = false;
	Context ThisContext;
	private Car car;
	/**
	 * Holds "OK", "Cancel", "Err" or any other text; it stays empty when neither the intent extra
	 * nor onResp supplies a value.
	 */
	String ReturnValue = "";
	int PayType = 1;  //1 为微信支付
	TextView widget_1 ,widget_2;
	LinearLayout widget_3;
	ScrollView widget_4;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_payok);
		ExitApplication.getInstance().addActivity(this);
		IsDestroy = false;
		ThisContext = this;
		if (getIntent().getStringExtra("ReturnValue") != null) {
			ReturnValue = getIntent().getStringExtra("ReturnValue");
        }
        // A missing extra gives 1, so the WeChat branch runs by default.
        PayType = getIntent().getIntExtra("PayType", 1);
		 
        //设置头
    	titleTextView = (TextView)findViewById(R.id.app_title_tv);
    	titleTextView.setText(R.string.new_edit_fwfcz);
        ///头图标设置
        app_title_ib = (ImageButton)findViewById(R.id.app_list_ib);
        app_title_ib.setBackgroundResource(R.drawable.selector_app_tiltle_return_ib);
        app_title_ib.setOnClickListener(new View.OnClickListener() {  
            @Override
            public void onClick(View v) { 
            	finish();
            }
        });	
        
        //车辆信息
        car = ((DemoApplication)this.getApplication()).getAllCarList().get(PublicCls.bus_AutoID);
        if(car == null) finish();
        
        // Without a pending order id there is nothing to report; the return skips the SDK setup
        // and the widget lookups.
        if(PublicCls.Pay_DingDanID.equals("")) {
        	finish();
        	return;
        }
        
        //微信支付
        if(PayType==1){
        	WXApi = WXAPIFactory.createWXAPI(this, PublicCls.WX_APP_ID, false);
        	// Passes the launching intent to the SDK, which reports back through onReq or onResp
        	// on this activity.
        	WXApi.handleIntent(getIntent(), this);
        }
        
        widget_1 = (TextView) findViewById(R.id.widget_1);
        widget_2 = (TextView) findViewById(R.id.widget_2);
        widget_3 = (LinearLayout) findViewById(R.id.widget_3);
        widget_4 = (ScrollView) findViewById(R.id.widget_4);

        // Only "OK" keeps the page open; every other result hides the details view, clears the
        // order id and closes.
        if (ReturnValue.equals("OK")) {
        	//广播支付结果
            sendBroadcast(new Intent("PayResult").putExtra("ReturnValue", ReturnValue));
            
        	widget_1.setText(car.getBusno());
        	widget_2.setText(PublicCls.Pay_ServiceEndTime);
        	widget_4.setVisibility(View.VISIBLE);
        	widget_3.setVisibility(View.GONE);
        	
        	
        }else if(ReturnValue.equals("Cancel")){
        	widget_4.setVisibility(View.GONE);
        	widget_3.setVisibility(View.VISIBLE);
        	Common.DisplayToast("支付取消");
        	PublicCls.Pay_DingDanID = "";
        	finish();
        }else if(ReturnValue.equals("Err")){
        	widget_4.setVisibility(View.GONE);
        	widget_3.setVisibility(View.VISIBLE);
        	Common.DisplayToast("网络异常，请稍候再试");
        	PublicCls.Pay_DingDanID = "";
        	finish();
        }else{
        	widget_4.setVisibility(View.GONE);
        	widget_3.setVisibility(View.VISIBLE);
        	PublicCls.Pay_DingDanID = "";
        	finish();
        }
        
	}
	
	@Override
	protected void onDestroy() {
		IsDestroy = true;
		PublicCls.Pay_DingDanID = ""; //无论正常返回或非正常返回，都销毁编号
		// Cleared together with the order id, so a later payment starts with no leftover end time.
		PublicCls.Pay_ServiceEndTime = ""; 
		super.onDestroy();
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Replacing the stored intent means later getIntent calls see this newest intent, not the
		// original launch one.
		setIntent(intent);
		WXApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) { }

	@Override
	public void onResp(BaseResp resp) {
		// Only pay responses set a result. For example, errCode 0 gives "OK", -2 gives "Cancel"
		// and any other code, such as -1, gives "Err". A response of any other type resets
		// ReturnValue to empty, and every outcome except success clears the order id.
		if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){
			if(resp.errCode == 0){
				ReturnValue = "OK";
			}else if(resp.errCode== -2){
				ReturnValue = "Cancel";
				PublicCls.Pay_DingDanID = "";
			}else{
				ReturnValue = "Err";
				PublicCls.Pay_DingDanID = "";
			}
		}else{
			ReturnValue  ="";
			PublicCls.Pay_DingDanID = "";
		}
	}
	
	/**
	 * 评价提交结果处理
	 */
	Handler HttpHandler = new Handler() {
        // Handles only messages whose obj text is "apj"; the reply JSON is read from the
        // "ReturnValue" string in the message bundle.
        public void handleMessage(Message msg) {            
            if (!IsDestroy) {
                if(msg.obj == null) return; 
                String _tmp = msg.obj.toString(); 
                if (_tmp.equals("apj")){ 
                    try {
                        String ReturnValue = msg.getData().getString("ReturnValue");
                        // A missing key, bad JSON or a Status other than "OK" falls through to the
                        // failure dialog below.
                        if (new JSONObject(ReturnValue).getString("Status").equals("OK")) {
                            MessageBox mb = new MessageBox();
                            mb.Show(ThisContext, "评价成功", "感谢您的评价", "", getString(R.string.OK)).BtnClick = new android.content.DialogInterface.OnClickListener() { 
    							@Override
    							public void onClick(DialogInterface dialog, int which) {
    								// BUTTON1 is the positive-button constant, so pressing OK
    								// closes the page.
    								if (which == DialogInterface.BUTTON1) finish();  
    							} 
    						}; 
                            // Returning here stops the failure dialog from showing after a
                            // success.
                            return;
                        }
                    } catch (Exception e) { }

                    try {
                        MessageBox mb = new MessageBox();
                        mb.Show(ThisContext, "评价失败","网络忙，请稍候再试", "", getString(R.string.OK));
                    } catch (Exception e) {}  
                }
            }
        }
    };
    
 
}
