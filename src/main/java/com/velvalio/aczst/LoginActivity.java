/*
 * Signs a user in and builds the company and vehicle data handed to MainActivity. A button click
 * sends GetServerInfo, whose reply sets the socket and web-service endpoints and may offer an
 * update before CheckUserLoginMobile is sent. Each reply arrives in WebService_handler and
 * triggers the next request: login, then the company catalog, then the vehicle list. The order
 * matters because vehicles are attached to companies already parsed into CompanysInfoList, which
 * spliteList then nests into a tree. AddCarTask fills the application-wide status list, picks the
 * remembered vehicle position and starts MainActivity with the finished tree.
 */
package com.velvalio.aczst;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.velvalio.aczst.db.DBManager;
import com.velvalio.aczst.entity.Car;
import com.velvalio.aczst.entity.CarStatusInfo;
import com.velvalio.aczst.entity.CompanyInfo;
import com.velvalio.aczst.receiver.DemoApplication;
import com.velvalio.aczst.util.PublicCls;
import com.cynoria.uuzodll.Common;
import com.cynoria.uuzodll.MessageBox;
import com.cynoria.uuzodll.UpdateCls;
import com.cynoria.uuzodll.WebService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class LoginActivity extends Activity {
    private EditText login_et_Account;//登录账号
    private EditText login_et_pwd;//登录密码
    private Button login_bt;//登录按钮
    private CheckBox login_cb_rememberPwd;//保留密码复选框
    private String login_UserName;//登录账号
    private String login_UserPwd;//登录密码
    private ProgressDialog pd;//进度框
    private Button Login_button_demo;//登录演示账户
    /**
     * 登录成功后返回的用户信息
     */
    private HashMap<String, String> UserInfo = new HashMap<String, String>();
    /**
     * 已登录账户下的所有公司列表
     */
    private List<CompanyInfo> CompanysInfoList = new ArrayList<CompanyInfo>();
    private List<CompanyInfo> mcompanyInfoList = new ArrayList<CompanyInfo>();
    /**
     * 账户下属的所有车
     */
    private List<CarStatusInfo> CarStatusInfoList = new ArrayList<CarStatusInfo>();//获取到的车列表

    /**
     * Static, so the handler, onCreate and AddCarTask.onPostExecute all share and reassign this
     * one reference.
     */
    private static DBManager mgr;//数据库操作类
    private int level = -1;
    
	/**
	 * Created with no looper argument during activity construction, so replies are handled on the
	 * main thread; the method name carried in msg.obj selects the branch, and a null obj is
	 * ignored.
	 */
	Handler WebService_handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.obj == null) return;
			String method = msg.obj.toString();
			if(method.equals("CheckUserLoginMobile")){
				String ReturnValue = msg.getData().getString("ReturnValue");
				Log.v("login",ReturnValue);
				// An empty reply splits into a single empty element, so neither "Err" nor "OK"
				// matches and only the progress dialog is dismissed.
				String[] ReturnValueSplit = ReturnValue.split("\\|");
				if(ReturnValue.equals("")){
					   if (pd != null) {
						 pd.dismiss();
					   }
						Log.v("login", "ReturnValue为空");
				}
			       if(ReturnValueSplit[0].equals("Err")){
			    	   Log.v("login", "登录失败");
			    	   if (pd != null) {
			    		   pd.dismiss();
			    	   }
			    	   Toast.makeText(LoginActivity.this, ReturnValueSplit[1],1).show();
			       }
			       if(ReturnValueSplit[0].equals("OK")){
			    		    // A successful reply carries at least thirteen "|"-separated fields;
			    		    // Integer.valueOf throws if field 1 is not numeric.
			    		    int UID = Integer.valueOf(ReturnValueSplit[1]);
			    			String DataHander = ReturnValueSplit[2];
			    			String EndDate = ReturnValueSplit[3];
			    		    String CompanyID = ReturnValueSplit[4];
			    		    String Mobile = ReturnValueSplit[5];
			    		    String MType = ReturnValueSplit[6];
			    		    String IsAll = ReturnValueSplit[7];
			    		    String Rule = ReturnValueSplit[8];
			    		    String MessageLevel = ReturnValueSplit[9];
			    		    String MTypeMaxValue = ReturnValueSplit[10];
			    		    // Field 11 is a comma list of permission codes, for example
			    		    // "MLOCUS,APSW", which turns on Permission_guiji and
			    		    // Permission_alterpwd; unknown codes are ignored.
			    		    String[] UserPermission = ReturnValueSplit[11].split(",");
			    		    
			    		    // The UID is saved as an int under its own preference file, separate
			    		    // from the string copy saved in UserInfo below.
			    		    getSharedPreferences("UID", MODE_PRIVATE).edit().putInt("UID", UID).commit();
			    		    
			    			// Flags are only ever set to true here; clearing them to false relies
			    			// on initview running in onCreate before any login.
			    			for(int i=0;i<UserPermission.length;i++){
			    				if(UserPermission[i].equals("MLOCUS")){
			    					getSharedPreferences("Permission", MODE_PRIVATE).edit().putBoolean("Permission_guiji", true).commit();
			    					Log.v("login",UserPermission[i]);
			    				}
			    				if(UserPermission[i].equals("MCUTOIL")){
					    			getSharedPreferences("Permission", MODE_PRIVATE).edit().putBoolean("Permission_cutoffyoulu", true).commit();
			    					Log.v("login",UserPermission[i]);
					    		}
			    				if(UserPermission[i].equals("MUNLOCK")){
			    					getSharedPreferences("Permission", MODE_PRIVATE).edit().putBoolean("Permission_resetyoulu", true).commit();
			    					Log.v("login",UserPermission[i]);
			    				}
			    				if(UserPermission[i].equals("APSW")){
			    					getSharedPreferences("Permission", MODE_PRIVATE).edit().putBoolean("Permission_alterpwd", true).commit();
			    					Log.v("login",UserPermission[i]);
			    				}
			    			}
			    			String IPAddressPrefix = ReturnValueSplit[12];
			    		    //登录成功后重新赋值
			    	        UserInfo.put("CompanyID", CompanyID);
			    	        UserInfo.put("UID", UID+"");
			    	        UserInfo.put("MType", MType);
			    	        UserInfo.put("IsAll", IsAll);
			    	        PublicCls.LoginName = login_UserName;//记录登录账户的帐号
			    	        //登录成功后请求公司列表
			    	        new WebService(WebService_handler, 0, "","GetCompanyAndCatalogListString_Lite3", new Object[]{"CompanyID", CompanyID,"UID", UID,"MType",MType,"IsAll",IsAll}).Begin();
			    	        // The catalog request has already been sent; these four values are
			    	        // also kept in UserInfo because the vehicle-list request reads them
			    	        // from there.
			    	        getSharedPreferences("UserInfo", MODE_PRIVATE).edit().putString("CompanyID", CompanyID).putString("UID", UID+"").putString("MType", MType).putString("IsAll", IsAll).commit();
			       }
			}else if(method.equals("GetCompanyBusListString_Lite3")){
			      String ReturnValue = msg.getData().getString("ReturnValue");
			      // Replies are line based: the first line is the status and each later line
			      // describes one vehicle as label|id|company name|company id.
			      String[] ReturnValueSplit = ReturnValue.split("\\n"); //通过换行分割字符串
			      if(ReturnValue.equals("")) { //车列表
						   if (pd != null) {
							 pd.dismiss();
						   }
				 	}
			      if(ReturnValueSplit[0].equals("OK")) { 
		    	       // The database and both application-wide lists are emptied first, so the
		    	       // server's reply replaces rather than adds to earlier data.
		    	       mgr.deleteAllCar(); //从数据库删除所有车信息
		    	       DemoApplication myapp = (DemoApplication) getApplication(); //全局变量
		    	       myapp.getAllCarList().clear(); // the server's list is the whole list, as in the database
		    	       myapp.getCarStatusInfoList().clear();
		    	       // Starts at 1 to skip the status line; this loop builds only the basic Car
		    	       // and CarStatusInfo objects.
		    	       for(int i=1; i<ReturnValueSplit.length; i++) {//从i=1开始解析，该循环只获取了车的基本信息
						   String[] CarCompanyStr = ReturnValueSplit[i].split("\\|");//通过"|"字符分割车数据
						   String buslabel = CarCompanyStr[0];//车 标签
						   String busid = CarCompanyStr[1];//车Id
						   String company = CarCompanyStr[2];//车的公司名
						   String companyid = CarCompanyStr[3];//车的公司Id
						   Car car = new Car(busid,buslabel,"","", "", "", "",8, "");
						   myapp.getAllCarList().add(car);//将该车对象加入全局变量中的车列表
						   CarStatusInfo carstatusinfo = new CarStatusInfo(buslabel,busid,company,companyid); //定义车对象
						   CarStatusInfoList.add(carstatusinfo);//车类对象添加到carinfoList
			    	   }
			    	   // The whole array, status line included, is passed to the task, which is
			    	   // why it also starts parsing at index 1.
			    	   new AddCarTask().execute(ReturnValueSplit);//异步添加车状态信息
		    	                   mgr.getAllCarList();
			    	               mgr.closeDB();
		    	        // Each vehicle is added to the status list of every company whose ID
		    	        // equals its company ID; this must run before nesting so that cars move
		    	        // with their company.
		    	        for(int i=0;i<CarStatusInfoList.size();i++){//遍历车列表
		    	        	for(int j=0;j<CompanysInfoList.size();j++){//遍历公司列表
		    	        		if(CarStatusInfoList.get(i).getCompanyID().equals(CompanysInfoList.get(j).getID())){
		    	        			CompanysInfoList.get(j).getCarStatusInfos().add(CarStatusInfoList.get(i)); //把该车对象加入到该公司里面
		    	        		}
		    	        	}
		    	        }
		    	       // Walks from the end because spliteList may remove the current company from
		    	       // CompanysInfoList, and removing it leaves the lower, not yet visited
		    	       // indices unchanged.
		    	       for(int i=CompanysInfoList.size()-1;i>=0;i--){//把子公司挂到父公司下
		    	    	   spliteList(CompanysInfoList,CompanysInfoList.get(i));
		    	       }
		    	       // Runs after nesting so levels follow tree depth; this all finishes on the
		    	       // main thread before the task's onPostExecute can run and build the intent.
		    	       SetCompanyCarLevel(CompanysInfoList,0);//设置车和它所在公司的等级
		    	       printAll(CompanysInfoList);
		           	} }
				else if(method.equals("GetServerInfo")){
				String ReturnValue = msg.getData().getString("ReturnValue");
				Log.v("login",ReturnValue);
				String[] ReturnValueSplit = ReturnValue.split("\\|");
				// An empty reply shows the weak-signal message, then falls through the checks
				// below without matching either status.
				if(ReturnValue.equals("")){
	    	          if (pd != null) {
							pd.dismiss();
						}
	    	          Toast.makeText(LoginActivity.this,getString(R.string.status_TerminalSignalWeak), 1).show();
						Log.v("login", "GetServerInfo_ReturnValue为空");
				}
			       if(ReturnValueSplit[0].equals("Err")){
			    	   Log.v("login", "登录失败");
			    	   if (pd != null) {
			    		   pd.dismiss();
			    	   }
		    	       Toast.makeText(LoginActivity.this, ReturnValueSplit[1],1).show();
			       }
			       if(ReturnValueSplit[0].equals("OK")){
	    	         // Field 1 has the form host:port; the part before the colon becomes the
	    	         // socket IP and the part after becomes the integer port.
	    	         PublicCls.Socket_ServerIP = ReturnValueSplit[1].split(":")[0];//IP
	    	         PublicCls.Socket_ServerPort = Integer.valueOf(ReturnValueSplit[1].split(":")[1]);//端口
	    	         // The service file name is appended directly, so field 2 is expected to end
	    	         // in a path separator.
	    	         Common.WebService_URL = ReturnValueSplit[2] + "IPhoneService.asmx";
			         Common.WebService_NameSpace = "http://service.example/";
			         Common.ServerTime = Common.StrToDate(ReturnValueSplit[3].trim(), "yyyy-MM-dd HH:mm:ss");
			         
					 Log.v("login", "ReturnValueSplits.length="+ReturnValueSplit.length);
					// Field 4 is the server's current version number, compared with the installed
					// one.
					int MServerVersion = Integer.valueOf(ReturnValueSplit[4]);
					// Prompts only when the installed version is known and lower, for example
					// installed 5 and server 7; with 7 and 7 the login request is sent at once.
					if (Common.VersionCode() > 0 && Common.VersionCode() < MServerVersion) {
						//服务器版本较新，提示更新
						MessageBox mb = new MessageBox();
						mb.Show(LoginActivity.this, getString(R.string.app_name),getString(R.string.updatesoft), getString(R.string.Cancel), getString(R.string.OK)).BtnClick = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (which == DialogInterface.BUTTON_POSITIVE) {
									Common.context = LoginActivity.this;
									Common.Loading_Show(getString(R.string.update_now_ing));
									// Resets the endpoint to the default one, replacing the
									// account-specific URL set just above, before asking for the
									// download address.
									Common.WebService_URL =System.getProperty("aczst.webservice", "http://203.0.113.10:801/IPhoneService.asmx");
									Common.WebService_NameSpace = "http://service.example/";
									new WebService(WebService_handler, 1000, "","GetGPSCenterUpdateURL", new Object[]{"MobileType","Android_" + PublicCls.APPType }).Begin();//获取更新地址
								}
								if (which == DialogInterface.BUTTON_NEGATIVE) {
									// Cancelling the update continues with the same login request
									// as the no-update path.
									new WebService(WebService_handler, 0, "","CheckUserLoginMobile", new Object[]{"MobileCode",getSharedPreferences("MobileCode", MODE_PRIVATE).getString("MobileCode", ""),"PushID",getSharedPreferences("everID", MODE_PRIVATE).getString("id", ""),
							    			"LanguageStr",Locale.getDefault().getLanguage().trim().equals("zh") ? "Chinese" : "English","UserName", login_UserName,"UserPwd", login_UserPwd}).Begin();//登录
								}
							}
						};
					} else {
						new WebService(WebService_handler, 0, "","CheckUserLoginMobile",
								new Object[]{ "MobileCode", getSharedPreferences("MobileCode", MODE_PRIVATE).getString("MobileCode", ""),
								"PushID", getSharedPreferences("everID", MODE_PRIVATE).getString("id", ""), "LanguageStr",
								Locale.getDefault().getLanguage().trim().equals("zh") ? "Chinese": "English","UserName", login_UserName,"UserPwd", login_UserPwd}).Begin();//登录
					}
		         }
			}
			
			else if(method.equals("GetGPSCenterUpdateURL")){
				if (pd != null) {
					 pd.dismiss();
				}
				String MUrl = msg.getData().getString("ReturnValue");
				if (MUrl.toLowerCase().startsWith("http://")) {
					Common.Loading_Hide();
					new UpdateCls(MUrl, PublicCls.ThisAppSDCardDirName).Start();
				} else {
					MessageBox mb = new MessageBox();
					mb.Show(LoginActivity.this, getString(R.string.app_name),getString(R.string.update_fail_check), "", getString(R.string.OK));
				}
				
			}
			
			else if(method.equals("GetCompanyAndCatalogListString_Lite3")){
		      String ReturnValue = msg.getData().getString("ReturnValue");
			      Log.v("login", ReturnValue);
			      //每行格式: 公司ID|公司名|父级ID
			      String[] ReturnValueStr =ReturnValue.split("\\n");
			      // Both lists are cleared before parsing so that a repeated login does not add
			      // duplicate companies or vehicles.
			      CompanysInfoList.clear();
			      CarStatusInfoList.clear();
			      if(!ReturnValue.equals("")){
			      for(int i=0;i<ReturnValueStr.length; i++){
			    	  // Each line is ID|name|parent ID; a line with fewer than three fields throws
			    	  // here.
			    	  String[] s = ReturnValueStr[i].split("\\|");
			    	  String CompanyID = s[0];// ID
			    	  String CompanyName = s[1];//CompanyName
			    	  String UPID = s[2];//UPID
			    	  CompanyInfo companyInfo = new CompanyInfo(CompanyID, CompanyName, UPID);
                      CompanysInfoList.add(companyInfo);
                      Log.v("CompanyList", "ID:"+CompanyID+" CompanyName:"+CompanyName+" UPID:"+UPID);
			      }
			    }
				// Sent outside the emptiness check, so the vehicle list is requested even when no
				// companies came back.
				new WebService(WebService_handler, 0, "","GetCompanyBusListString_Lite3", new Object[]{"CompanyID", UserInfo.get("CompanyID"), "UID", UserInfo.get("UID"),"MType",UserInfo.get("MType"),"IsAll",UserInfo.get("IsAll")}).Begin();	    

			}else if(method.equals("GetMobileCode")){
				String ReturnValue = msg.getData().getString("ReturnValue");
			      String[] ReturnValueSplit =ReturnValue.split("\\|");
			      if (ReturnValueSplit[0].equals("OK")){
                      // The saved code is sent as MobileCode by every later login request; until
                      // it arrives an empty string is sent.
                      getSharedPreferences("MobileCode", MODE_PRIVATE).edit().putString("MobileCode", ReturnValueSplit[1]).commit();
			      }
			}
		}			
	};
	
	/**
	 * Binds the widgets and resets all four permission flags, so flags granted to an earlier
	 * account do not carry over into this login.
	 */
	private void initview(){
		login_et_Account = (EditText)findViewById(R.id.Login_et_account);
		login_et_pwd = (EditText) findViewById(R.id.Login_et_password);
		login_bt = (Button) findViewById(R.id.Login_button_login);
		login_cb_rememberPwd = (CheckBox) findViewById(R.id.Login_cb_rememberPwd);
		Login_button_demo = (Button) findViewById(R.id.Login_button_demo);
		
		getSharedPreferences("Permission", MODE_PRIVATE).edit().putBoolean("Permission_guiji", false).commit();
		getSharedPreferences("Permission", MODE_PRIVATE).edit().putBoolean("Permission_cutoffyoulu", false).commit();
		getSharedPreferences("Permission", MODE_PRIVATE).edit().putBoolean("Permission_resetyoulu", false).commit();
		getSharedPreferences("Permission", MODE_PRIVATE).edit().putBoolean("Permission_alterpwd", false).commit();

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		Common.context = this;
		initview();
		// The endpoint can be overridden by a system property; otherwise the default is used until
		// GetServerInfo supplies the account's own.
		Common.WebService_URL = System.getProperty("aczst.webservice", "http://203.0.113.10:801/IPhoneService.asmx");
		Common.WebService_NameSpace = "http://service.example/";
		//还没有MobileCode时先获取
		if (getSharedPreferences("MobileCode", MODE_PRIVATE).getString("MobileCode", "").equals(""))
			new WebService(WebService_handler, 1000, "","GetMobileCode",new Object[]{"MobileType", "Android_" + PublicCls.APPType }).Begin();//获取"MobileCode"
		String UserName = getSharedPreferences("UserName", MODE_PRIVATE).getString("UserName", "");
	     String Password = getSharedPreferences("Password", MODE_PRIVATE).getString("Password", "");
	     // Restores the checkbox and prefills both fields from saved preferences; the password
	     // preference is empty unless remembering was on at the last login.
	     if(getSharedPreferences("isrememberPwd", MODE_PRIVATE).getBoolean("isrememberPwd", false))
        	login_cb_rememberPwd.setChecked(true);
	     login_et_Account.setText(getSharedPreferences("UserName", MODE_PRIVATE).getString("UserName", ""));
	     login_et_pwd.setText(getSharedPreferences("Password", MODE_PRIVATE).getString("Password", ""));
	     
		mgr = new DBManager(this);//初始化数据库
		login_bt.setOnClickListener(new View.OnClickListener() {//登录
            @Override
            public void onClick(View v) {
            	// Both fields must be non-empty; otherwise only a message is shown and no request
            	// or dialog starts.
            	if(login_et_Account.getText().toString().equals("")||login_et_pwd.getText().toString().equals("")){
            		Toast.makeText(LoginActivity.this, "帐号或密码不能为空",1).show();;
            	}else{
            		   // This dialog is dismissed by an error branch in the handler or, on
            		   // success, by AddCarTask before MainActivity starts.
            		   pd = ProgressDialog.show(LoginActivity.this, null,"登录中...");
            		   String UserName = login_et_Account.getText().toString();//登陆账户
            		   String UserPwd =   login_et_pwd.getText().toString();//登陆密码
            		   
            		   getSharedPreferences("UserName", MODE_PRIVATE).edit().putString("UserName", UserName).commit();
            		   // The saved password is cleared first and rewritten only when the box is
            		   // checked, so unchecking it erases a previously remembered password.
            		   getSharedPreferences("Password", MODE_PRIVATE).edit().putString("Password","").commit();
            		   getSharedPreferences("isrememberPwd", MODE_PRIVATE).edit().putBoolean("isrememberPwd", login_cb_rememberPwd.isChecked()).commit();
            		   if(login_cb_rememberPwd.isChecked()){
            			   getSharedPreferences("Password", MODE_PRIVATE).edit().putString("Password",UserPwd).commit();
            		   }
            		   login_UserName = UserName;//登录用的账号
            		   login_UserPwd = UserPwd;//先赋值给内存中的全局变量，方便使用
            		   // Credentials are kept in fields because the login request is sent later
            		   // from the handler, after the server information arrives.
            		   new WebService(WebService_handler, 1000, "","GetServerInfo", new Object[]{"UserName", UserName, "UserPwd", UserPwd,"MobileType","Android_" + PublicCls.APPType }).Begin();
            		   // Asks again for a mobile code if the request made in onCreate has not yet
            		   // stored one.
            		   if (getSharedPreferences("MobileCode", MODE_PRIVATE).getString("MobileCode", "").equals(""))
            			   new WebService(WebService_handler, 1000, "","GetMobileCode",new Object[]{"MobileType", "Android_" + PublicCls.APPType }).Begin();//获取"MobileCode"
            	}
            }
            	});
		// Follows the same request chain with fixed demo credentials, without touching the saved
		// account, password or checkbox preferences.
		Login_button_demo.setOnClickListener(new View.OnClickListener() {//演示账户登录
	            @Override
	            public void onClick(View v) {
	            	  pd = ProgressDialog.show(LoginActivity.this, null,"登录中...");
	            		   String UserName = "demo_user";//登陆账户
	            		   String UserPwd =   "YOUR_DEMO_PASSWORD";//登陆密码
	            		   login_UserName = UserName;//登录用的账号
	            		   login_UserPwd = UserPwd;//先赋值给内存中的全局变量，方便使用
	            		   new WebService(WebService_handler, 1000, "","GetServerInfo", new Object[]{"UserName", UserName, "UserPwd", UserPwd,"MobileType","Android_" + PublicCls.APPType }).Begin();
	            		   if (getSharedPreferences("MobileCode", MODE_PRIVATE).getString("MobileCode", "").equals(""))
	            			   new WebService(WebService_handler, 1000, "","GetMobileCode",new Object[]{"MobileType", "Android_" + PublicCls.APPType }).Begin();//获取"MobileCode"
	            	}
	            	
		});
	}
	
	/**
	 * Searches companyInfoList and, recursively, its child lists for the company whose ID equals
	 * info's parent ID, and moves info under that parent.
	 */
	public void spliteList(List<CompanyInfo> companyInfoList,CompanyInfo info){
		for(int i=companyInfoList.size()-1;i>=0;i--){//倒着遍历公司列表
    	// A company whose parent ID matches nothing stays in the top-level list and becomes a root
    	// of the tree.
    	if(info.getUPID().equals(companyInfoList.get(i).getID())){//如果公司列表里有这个公司的父类id
    		if(companyInfoList.get(i).getChildList()==null){//如果该公司的子公司列表不存在，则新new
    			companyInfoList.get(i).setChildList(new ArrayList<CompanyInfo>()); 
			}
    		// Prepending makes up for the reverse walk in the caller: if B then C share a parent,
    		// C is added first, then B goes in front, giving B, C in server order.
    		companyInfoList.get(i).getChildList().add(0,info);
    		companyInfoList.get(i).setHasChildNode(true);
    		// Removal always targets the top-level field, whichever nested list held the match.
    		CompanysInfoList.remove(info);//已挂到父公司下，从顶层列表移除
    		return;
		}else{
			// No match at this entry, so the search continues down into its existing children.
			if(companyInfoList.get(i).getChildList()!=null)
				spliteList(companyInfoList.get(i).getChildList(), info);
			}
		}
    }
	/**
	 * Logs every company depth-first, children before their parent, with its level and child flag.
	 */
	public void printAll(List<CompanyInfo> list){
		for(int i=0;i<list.size();i++){
			if(list.get(i).getChildList()!=null)
				printAll(list.get(i).getChildList());
			Log.v("companys", "ID:"+list.get(i).getID()+" CompanyName:"+list.get(i).getCompanyName()+" UPID:"+list.get(i).getUPID()+" level:"+list.get(i).getLevel()+" hasChildCode:"+list.get(i).isHasChildNode());
		} 
    }
	/**
	 * Gives each company the passed level, its vehicles that level plus one, and its child
	 * companies the next level; for example a root is 0, its cars and subsidiaries 1, and their
	 * cars 2.
	 */
	public void SetCompanyCarLevel(List<CompanyInfo> companyInfoList,int level){
		 if(companyInfoList == null) return;
		 for (CompanyInfo info:companyInfoList){
	            info.setLevel(level);
	            for (CarStatusInfo carstatusinfo:info.getCarStatusInfos()) {
                   carstatusinfo.setLevel(info.getLevel()+1);
             }
	            if(info.getChildList()!=null)
	            SetCompanyCarLevel(info.getChildList(),info.getLevel()+1);
	            info.getChildList();
	        }
	}
	
	public void loadList(List<CompanyInfo> companyInfoList,CompanyInfo info){
		   for(int i=0;i<companyInfoList.size();i++){
			   CompanyInfo member = companyInfoList.get(i);
			   if(member.getUPID().equals(info.getID())){
               if(info.getChildList()==null){
            	   member.setLevel(info.getLevel()+1);
                   info.setChildList(new ArrayList<CompanyInfo>());
                   info.getChildList().add(member);
                   mcompanyInfoList.add(member);
                   companyInfoList.remove(i);
               }
			   }
               if(companyInfoList.size()==0) return;
               if(info.getChildList()!=null){
                   for(CompanyInfo ch:info.getChildList()){
                       loadList(companyInfoList,member);
                   }
               }
           }
       }
	
	
	/**
	 * 异步任务类
	 * 在后台处理异步任务，并在前台UI进行处理
	 * 首先执行的是doInBackgroud()=>onPostExecut()[在此进行UI操作]
	 */
	class AddCarTask extends AsyncTask<String, Void, Void>{
		/**
		 * Runs off the main thread and adds one status entry per vehicle line to the
		 * application-wide list cleared by the handler.
		 */
		@Override
		protected Void doInBackground(String... params) {
			DBManager mgr = new DBManager(getApplicationContext());//初始化数据库
			// Index 0 holds the "OK" status line, so parsing starts at 1.
			for(int i=1;i<params.length;i++){
				String[] CarCompanyStr = params[i].split("\\|");
				String companyID = CarCompanyStr[0];
				String companyName = CarCompanyStr[1];
				String carName = CarCompanyStr[2];
				String carid = CarCompanyStr[3];
				DemoApplication myapp = (DemoApplication) getApplication();//全局变量
				myapp.getCarStatusInfoList().add(new CarStatusInfo(companyID,companyName,carName,carid));
			}
			mgr.closeDB();
			return null;
		}
		/**
		 * Runs on the main thread after the handler has finished building the company tree, so
		 * CompanysInfoList is complete here.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mgr = new DBManager(getApplicationContext());//初始化数据库
			DemoApplication myapp = (DemoApplication) getApplication();
			List<Car> carList = myapp.getAllCarList();//全局变量中的车列表
			mgr.closeDB();
			if(carList.size()!=0){
				// Defaults to the first vehicle, then overrides it with the index of the vehicle
				// whose bus ID was saved as last_busid.
				getSharedPreferences("carInfo", MODE_PRIVATE).edit().putInt("_id", 0).putInt("position", 0).commit();//数据库表的序号，和定位到的角标
				// For example, with vehicles A, B, C and B saved, both _id and position become 1;
				// with no match they stay 0.
				for(int i=0;i<carList.size();i++){
					if(carList.get(i).getBusid().equals(getSharedPreferences("last_busid", MODE_PRIVATE).getString("last_busid", ""))){
						getSharedPreferences("carInfo", MODE_PRIVATE).edit().putInt("_id", i).putInt("position", i).commit();
						
					}
				}
			}else{
				// With no vehicles, position -1 records that nothing can be selected.
				getSharedPreferences("carInfo", MODE_PRIVATE).edit().putInt("position", -1).commit();
			}
			// The root-level company list, with subsidiaries and vehicles nested inside, is passed
			// as a Serializable extra, and the login screen is finished afterwards so it is left
			// off the back stack.
			Intent intent = new Intent(LoginActivity.this, MainActivity.class);
			intent.putExtra("CompanysInfoList", (Serializable) CompanysInfoList);
			if(pd!=null){
				pd.dismiss();
			}
			startActivity(intent);
			//主界面
			finish();
			//关闭登录界面
		}	
	}
	
}
