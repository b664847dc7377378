/*
 * Tops up the service fee for the car selected by PublicCls.bus_AutoID, using two server calls and
 * one of two payment SDKs. On start it requests "GetPayItem"; the newline-separated "years|money"
 * reply fills the shared PublicCls.Pay_Item_List, preselects the first entry and computes the new
 * end date. PayItemListActivity can replace that choice through onActivityResult. Confirming sends
 * "AddOrder", whose "|"-separated reply carries the order id and either WeChat request fields for
 * WXApi or an Alipay order string, which is paid on a worker thread that reports to FunHandler. A
 * "PayResult" broadcast with ReturnValue "OK" closes the screen.
 */
package com.velvalio.aczst;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.velvalio.aczst.entity.Car;
import com.velvalio.aczst.receiver.DemoApplication;
import com.velvalio.aczst.util.PublicCls;
import com.velvalio.aczst.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.cynoria.uuzodll.Common;
import com.cynoria.uuzodll.ExitApplication;
import com.cynoria.uuzodll.MessageBox;
import com.cynoria.uuzodll.WebService;

import java.util.Calendar;

/**
 * 在线充值
 * 
 */
public class PayActivity extends Activity {
	IWXAPI WXApi;
	Context ThisContext;
	/**
	 * 该Activity是否已销毁
	 */
	volatile Boolean IsDestroy = false;
	/**当前车辆信息*/
	private Car car;
	/**支付类型，1=微信，2=支付宝*/
	int PayType = 1;
	/**当前服务费到期时间*/
	String ServiceEndTime = "";
	/**当前支付金额*/
	int PayMoney = 240;
	/**当前选择的充值年限*/
	int Year = 1;
	
	TextView titleTextView;
	ImageButton app_title_ib;
	
	TextView widget_1;//车牌
	TextView widget_2;//当前服务到期时间
	TextView widget_3;//充值套餐名称
	TextView widget_4;//单价
	LinearLayout widget_5;//支付方式-微信
	LinearLayout widget_6;//支付方式-支付宝
	TextView widget_7;//充值
	TextView widget_8;//充值后服务到期时间
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		ExitApplication.getInstance().addActivity(this);
		IsDestroy = false;
		ThisContext = this;
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("PayResult");
		// The receiver is registered before the car check, so the early finish path still leaves a
		// registration that onDestroy removes.
		registerReceiver(_Receiver, filter);
		
		ServiceEndTime = getIntent().getStringExtra("ServiceEndTime");
		
		titleTextView = (TextView) findViewById(R.id.app_title_tv);
		titleTextView.setText(R.string.new_edit_fwfcz);
		
		app_title_ib = (ImageButton) findViewById(R.id.app_list_ib);
		app_title_ib.setBackgroundResource(R.drawable.selector_app_tiltle_return_ib);
		app_title_ib.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// When the lookup yields null, the screen closes before any view or SDK setup, so later
		// code may assume car is set.
		car = (Car) ((DemoApplication) getApplication()).getAllCarList().get(PublicCls.bus_AutoID);
		if (car == null) { finish(); return; }
		
		WXApi = WXAPIFactory.createWXAPI(this, PublicCls.WX_APP_ID, false);//注册到微信
		// WXApi must be registered here before sendReq is called from the AddOrder branch.
		WXApi.registerApp(PublicCls.WX_APP_ID);
		
		widget_1 = (TextView) findViewById(R.id.widget_1);
		widget_2 = (TextView) findViewById(R.id.widget_2);
		widget_3 = (TextView) findViewById(R.id.widget_3);
		widget_4 = (TextView) findViewById(R.id.widget_4);
		widget_5 = (LinearLayout) findViewById(R.id.widget_5);
		widget_6 = (LinearLayout) findViewById(R.id.widget_6);
		widget_7 = (TextView) findViewById(R.id.widget_7);
		widget_8 = (TextView) findViewById(R.id.widget_8);
		
		widget_1.setText(car.getBusno());
		widget_2.setText(ServiceEndTime);
		widget_3.setText(car.getBusid() + "服务费");
		widget_4.setText("-");//默认
		widget_8.setText("-");//默认
		
		((LinearLayout) widget_3.getParent()).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Request code 1 must match onActivityResult, which also requires result code 1
				// from PayItemListActivity.
				startActivityForResult(new Intent(ThisContext,PayItemListActivity.class), 1);
			}
		});
		
		widget_5.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((ImageView)widget_5.getChildAt(widget_5.getChildCount() - 1)).setImageResource(R.drawable.gou2_select);
				((ImageView)widget_6.getChildAt(widget_6.getChildCount() - 1)).setImageResource(R.drawable.gou2);
				// The tick image is the last child of each option row, and both rows are switched
				// together so only one looks selected. This value is sent as PayType in AddOrder,
				// but the handler branches on the pay type the server echoes in ss[2].
				PayType = 1;
			}
		});
		widget_6.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((ImageView)widget_5.getChildAt(widget_5.getChildCount() - 1)).setImageResource(R.drawable.gou2);
				((ImageView)widget_6.getChildAt(widget_6.getChildCount() - 1)).setImageResource(R.drawable.gou2_select);
				PayType = 2;
			}
		});
		
		widget_7.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				new MessageBox().Show(ThisContext, "付款前请确认", "请确认订单，付款不退款"
						, getString(R.string.Cancel), getString(R.string.OK)).BtnClick = new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Only the positive button continues; cancelling creates no order.
								if (which == DialogInterface.BUTTON_POSITIVE) {
									if (PayType == 1) {
										// When WeChat is not installed, the user is offered a
										// download, and the return skips creating the order.
										if (!WXApi.isWXAppInstalled()) {
											
											new MessageBox().Show(ThisContext, "您还没有安装微信", "现在下载微信吗？"
													, getString(R.string.Cancel), getString(R.string.OK))
													.BtnClick = new DialogInterface.OnClickListener() {
														
														@Override
														public void onClick(DialogInterface dialog, int which) {
															if (which == DialogInterface.BUTTON_POSITIVE) {
																Intent intent = new Intent();
																intent.setAction("android.intent.action.VIEW");
																intent.setData(Uri.parse("http://weixin.qq.com/d"));
																startActivity(intent);
															}
														}
													};
											
											return;
										}
									} else if (PayType == 2) {										
									}
									// This loading indicator is hidden by Common.Loading_Hide in
									// the AddOrder branch of WebService_handler.
									Common.Loading_Show(ThisContext, getString(R.string.is_loading));
									new WebService(WebService_handler, 0, "", "AddOrder"
											, new Object[] {
											"MobileCode", getSharedPreferences("MobileCode", Context.MODE_PRIVATE).getString("MobileCode", "")
											, "SN", car.getBusid(), "PayType", PayType, "BusNo", car.getBusno(), "Year", Year
									}).Begin();
								}
							}
						};
			}
		});
		
		
		//获取服务费
		Common.Loading_Show(ThisContext, getString(R.string.is_loading));
		// The GetPayItem reply fills the item list and the default selection, so the options
		// screen shows nothing useful until it has arrived.
		new WebService(WebService_handler, 0, "", "GetPayItem", new Object[] { "BusID", car.getBusid()
			}).Begin();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		IsDestroy = true;
		// This matches the registerReceiver call in onCreate; removing either side breaks the
		// pairing.
		unregisterReceiver(_Receiver);
	}
	
	/**
	 * This handler only receives what the Alipay worker thread posts: what=2 with the raw result
	 * string in obj. Any other what is ignored.
	 */
	Handler FunHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (IsDestroy) {return;}
			switch (msg.what) {
			//支付宝支付结果
			case 2: {
				try {
					PayResult payResult = new PayResult((String) msg.obj);//zfb
					String resultStatus = payResult.getResultStatus();
					// resultStatus 为“9000”代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						// Alipay success is handed to WXPayEntryActivity with ReturnValue "OK" and
						// the current PayType, and then this screen closes.
						Intent intent = new Intent(ThisContext,WXPayEntryActivity.class);
						intent.putExtra("ReturnValue", "OK");
						intent.putExtra("PayType", PayType);
						startActivity(intent);
						finish();
					} else {
						// “8000”代表支付结果还在等待确认
						if (TextUtils.equals(resultStatus, "8000")) {
							new MessageBox().Show(ThisContext, "支付结果确认中", "请稍候点击服务费充值查看服务期限", "", getString(R.string.OK)).BtnClick = new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (which == DialogInterface.BUTTON_POSITIVE) {
										finish();
									}
								}
							};
						} else if (TextUtils.equals(resultStatus, "6001")) {// 用户中途取消
							Common.DisplayToast("支付取消");
						} else {
							// 其他值判断为支付失败
							Common.DisplayToast("支付失败");
						}
					}
				} catch (Exception ex) {
				}
				
				
			}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 广播接收器，支付成功后关闭当前界面
	 */
	BroadcastReceiver _Receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// If the ReturnValue extra is missing, getStringExtra returns null, the equals call
			// throws, and the catch leaves the screen open.
			if (intent.getAction().equals("PayResult")) {
				try {
					if (intent.getStringExtra("ReturnValue").equals("OK")) {
						finish();
					}
				} catch (Exception ex) {						
				}
			}
		}
	};
	
	protected void onActivityResult(int requestCode, int resultCode,
			android.content.Intent data) {
			
		// Both codes must be 1, so backing out of the list with no result keeps the current
		// choice.
		if (requestCode == 1 && resultCode == 1) {//充值项目列表回调
			if (data != null) {
				// Missing extras default to 0 for both values.
				Year = data.getIntExtra("Year", 0);
				PayMoney = data.getIntExtra("Money", 0);
				widget_3.setText(car.getBusid() + "服务费" + "(" + Year + "年" + ")");
				widget_4.setText("￥" + PayMoney);
				
				//计算出充值后的服务到期时间
	        	Calendar cal = Calendar.getInstance();
	            // The new end date counts from the later of ServiceEndTime and Common.ServerTime.
	            // An already expired service gets its years added from the server time rather than
	            // from the lapsed date.
	            if (Common.StrToDate(ServiceEndTime, "yyyy-MM-dd").before(Common.ServerTime)) {
	            	cal.setTime(Common.ServerTime);
				} else {
	    			cal.setTime(Common.StrToDate(ServiceEndTime, "yyyy-MM-dd"));
				}
	    		cal.add(Calendar.YEAR, Year);
	    		
	    		widget_8.setText(Common.DateToStr(cal.getTime(), "yyyy-MM-dd"));
			}
		}
	};
	
	/**
	 * The handler dispatches on msg.obj as the finished function name, and the whole body is
	 * wrapped in a catch that discards exceptions.
	 */
	Handler WebService_handler = new Handler() {
	    public void handleMessage(Message msg) {
	    	try {
	    		if (msg.obj == null){ return; }
	    		
	    		String funName = msg.obj.toString();
		    	if (funName.equals("AddOrder"))
			    {
			    	  Common.Loading_Hide();
			    	  String ReturnValue = msg.getData().getString("ReturnValue");
			    	  // The AddOrder reply is laid out as ss[0]="OK", ss[1]=order id and ss[2]=pay
			    	  // type "1" or "2". WeChat then needs ss[3..9] (10 fields in all), and Alipay
			    	  // needs only ss[3], the order string.
			    	  String ss[] = ReturnValue.split("\\|");
			    	  if (ss[0].equals("OK") && ss.length >= 4) {
			    		  if (ss[2].equals("1")) {//微信
			    			  if (ss.length >= 10) {			    				  
			    				  //记录充值后时间
			    				  PublicCls.Pay_ServiceEndTime = widget_8.getText().toString();
			    				  //记录充值单号
			    				  PublicCls.Pay_DingDanID = ss[1].trim();
			    				  
			    				  final String appId = ss[3].trim();
			    				  final String partnerId = ss[4].trim();
			    				  final String prepayId = ss[5].trim();
			    				  final String packageValue = ss[6].trim();
			    				  final String nonceStr = ss[7].trim();
			    				  final String timeStamp = ss[8].trim();
			    				  final String sign = ss[9].trim();
			    				  
			    				  PayReq req = new PayReq();
			    				  req.appId = appId;
			    				  req.partnerId = partnerId;
			    				  req.prepayId = prepayId;
			    				  req.packageValue = packageValue;
			    				  req.nonceStr = nonceStr;
			    				  req.timeStamp = timeStamp;
			    				  req.sign = sign;
			    				  
			    				  WXApi.sendReq(req);//调用微信支付
			    			  }
						} else if (ss[2].equals("2")) {//支付宝
							//记录充值后时间
							PublicCls.Pay_ServiceEndTime = widget_8.getText().toString();
							//记录充值单号
							PublicCls.Pay_DingDanID = ss[1].trim();
							
							// Single quotes become double quotes and all spaces are removed, so
							// {'a': 'b'} becomes {"a":"b"}.
							final String orderInfo = ss[3].trim().replace("'", "\"").replace(" ", "");//zfb
							Runnable payRunnable = new Runnable() {

								@Override
								public void run() {
									// 构造PayTask 对象
									PayTask alipay = new PayTask(PayActivity.this);
									// 调用支付接口，获取支付结果
									String result = alipay.pay(orderInfo, true);

									// The what value 2 must match FunHandler's case; the raw
									// result travels in obj.
									Message msg = FunHandler.obtainMessage(2, result);
									FunHandler.sendMessage(msg);
								}
								};
							
							// 在子线程中调用支付
							Thread payThread = new Thread(payRunnable);
							// The pay call runs off the main thread, and its result returns only
							// through FunHandler.
							payThread.start();
						}
						
			    	  }
			      
			    }
		    	else if (funName.equals("GetPayItem"))
			    {
			    	  Common.Loading_Hide();
			    	  String ReturnValue = msg.getData().getString("ReturnValue");
			    	  // The expected reply is "OK" on the first line followed by "years|money"
			    	  // lines. For example, "OK\n1|100\n2|180" yields the list ["1|100", "2|180"],
			    	  // and lines with fewer than two fields are skipped.
			    	  String ss[] = ReturnValue.split("\\n");
			    	  if (ss[0].equals("OK")) {
			    		  PublicCls.Pay_Item_List.clear();
			    		  for (int i = 1; i < ss.length; i++) {
			    			  if (ss[i].split("\\|").length >= 2) {
			    				  PublicCls.Pay_Item_List.add(ss[i].trim());//年限|金额
							  }
						  }
						}
			    	  
			    	  // With no usable items, the user is told and the screen closes on OK; the
			    	  // return skips the default selection below.
			    	  if (PublicCls.Pay_Item_List.size() == 0) {
			    		  new MessageBox().Show(ThisContext, "提示", getString(R.string.status_TerminalSignalWeak), "", getString(R.string.OK))
			    			.BtnClick = new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
	
									if (which == DialogInterface.BUTTON_POSITIVE) {
										finish();
									}
								}
							};
				    		  return;
					}
			    	  
			    	  //设置默认信息为第一项
			    	  Year = Integer.valueOf(PublicCls.Pay_Item_List.get(0).split("\\|")[0]);
			    	  // The first entry becomes the default, so in the example above Year=1 and
			    	  // PayMoney=100.
			    	  PayMoney = Integer.valueOf(PublicCls.Pay_Item_List.get(0).split("\\|")[1]);
			    	  widget_3.setText(car.getBusid() + "服务费" + "(" + Year + "年" + ")");
					  widget_4.setText("￥" + PayMoney);
					  
					  //计算出充值后的服务到期时间
			    	  Calendar cal = Calendar.getInstance();
		            // This repeats the date logic in onActivityResult, so both copies must change
		            // together.
		            if (Common.StrToDate(ServiceEndTime, "yyyy-MM-dd").before(Common.ServerTime)) {
		            	cal.setTime(Common.ServerTime);
					} else {
		    			cal.setTime(Common.StrToDate(ServiceEndTime, "yyyy-MM-dd"));
					}
		    		cal.add(Calendar.YEAR, Year);
		    		
		    		widget_8.setText(Common.DateToStr(cal.getTime(), "yyyy-MM-dd"));
			      
			    }
	    	} catch(Exception ex){
	      }
	    }
	  };
}
