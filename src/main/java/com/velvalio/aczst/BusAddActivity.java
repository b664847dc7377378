/*
 * Collects a new vehicle's details from a form and checks them one field at a time. On success it
 * hands them to SendTowSmsUtil, which reports back through onTowSmsSend. onCreate builds the
 * views, shows the APN inputs and the time-zone spinner only when the device language is not
 * Chinese, then wires the listeners. The add button's handler saves the APN and zone settings in
 * preferences keyed by bus number, keeps the pending Car in the shared car field and starts the
 * send. Only a callback with flag 10520 stores that car in the database and the app-wide list,
 * records it in preferences, broadcasts "addCarSuc" and closes the screen.
 */
package com.velvalio.aczst;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.velvalio.aczst.db.DBManager;
import com.velvalio.aczst.entity.Car;
import com.velvalio.aczst.receiver.DemoApplication;
import com.velvalio.aczst.util.PublicCls;
import com.velvalio.aczst.util.SendTowSmsUtil;
import com.cynoria.uuzodll.Common;
import com.cynoria.uuzodll.ExitApplication;
import com.cynoria.uuzodll.MessageBox;

import java.util.List;
import java.util.Locale;

/**
 * Implements the send callback so SendTowSmsUtil can report its result to this screen after the
 * add button starts it.
 */
public class BusAddActivity extends Activity implements SendTowSmsUtil.onTowSmsSendSuccess{
	private EditText bus_id ;   
    private EditText bus_no ;
    private EditText bus_tel ;
    private EditText master_tel ;   
    /**
     * Terminal's current four-digit password; it is passed to SendTowSmsUtil but not stored in the
     * Car.
     */
    private EditText bus_defaultpwd ;   
    /**
     * Four-digit password that replaces the default one; this is the one saved with the Car.
     */
    private EditText bus_newpwd ;  
	
    //添加了中文的APN cmnet
    private EditText APNConnect;
    private EditText APNID;
    private EditText APNPassword;
    
	private TextView tAPNConnect;
    private TextView tAPNID;
    private TextView tAPNPassword;

	private Button add ;    

	private DBManager mgr;
	/**
	 * Car built by the add handler and kept until onTowSmsSend reads it; it is null until the
	 * first submission that passes every check.
	 */
	private Car car;  
	
	//定义ImageButton
	private ImageButton app_title_ib;
	private TextView titleTextView;
	
	// define TimeZone Spinner
	private Spinner timeSpinner;
	private ArrayAdapter<String> spinnerAdapter;
	/**
	 * Spinner entries, each "GMT" plus a sign and two digits; the selection listener and onCreate
	 * both parse this shape with fixed substring positions.
	 */
	private String[] timeZoneNames = new String[]{"GMT-11","GMT-10","GMT-09","GMT-08",
											"GMT-07","GMT-06","GMT-05","GMT-04",
											"GMT-03","GMT-02","GMT-01","GMT-00",
											"GMT+01","GMT+02","GMT+03","GMT+04",
											"GMT+05","GMT+06","GMT+07","GMT+08",
											"GMT+09","GMT+10","GMT+11","GMT+12"};
	
	private TextView tTimeSpinner;
	
	//定义双卡双待文本
	private TextView busadd_TextView_DoublePhone;
	
	// 设置默认时区为原来的北京时区（东八区）
	private String APN_Name = "cmnet";
	/**
	 * These APN values are replaced by the text of the three APN inputs on every submission that
	 * passes the checks.
	 */
	private String APN_UserName = "";
	private String APN_UserPwd = "";
	/**
	 * Numeric zone code sent to the terminal and parsed with Integer.valueOf into the Car, so "08"
	 * becomes 8. It keeps this default when the spinner is hidden in a Chinese locale.
	 */
	private String TimeZone = "08";
	/**
	 * Three-character zone suffix such as "+08", saved per bus in preferences; it stays empty
	 * unless a spinner item has been selected.
	 */
	private String TZ = "";

    /**
     * 初始化视图
     */
    private void initView(){
    	
        // Every lookup here needs activity_bus_add to be the content view already, so initView
        // must run after setContentView.
        bus_id = (EditText) findViewById(R.id.busadd_editText_BusID);   
        bus_no = (EditText) findViewById(R.id.busadd_editText_BusNo);    
        bus_tel = (EditText) findViewById(R.id.busadd_editText_BusTel);    
        master_tel = (EditText) findViewById(R.id.busadd_editText_MasterTel);   
        bus_defaultpwd = (EditText) findViewById(R.id.busadd_editText_DefaultPassword);  
        bus_newpwd = (EditText) findViewById(R.id.busadd_editText_NewPassword);         
		//添加了中文的APN cmnet
		APNConnect = (EditText) findViewById(R.id.busadd_editText_APNConnect);
		APNID = (EditText) findViewById(R.id.busadd_editText_APNID);
		APNPassword = (EditText) findViewById(R.id.busadd_editText_APNPassword);

		timeSpinner = (Spinner)findViewById(R.id.busadd_spinner_timearea);
        add = (Button) findViewById(R.id.busadd_Button_add);
        
        app_title_ib = (ImageButton)findViewById(R.id.app_list_ib);
    	app_title_ib.setBackgroundResource(R.drawable.selector_app_tiltle_return_ib);
    	// The title button acts as a back button and closes the screen without saving anything.
    	app_title_ib.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				BusAddActivity.this.finish();
			}
		});
    	//设置标题
    	titleTextView = (TextView)findViewById(R.id.app_title_tv);
    	titleTextView.setText(R.string.busAdd);
		//双卡双待时获取提示文本
    	if(PublicCls.isDoublePhone(BusAddActivity.this)){
    		busadd_TextView_DoublePhone = (TextView)findViewById(R.id.busadd_TextView_DoublePhone);
    	}
    }

    /**
     * 初始化事件监听
     */
    private void initListener(){
		//时区SPINNER监听
		timeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// Recomputes both zone fields from the chosen entry each time the selection changes.
			public void onItemSelected(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				// A plus sign gives the hour itself; any other sign gives 48 minus the hour. So
				// "GMT+08" yields "8", "GMT-05" yields "43", and "GMT-00" yields "48", because its
				// sign character is a minus.
				TimeZone = ""+(timeZoneNames[pos].substring(3, 4).equals("+")?Integer.valueOf((timeZoneNames[pos].substring(4, 6))):48-Integer.valueOf((timeZoneNames[pos].substring(4, 6))));
				Log.i("BusEditActivity", "timeSpinner:TimeZone=" + TimeZone);
				// Characters 3 to 5 keep the sign and both digits, so "GMT-05" gives "-05".
				TZ = timeZoneNames[pos].substring(3, 6);
				Log.i("BusEditActivity", "timeSpinner:TimeZone3=" + TZ);
			}
		
		    public void onNothingSelected(AdapterView<?> arg0) {}
		});
    	//添加车辆
    	add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {  
            	List<Car> carlist = null;
            	// Fetched fresh on each click so that the duplicate check also sees cars added
            	// since the screen opened.
            	carlist = mgr.getAllCarList();   
                 
                // Writing the trimmed text back means the field shows, and every later read gets,
                // the value without surrounding spaces; the same pattern repeats for each field
                // below. Each failed check shows a message, focuses and selects the field and
                // returns, so only the first failure in this order is reported.
                bus_id.setText(bus_id.getText().toString().trim());
                String busid = bus_id.getText().toString();
                if (busid.equalsIgnoreCase("")){                	
                	MessageBox mb = new MessageBox();
                	mb.Show(Common.context, getString(R.string.app_name), getString(R.string.busAdd_Msg_BusIDIsNull), "", getString(R.string.OK));
                	 bus_id.requestFocus();  
                     bus_id.selectAll();  
                     return ;  
                }                    
                // Rejects an id equal to the id of any stored car; the comparison is exact string
                // equality and runs before the integer check.
                for (int i = 0, size = carlist.size(); i < size; i++){                	
                	if (busid.equals(carlist.get(i).getBusid())){ 
                		
                		MessageBox mb = new MessageBox();
                    	mb.Show(Common.context, getString(R.string.app_name), getString(R.string.busAdd_Msg_BusIDIsAlreadyAdd), "", getString(R.string.OK));
                        bus_id.requestFocus();  
                        bus_id.selectAll(); 
                     	return ;
                         
                    }    
                }  
                
                // The id must also pass Common.isInteger, so a unique but non-numeric id is still
                // refused here.
                if (!Common.isInteger(busid)){
                	
                	MessageBox mb = new MessageBox();
                	mb.Show(Common.context, getString(R.string.app_name), getString(R.string.busAdd_Msg_BusIDIsErr), "", getString(R.string.OK));
                    bus_id.requestFocus();  
                    bus_id.selectAll();  
                    return ;                     
                } 
                bus_no.setText(bus_no.getText().toString().trim());
                String busno = bus_no.getText().toString();
                if (busno.equalsIgnoreCase("")){
                	MessageBox mb = new MessageBox();
                	mb.Show(Common.context, getString(R.string.app_name), getString(R.string.busAdd_Msg_BusNoIsNull), "", getString(R.string.OK)); 
                    bus_no.requestFocus();  
                    bus_no.selectAll();  
                    return ;  
                }                           
                bus_tel.setText(bus_tel.getText().toString().trim());
                String bustel = bus_tel.getText().toString();
                if (bustel.equalsIgnoreCase("")){
                	MessageBox mb = new MessageBox();
                	mb.Show(Common.context, getString(R.string.app_name), getString(R.string.busAdd_Msg_BusTelIsNull), "", getString(R.string.OK));
                     bus_tel.requestFocus();  
                     bus_tel.selectAll();  
                     return ;  
                }                     
                
                // Phone numbers must be digits of exactly length 11 only when the device language
                // is Chinese; elsewhere any non-empty text is accepted.
                if(Locale.getDefault().getLanguage().trim().equals("zh")){
		            if (!Common.isInteger(bustel) || bustel.length()!=11){
		            	
		            	MessageBox mb = new MessageBox();
		            	mb.Show(Common.context, getString(R.string.app_name), getString(R.string.busAdd_Msg_BusTelIsErr), "", getString(R.string.OK));
		                bus_tel.requestFocus();  
		                bus_tel.selectAll();  
		                return ;                     
		            }         
                }

                master_tel.setText(master_tel.getText().toString().trim());
                String mastertel = master_tel.getText().toString();
                if (mastertel.equalsIgnoreCase("")){
                	
                	MessageBox mb = new MessageBox();
                	mb.Show(Common.context, getString(R.string.app_name), getString(R.string.busAdd_Msg_MasterTelIsNull), "", getString(R.string.OK));                				
                    master_tel.requestFocus();  
                    master_tel.selectAll();  
                    return ;  
                }
                
                if(Locale.getDefault().getLanguage().trim().equals("zh")){
			        if (!Common.isInteger(mastertel) || mastertel.length()!=11){
			        	
			        	MessageBox mb = new MessageBox();
			        	mb.Show(Common.context, getString(R.string.app_name), getString(R.string.busAdd_Msg_MasterTelIsErr), "", getString(R.string.OK));
			            master_tel.requestFocus();  
			            master_tel.selectAll();    
			            return ;                     
			        }  
                }
                
                bus_defaultpwd.setText(bus_defaultpwd.getText().toString().trim());
                String terminalpwd = bus_defaultpwd.getText().toString();
                if (terminalpwd.equalsIgnoreCase("")){
                	
                	MessageBox mb = new MessageBox();
                	mb.Show(Common.context, getString(R.string.app_name), getString(R.string.busAdd_Msg_DefaultPasswordIsNull), "", getString(R.string.OK));
                	
                    bus_defaultpwd.requestFocus();  
                    bus_defaultpwd.selectAll();  
                    return ;  
                } 
                
                // The default password must be numeric and exactly four characters long; both
                // failures show the same message.
                if (!Common.isInteger(terminalpwd)){
                	
                	MessageBox mb = new MessageBox();
                	mb.Show(Common.context, getString(R.string.app_name), getString(R.string.busAdd_Msg_DefaultPasswordIsErr), "", getString(R.string.OK));
                	
                    bus_defaultpwd.requestFocus();  
                    bus_defaultpwd.selectAll();  
                    return ;                     
                } 
                
                if (terminalpwd.length()!=4){
                	
                	MessageBox mb = new MessageBox();
                	mb.Show(Common.context, getString(R.string.app_name), getString(R.string.busAdd_Msg_DefaultPasswordIsErr), "", getString(R.string.OK));
                	
                    bus_defaultpwd.requestFocus();  
                    bus_defaultpwd.selectAll();  
                    return ;                     
                } 
                
                bus_newpwd.setText(bus_newpwd.getText().toString().trim());
                String newterminalpwd = bus_newpwd.getText().toString();
                if (newterminalpwd.equalsIgnoreCase("")){
                	
                	MessageBox mb = new MessageBox();
                	mb.Show(Common.context, getString(R.string.app_name), getString(R.string.busAdd_Msg_NewPasswordIsNull), "", getString(R.string.OK));
                	
                    bus_newpwd.requestFocus();  
                    bus_newpwd.selectAll();  
                    return ;  
                } 
                
                // The new password follows the same numeric and four-character rules as the
                // default one.
                if (!Common.isInteger(newterminalpwd)){
                	
                	MessageBox mb = new MessageBox();
                	mb.Show(Common.context, getString(R.string.app_name), getString(R.string.busAdd_Msg_NewPasswordIsErr), "", getString(R.string.OK));
                	
                    bus_newpwd.requestFocus();  
                    bus_newpwd.selectAll();  
                    return ;                     
                } 
                
                if (newterminalpwd.length()!=4){
                	
                	MessageBox mb = new MessageBox();
                	mb.Show(Common.context, getString(R.string.app_name), getString(R.string.busAdd_Msg_NewPasswordIsErr), "", getString(R.string.OK));
                	
                    bus_newpwd.requestFocus();  
                    bus_newpwd.selectAll();  
                    return ;                     
                } 
                	    
                // APN inputs are read as entered, without trimming or checks, and may be empty.
                APN_Name = APNConnect.getText().toString();
                APN_UserName = APNID.getText().toString();
                APN_UserPwd = APNPassword.getText().toString();
                	
				 //记录输入的东西
	            SharedPreferences sp = getSharedPreferences("SetForeign",Context.MODE_PRIVATE);
	            SharedPreferences.Editor edit=sp.edit();
	            edit.putString("APNConnect"+busno,APN_Name);
	            edit.putString("APNID"+busno, APN_UserName);
	            edit.putString("APNPassword"+busno,APN_UserPwd);
	            edit.putString("TimeZone"+busno,TZ);
	            edit.commit();
	            
                // Integer.valueOf(TimeZone) parses every value the spinner can give (1 to 12 and
                // 37 to 48) as well as the default "08".
                car = new Car(busno,busid, bustel, mastertel, APN_Name, APN_UserName, APN_UserPwd, Integer.valueOf(TimeZone), newterminalpwd);		        
		        //记录已经添加了
		        SharedPreferences sp2 = getSharedPreferences("car_add",Context.MODE_PRIVATE);
		        SharedPreferences.Editor edit2=sp2.edit();
		        edit2.putBoolean("add",true);
		        edit2.commit();
				// The util gets this activity as its callback; the result arrives in onTowSmsSend,
				// which reads the car field set just above.
				new SendTowSmsUtil(BusAddActivity.this,bustel, terminalpwd, mastertel, APN_Name, APN_UserName, APN_UserPwd, TimeZone, newterminalpwd);
			}						
        });
    }
     
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before initView, whose findViewById calls need this layout.
        setContentView(R.layout.activity_bus_add); 
        
        // Registers this screen in ExitApplication's list of activities.
        ExitApplication.getInstance().addActivity(this);
        
        // Every MessageBox on this screen is shown with this static context, so it is pointed at
        // this activity.
        Common.context = this;
        mgr = new DBManager(this); 

        initView();
        
      //非中文环境显示APN和时区设置
        if(!Locale.getDefault().getLanguage().trim().equals("zh")){
	    	// Outside a Chinese locale the APN inputs, their labels and the zone spinner are made
	    	// visible, and the APN name is prefilled with "internet".
	    	tAPNConnect = (TextView) findViewById(R.id.busadd_textView_APNConnect);
	        tAPNID = (TextView) findViewById(R.id.busadd_textView_APNID);
	        tAPNPassword = (TextView) findViewById(R.id.busadd_textView_APNPassword);
	        tTimeSpinner = (TextView)findViewById(R.id.busadd_textView_timearea);
	        
	        bus_tel.setMaxLines(30);
	        master_tel.setMaxLines(30);
				APNConnect.setVisibility(View.VISIBLE);
				APNID.setVisibility(View.VISIBLE);
				APNPassword.setVisibility(View.VISIBLE);
			    timeSpinner.setVisibility(View.VISIBLE);
				tAPNConnect.setVisibility(View.VISIBLE);
			    tAPNID.setVisibility(View.VISIBLE);
			    tAPNPassword.setVisibility(View.VISIBLE);
			    tTimeSpinner.setVisibility(View.VISIBLE);
			    APNConnect.setText("internet");
	
				spinnerAdapter = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, timeZoneNames);
				spinnerAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				timeSpinner.setAdapter(spinnerAdapter);
				// The default zone code comes from element 1 of PublicCls.getTimeZoon(). The
				// spinner is set to the entry whose suffix matches element 0, so "+08" selects
				// "GMT+08".
				TimeZone = PublicCls.getTimeZoon()[1];
				for(int i = 0; i < timeZoneNames.length; i++){
					if(PublicCls.getTimeZoon()[0].equals(timeZoneNames[i].substring(3, 6))){
						timeSpinner.setSelection(i);
					}
				}
	    }
        
        // Listeners are attached last, after the spinner has its adapter and initial selection.
        initListener();
    }
      
    @Override 
    protected void onDestroy() {
        super.onDestroy();
        // Closes the manager opened in onCreate; onTowSmsSend also uses it, so the callback has to
        // arrive before the activity is destroyed.
        mgr.closeDB();
    }

    @Override
    public void onTowSmsSend(int flag) {
    	// Only flag 10520 is handled; any other flag is ignored, which leaves the screen open and
    	// the car unsaved.
    	if (flag == 10520) {
            Log.i("BusAddActivity", "接口建立成功");
            //添加进数据库                 
			boolean result = mgr.addCar(car);
			if (result){
				((DemoApplication) getApplication()).getAllCarList().add(car); // the car list selects it (addOK)
				// Stores a success flag in "addOK" and a copy of the car's fields in "addInfo";
				// the zone is written as the text of its integer, e.g. "8".
				SharedPreferences ad = getSharedPreferences("addOK",Context.MODE_PRIVATE);
				SharedPreferences.Editor ade = ad.edit();				
				ade.putBoolean("add", true);
				ade.commit();
				//记录
				SharedPreferences.Editor ae = getSharedPreferences("addInfo",Context.MODE_PRIVATE).edit();	
				ae.putString("busid", car.getBusid()).putString("busno", car.getBusno()).putString("bustel", car.getBustel()).putString("mastertel", car.getMastertel());
				ae.putString("terminalpwd", car.getTerminalpwd()).putString("apnname", car.getApnname());
				ae.putString("apnusername", car.getApnusername()).putString("apnuserpwd", car.getApnuserpwd());
				ae.putString("timezone", String.valueOf(car.getTimezone()));
				ae.commit();
                //发送广播
	            Intent intent = new Intent("addCarSuc");	           
	            sendBroadcast(intent);
	            
	            finish();                   
	        }
			else{
				
				// If the insert fails, the screen stays open with an error message and the car is
				// not added to the list.
				MessageBox mb = new MessageBox();	
	            mb.Show(Common.context, getString(R.string.app_name), getString(R.string.AddUnsuccessful), "", getString(R.string.OK));
	            return ; 
			}
		}
	}
 }
