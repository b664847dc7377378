/*
 * Shows a per-vehicle service menu with a weather panel. On start it fills the panel from a cached
 * reply, then asks the AMap location client for one fix. The location listener turns that fix, or
 * stored coordinates, into a GetWeather web call. WebService_handler receives that reply and the
 * GetBusBasicInfo reply, refreshes the panel and saves the weather text for the next start. Click
 * handlers open browser, map, dialer, nearby-search and settings screens, mostly using the
 * selected Car and the shared Lon/Lat fields.
 */
package com.velvalio.aczst.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.velvalio.aczst.BusSetActivity_ty;
import com.velvalio.aczst.FujinActivity;
import com.velvalio.aczst.PayActivity;
import com.velvalio.aczst.R;
import com.velvalio.aczst.TiXingActivity;
import com.velvalio.aczst.TingCheActivity;
import com.velvalio.aczst.WebActivity;
import com.velvalio.aczst.entity.Car;
import com.velvalio.aczst.receiver.DemoApplication;
import com.velvalio.aczst.util.PublicCls;
import com.cynoria.uuzodll.Common;
import com.cynoria.uuzodll.ExitApplication;
import com.cynoria.uuzodll.MessageBox;
import com.cynoria.uuzodll.WebService;

import java.util.Date;

/**
 * One Activity whose state is shared between onCreate, the location callback, the Handler and the
 * click listeners; all of them use the fields below rather than passing values around.
 */
public class Service_Activity extends Activity  {
	/**
	 * Looked up in onCreate from the application's car list by PublicCls.bus_AutoID; its bus id
	 * keys the SOS preference lookups and is sent in the web calls and query strings.
	 */
	private Car car;
	Context ThisContext;
	
	ImageButton carList_ib;
	TextView titleTextView;

    LinearLayout Service_Nav;
    LinearLayout Service_WZCX;
    LinearLayout Service_ZhaoChe;
    LinearLayout Service_DaiJia; 
    LinearLayout Service_FuJinJiaYouZhan; 
    LinearLayout Service_FuJinTingCheChang;
    LinearLayout Service_LianXiChangJia; 
    LinearLayout Service_FWFCZ; 

	RelativeLayout Service_TingCheZhuShou;
	RelativeLayout Service_TiXingZhuShou;
	RelativeLayout Service_4sSOS;
	RelativeLayout Service_SafeSOS;
	
	/**
	 * 获取天气画面的控件
	 */
    TextView Service_Weather_NowWD;		//当前温度
    TextView Service_Weather_LowHighWD;	//一天中的最大与最小温度
    TextView Service_Weather_State;		//天气描述
    TextView Service_Weather_City;	    //城市
    TextView Service_Weather_WindState;	//风向风力
    ImageView Service_Weather_Image_1;	//白天天气图片
    ImageView Service_Weather_Image_2;	//晚上天气图片
    
    TextView Service_Weather_AQI;		//空气指数
    TextView Service_Weather_Humidity;	//湿度
    TextView Service_Weather_PM25;		//PM25 单位 μg/m³
    TextView Service_Weather_LevelNum;	//PM25 严重等级
    
    /**
     * Stays 0 until the location callback runs, so the designated-driver click before the first
     * fix sends lng=0 and lat=0.
     */
    double Lon = 0;//经度
    double Lat = 0;//纬度

    /**
     * Used both as the dialog text and as the number behind the tel: URI, so changing it changes
     * both.
     */
    String ChangJiaTel = "0769-00000000";
    /**
     * Reloaded from preferences on each click and read again later inside the dialog callback,
     * which is why it is a field and not a local.
     */
    String _4ssostel="";
    String _safesostel="";
    
    //坐标定位对象
    AMapLocationClient _AMapLocationClient;
    /**
     * Runs when the location client reports a result. A fix only counts if it has error code 0 and
     * non-zero longitude and latitude; otherwise coordinates come from the car_DBLonLat
     * preferences via Common.ReplaceDBLngOrLatToReal. Either way a weather request is sent, so the
     * panel refreshes even without a fresh fix.
     */
    AMapLocationListener _AMapLocationListener = new AMapLocationListener(){
		@Override
		public void onLocationChanged(AMapLocation getaMapLocation) {
			  AMapLocation aMapLocation = getaMapLocation == null  ? null :  getaMapLocation;
		        // A non-zero error code is treated like a missing fix, which sends control into
		        // the stored-coordinate branch below.
		        if (aMapLocation != null && aMapLocation.getErrorCode() != 0) {
		            aMapLocation = null;
		        }
		        // Both coordinates must be non-zero; a fix whose longitude alone is 0 also falls
		        // back to the stored values.
		        if (aMapLocation != null && aMapLocation.getLongitude()!=0 && aMapLocation.getLatitude()!=0) {
		        	Lon = aMapLocation.getLongitude();
		        	Lat = aMapLocation.getLatitude();
		        }
		        else{
		        	// The defaults apply when no coordinates were ever stored, and they still go
		        	// through the same conversion as stored values.
		        	SharedPreferences preferences = getSharedPreferences("car_DBLonLat",MODE_PRIVATE);
		        	//数据库中获取到的经度
		        	Lon = Common.ReplaceDBLngOrLatToReal(preferences.getString("DBLon","0000000000"));
		        	//数据库中获取到的纬度
		        	Lat = Common.ReplaceDBLngOrLatToReal(preferences.getString("DBLat","0000000000"));
		        }
		        
		        // Parameters alternate name and value, so this sends Lon and Lat as strings; the
		        // reply reaches WebService_handler with msg.obj equal to "GetWeather".
		        Object[] arrwdParas = new Object[]{"Lon", String.valueOf(Lon),"Lat", String.valueOf(Lat)};
		        new WebService(WebService_handler,1000,"","GetWeather",arrwdParas).Begin();//<==获取天气
		}
    };
     
    /**
     * Receives the replies from both WebService calls. msg.obj carries the called function name
     * and the data bundle carries ReturnValue. Any exception, such as a short or non-numeric
     * reply, is swallowed by the outer catch, so the screen keeps whatever it showed before.
     */
    Handler WebService_handler = new Handler(){  
    	 @Override  
         public void handleMessage(Message msg) {
    		 try{
    			 // A message with no function name is ignored.
    			 if(msg.obj == null){return;}
    			 String funtionName = msg.obj.toString();
    	    		 // The weather reply is newline-separated; the field layout is listed below.
    	    		 if(funtionName.equals("GetWeather")){
    	    			 String strReturn = msg.getData().getString("ReturnValue");
    	    			 // A usable reply must start with OK and have at least 16 fields, although
    	    			 // only indexes up to 14 are read.
    	    			 String[] strarr = strReturn.split("\\n");
    	    			 //strarr[0]=OK strarr[2]=城市 strarr[3]=白天天气ID strarr[4]=当前或夜间天气ID strarr[5]=天气描述
    	    			 // strarr[6]=最高温度 strarr[7]=最低温度 strarr[8]=当前温度 strarr[9]=风力描述  strarr[10]=湿度(百分比)
    	    			 // strarr[11]=空气指数 strarr[12]=空气描述 strarr[13]=PM25 strarr[14]=PM25级别
    			          if(strarr[0].equals("OK") && strarr.length>=16)
    			          {
    				          //保存天气数据缓存
    			        	  getSharedPreferences("weather_data",MODE_PRIVATE).edit().putString("weather", strReturn).commit();
    				          
    				          // A successful reply is cached first, so the next onCreate can show
    				          // it before any network call.
    				          Service_Weather_State.setText(strarr[5]);//天气状态描述
    				          Service_Weather_City.setText(strarr[2]);//城市
    				          Service_Weather_WindState.setText(strarr[9]);//风向
    				          // 999 marks a missing reading: with "999" the field shows "暂无", with
    				          // "23" it shows "23".
    				          if(strarr[8].equalsIgnoreCase("999")){Service_Weather_NowWD.setText("暂无");}else{Service_Weather_NowWD.setText(strarr[8]);}//当前气温
    				          // Low comes before high: with strarr[6]="25" and strarr[7]="18" this
    				          // shows "18℃ - 25℃".
    				          Service_Weather_LowHighWD.setText(strarr[7]+"℃ - "+strarr[6]+"℃");//最低与最高气温
    				          // When both icon ids match, only the second image is shown and the
    				          // first is hidden but keeps its space. Example: "1" and "1" gives
    				          // one weather_1 icon; "1" and "7" gives weather_1 then weather_7.
    				          if(strarr[3].equalsIgnoreCase(strarr[4]))//白天天气图标
    				          {
    				        	  Service_Weather_Image_1.setVisibility(View.INVISIBLE);
    				        	  // Integer.valueOf throws on a non-numeric id, which skips the
    				        	  // rest of the update because the outer catch takes it.
    				        	  Service_Weather_Image_2.setImageResource(GetWeatherImageResource(Integer.valueOf(strarr[4])));
    				        	  Service_Weather_Image_2.setVisibility(View.VISIBLE);
    				          }
    				          else
    				          {
    				        	  Service_Weather_Image_1.setImageResource(GetWeatherImageResource(Integer.valueOf(strarr[3])));
    				        	  Service_Weather_Image_1.setVisibility(View.VISIBLE);
    				        	  Service_Weather_Image_2.setImageResource(GetWeatherImageResource(Integer.valueOf(strarr[4])));
    				        	  Service_Weather_Image_2.setVisibility(View.VISIBLE);
    				          }
    				          // The AQI uses the same 999 marker: "999" gives "暂无", while "56"
    				          // with description "良" gives "56 良".
    				          if(strarr[11].equalsIgnoreCase("999")){Service_Weather_AQI.setText("暂无");}else{Service_Weather_AQI.setText(strarr[11]+" "+strarr[12]);}// 空气指数 空气描述
    				          // Humidity arrives as a bare number, so "60" becomes "60%".
    				          Service_Weather_Humidity.setText(strarr[10]+"%");//湿度
        				      Service_Weather_PM25.setText(strarr[13]+"μg/m³");//PM25 单位 μg/m³
        				      Service_Weather_LevelNum.setText(strarr[14]);//PM25 严重等级
    			          }
    			          else{
    			        	  // On a failed or short reply the placeholder text only replaces the
    			        	  // loading message, so weather already on screen from the cache
    			        	  // stays.
    			        	  if(Service_Weather_State.getText().toString().equals(getString(R.string.is_loading)))
    			        	  {
    			        		  Service_Weather_State.setText("暂无天气实况");
    			        	  }
    			          }
    	    		 }
    	    		else if(funtionName.equals("GetBusBasicInfo")){
    	    			Common.Loading_Hide();
    	            	String strReturn = msg.getData().getString("ReturnValue");
    			        // These fields are pipe-separated, unlike the newline-separated weather
    			        // reply.
    			        String[] strarr = strReturn.split("\\|");
    			        //strarr[0]=OK strarr[12]=服务到期时间
    		            if(strarr[0].equals("OK")&& strarr.length>=16)
    		            {
    		            	// Field 12 is parsed with date and time and re-formatted as date only,
    		            	// and PayActivity receives it as ServiceEndTime.
    		            	Date ServiceEndTime = Common.StrToDate(strarr[12],"yyyy-MM-dd HH:mm:ss");
    		            	Bundle bunde = new Bundle();
    		            	// If the reply is not OK or has fewer than 16 fields, nothing opens,
    		            	// and the loading dialog has already closed.
    		            	bunde.putString("ServiceEndTime", Common.DateToStr(ServiceEndTime, "yyyy-MM-dd"));
    						Intent intent = new Intent(ThisContext,PayActivity.class); 
    				        intent.putExtras(bunde);
    						startActivity(intent);
    		            }
    	    		}
    		 }
    		catch(Exception e){}
    	 }
    };

	/**
	 * Builds the screen and wires every click handler, fills the weather panel from the cache and
	 * then starts the one-shot location request that triggers a fresh weather call.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_service);
		// Registers this activity with ExitApplication so it can be closed together with the app's
		// other activities.
		ExitApplication.getInstance().addActivity(this);
		ThisContext = this;
		
		titleTextView = ((TextView)findViewById(R.id.app_title_tv));
		titleTextView.setText(R.string.service);
   	 	((RelativeLayout)titleTextView.getParent()).setBackgroundColor(Color.argb(255, 0, 161, 216));
		carList_ib = (ImageButton)findViewById(R.id.app_list_ib);
		carList_ib.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Service_Activity.this.finish();
			}
		});
		// The car is chosen by the global PublicCls.bus_AutoID, so that index must be set before
		// this screen starts.
		car=(Car)((DemoApplication)getApplication()).getAllCarList().get(PublicCls.bus_AutoID);
		if(car==null){
			finish();
		}
		
		Service_Weather_NowWD = (TextView)findViewById( R.id.Service_Weather_NowWD);		//当前温度
		Service_Weather_LowHighWD = (TextView)findViewById( R.id.Service_Weather_LowHighWD);//一天中的最大与最小温度
	    Service_Weather_State = (TextView)findViewById( R.id.Service_Weather_State);		//天气描述
	    Service_Weather_City = (TextView)findViewById( R.id.Service_Weather_City);	    //城市
	    Service_Weather_WindState = (TextView)findViewById( R.id.Service_Weather_WindState);	//风向风力
	    Service_Weather_Image_1 = (ImageView)findViewById( R.id.Service_Weather_Image_1);		//白天天气图片
	    Service_Weather_Image_2 = (ImageView)findViewById( R.id.Service_Weather_Image_2);		//晚上天气图片
	    Service_Weather_AQI = (TextView)findViewById( R.id.Service_Weather_AQI);		//空气指数
	    Service_Weather_Humidity = (TextView)findViewById( R.id.Service_Weather_Humidity);	//湿度
	    Service_Weather_PM25 = (TextView)findViewById( R.id.Service_Weather_PM25);		//PM25 单位 μg/m³
	    Service_Weather_LevelNum = (TextView)findViewById( R.id.Service_Weather_LevelNum);	//PM25 严重等级

	    Service_ZhaoChe = (LinearLayout)findViewById(R.id.Service_ZhaoChe);
	    // Sends a broadcast with action "ZhaoChe" and starts no screen of its own.
	    Service_ZhaoChe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sendBroadcast(new Intent("ZhaoChe"));
			}
		});
	    Service_Nav = (LinearLayout)findViewById(R.id.Service_Nav);
	    Service_Nav.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// A bare geo: URI lets any installed map app handle the view intent.
					Uri uri = Uri.parse("geo:");
					Intent intent = new Intent(Intent.ACTION_VIEW,uri);
					try { 
						startActivity(intent);
					} catch (Exception ex) {
		        		// startActivity throws when no app handles geo:, and that is the only path
		        		// to this dialog; its positive button opens the AMap mobile site in a
		        		// browser.
		        		new MessageBox().Show(ThisContext, getString(R.string.app_name), getString(R.string.notmappleasedown), getString(R.string.Cancel), getString(R.string.OK)).BtnClick = new DialogInterface.OnClickListener(){
		        			 public void onClick(DialogInterface dialog, int which)
		        			 {
		        				 if(which==DialogInterface.BUTTON_POSITIVE)
		        				 { 
	        						// If even the browser intent fails, a second dialog with only
	        						// an OK button reports it.
	        						Uri uri = Uri.parse("http://wap.amap.com");
	        						Intent intent = new Intent(Intent.ACTION_VIEW,uri);
	        						try { 
	        							startActivity(intent);
	        						} 
	        						catch (Exception ex) {
	        			        		new MessageBox().Show(ThisContext, getString(R.string.app_name), getString(R.string.downerr), "", getString(R.string.OK));
	        						}
		        						
		        				 }
		        			 }
		        		};
					} 
				}
			});
	    Service_WZCX = (LinearLayout)findViewById(R.id.Service_WZCX);
	    Service_WZCX.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(ThisContext,WebActivity.class);
					intent.putExtra("titlestr", getString(R.string.new_edit_wz));
					// Opens the violation-query page in WebActivity, passing the stored
					// MobileCode, the bus id, the escaped plate number and the current time in
					// milliseconds.
					intent.putExtra("urlstr","http://203.0.113.10:804/wz.html?mc=" + getSharedPreferences("MobileCode",MODE_PRIVATE).getString("MobileCode","") + "&bi="+car.getBusid()+"&bn="+Common.escape(car.getBusno())+"&sjs=" + new java.util.Date().getTime());
					startActivity(intent); 
				}
			});
	    Service_DaiJia = (LinearLayout)findViewById(R.id.Service_DaiJia);
	    Service_DaiJia.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(ThisContext,WebActivity.class);
					intent.putExtra("titlestr", getString(R.string.more_designated_driver));
					// Passes the current Lon and Lat to the designated-driver page; these are 0
					// until the location callback has run.
					intent.putExtra("urlstr","http://h5.edaijia.cn/newapp/index.html?os=android&lng="+Lon+"&lat="+Lat+"&from=PARTNER_ID&phone=");
					startActivity(intent); 
				}
			});
	    Service_FuJinJiaYouZhan = (LinearLayout)findViewById(R.id.Service_FuJinJiaYouZhan);
	    Service_FuJinJiaYouZhan.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(ThisContext,FujinActivity.class);
					// Both nearby buttons open FujinActivity and differ only in SearchType: 1
					// here, 2 for parking.
					intent.putExtra("SearchType",1);
					startActivity(intent);
				}
			});
	    Service_FuJinTingCheChang = (LinearLayout)findViewById(R.id.Service_FuJinTingCheChang);
	    Service_FuJinTingCheChang.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(ThisContext,FujinActivity.class);
					intent.putExtra("SearchType",2);
					startActivity(intent);
				}
			});
	    Service_LianXiChangJia = (LinearLayout)findViewById(R.id.Service_LianXiChangJia);
	    Service_LianXiChangJia.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The dialog's positive button opens the dialer prefilled with ChangJiaTel and
					// does not place the call.
					new MessageBox().Show(ThisContext, getString(R.string.app_name), getString(R.string.Dial)+": "+ChangJiaTel,
							"", getString(R.string.Dial),getString(R.string.Cancel),true).BtnClick = new DialogInterface.OnClickListener(){
	        			 public void onClick(DialogInterface dialog, int which)
	        			 {
	        				 if(which==DialogInterface.BUTTON_POSITIVE)
	        				 { 
	        					startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+ChangJiaTel))); 
	        				 }
	        			 }
					};
				}
			});
	    Service_FWFCZ = (LinearLayout)findViewById(R.id.Service_FWFCZ);
	    Service_FWFCZ.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					 // The loading dialog stays up until WebService_handler receives the
					 // GetBusBasicInfo reply and hides it.
					 Common.Loading_Show(ThisContext, getString(R.string.is_loading));
			         Object[] arrwdParas = new Object[]{"BusID",car.getBusid()};
					 new WebService(WebService_handler,0,"","GetBusBasicInfo",arrwdParas).Begin();//<==获取车的基本信息
				}
			});
	    
	    Service_TingCheZhuShou = (RelativeLayout)findViewById(R.id.Service_TingCheZhuShou);
	    Service_TingCheZhuShou.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(ThisContext,TingCheActivity.class);
					startActivity(intent);
				}
			});
	    Service_TiXingZhuShou = (RelativeLayout)findViewById(R.id.Service_TiXingZhuShou);
	    Service_TiXingZhuShou.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(ThisContext,TiXingActivity.class);
					startActivity(intent);
					
				}
			});
	    Service_4sSOS = (RelativeLayout)findViewById(R.id.Service_4sSOS);
	    Service_4sSOS.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The SOS number is stored per bus id. With nothing stored, the click goes
					// straight to BusSetActivity_ty; otherwise a dialog offers edit, dial and
					// cancel.
					_4ssostel = getSharedPreferences("sostel4s",MODE_PRIVATE).getString(car.getBusid(),"");
					if(_4ssostel.equals("")){
						Bundle bunde = new Bundle();
						bunde.putInt("bus_AutoID",PublicCls.bus_AutoID);
						bunde.putString("value",_4ssostel);
						// ParmType tells BusSetActivity_ty which setting to edit: 0xE0 here and
						// 0xE1 for the other SOS button.
						bunde.putByte("ParmType",(byte)0xE0);
						Common.Loading_Hide();
						Intent intent = new Intent(ThisContext,BusSetActivity_ty.class);
						intent.putExtras(bunde);
						startActivity(intent);
					}
					else{
						new MessageBox().Show(ThisContext, getString(R.string.app_name), getString(R.string.DialThe4sSosTel)+"\n"+_4ssostel,
								getString(R.string.Edit), getString(R.string.Dial),getString(R.string.Cancel),true).BtnClick = new DialogInterface.OnClickListener(){
		        			 public void onClick(DialogInterface dialog, int which)
		        			 {
		        				 // A which value of 0 returns without action; the positive button
		        				 // dials, and any other value opens the editor.
		        				 if(which==0){return;}
		        				 
		        				 if(which==DialogInterface.BUTTON_POSITIVE)
		        				 { 
		        					startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+_4ssostel))); 
		        				 } 
		        				 else{//设置
		        					// Same extras as the empty-number path above, except value now
		        					// carries the stored number.
		        					Bundle bunde = new Bundle();
									bunde.putInt("bus_AutoID",PublicCls.bus_AutoID);
									bunde.putString("value",_4ssostel);
									bunde.putByte("ParmType",(byte)0xE0);
									Common.Loading_Hide();
									Intent intent = new Intent(ThisContext,BusSetActivity_ty.class);
									intent.putExtras(bunde);
									startActivity(intent); 
		        				 }
		        			 }
						};
					}
				}
			});
	    Service_SafeSOS = (RelativeLayout)findViewById(R.id.Service_SafeSOS);
	    Service_SafeSOS.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Same flow as the button above, with the sostelsafe preferences and ParmType
					// 0xE1.
					_safesostel = getSharedPreferences("sostelsafe",MODE_PRIVATE).getString(car.getBusid(),"");
					if(_safesostel.equals(""))
					{
						Bundle bunde = new Bundle();
						bunde.putInt("bus_AutoID",PublicCls.bus_AutoID);
						bunde.putString("value",_safesostel);
						bunde.putByte("ParmType",(byte)0xE1);
						Common.Loading_Hide();
						Intent intent = new Intent(ThisContext,BusSetActivity_ty.class);
						intent.putExtras(bunde);
						startActivity(intent);
					}
					else{
						new MessageBox().Show(ThisContext, getString(R.string.app_name), getString(R.string.DialTheSafeSosTel)+"\n"+_safesostel,
								getString(R.string.Edit), getString(R.string.Dial),getString(R.string.Cancel),true).BtnClick = new DialogInterface.OnClickListener(){
		        			 public void onClick(DialogInterface dialog, int which)
		        			 {
		        				 if(which==0){return;}
		        				 if(which==DialogInterface.BUTTON_POSITIVE)
		        				 { 
		        					startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+_safesostel))); 
		        				 } 
		        				 else{//设置
		        					 Bundle bunde = new Bundle();
		 							 bunde.putInt("bus_AutoID",PublicCls.bus_AutoID);
		 							 bunde.putString("value",_safesostel);
		 							 bunde.putByte("ParmType",(byte)0xE1);
		 							 Common.Loading_Hide();
		 							 Intent intent = new Intent(ThisContext,BusSetActivity_ty.class);
		 							 intent.putExtras(bunde);
		 							 startActivity(intent);
		        				 }
		        			 }
						};
					}
				}
			});
	    
	    // With no cache the stored value is "", which splits into one element and fails the length
	    // check, so the panel keeps its layout text.
	    String[] strarr = getSharedPreferences("weather_data",MODE_PRIVATE).getString("weather", "").split("\\n");
        try{
        // Unlike the live path, the cache is not checked for OK; only replies that passed that
        // check are ever saved.
        if(strarr.length>=16){
	          Service_Weather_State.setText(strarr[5]);//天气状态描述
	          Service_Weather_City.setText(strarr[2]);//城市
	          Service_Weather_WindState.setText(strarr[9]);//风向
	          if(strarr[8].equalsIgnoreCase("999")){Service_Weather_NowWD.setText("暂无");}else{Service_Weather_NowWD.setText(strarr[8]);}//当前气温
	          Service_Weather_LowHighWD.setText(strarr[7]+"℃ - "+strarr[6]+"℃");//最低与最高气温
	          // Same icon rule as the handler: equal ids show one icon and different ids show two.
	          if(strarr[3].equalsIgnoreCase(strarr[4]))//白天天气图标
	          {
	        	  Service_Weather_Image_1.setVisibility(View.INVISIBLE);
	        	  Service_Weather_Image_2.setImageResource(GetWeatherImageResource(Integer.valueOf(strarr[4])));
	        	  Service_Weather_Image_2.setVisibility(View.VISIBLE);
	          }
	          else
	          {
	        	  Service_Weather_Image_1.setImageResource(GetWeatherImageResource(Integer.valueOf(strarr[3])));
	        	  Service_Weather_Image_1.setVisibility(View.VISIBLE);
	        	  Service_Weather_Image_2.setImageResource(GetWeatherImageResource(Integer.valueOf(strarr[4])));
	        	  Service_Weather_Image_2.setVisibility(View.VISIBLE);
	          }
	          
	          if(strarr[11].equalsIgnoreCase("999")){Service_Weather_AQI.setText("暂无");}else{Service_Weather_AQI.setText(strarr[11]+" "+strarr[12]);}// 空气指数 空气描述
	          Service_Weather_Humidity.setText(strarr[10]+"%");//湿度
	          Service_Weather_PM25.setText(strarr[13]+"μg/m³");//PM25 单位 μg/m³
	          Service_Weather_LevelNum.setText(strarr[14]);//PM25 严重等级
	      }
        }catch(NumberFormatException e){}
        // Location starts only after every view is bound, because the callback ends in a reply
        // that writes to these views.
        _AMapLocationClient = new AMapLocationClient(this);
        _AMapLocationClient.setLocationListener(_AMapLocationListener);
        
        // Configured for a single high-accuracy fix with mock locations disabled, so the listener
        // is expected to fire once per screen start.
        AMapLocationClientOption option = new AMapLocationClientOption();
        //设置定位模式为高精度模式
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置返回地址信息
        option.setNeedAddress(true);
        //设置只定位一次
        option.setOnceLocation(true);
        //不允许模拟位置
        option.setMockEnable(false);
        //设置定位间隔,单位毫秒
        option.setInterval(-1);
        //给定位客户端对象设置定位参数
        _AMapLocationClient.setLocationOption(option);
        //启动定位
        _AMapLocationClient.startLocation();
	}
	
	/**
	 * Unregisters the listener before destroying the client, so no callback reaches the activity
	 * after it is gone; the field is then cleared.
	 */
	@Override
	public void onDestroy() {
		if(null != _AMapLocationClient){
			_AMapLocationClient.unRegisterLocationListener(_AMapLocationListener);
			_AMapLocationClient.onDestroy();
        }
		_AMapLocationClient = null;
		super.onDestroy();
	}
	
	/**
	 * Maps a weather id to its drawable. Ids 0 to 31 and 53 have images; any other id, e.g. 40,
	 * returns 0, which does not point to any drawable.
	 */
	int GetWeatherImageResource(int wid){
		int intres = 0;
		switch(wid){
		case 0:intres=R.drawable.weather_0;break;
		case 1:intres=R.drawable.weather_1;break;
		case 2:intres=R.drawable.weather_2;break;
		case 3:intres=R.drawable.weather_3;break;
		case 4:intres=R.drawable.weather_4;break;
		case 5:intres=R.drawable.weather_5;break;
		case 6:intres=R.drawable.weather_6;break;
		case 7:intres=R.drawable.weather_7;break;
		case 8:intres=R.drawable.weather_8;break;
		case 9:intres=R.drawable.weather_9;break;
		case 10:intres=R.drawable.weather_10;break;
		case 11:intres=R.drawable.weather_11;break;
		case 12:intres=R.drawable.weather_12;break;
		case 13:intres=R.drawable.weather_13;break;
		case 14:intres=R.drawable.weather_14;break;
		case 15:intres=R.drawable.weather_15;break;
		case 16:intres=R.drawable.weather_16;break;
		case 17:intres=R.drawable.weather_17;break;
		case 18:intres=R.drawable.weather_18;break;
		case 19:intres=R.drawable.weather_19;break;
		case 20:intres=R.drawable.weather_20;break;
		case 21:intres=R.drawable.weather_21;break;
		case 22:intres=R.drawable.weather_22;break;
		case 23:intres=R.drawable.weather_23;break;
		case 24:intres=R.drawable.weather_24;break;
		case 25:intres=R.drawable.weather_25;break;
		case 26:intres=R.drawable.weather_26;break;
		case 27:intres=R.drawable.weather_27;break;
		case 28:intres=R.drawable.weather_28;break;
		case 29:intres=R.drawable.weather_29;break;
		case 30:intres=R.drawable.weather_30;break;
		case 31:intres=R.drawable.weather_31;break;
		case 53:intres=R.drawable.weather_53;break;
		}
		return intres;
	}
}
