/*
 * Drives the home screen for the selected vehicle: it picks one of two layouts from the vehicle's
 * busid prefix and CommonUtil.in884to889, then keeps status indicators, signal and direction
 * icons, four rotating gauge needles and a check score current from broadcast intents. onAttach
 * stores the host activity as an OnBusHomeDoListener, onCreateView finds the views and picks the
 * layout, onActivityCreated registers up to four receivers, wires the buttons, may show a
 * first-run password dialog and replays the cached '#'-separated homeData string as broadcasts,
 * and onDestroyView unregisters the receivers. Most buttons pass numeric codes to the host; the
 * password dialog and the mileage and displacement dialog also queue frames on the TCP client in
 * PublicCls, the latter with an SMS fallback. Shared state is the car object, the from* needle
 * angles that chain one animation onto the next, and several SharedPreferences flags.
 */
package com.velvalio.aczst.fragment;

import com.velvalio.aczst.receiver.DemoApplication;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velvalio.aczst.BusCheckActivity;
import com.velvalio.aczst.BusNotificationActivity;
import com.velvalio.aczst.R;
import com.velvalio.aczst.adapter.HomeViewPagerAdapter;
import com.velvalio.aczst.adapter.HomeViewPagerAdapter_not88;
import com.velvalio.aczst.db.DBManager;
import com.velvalio.aczst.entity.Car;
import com.velvalio.aczst.util.CommonUtil;
import com.velvalio.aczst.util.PublicCls;
import com.velvalio.aczst.util.ReceiveDataCls;
import com.velvalio.aczst.util.SendSmsUtil;
import com.cynoria.uuzodll.ByteCls;
import com.cynoria.uuzodll.Common;
import com.cynoria.uuzodll.MessageBox;

import java.lang.reflect.Field;
import java.util.Locale;

/**
 * The host activity must implement OnBusHomeDoListener because onAttach casts it; getInstance
 * hands out one shared object, so its fields, including receivers and needle angles, carry over
 * whenever that object's view is rebuilt.
 */
public class Home_Fragment extends Fragment {
	/**
	 * carNoStatus shows the plate number followed by a bracketed connection word; it starts as
	 * Connecting in onActivityCreated and switches on the 10100 and 10101 status codes.
	 */
	private TextView titleTextView, carNoStatus;
    /**
     * Unsuffixed status widgets; together with the _not88 set below they describe the same
     * vehicle, and the receivers write both sets so whichever layout is visible stays current.
     */
    private TextView home_speed,home_cutoff,home_park,home_run,home_offline,home_location,home_door,
    				sx_yh,sx_mileage,home_defense,home_oil,home_center_lock,home_defense_d,
    				home_door_d,home_oil_d,home_center_lock_d,home_time_update,home_door_tv,
    				home_oil_tv,home_prevent_tv,home_centralcontrol_tv;
    
    /**
     * Mirror of the widgets above for the other layout; Home_FragmentReceiver updates both sets in
     * most of its cases, while Home_FragmentReceiver_884 writes only the unsuffixed texts.
     */
    private TextView home_speed_not88, home_cutoff_not88, home_park_not88, home_run_not88,
    				home_offline_not88,home_location_not88,home_door_not88,sx_yh_not88,
    				sx_mileage_not88,home_defense_not88,home_oil_not88,home_center_lock_not88,
    				home_defense_d_not88,home_door_d_not88,home_oil_d_not88,home_center_lock_d_not88,
    				home_door_tv_not88,home_oil_tv_not88,home_prevent_tv_not88,
    				home_centralcontrol_tv_not88;
    
    /**
     * The shefang and chefang status image pairs are switched together by every defence case in
     * Home_FragmentReceiver, so after such an update one image of each pair is visible and the
     * other is gone.
     */
    private ImageView  home_xh,home_wx,home_connect,home_fx,home_door_iv,home_oil_iv,home_prevent_iv,
    					home_centralcontrol_iv,home_fx_status,shefang_status_88_iv,chefang_status_88_iv,
    					shefang_status_iv,chefang_status_iv;
    
    private ImageView  home_xh_not88, home_wx__not88, home_fx_not88,home_door_iv_not88,home_oil_iv_not88,
    			 		home_prevent_iv_not88,home_centralcontrol_iv_not88,home_fx_status_not88;
    
    private TextView chefang_text,shefang_text,chefang_text_88,shefang_text_88,chefang_text_88_not88,
    				shefang_text_88_not88,chefang_text_not88,shefang_text_not88,jianTing_88_tv,jianTing_88_tv_not88;
    
    /**
     * The vehicle shown, loaded once in onCreateView; its busid prefix chooses the layout and what
     * jianTing_88 does, and its terminal password is what the first-run dialog compares against.
     */
    private Car car;
    private DBManager mgr;
    /**
     * Needle images of four gauges, one copy per layout; they are moved only through initRotata,
     * which animates from the stored from* angle.
     */
    private ImageView cursor_ylb,cursor_lcb,cursor_zsb,cursor_swb,cursor_ylb_not88, cursor_lcb_not88, cursor_zsb_not88, cursor_swb_not88;
    /**
     * Angle each needle rests at after its last animation; each initRotata call is followed by
     * storing its target here, so the next animation starts where the previous one ended instead
     * of jumping.
     */
    float fromDegrees_ylb = 0f;
    float fromDegrees_lcb = 0f;
    float fromDegrees_zsb = 0f;
    float fromDegrees_swb = 0f;
    float toDegrees_ylb = 0f;
    float toDegrees_lcb = 0f;
    float toDegrees_zsb = 0f;
    float toDegrees_swb = 0f;
    
    float fromDegrees_ylb_not88 = 0f;
    float fromDegrees_lcb_not88 = 0f;
    float fromDegrees_zsb_not88 = 0f;
    float fromDegrees_swb_not88 = 0f;
    float toDegrees_ylb_not88 = 0f;
    float toDegrees_lcb_not88 = 0f;
    float toDegrees_zsb_not88 = 0f;
    float toDegrees_swb_not88 = 0f;
    
    /**
     * Set in onAttach; receives every action code this fragment raises.
     */
    private OnBusHomeDoListener busHomeDoListener;
	private ImageView check_ib;
	private TextView zhenduan_check, zhenduan_description;
	/**
	 * Twenty-one score images, one per 5-point step from 0 to 100; resultImageIndex turns a score
	 * into a position in this array.
	 */
	Integer[] resultImages = new Integer[] { 
			R.drawable.check_result_0, R.drawable.check_result_5, R.drawable.check_result_10, 
			R.drawable.check_result_15, R.drawable.check_result_20, R.drawable.check_result_25, 
			R.drawable.check_result_30, R.drawable.check_result_35, R.drawable.check_result_40,
			R.drawable.check_result_45, R.drawable.check_result_50, R.drawable.check_result_55, 
			R.drawable.check_result_60, R.drawable.check_result_65, R.drawable.check_result_70,
			R.drawable.check_result_75, R.drawable.check_result_80, R.drawable.check_result_85, 
			R.drawable.check_result_90, R.drawable.check_result_95, R.drawable.check_result_100 };
	
	/**
	 * Spinner shown until the first speed value, cached data, or a weak-signal, timeout or
	 * no-internet message arrives.
	 */
	private ProgressBar home_load_progressBar;
	/**
	 * Phone number copied from car in onActivityCreated and dialled by the jianting and
	 * jianTing_88 buttons.
	 */
	private String busTel;
	/**
	 * Reloaded from resources and given bounds on every broadcast Home_FragmentReceiver handles;
	 * the 884 receiver reloads only drawable_off and drawable_on.
	 */
	private Drawable drawable_off,drawable_on,drawable_s_yes,drawable_s_no,drawable_c_yes,drawable_c_no;
	
	/**
	 * Button rows (linearLayout_88 and linearLayout), the buttons themselves, and sections that
	 * onCreateView or the status codes hide or show per vehicle type.
	 */
	private LinearLayout home_center,home_youlu,home_chemen,linearLayout_88,linearLayout,home_home_top,
			shefang_88,chefang_88,jianTing_88,ditu_88,guiji_88,zhenduan_88,shefang,chefang,xunche,
			jianting,ditu,guiji,houchexiang,home_top_yh_88_ll,home_home_top_not88,
			home_check_ll,home_dot_ll;
	/**
	 * Page indicator dots updated by MyPageChangeListener, one focused at a time.
	 */
	private View dot_1, dot_2, dot_3;
	/**
	 * viewPager_not88 is set up for every car in onCreateView; viewPager is created only for cars
	 * in the in884to889 range and stays null otherwise.
	 */
	private ViewPager viewPager,viewPager_not88;
	private HomeViewPagerAdapter homeViewPagerAdapter;
	private HomeViewPagerAdapter_not88 homeViewPagerAdapter_not88;
	
	/**
	 * Created in onActivityCreated and unregistered in onDestroyView; all but
	 * home_FragmentReceiver are created after the internet check, so they stay null when that
	 * check returns early.
	 */
	private Home_FragmentReceiver home_FragmentReceiver;
	private Home_CarCheck_FragmentReceiver home_CarCheck_FragmentReceiver;
	private Home_Fragment.Home_CarNum_FragmentReceiver home_CarNum_FragmentReceiver;
	private Home_Fragment.Home_FragmentReceiver_884 home_FragmentReceiver_884;
	private ImageButton carList_ib;
	/**
	 * Inflated once in onCreateView; haveSetYLAndPLHandler reuses this same view and its two
	 * fields each time it shows the dialog, so earlier input remains until a receiver overwrites
	 * it.
	 */
	private LayoutInflater factory;
	private View textEntryView;
	private EditText et_lc, et_pl;
	
	/**
	 * Lazily creates the shared instance on the first call and returns that same object
	 * afterwards.
	 */
	public static Home_Fragment getInstance(){
		if(instance==null){
			instance=new Home_Fragment();
		}
		return instance;
	}
	private static Home_Fragment instance;
	/**
	 * Overwritten by each initRotata call, so they hold only the most recently started animation.
	 */
	private LinearInterpolator lip;
	private Animation rotateAnimation;
    
    /**
     * Attaches click handlers to both button rows; it runs from onActivityCreated because it needs
     * the views found in onCreateView plus car and busTel, which are set just before the call. The
     * shefang, chefang, xunche and houchexiang buttons ask for confirmation first and send their
     * code only on the positive button, while ditu, guiji and the list button send theirs
     * directly.
     */
    private void initListener(){
    	// Confirmed with sure_to_set; 10001 goes to the host only when OK, the positive button, is
    	// pressed.
    	shefang_88.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			MessageBox DlgBox=new MessageBox();
    			DlgBox.Show(getActivity(), getString(R.string.app_name), getString(R.string.sure_to_set), getString(R.string.Cancel), getString(R.string.OK));
    			DlgBox.BtnClick=new DialogInterface.OnClickListener() {
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					if(which==DialogInterface.BUTTON_POSITIVE){
    						busHomeDoListener.onBusHomeDo(10001);
    					}
    				}
    			};
    		}
    	});
    	
    	// Same confirmation pattern as shefang_88, with suer_to_cancle and code 10002.
    	chefang_88.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			MessageBox DlgBox=new MessageBox();
    			DlgBox.Show(getActivity(), getString(R.string.app_name), getString(R.string.suer_to_cancle), getString(R.string.Cancel), getString(R.string.OK));
    			DlgBox.BtnClick=new DialogInterface.OnClickListener() {
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					if(which==DialogInterface.BUTTON_POSITIVE){
    						busHomeDoListener.onBusHomeDo(10002);
    					}
    				}
    			};
    		}
    	});
    	
    	// Its action follows the busid prefix, matching the label onCreateView gave
    	// jianTing_88_tv: prefix 20 sends 10007, prefix 80 sends 10009, and any other prefix
    	// offers to call busTel.
    	jianTing_88.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			// substring(0, 2) needs a busid of at least two characters; a shorter one throws
    			// StringIndexOutOfBoundsException, as in every prefix check in this class.
    			if(car.getBusid().substring(0, 2).equals("20")){
    				busHomeDoListener.onBusHomeDo(10007);
    			}else if(car.getBusid().substring(0, 2).equals("80")){
    				busHomeDoListener.onBusHomeDo(10009);
    			}else{
    				try {
    					MessageBox DlgBox=new MessageBox();
    					DlgBox.Show(getActivity(), getString(R.string.app_name), getString(R.string.DialTheDeviceSIMCardNumber), getString(R.string.Cancel), getString(R.string.OK));
    					DlgBox.BtnClick=new DialogInterface.OnClickListener() {
    						@Override
    						public void onClick(DialogInterface dialog, int which) {
    							if(which==DialogInterface.BUTTON_POSITIVE){
    								// ACTION_CALL places the call directly instead of opening the
    								// dialer, so the app needs the CALL_PHONE permission for it to
    								// start.
    								Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+busTel));
    								startActivity(intent);
    							}
    						}
    					};
    				} catch (Exception e) {
    				}
    			}
    		}
    	});
    	
    	// ditu_88 and guiji_88 act without confirmation, sending 10004 and 10014.
    	ditu_88.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			busHomeDoListener.onBusHomeDo(10004);
    		}
    	});
    	guiji_88.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			busHomeDoListener.onBusHomeDo(10014);
    		}
    	});
    	// Opens BusCheckActivity only when the NotInCarStatusByOffline flag is true; with no
    	// stored value the default false shows the Offline_not_do toast, and the 884 replay writes
    	// false for cached status 0x54.
    	zhenduan_88.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			//查找离线
    			if(getActivity().getSharedPreferences("NotInCarStatusByOffline", Activity.MODE_PRIVATE).getBoolean("flag", false)){
    				startActivityForResult(new Intent(getActivity(), BusCheckActivity.class),1);
    			}else{
    				Toast.makeText(getActivity(), R.string.Offline_not_do, Toast.LENGTH_SHORT).show();
    			}
    		}
    	});
    	// The second row repeats the confirmation pattern with its own codes: shefang 10005,
    	// chefang 10006, xunche 10007 and houchexiang 10009.
    	shefang.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			MessageBox DlgBox=new MessageBox();
    			DlgBox.Show(getActivity(), getString(R.string.app_name), getString(R.string.sure_to_set), getString(R.string.Cancel), getString(R.string.OK));
    			DlgBox.BtnClick=new DialogInterface.OnClickListener() {
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					if(which==DialogInterface.BUTTON_POSITIVE){
    						busHomeDoListener.onBusHomeDo(10005);
    					}
    				}
    			};
    		}
    	});
    	chefang.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			MessageBox DlgBox=new MessageBox();
    			DlgBox.Show(getActivity(), getString(R.string.app_name), getString(R.string.suer_to_cancle), getString(R.string.Cancel), getString(R.string.OK));
    			DlgBox.BtnClick=new DialogInterface.OnClickListener() {
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					if(which==DialogInterface.BUTTON_POSITIVE){
    						busHomeDoListener.onBusHomeDo(10006);
    					}
    				}
    			};
    		}
    	});
    	xunche.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			MessageBox DlgBox=new MessageBox();
    			DlgBox.Show(getActivity(), getString(R.string.app_name), getString(R.string.suer_to_find), getString(R.string.Cancel), getString(R.string.OK));
    			DlgBox.BtnClick=new DialogInterface.OnClickListener() {
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					if(which==DialogInterface.BUTTON_POSITIVE){
    						busHomeDoListener.onBusHomeDo(10007);
    					}
    				}
    			};
    		}
    	});
    	// ditu sends 10008 without confirmation; guiji below reuses 10014, the same code as
    	// guiji_88.
    	ditu.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			busHomeDoListener.onBusHomeDo(10008);
    		}
    	});
		guiji.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				busHomeDoListener.onBusHomeDo(10014);
			}
		});
    	houchexiang.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			MessageBox DlgBox=new MessageBox();
    			DlgBox.Show(getActivity(), getString(R.string.app_name), getString(R.string.suer_to_open), getString(R.string.Cancel), getString(R.string.OK));
    			DlgBox.BtnClick=new DialogInterface.OnClickListener() {
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					if(which==DialogInterface.BUTTON_POSITIVE){
    						busHomeDoListener.onBusHomeDo(10009);
    					}
    				}
    			};
    		}
    	});
    	// Unlike jianTing_88, jianting ignores the busid prefix and offers to dial busTel for
    	// every car.
    	jianting.setOnClickListener(new View.OnClickListener() {
    		//监听
    		@Override
    		public void onClick(View v) {
    			try {
    				MessageBox DlgBox=new MessageBox();
    				DlgBox.Show(getActivity(), getString(R.string.app_name), getString(R.string.DialTheDeviceSIMCardNumber), getString(R.string.Cancel), getString(R.string.OK));
    				DlgBox.BtnClick=new DialogInterface.OnClickListener() {
    					@Override
    					public void onClick(DialogInterface dialog, int which) {
    						if(which==DialogInterface.BUTTON_POSITIVE){
    							Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+busTel));
    							startActivity(intent);
    						}
    					}
    				};
    			} catch (Exception e) {}
    		}
    	});
    	// Same gate as zhenduan_88, so the score image and that button open the check screen under
    	// the same condition.
    	check_ib.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			//查找离线
    			if(getActivity().getSharedPreferences("NotInCarStatusByOffline", Activity.MODE_PRIVATE).getBoolean("flag", false)){
    				startActivityForResult(new Intent(getActivity(), BusCheckActivity.class),1);
    			}else{
    				Toast.makeText(getActivity(), R.string.Offline_not_do, Toast.LENGTH_SHORT).show();
    			}
    		}
    	});
    	//切换车辆列表
		carList_ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switching vehicles is left to the host through code 10015.
				busHomeDoListener.onBusHomeDo(10015);
			}
		});
    }
    
    @Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);
    	// Throws ClassCastException if the host activity does not implement OnBusHomeDoListener;
    	// doing the cast here means the listener exists before any click handler or dialog can use
    	// it.
    	busHomeDoListener=(Home_Fragment.OnBusHomeDoListener)activity;
    }
    
    @Override 
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    }
    
    
    /**
     * Inflates fragment_home, looks up both widget sets, builds the pagers, reads the selected car
     * and hides or shows sections by car type. Widget ids come in pairs, the _not88 ids feeding
     * the second set; the receivers and listeners later write to the fields filled here.
     */
    @Override 
    public View onCreateView(LayoutInflater inflaterView, ViewGroup container, Bundle savedInstanceState) {
    	// attachToRoot is false because the fragment manager adds the returned view to container
    	// itself.
    	View findViewById = inflaterView.inflate(R.layout.fragment_home, container,false);
    	titleTextView = (TextView) findViewById.findViewById(R.id.app_title_tv);
        carNoStatus = (TextView) findViewById.findViewById(R.id.home_carno_status);
        titleTextView.setText(R.string.app_name);
        home_speed = (TextView) findViewById.findViewById(R.id.home_speed);
    	home_cutoff = (TextView) findViewById.findViewById(R.id.home_cutoff);
    	home_park = (TextView) findViewById.findViewById(R.id.home_park);
    	home_run = (TextView) findViewById.findViewById(R.id.home_run);
    	home_offline = (TextView) findViewById.findViewById(R.id.home_offline);
    	home_location = (TextView) findViewById.findViewById(R.id.home_location);
    	home_door = (TextView) findViewById.findViewById(R.id.home_door);
    	sx_yh = (TextView) findViewById.findViewById(R.id.sx_yh_tv);
    	sx_mileage = (TextView) findViewById.findViewById(R.id.sx_mileage);
    	home_defense = (TextView) findViewById.findViewById(R.id.home_defense);
    	home_oil = (TextView) findViewById.findViewById(R.id.home_oil);
    	home_center_lock = (TextView) findViewById.findViewById(R.id.home_center_lock);
    	home_defense_d = (TextView) findViewById.findViewById(R.id.home_defense_d);
    	home_door_d = (TextView) findViewById.findViewById(R.id.home_door_d);
    	home_oil_d = (TextView) findViewById.findViewById(R.id.home_oil_d);
    	home_center_lock_d = (TextView) findViewById.findViewById(R.id.home_center_lock_d);
    	home_time_update = (TextView) findViewById.findViewById(R.id.home_time_update);
    	home_door_tv = (TextView) findViewById.findViewById(R.id.home_door_tv);
    	home_oil_tv = (TextView) findViewById.findViewById(R.id.home_oil_tv);
    	home_prevent_tv = (TextView) findViewById.findViewById(R.id.home_prevent_tv);
    	home_centralcontrol_tv = (TextView) findViewById.findViewById(R.id.home_centralcontrol_tv);
    	
    	home_speed_not88 = (TextView) findViewById.findViewById(R.id.home_speed_not88);
    	home_cutoff_not88 = (TextView) findViewById.findViewById(R.id.home_cutoff_not88);
    	home_park_not88 = (TextView) findViewById.findViewById(R.id.home_park_not88);
    	home_run_not88 = (TextView) findViewById.findViewById(R.id.home_run_not88);
    	home_offline_not88 = (TextView) findViewById.findViewById(R.id.home_offline_not88);
    	home_location_not88 = (TextView) findViewById.findViewById(R.id.home_location_not88);
    	home_door_not88 = (TextView) findViewById.findViewById(R.id.home_door_not88);
    	sx_yh_not88 = (TextView) findViewById.findViewById(R.id.sx_yh_tv_not88);
    	sx_mileage_not88 = (TextView) findViewById.findViewById(R.id.sx_mileage_not88);
    	home_defense_not88 = (TextView) findViewById.findViewById(R.id.home_defense_not88);
    	home_oil_not88 = (TextView) findViewById.findViewById(R.id.home_oil_not88);
    	home_center_lock_not88 = (TextView) findViewById.findViewById(R.id.home_center_lock_not88);
    	home_defense_d_not88 = (TextView) findViewById.findViewById(R.id.home_defense_d_not88);
    	home_door_d_not88 = (TextView) findViewById.findViewById(R.id.home_door_d_not88);
    	home_oil_d_not88 = (TextView) findViewById.findViewById(R.id.home_oil_d_not88);
    	home_center_lock_d_not88 = (TextView) findViewById.findViewById(R.id.home_center_lock_d_not88);
    	home_door_tv_not88 = (TextView) findViewById.findViewById(R.id.home_door_tv_not88);
    	home_oil_tv_not88 = (TextView) findViewById.findViewById(R.id.home_oil_tv_not88);
    	home_prevent_tv_not88 = (TextView) findViewById.findViewById(R.id.home_prevent_tv_not88);
    	home_centralcontrol_tv_not88 = (TextView) findViewById.findViewById(R.id.home_centralcontrol_tv_not88);
    	
    	home_xh = (ImageView) findViewById.findViewById(R.id.home_xh);
    	home_wx = (ImageView) findViewById.findViewById(R.id.home_wx);
    	home_connect = (ImageView) findViewById.findViewById(R.id.home_connect);
    	home_fx = (ImageView) findViewById.findViewById(R.id.home_fx);
    	home_door_iv = (ImageView) findViewById.findViewById(R.id.home_door_iv);
    	home_oil_iv = (ImageView) findViewById.findViewById(R.id.home_oil_iv);
    	home_prevent_iv = (ImageView) findViewById.findViewById(R.id.home_prevent_iv);
    	home_centralcontrol_iv = (ImageView) findViewById.findViewById(R.id.home_centralcontrol_iv);
    	home_fx_status = (ImageView) findViewById.findViewById(R.id.home_fx_status);
    	shefang_status_88_iv = (ImageView) findViewById.findViewById(R.id.shefang_status_88_iv);
    	chefang_status_88_iv = (ImageView) findViewById.findViewById(R.id.chefang_status_88_iv);
    	shefang_status_iv = (ImageView) findViewById.findViewById(R.id.shefang_status_iv);
    	chefang_status_iv = (ImageView) findViewById.findViewById(R.id.chefang_status_iv);
    	
    	home_xh_not88 = (ImageView) findViewById.findViewById(R.id.home_xh_not88);
    	home_wx__not88 = (ImageView) findViewById.findViewById(R.id.home_wx_not88);
    	home_fx_not88 = (ImageView) findViewById.findViewById(R.id.home_fx_not88);
    	home_door_iv_not88 = (ImageView) findViewById.findViewById(R.id.home_door_iv_not88);
    	home_oil_iv_not88 = (ImageView) findViewById.findViewById(R.id.home_oil_iv_not88);
    	home_prevent_iv_not88 = (ImageView) findViewById.findViewById(R.id.home_prevent_iv_not88);
    	home_centralcontrol_iv_not88 = (ImageView) findViewById.findViewById(R.id.home_centralcontrol_iv_not88);
    	home_fx_status_not88 = (ImageView) findViewById.findViewById(R.id.home_fx_status_not88);
    	
    	// The four gauges come in two copies, each with its own needle image, so both layouts
    	// animate independently.
    	cursor_ylb = (ImageView) findViewById.findViewById(R.id.zhenduan_ylb_cursor);
    	cursor_lcb = (ImageView) findViewById.findViewById(R.id.zhenduan_lcb_cursor);
    	cursor_zsb = (ImageView) findViewById.findViewById(R.id.zhenduan_zsb_cursor);
    	cursor_swb = (ImageView) findViewById.findViewById(R.id.zhenduan_swb_cursor);
    	
    	cursor_ylb_not88 = (ImageView) findViewById.findViewById(R.id.zhenduan_ylb_cursor_not88);
    	cursor_lcb_not88 = (ImageView) findViewById.findViewById(R.id.zhenduan_lcb_cursor_not88);
    	cursor_zsb_not88 = (ImageView) findViewById.findViewById(R.id.zhenduan_zsb_cursor_not88);
    	cursor_swb_not88 = (ImageView) findViewById.findViewById(R.id.zhenduan_swb_cursor_not88);
    	
    	// check_ib shows the score image from resultImages and doubles as a button to the check
    	// screen.
    	check_ib = (ImageView) findViewById.findViewById(R.id.zhenduan_check_ib); 
    	 
    	zhenduan_check = (TextView) findViewById.findViewById(R.id.zhenduan_check_tv);
    	zhenduan_description = (TextView) findViewById.findViewById(R.id.zhenduan_description);
    	
    	home_center = (LinearLayout) findViewById.findViewById(R.id.home_center);
    	home_youlu = (LinearLayout) findViewById.findViewById(R.id.home_youlu);
    	home_chemen = (LinearLayout) findViewById.findViewById(R.id.home_chemen);
    	home_load_progressBar = (ProgressBar)findViewById.findViewById(R.id.home_load_progressBar);
    	
    	linearLayout_88 = (LinearLayout) findViewById.findViewById(R.id.home_car_option_88);
    	linearLayout = (LinearLayout) findViewById.findViewById(R.id.home_car_option);
    	home_home_top = (LinearLayout) findViewById.findViewById(R.id.home_home_top);
    	home_home_top_not88 = (LinearLayout) findViewById.findViewById(R.id.home_home_top_not88);
    	
    	home_dot_ll = (LinearLayout) findViewById.findViewById(R.id.home_dot_ll);
    	
    	shefang_88 = (LinearLayout) findViewById.findViewById(R.id.shefang_88);
    	chefang_88 = (LinearLayout) findViewById.findViewById(R.id.chefang_88);
    	jianTing_88 = (LinearLayout) findViewById.findViewById(R.id.jianTing_88);
    	ditu_88 = (LinearLayout) findViewById.findViewById(R.id.ditu_88);
    	guiji_88 = (LinearLayout) findViewById.findViewById(R.id.guiji_88);
    	zhenduan_88 = (LinearLayout) findViewById.findViewById(R.id.zhenduan_88);
    	shefang = (LinearLayout) findViewById.findViewById(R.id.shefang);
    	chefang = (LinearLayout) findViewById.findViewById(R.id.chefang);
    	xunche = (LinearLayout) findViewById.findViewById(R.id.xunche);
    	jianting = (LinearLayout) findViewById.findViewById(R.id.jianting);
    	ditu = (LinearLayout) findViewById.findViewById(R.id.ditu);
    	guiji = (LinearLayout) findViewById.findViewById(R.id.guiji);
    	houchexiang = (LinearLayout) findViewById.findViewById(R.id.houchexiang);
    	home_top_yh_88_ll = (LinearLayout) findViewById.findViewById(R.id.home_top_yh_88);
    	home_check_ll = (LinearLayout) findViewById.findViewById(R.id.home_check_ll);
    	
    	shefang_text = (TextView) findViewById.findViewById(R.id.shefang_text);
    	chefang_text = (TextView) findViewById.findViewById(R.id.chefang_text);
    	shefang_text_88 = (TextView) findViewById.findViewById(R.id.shefang_text_88);
    	chefang_text_88 = (TextView) findViewById.findViewById(R.id.chefang_text_88);
    	jianTing_88_tv = (TextView) findViewById.findViewById(R.id.jianTing_88_tv);
    	
    	
    	dot_1 = findViewById.findViewById(R.id.v_dot0);
        dot_2 = findViewById.findViewById(R.id.v_dot1);
        dot_3 = findViewById.findViewById(R.id.v_dot2);
        
        carList_ib = (ImageButton) findViewById.findViewById(R.id.app_list_ib);
        
        // Inflated with a null parent and left unattached; haveSetYLAndPLHandler detaches it from
        // any earlier dialog before reusing it.
        factory = LayoutInflater.from(getActivity());
		textEntryView = factory.inflate(R.layout.dialog_text_entry, null);
		et_lc = (EditText)textEntryView.findViewById(R.id.alert_licheng);
		et_pl = (EditText)textEntryView.findViewById(R.id.alert_pailiang);
		
		// The not88 pager is built for every car; for cars in the in884to889 range it is hidden
		// again further down.
		homeViewPagerAdapter_not88 = new HomeViewPagerAdapter_not88(getFragmentManager());
		viewPager_not88 = (ViewPager) findViewById.findViewById(R.id.home_home_top_not88_v4);
		// Both pagers' pages sit in the activity's fragment manager: a pager restored while the tab is re-attached
		// would run that manager's transactions inside its own, whichever car is shown; the page is set to 500 below anyway.
		viewPager_not88.setSaveEnabled(false);
		findViewById.findViewById(R.id.home_home_top_88_v4).setSaveEnabled(false);
		viewPager_not88.setAdapter(homeViewPagerAdapter_not88);
		// Pages sit 20 pixels apart, and one page on each side of the current one is kept alive.
		viewPager_not88.setPageMargin(20);
		viewPager_not88.setOffscreenPageLimit(1);
		// Starting at page 500 without animation leaves room to swipe backwards from the start;
		// MyPageChangeListener is attached afterwards, so this first jump does not update the
		// dots.
		viewPager_not88.setCurrentItem(500, false);
		viewPager_not88.setOnPageChangeListener(new MyPageChangeListener());
		
		mgr= new DBManager(getActivity());
		// Reads the car from DemoApplication.getAllCarList() using the int stored under _id in the
		// carInfo preferences, with -1 when nothing is stored.
		car = ((DemoApplication) getActivity().getApplication()).getAllCarList().get(getActivity().getSharedPreferences("carInfo", Activity.MODE_PRIVATE).getInt("_id", -1));
		mgr.closeDB();
		// The 88 top section and the check row start hidden and are shown only for cars in the
		// in884to889 range.
		home_home_top.setVisibility(View.GONE);
		home_check_ll.setVisibility(View.GONE);
		
		// The test passes for a prefix other than 88, 20 or 80, or for an in-range car, but only
		// in-range cars change anything inside it; other prefixes keep the layout as inflated.
		// Example: prefix 12 enters and changes nothing, while prefix 88 outside the range goes to
		// the else branch.
		if((!car.getBusid().substring(0, 2).equals("88") && !car.getBusid().substring(0, 2).equals("20") && !car.getBusid().substring(0, 2).equals("80")) || CommonUtil.in884to889(car)){
			// In-range cars switch to the 88 pager and button row and drop the home_top_yh_88 row,
			// oil, door, central-control and location widgets from the unsuffixed set.
			if(CommonUtil.in884to889(car)){
				home_top_yh_88_ll.setVisibility(View.GONE);
				home_oil_iv.setVisibility(View.GONE);
				home_oil_tv.setVisibility(View.GONE);
				home_door_iv.setVisibility(View.GONE);
				home_door_tv.setVisibility(View.GONE);
				home_centralcontrol_iv.setVisibility(View.GONE);
				home_centralcontrol_tv.setVisibility(View.GONE);
				home_location.setVisibility(View.GONE);
				
				home_check_ll.setVisibility(View.VISIBLE);
				linearLayout.setVisibility(View.GONE);
				viewPager_not88.setVisibility(View.GONE);
				// The only place viewPager and its adapter are created.
				homeViewPagerAdapter = new HomeViewPagerAdapter(getFragmentManager());
				viewPager = (ViewPager) findViewById.findViewById(R.id.home_home_top_88_v4);
				viewPager.setAdapter(homeViewPagerAdapter);
				viewPager.setPageMargin(20);
				viewPager.setOffscreenPageLimit(1);
				viewPager.setCurrentItem(500, false);
				viewPager.setVisibility(View.VISIBLE);
				linearLayout_88.setVisibility(View.VISIBLE);
			}
		}else{
			// For prefixes 88, 20 and 80 outside the range, prefixes 20 and 80 relabel
			// jianTing_88_tv and give it a top icon, matching the codes its click handler sends.
			if(car.getBusid().substring(0, 2).equals("20")){
				jianTing_88_tv.setText(getString(R.string.btnFindBus));
				Drawable  drawable = getResources().getDrawable(R.drawable.san3); 
		    	// setCompoundDrawables uses the drawable's existing bounds, so they are set to its
		    	// minimum size first or the icon would have no size.
		    	drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
		    	jianTing_88_tv.setCompoundDrawables(null,drawable, null, null);
			}else if(car.getBusid().substring(0, 2).equals("80")){
				jianTing_88_tv.setText(getString(R.string.btnBusBack));
				Drawable  drawable = getResources().getDrawable(R.drawable.san5); 
		    	drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
		    	jianTing_88_tv.setCompoundDrawables(null,drawable, null, null);
			}
			
			// Hides the not88 oil, door and central-control widgets and the home_youlu,
			// home_chemen and home_center sections for these cars.
			home_oil_iv_not88.setVisibility(View.GONE);
			home_oil_tv_not88.setVisibility(View.GONE);
			home_door_iv_not88.setVisibility(View.GONE);
			home_door_tv_not88.setVisibility(View.GONE);
			home_centralcontrol_iv_not88.setVisibility(View.GONE);
			home_centralcontrol_tv_not88.setVisibility(View.GONE);
			home_youlu.setVisibility(View.GONE);
			home_chemen.setVisibility(View.GONE);
			home_center.setVisibility(View.GONE);
		}
		
		//非中文环境下缩小字号
		if(!Locale.getDefault().getLanguage().trim().equals("zh")){
			// setTextSize(float) works in scaled pixels, so these eight labels become 8sp in every
			// locale whose language code is not zh.
			home_defense.setTextSize(8);
			home_door.setTextSize(8);
			home_oil.setTextSize(8);
			home_center_lock.setTextSize(8);
			home_defense_d.setTextSize(8);
			home_door_d.setTextSize(8);
			home_oil_d.setTextSize(8);
			home_center_lock_d.setTextSize(8);
		}
		// When cached homeData exists, field 12 fills sx_yh right away, rounded by
		// CommonUtil.doubleKeepOnePoint; the string needs at least 13 '#'-separated fields or the
		// index throws ArrayIndexOutOfBoundsException.
		if(!getActivity().getSharedPreferences("car_home_data", Activity.MODE_PRIVATE).getString("homeData", "").equals("")){
			String s[] = getActivity().getSharedPreferences("car_home_data", Activity.MODE_PRIVATE).getString("homeData", "").split("#");
			sx_yh.setText(""+CommonUtil.doubleKeepOnePoint(Double.valueOf(s[12])));
		}
    	return findViewById;
    }
    
    
    /**
     * Runs after onCreateView, and the order inside matters: home_FragmentReceiver is registered
     * before the cached status broadcasts are sent, initListener runs once car and busTel are set,
     * and the other receivers, the 884 replay, the score and the needle setup only happen when
     * CommonUtil.haveInternet passes.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	
    	// One receiver takes all plain status actions plus BusStatus_from_884 and the two triggers
    	// for the mileage and displacement dialog.
    	home_FragmentReceiver = new Home_FragmentReceiver();
    	IntentFilter filter = new IntentFilter();
    	filter.addAction("BusStatus");
    	filter.addAction("BusSpeed");
    	filter.addAction("BusGPSCount");
    	filter.addAction("BusGPRSCount");
    	filter.addAction("BusDirectionCount");
    	filter.addAction("BusHomeDo");
    	filter.addAction("BusStatus_from_884");
    	filter.addAction("BusLiChengAndPaiLiang");
    	filter.addAction("BusLCPLChaoShi");
		
    	// Registered on the activity, so onDestroyView must unregister it from the same activity.
    	getActivity().registerReceiver(home_FragmentReceiver, filter);

    	carNoStatus.setText(car.getBusno()+"【"+getString(R.string.Connecting)+"】");
    	busTel = car.getBustel();
    	// initListener reads car and busTel, both set just above.
    	initListener();
        //第一次使用时输入密码
    	if(!getActivity().getSharedPreferences("haveInputPwd", Activity.MODE_PRIVATE).getBoolean("flag", false)){
    		// Shown until the haveInputPwd flag is set; the dialog has no OK button, because the
    		// TextWatcher below checks the password as it is typed.
    		final AlertDialog.Builder inputServer = new AlertDialog.Builder(getActivity());
    		View view =LayoutInflater.from(getActivity()).inflate(R.layout.dialog_input_pwd, null);
    		final EditText et_pwd = (EditText)view.findViewById(R.id.dialog_input_pwd);
    		
    		inputServer.setIcon(R.drawable.ic_launcher);
    		inputServer.setTitle(R.string.BusPwdTitle);
    		inputServer.setView(view);
    		// Backing out and pressing Cancel both send 10010 to the host.
    		inputServer.setOnCancelListener(new DialogInterface.OnCancelListener() {
    			@Override
    			public void onCancel(DialogInterface dialog) {
    				busHomeDoListener.onBusHomeDo(10010);
    			}
    		});
    		inputServer.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				busHomeDoListener.onBusHomeDo(10010);
    			}
    		});
    		// Created and shown before the focus listener is attached, because that listener needs
    		// the dialog's window to force the soft keyboard open.
    		final AlertDialog dialog = inputServer.create();
    		dialog.show();
    		et_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
    			@Override
    			public void onFocusChange(View v, boolean hasFocus) {
    				if (hasFocus) {
    					dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    				}
    			}
    		});
    		// Only onTextChanged does work; it reacts whenever the text is exactly four characters
    		// long.
    		et_pwd.addTextChangedListener(new TextWatcher() {
    			@Override
    			public void onTextChanged(CharSequence s, int start, int before, int count) {
    				String md5Pwd = et_pwd.getText().toString();
    				// Example: typing 123 does nothing and the fourth character triggers the
    				// comparison; a fifth character skips it until the text is back to four.
    				if (md5Pwd.length() == 4) {
    					if (md5Pwd.equalsIgnoreCase(car.getTerminalpwd())) {
    						dialog.dismiss();
    						// In-range cars that have not stored haveSetYLAndPL under their busid
    						// first send a request to the device; the haveInputPwd flag is not
    						// written on this path.
    						if(CommonUtil.in884to889(car)){
    							if(!getActivity().getSharedPreferences(car.getBusid(), Activity.MODE_PRIVATE).getBoolean("haveSetYLAndPL", false)){
    								try {
    									// A fresh data ID ties the loading screen, the resend
    									// entry and the frame together.
    									int iDataID = ByteCls.CreateDataID();
    									//调用画面等待类
    									Common.Loading_Show(getActivity(), getString(R.string.Sending), "0x10", iDataID, 10012, (byte)54, Common.ServerTime);
    									if (PublicCls.Socket_IsConnect == true && PublicCls.Socket_IsLogin == true) {
											// 发送TCP数据
											if (PublicCls._Socket_TCPClient != null) { 
												// The payload joins getBusid(), getMastertel() and
												// getTerminalpwd() with '|'.
												byte[] bTcpData = ByteCls.CreatData_10(PublicCls.This_MobileID, iDataID, Common.ServerTime, car.getBusid() + "|" + car.getMastertel() + "|" + car.getTerminalpwd(), (byte)54);
												// ReSend_Add records the frame under 16 and its data
												// ID before it is queued on the TCP client.
												PublicCls.ReSend_Add((byte)16, iDataID, bTcpData);
												PublicCls._Socket_TCPClient.SendBytesList_Add(bTcpData);
											}
										} else {
											// When the socket is not connected and logged in, a
											// ReceiveDataCls carrying 16 and this data ID is
											// posted as message 10 to
											// Common.ActivityExecFunctionHandler instead of
											// sending anything.
											Common.ActivityExecFunctionHandler.sendMessage(Common.ActivityExecFunctionHandler.obtainMessage(10, new ReceiveDataCls((byte)16,(byte)3,PublicCls.This_MobileID, iDataID, null, new byte[] {0x02})));
										}
    								} catch (Exception e) {
    								}
    							}else{
    								// Marks the password as entered so this dialog is skipped next
    								// time, sets e_flush to 1, reports 10016 to the host and
    								// raises CommonUtil.busIdIsChange.
    								getActivity().getSharedPreferences("haveInputPwd", Activity.MODE_PRIVATE).edit().putBoolean("flag", true).commit();
    								getActivity().getSharedPreferences("edit_flush", Activity.MODE_PRIVATE).edit().putInt("e_flush", 1).commit();
    								busHomeDoListener.onBusHomeDo(10016);
    								CommonUtil.busIdIsChange = true;
    								//推送
    								if(getActivity().getSharedPreferences("baidupush", Activity.MODE_PRIVATE).getBoolean("push_b", false)){
    									//先恢复默认的false
    									getActivity().getSharedPreferences("baidupush", Activity.MODE_PRIVATE).edit().putBoolean("push_b", false).commit();
    									// The push flag is cleared before BusNotificationActivity
    									// starts, so the screen opens once per time the flag is
    									// set; FLAG_ACTIVITY_CLEAR_TOP closes activities above an
    									// existing instance in the task instead of stacking a new
    									// one.
    									startActivity(new Intent(getActivity(), BusNotificationActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    								}
    							}
    						}else{
    			    			// Other cars finish the first run here directly, with the same
    			    			// steps as the in-range car that has already stored
    			    			// haveSetYLAndPL.
    			    			getActivity().getSharedPreferences("haveInputPwd", Activity.MODE_PRIVATE).edit().putBoolean("flag", true).commit();
    							getActivity().getSharedPreferences("edit_flush", Activity.MODE_PRIVATE).edit().putInt("e_flush", 1).commit();
    							busHomeDoListener.onBusHomeDo(10016);
    							CommonUtil.busIdIsChange = true;
    							//推送
    							if(getActivity().getSharedPreferences("baidupush", Activity.MODE_PRIVATE).getBoolean("push_b", false)){
    								//先恢复默认的false
    								getActivity().getSharedPreferences("baidupush", Activity.MODE_PRIVATE).edit().putBoolean("push_b", false).commit();
    								startActivity(new Intent(getActivity(), BusNotificationActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    							}
    						}
    					} else {
    						// A wrong four-character entry shows BusPwdError with an empty
    						// negative button label.
    						MessageBox DlgBox=new MessageBox();
    						DlgBox.Show(getActivity(), getString(R.string.app_name), getString(R.string.BusPwdError), "", getString(R.string.OK));
    						// selectAll means the next keystroke replaces all four characters, so
    						// the watcher compares again only once four new characters are typed.
    						et_pwd.requestFocus();
    						et_pwd.selectAll();
    					}
    				}
    			}
    			
    			@Override
    			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    			}
    			
    			@Override
    			public void afterTextChanged(Editable s) {
    			}
    		});
    	}
    	
    	// Without a network connection the method stops here: the CarNum, 884 and CarCheck
    	// receivers are not created, the score and needles are not initialised, and onDestroyView
    	// skips them through its null checks.
    	if(!CommonUtil.haveInternet(getActivity())){
			return;
		}
    	// The xinhaoruo flag in car_home_data replaces the speed text with sim_weak and hides the
    	// spinner.
    	if(getActivity().getSharedPreferences("car_home_data", Activity.MODE_PRIVATE).getBoolean("xinhaoruo", false)){
    		home_speed.setText(getString(R.string.sim_weak));
    		home_load_progressBar.setVisibility(View.GONE);
    	}
    	// Replays the cached homeData through broadcasts instead of setting views, so cached and
    	// live data are drawn by the same receiver code; sendBroadcast queues delivery, so the
    	// views change after this method returns.
    	if(!getActivity().getSharedPreferences("car_home_data", Activity.MODE_PRIVATE).getString("homeData", "").equals("")){
    		home_load_progressBar.setVisibility(View.GONE);
    		// Fields used: 0 status, 1 speed, 2 direction, 3 status_yl, 4 GPS count, 6 GPRS count,
    		// 7 update time, 8 and 9 for the door and antiThief strings, 10 status_lc, 11
    		// status_sd, 12 status_yh, 13 status_sw and 14 status_zs; the string needs at least 15
    		// fields, and a non-numeric one throws NumberFormatException.
    		String s[] = getActivity().getSharedPreferences("car_home_data", Activity.MODE_PRIVATE).getString("homeData", "").split("#");
			//车辆状态
			int status = Integer.valueOf(s[0]);
			// Common.ReturnBitByInt and StringFillZeroToBegin turn fields 8 and 9 into strings
			// whose characters at positions 3 to 6 are compared with '0' or '1' below.
			String door = Common.StringFillZeroToBegin(Common.ReturnBitByInt(Integer.valueOf(s[8])), 8);
			String antiThief = Common.StringFillZeroToBegin(Common.ReturnBitByInt(Integer.valueOf(s[9])), 8);
			// Maps the cached status to a state code and a direction: 0x60 gives 10104 when speed
			// is non-zero and 10103 otherwise, 0x51 gives 10103, 0x52 gives 10104 with the cached
			// direction, 0x53 gives 10102 and 0x54 gives 10105; other values send neither. Every
			// branch but 0x52 sends direction 1000, which the receiver draws with the fx and fx_1
			// images.
			switch (status) {
			case 0x60:
				if(Integer.valueOf(s[1])!=0){
	        	getActivity().sendBroadcast(new Intent("BusStatus").putExtra("status", 10104));
	        	getActivity().sendBroadcast(new Intent("BusDirectionCount").putExtra("direction", 1000));
				}else{
	        	getActivity().sendBroadcast(new Intent("BusStatus").putExtra("status", 10103));
	        	getActivity().sendBroadcast(new Intent("BusDirectionCount").putExtra("direction", 1000));
				}
				break;
			case 0x51:
	        	getActivity().sendBroadcast(new Intent("BusStatus").putExtra("status", 10103));
	        	getActivity().sendBroadcast(new Intent("BusDirectionCount").putExtra("direction", 1000));
				break;
			case 0x52:
	        	getActivity().sendBroadcast(new Intent("BusStatus").putExtra("status", 10104));
	        	getActivity().sendBroadcast(new Intent("BusDirectionCount").putExtra("direction", Integer.valueOf(s[2])));
				break;
			case 0x53:
	        	getActivity().sendBroadcast(new Intent("BusStatus").putExtra("status", 10102));
	        	getActivity().sendBroadcast(new Intent("BusDirectionCount").putExtra("direction", 1000));
				break;
			case 0x54:
	        	getActivity().sendBroadcast(new Intent("BusStatus").putExtra("status", 10105));
	        	getActivity().sendBroadcast(new Intent("BusDirectionCount").putExtra("direction", 1000));
				break;
			default:
				break;
			}
        	getActivity().sendBroadcast(new Intent("BusStatus").putExtra("status", 10116).putExtra("timeupdate", s[7]));
			//安防
        	getActivity().sendBroadcast(new Intent("BusStatus").putExtra("status", door.substring(4, 5).equals("0")?10113:(antiThief.substring(4, 5).equals("0")?10111:10112)));
			//车门
        	getActivity().sendBroadcast(new Intent("BusStatus").putExtra("status", antiThief.substring(5, 6).equals("0")?10110:10109));
			//油路
        	getActivity().sendBroadcast(new Intent("BusStatus").putExtra("status",door.substring(5, 6).equals("0")?10107:10108));
			//速度
        	getActivity().sendBroadcast(new Intent("BusSpeed").putExtra("speed", Integer.valueOf(s[1])));
        	//gps
        	getActivity().sendBroadcast(new Intent("BusGPSCount").putExtra("gpsCount", Integer.valueOf(s[4])));
        	//GPRS
        	getActivity().sendBroadcast(new Intent("BusGPRSCount").putExtra("gprsCount", Integer.valueOf(s[6])));
        	
        	//发送发动机状态
			if (antiThief.substring(3, 4).equals("1")) {
				// When antiThief position 3 is '1' the central-control section is shown with 10117
				// and position 6 picks 10115 for '0' or 10114 otherwise; for any other value the
				// section is hidden with 10118.
				getActivity().sendBroadcast(new Intent("BusStatus").putExtra("status", 10117));
				getActivity().sendBroadcast(new Intent("BusStatus").putExtra("status", antiThief.substring(6, 7).equals("0")?10115:10114));
			}else{
				getActivity().sendBroadcast(new Intent("BusStatus").putExtra("status", 10118));
			}
        	
        	// These six CarCheck broadcasts go out before home_CarCheck_FragmentReceiver is
        	// created further down; the same six are sent again at the end of this method, after
        	// it is registered.
        	getActivity().sendBroadcast(new Intent("CarCheckYouLiang").putExtra("status_yl", Integer.valueOf(s[3])));
        	getActivity().sendBroadcast(new Intent("CarCheckLiCheng").putExtra("status_lc", Long.valueOf(s[10])));
        	getActivity().sendBroadcast(new Intent("CarCheckSuDu").putExtra("status_sd", Integer.valueOf(s[11])));
        	getActivity().sendBroadcast(new Intent("CarCheckPingJunYouHao").putExtra("status_yh", Double.valueOf(s[12])));
        	getActivity().sendBroadcast(new Intent("CarCheckShuiWen").putExtra("status_sw", Integer.valueOf(s[13])));
        	getActivity().sendBroadcast(new Intent("CarCheckZhuanSu").putExtra("status_zs", Integer.valueOf(s[14])));
    	}
    	// Receives the CarSx actions that refresh sx_mileage and sx_yh.
    	home_CarNum_FragmentReceiver = new Home_CarNum_FragmentReceiver();
    	IntentFilter filter2 = new IntentFilter();
    	filter2.addAction("CarSxZhuanSu");
    	filter2.addAction("CarSxLiCheng");
    	filter2.addAction("CarSxSuDu");
    	filter2.addAction("CarSxPingJunYouHao");
    	filter2.addAction("CarSxBusStatus");
    	getActivity().registerReceiver(home_CarNum_FragmentReceiver, filter2);
    	if(getActivity().getSharedPreferences("car_home_data", Activity.MODE_PRIVATE).getBoolean("xinhaoruo", false)){
    		sx_mileage.setText(R.string.sim_weak);
    		sx_yh.setText(getString(R.string.sim_weak));
    	}
    	
    	// Takes the _884-suffixed actions; the second replay below feeds it.
    	home_FragmentReceiver_884 = new Home_FragmentReceiver_884();
    	IntentFilter filter1 = new IntentFilter();
    	filter1.addAction("BusStatus_884");
    	filter1.addAction("BusSpeed_884");
    	filter1.addAction("BusGPSCount_884");
    	filter1.addAction("BusGPRSCount_884");
    	filter1.addAction("BusDirectionCount_884");
    	filter1.addAction("BusHomeDo_884");
    	getActivity().registerReceiver(home_FragmentReceiver_884, filter1);
    	
    	if(getActivity().getSharedPreferences("car_home_data", Activity.MODE_PRIVATE).getBoolean("xinhaoruo", false)){
    		home_speed.setText(getString(R.string.sim_weak));
    		home_load_progressBar.setVisibility(View.GONE);
    	}
    	// Second replay of the same cached string onto the _884 actions; it also sends
    	// BusStatus_from_884, which Home_FragmentReceiver uses to redraw the defence widgets in
    	// both sets.
    	if(!getActivity().getSharedPreferences("car_home_data", Activity.MODE_PRIVATE).getString("homeData", "").equals("")){
    		home_load_progressBar.setVisibility(View.GONE);
    		String s[] = getActivity().getSharedPreferences("car_home_data", Activity.MODE_PRIVATE).getString("homeData", "").split("#");
			//车辆状态
			int status = Integer.valueOf(s[0]);
			String door = Common.StringFillZeroToBegin(Common.ReturnBitByInt(Integer.valueOf(s[8])), 8);
			String antiThief = Common.StringFillZeroToBegin(Common.ReturnBitByInt(Integer.valueOf(s[9])), 8);
			switch (status) {
			case 0x60:
				if(Integer.valueOf(s[1])!=0){
	        	getActivity().sendBroadcast(new Intent("BusStatus_884").putExtra("status", 10104));
	        	getActivity().sendBroadcast(new Intent("BusDirectionCount_884").putExtra("direction", 1000));
				}else{
	        	getActivity().sendBroadcast(new Intent("BusStatus_884").putExtra("status", 10103));
	        	getActivity().sendBroadcast(new Intent("BusDirectionCount_884").putExtra("direction", 1000));
				}
				break;
			case 0x51:
	        	getActivity().sendBroadcast(new Intent("BusStatus_884").putExtra("status", 10103));
	        	getActivity().sendBroadcast(new Intent("BusDirectionCount_884").putExtra("direction", 1000));
				break;
			case 0x52:
	        	getActivity().sendBroadcast(new Intent("BusStatus_884").putExtra("status", 10104));
	        	getActivity().sendBroadcast(new Intent("BusDirectionCount_884").putExtra("direction", Integer.valueOf(s[2])));
				break;
			case 0x53:
	        	getActivity().sendBroadcast(new Intent("BusStatus_884").putExtra("status", 10102));
	        	getActivity().sendBroadcast(new Intent("BusDirectionCount_884").putExtra("direction", 1000));
				break;
			case 0x54:
				// The only write of the NotInCarStatusByOffline flag in this class: false, so the
				// check buttons show the Offline_not_do toast.
				getActivity().getSharedPreferences("NotInCarStatusByOffline", Activity.MODE_PRIVATE).edit().putBoolean("flag", false).commit();
	        	getActivity().sendBroadcast(new Intent("BusStatus_884").putExtra("status", 10105));
	        	getActivity().sendBroadcast(new Intent("BusDirectionCount_884").putExtra("direction", 1000));
				break;
			default:
				break;
			}
        	getActivity().sendBroadcast(new Intent("BusStatus_884").putExtra("status", 10116).putExtra("timeupdate", s[7]));
			//安防
        	getActivity().sendBroadcast(new Intent("BusStatus_884").putExtra("status", door.substring(4, 5).equals("0")?10113:(antiThief.substring(4, 5).equals("0")?10111:10112)));
			//车门
        	getActivity().sendBroadcast(new Intent("BusStatus_884").putExtra("status", antiThief.substring(5, 6).equals("0")?10110:10109));
        	getActivity().sendBroadcast(new Intent("BusStatus_from_884").putExtra("status", door.substring(4, 5).equals("0")?10113:(antiThief.substring(4, 5).equals("0")?10111:10112)));
			//速度
        	getActivity().sendBroadcast(new Intent("BusSpeed_884").putExtra("speed", Integer.valueOf(s[1])));
        	//gps
        	getActivity().sendBroadcast(new Intent("BusGPSCount_884").putExtra("gpsCount", Integer.valueOf(s[4])));
        	//GPRS
        	getActivity().sendBroadcast(new Intent("BusGPRSCount_884").putExtra("gprsCount", Integer.valueOf(s[6])));
    	}
    	
    	//获取实时体检的分数
    	home_CarCheck_FragmentReceiver = new Home_CarCheck_FragmentReceiver();
    	// Registered before the CarCheck values are re-sent at the end of this method.
    	IntentFilter filter3 = new IntentFilter();
    	filter3.addAction("CarCheckBusStatus");
    	filter3.addAction("CarCheckYouLiang");
    	filter3.addAction("CarCheckZhuanSu");
    	filter3.addAction("CarCheckLiCheng");
    	filter3.addAction("CarCheckSuDu");
    	filter3.addAction("CarCheckPingJunYouHao");
    	filter3.addAction("CarCheckShuiWen");
    	filter3.addAction("CarCheckScroe");
    	getActivity().registerReceiver(home_CarCheck_FragmentReceiver, filter3);
    	
    	// The stored score is keyed by PublicCls.bus_AutoID as a string; the default 101 makes
    	// initGetScore show '-' with zhenduan_result_5.
    	initGetScore(getActivity().getSharedPreferences("checkCount", Activity.MODE_PRIVATE).getInt(PublicCls.bus_AutoID+"", 101));
    	
    	// Here the default is 0, so with no stored score the text shows '-' while the image is
    	// check_result_0.
    	check_ib.setImageResource(resultImages[resultImageIndex(getActivity().getSharedPreferences("checkCount", Activity.MODE_PRIVATE).getInt(PublicCls.bus_AutoID+"", 0))]);
    	
    	//初始化体检页面仪表指针位置
    	initRotata(0f, -60f, 0.5f, 0.96062f, cursor_ylb);
    	// Each needle swings from 0 to the angle for a reading of 0 and keeps that as its resting
    	// point: -60 for the two gauges pivoted at (0.5, 0.96062) and -140 for the two pivoted at
    	// their centre, matching the formulas in the receivers.
    	fromDegrees_ylb = -60f;
    	initRotata(0f, -140f, 0.5f, 0.5f, cursor_lcb);
    	fromDegrees_lcb = -140f;
    	initRotata(0f, -140f, 0.5f, 0.5f, cursor_zsb);
    	fromDegrees_zsb = -140f;
    	initRotata(0f, -60f, 0.5f, 0.96062f, cursor_swb);
    	fromDegrees_swb = -60f;
    	
    	
    	initRotata(0f, -60f, 0.5f, 0.96062f, cursor_ylb_not88);
    	fromDegrees_ylb_not88 = -60f;
    	initRotata(0f, -140f, 0.5f, 0.5f, cursor_lcb_not88);
    	fromDegrees_lcb_not88 = -140f;
    	initRotata(0f, -140f, 0.5f, 0.5f, cursor_zsb_not88);
    	fromDegrees_zsb_not88 = -140f;
    	initRotata(0f, -60f, 0.5f, 0.96062f, cursor_swb_not88);
    	fromDegrees_swb_not88 = -60f;
    	
		if (getActivity().getSharedPreferences("car_home_data", Activity.MODE_PRIVATE).getBoolean("xinhaoruo", false)) {
			sx_yh.setText(getString(R.string.sim_weak));
			sx_mileage.setText(getString(R.string.sim_weak));
		}
    	
		// Sends the six CarCheck values again now that home_CarCheck_FragmentReceiver is
		// registered, so the needles and text fields pick up the cached readings.
		if(!getActivity().getSharedPreferences("car_home_data", Activity.MODE_PRIVATE).getString("homeData", "").equals("")){
    		String s[] = getActivity().getSharedPreferences("car_home_data", Activity.MODE_PRIVATE).getString("homeData", "").split("#");
			getActivity().sendBroadcast(new Intent("CarCheckYouLiang").putExtra("status_yl", Integer.valueOf(s[3])));
        	getActivity().sendBroadcast(new Intent("CarCheckLiCheng").putExtra("status_lc", Long.valueOf(s[10])));
        	getActivity().sendBroadcast(new Intent("CarCheckSuDu").putExtra("status_sd", Integer.valueOf(s[11])));
        	getActivity().sendBroadcast(new Intent("CarCheckPingJunYouHao").putExtra("status_yh", Double.valueOf(s[12])));
        	getActivity().sendBroadcast(new Intent("CarCheckShuiWen").putExtra("status_sw", Integer.valueOf(s[13])));
        	getActivity().sendBroadcast(new Intent("CarCheckZhuanSu").putExtra("status_zs", Integer.valueOf(s[14])));
    	}
    }
    
    /**
     * Unregisters whatever onActivityCreated registered; the null checks cover receivers skipped
     * when there was no network, and the three set back to null are created anew by the next
     * onActivityCreated.
     */
    @Override
    public void onDestroyView() {
    	super.onDestroyView();
    	if (home_FragmentReceiver != null) {
    		getActivity().unregisterReceiver(home_FragmentReceiver);
    	}
    	if (home_CarCheck_FragmentReceiver != null) {
    		getActivity().unregisterReceiver(home_CarCheck_FragmentReceiver);
    		home_CarCheck_FragmentReceiver = null;
    	}
    	if (home_CarNum_FragmentReceiver != null) {
    		getActivity().unregisterReceiver(home_CarNum_FragmentReceiver);
    		home_CarNum_FragmentReceiver = null;
    	}
    	if (home_FragmentReceiver_884 != null) {
    		getActivity().unregisterReceiver(home_FragmentReceiver_884);
    		home_FragmentReceiver_884 = null;
    	}
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	
    }
    
    /**
     * Handles the plain status actions; most codes update the unsuffixed and _not88 widgets
     * together so the visible layout is current.
     */
    private class Home_FragmentReceiver extends BroadcastReceiver {
    	
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	// All six drawables are reloaded from resources on every broadcast, before the action
	    	// is even checked.
	    	drawable_s_yes = getResources().getDrawable(R.drawable.san1);
	    	drawable_s_no = getResources().getDrawable(R.drawable.san1_1);
	    	drawable_c_yes = getResources().getDrawable(R.drawable.san2);
	    	drawable_c_no = getResources().getDrawable(R.drawable.san2_1);
	    	// setCompoundDrawables draws each drawable within its existing bounds, so without
	    	// these setBounds calls the state icons would have zero size.
	    	drawable_s_yes.setBounds(0,0,drawable_s_yes.getMinimumWidth(),drawable_s_yes.getMinimumHeight());
	    	drawable_s_no.setBounds(0,0,drawable_s_no.getMinimumWidth(),drawable_s_no.getMinimumHeight());
	    	drawable_c_yes.setBounds(0,0,drawable_c_yes.getMinimumWidth(),drawable_c_yes.getMinimumHeight());
	    	drawable_c_no.setBounds(0,0,drawable_c_no.getMinimumWidth(),drawable_c_no.getMinimumHeight());
	    	drawable_off = getResources().getDrawable(R.drawable.car_status_off);
	    	drawable_on = getResources().getDrawable(R.drawable.car_status_on);
	    	drawable_off.setBounds(0,0,drawable_off.getMinimumWidth(),drawable_off.getMinimumHeight());
	    	drawable_on.setBounds(0,0,drawable_on.getMinimumWidth(),drawable_on.getMinimumHeight());
    	
	    	// Codes: 10100/10101 connection, 10102 to 10106 which of five state indicators is lit,
	    	// 10107/10108, 10109/10110, 10111 to 10113 and 10114/10115 the paired indicators,
	    	// 10116 update time, 10117/10118 central section, 10119 to 10121 messages in place of
	    	// the speed; anything else, including a missing status of -1, changes nothing.
	    	if (intent.getAction().equals("BusStatus")) {
	    		int status = intent.getIntExtra("status", -1);
	    		switch (status) {
	    		case 10100:
    				carNoStatus.setText(car.getBusno()+"【"+getString(R.string.Connecting)+"】");
    				home_connect.setImageResource(R.drawable.home_connect_false);
	    			break;
	    		case 10101:
	    			carNoStatus.setText(car.getBusno()+"【"+getString(R.string.Connected)+"】");
    				home_connect.setImageResource(R.drawable.home_connect_true);
	    			break;
	    		//车辆状态//////////////////////////////////////////////////////////////
	    		case 10102:
	    			// Each of 10102 to 10106 gives drawable_on to exactly one of home_cutoff,
	    			// home_park, home_run, home_offline and home_location, and drawable_off to the
	    			// other four, in both sets.
	    			home_cutoff.setCompoundDrawables(null, drawable_on, null, null);
	    			home_park.setCompoundDrawables(null, drawable_off, null, null);
	    			home_run.setCompoundDrawables(null, drawable_off, null, null);
	    			home_offline.setCompoundDrawables(null, drawable_off, null, null);
	    			home_location.setCompoundDrawables(null, drawable_off, null, null);
	    			
	    			home_cutoff_not88.setCompoundDrawables(null, drawable_on, null, null);
	    			home_park_not88.setCompoundDrawables(null, drawable_off, null, null);
	    			home_run_not88.setCompoundDrawables(null, drawable_off, null, null);
	    			home_offline_not88.setCompoundDrawables(null, drawable_off, null, null);
	    			home_location_not88.setCompoundDrawables(null, drawable_off, null, null);
	    			break;
	    		case 10103:
	    			home_cutoff.setCompoundDrawables(null, drawable_off, null, null);
	    			home_park.setCompoundDrawables(null, drawable_on, null, null);
	    			home_run.setCompoundDrawables(null, drawable_off, null, null);
	    			home_offline.setCompoundDrawables(null, drawable_off, null, null);
	    			home_location.setCompoundDrawables(null, drawable_off, null, null);
	    			
	    			home_cutoff_not88.setCompoundDrawables(null, drawable_off, null, null);
	    			home_park_not88.setCompoundDrawables(null, drawable_on, null, null);
	    			home_run_not88.setCompoundDrawables(null, drawable_off, null, null);
	    			home_offline_not88.setCompoundDrawables(null, drawable_off, null, null);
	    			home_location_not88.setCompoundDrawables(null, drawable_off, null, null);
	    			break;
	    		case 10104:
	    			home_cutoff.setCompoundDrawables(null, drawable_off, null, null);
	    			home_park.setCompoundDrawables(null, drawable_off, null, null);
	    			home_run.setCompoundDrawables(null, drawable_on, null, null);
	    			home_offline.setCompoundDrawables(null, drawable_off, null, null);
	    			home_location.setCompoundDrawables(null, drawable_off, null, null);
	    			
	    			home_cutoff_not88.setCompoundDrawables(null, drawable_off, null, null);
	    			home_park_not88.setCompoundDrawables(null, drawable_off, null, null);
	    			home_run_not88.setCompoundDrawables(null, drawable_on, null, null);
	    			home_offline_not88.setCompoundDrawables(null, drawable_off, null, null);
	    			home_location_not88.setCompoundDrawables(null, drawable_off, null, null);
	    			break;
	    		case 10105:
	    			home_cutoff.setCompoundDrawables(null, drawable_off, null, null);
	    			home_park.setCompoundDrawables(null, drawable_off, null, null);
	    			home_run.setCompoundDrawables(null, drawable_off, null, null);
	    			home_offline.setCompoundDrawables(null, drawable_on, null, null);
	    			home_location.setCompoundDrawables(null, drawable_off, null, null);
	    			
	    			home_cutoff_not88.setCompoundDrawables(null, drawable_off, null, null);
	    			home_park_not88.setCompoundDrawables(null, drawable_off, null, null);
	    			home_run_not88.setCompoundDrawables(null, drawable_off, null, null);
	    			home_offline_not88.setCompoundDrawables(null, drawable_on, null, null);
	    			home_location_not88.setCompoundDrawables(null, drawable_off, null, null);
	    			break;
	    		case 10106:
	    			home_cutoff.setCompoundDrawables(null, drawable_off, null, null);
	    			home_park.setCompoundDrawables(null, drawable_off, null, null);
	    			home_run.setCompoundDrawables(null, drawable_off, null, null);
	    			home_offline.setCompoundDrawables(null, drawable_off, null, null);
	    			home_location.setCompoundDrawables(null, drawable_on, null, null);
	    			
	    			home_cutoff_not88.setCompoundDrawables(null, drawable_off, null, null);
	    			home_park_not88.setCompoundDrawables(null, drawable_off, null, null);
	    			home_run_not88.setCompoundDrawables(null, drawable_off, null, null);
	    			home_offline_not88.setCompoundDrawables(null, drawable_off, null, null);
	    			home_location_not88.setCompoundDrawables(null, drawable_on, null, null);
	    			break;
	    		// 10109 and 10110 set the door icon, label and text: red for Doors_1, a light grey
	    		// label with green text for Doors_0.
	    		case 10109:
	    			home_door_iv.setImageResource(R.drawable.home_door_open);
	    			home_door_tv.setText(getString(R.string.Doors_1));
	    			home_door_tv.setTextColor(Color.RED);
	    			home_door.setText(getString(R.string.Doors_1));
	    			home_door.setTextColor(Color.RED);
	    			
	    			home_door_iv_not88.setImageResource(R.drawable.home_door_open);
	    			home_door_tv_not88.setText(getString(R.string.Doors_1));
	    			home_door_tv_not88.setTextColor(Color.RED);
	    			home_door_not88.setText(getString(R.string.Doors_1));
	    			home_door_not88.setTextColor(Color.RED);
	    			break;
	    		case 10110:
	    			home_door_iv.setImageResource(R.drawable.home_door_shutdown);
	    			home_door_tv.setText(getString(R.string.Doors_0));
	    			home_door_tv.setTextColor(Color.rgb(238, 237, 237));
	    			home_door.setText(getString(R.string.Doors_0));
	    			home_door.setTextColor(Color.GREEN);
	    			
	    			
	    			home_door_iv_not88.setImageResource(R.drawable.home_door_shutdown);
	    			home_door_tv_not88.setText(getString(R.string.Doors_0));
	    			home_door_tv_not88.setTextColor(Color.rgb(238, 237, 237));
	    			home_door_not88.setText(getString(R.string.Doors_0));
	    			home_door_not88.setTextColor(Color.GREEN);
	    			break;
	    		// 10115 marks central control red with zhongkongsuo_0; 10114 below restores the
	    		// normal icon with zhongkongsuo_1.
	    		case 10115:
	    			home_centralcontrol_iv.setImageResource(R.drawable.home_centralcontrol_exception);
	    			home_centralcontrol_tv.setText(getString(R.string.zhongkongsuo_0));
	    			home_centralcontrol_tv.setTextColor(Color.RED);
	    			home_center_lock.setText(getString(R.string.zhongkongsuo_0));
	    			home_center_lock.setTextColor(Color.RED);
	    			
	    			home_centralcontrol_iv_not88.setImageResource(R.drawable.home_centralcontrol_exception);
	    			home_centralcontrol_tv_not88.setText(getString(R.string.zhongkongsuo_0));
	    			home_centralcontrol_tv_not88.setTextColor(Color.RED);
	    			home_center_lock_not88.setText(getString(R.string.zhongkongsuo_0));
	    			home_center_lock_not88.setTextColor(Color.RED);
	    			break;
	    		case 10114:
	    			home_centralcontrol_iv.setImageResource(R.drawable.home_centralcontrol_normal);
	    			home_centralcontrol_tv.setText(getString(R.string.zhongkongsuo_1));
	    			home_centralcontrol_tv.setTextColor(Color.rgb(238, 237, 237));
	    			home_center_lock.setText(getString(R.string.zhongkongsuo_1));
	    			home_center_lock.setTextColor(Color.GREEN);
	    			
	    			
	    			home_centralcontrol_iv_not88.setImageResource(R.drawable.home_centralcontrol_normal);
	    			home_centralcontrol_tv_not88.setText(getString(R.string.zhongkongsuo_1));
	    			home_centralcontrol_tv_not88.setTextColor(Color.rgb(238, 237, 237));
	    			home_center_lock_not88.setText(getString(R.string.zhongkongsuo_1));
	    			home_center_lock_not88.setTextColor(Color.GREEN);
	    			break;
	    		// 10107 shows Oil_0 in green, 10108 Oil_1 in red.
	    		case 10107:
	    			home_oil_iv.setImageResource(R.drawable.home_oil_normal);
	    			home_oil_tv.setText(getString(R.string.Oil_0));
	    			home_oil_tv.setTextColor(Color.rgb(238, 237, 237));
	    			home_oil.setText(getString(R.string.Oil_0));
	    			home_oil.setTextColor(Color.GREEN);
	    			
	    			
	    			home_oil_iv_not88.setImageResource(R.drawable.home_oil_normal);
	    			home_oil_tv_not88.setText(getString(R.string.Oil_0));
	    			home_oil_tv_not88.setTextColor(Color.rgb(238, 237, 237));
	    			home_oil_not88.setText(getString(R.string.Oil_0));
	    			home_oil_not88.setTextColor(Color.GREEN);
	    			break;
	    		case 10108:
	    			home_oil_iv.setImageResource(R.drawable.home_oil_exception);
	    			home_oil_tv.setText(getString(R.string.Oil_1));
	    			home_oil_tv.setTextColor(Color.RED);
	    			home_oil.setText(getString(R.string.Oil_1));
	    			home_oil.setTextColor(Color.RED);
	    			
	    			
	    			home_oil_iv_not88.setImageResource(R.drawable.home_oil_exception);
	    			home_oil_tv_not88.setText(getString(R.string.Oil_1));
	    			home_oil_tv_not88.setTextColor(Color.RED);
	    			home_oil_not88.setText(getString(R.string.Oil_1));
	    			home_oil_not88.setTextColor(Color.RED);
	    			break;
	    		// 10113 shows Burglar_0 in red and switches both status pairs to the chefang
	    		// image.
	    		case 10113:
	    			home_prevent_iv.setImageResource(R.drawable.home_prevent_cf);
	    			home_prevent_tv.setText(getString(R.string.Burglar_0));
	    			home_prevent_tv.setTextColor(Color.RED);
	    			home_defense.setText(getString(R.string.Burglar_0));
	    			home_defense.setTextColor(Color.RED);
	    			
	    			
	    			home_prevent_iv_not88.setImageResource(R.drawable.home_prevent_cf);
	    			home_prevent_tv_not88.setText(getString(R.string.Burglar_0));
	    			home_prevent_tv_not88.setTextColor(Color.RED);
	    			home_defense_not88.setText(getString(R.string.Burglar_0));
	    			home_defense_not88.setTextColor(Color.RED);
	    			//将页面布局中以下显示信息改为撤防
	    			shefang_status_88_iv.setVisibility(View.GONE);
	    			chefang_status_88_iv.setVisibility(View.VISIBLE);
	    			shefang_status_iv.setVisibility(View.GONE);
	    			chefang_status_iv.setVisibility(View.VISIBLE);
	    			break;
	    		// 10112 and 10111 both show the sf icon and Burglar_1 on the prevent label; they
	    		// differ only in home_defense, which reads Burglar_2 for 10112 and Burglar_1 for
	    		// 10111.
	    		case 10112:
	    			home_prevent_iv.setImageResource(R.drawable.home_prevent_sf);
	    			home_prevent_tv.setText(getString(R.string.Burglar_1));
	    			home_prevent_tv.setTextColor(Color.rgb(238, 237, 237));
	    			home_defense.setText(getString(R.string.Burglar_2));
	    			home_defense.setTextColor(Color.GREEN);
	    			
	    			
	    			home_prevent_iv_not88.setImageResource(R.drawable.home_prevent_sf);
	    			home_prevent_tv_not88.setText(getString(R.string.Burglar_1));
	    			home_prevent_tv_not88.setTextColor(Color.rgb(238, 237, 237));
	    			home_defense_not88.setText(getString(R.string.Burglar_2));
	    			home_defense_not88.setTextColor(Color.GREEN);
	    			//将页面布局中以下显示信息改为设防
	    			shefang_status_88_iv.setVisibility(View.VISIBLE);
	    			chefang_status_88_iv.setVisibility(View.GONE);
	    			shefang_status_iv.setVisibility(View.VISIBLE);
	    			chefang_status_iv.setVisibility(View.GONE);
	    			break;
	    		case 10111:
	    			home_prevent_iv.setImageResource(R.drawable.home_prevent_sf);
	    			home_prevent_tv.setText(getString(R.string.Burglar_1));
	    			home_prevent_tv.setTextColor(Color.rgb(238, 237, 237));
	    			home_defense.setText(getString(R.string.Burglar_1));
	    			home_defense.setTextColor(Color.GREEN);
	    			
	    			
	    			home_prevent_iv_not88.setImageResource(R.drawable.home_prevent_sf);
	    			home_prevent_tv_not88.setText(getString(R.string.Burglar_1));
	    			home_prevent_tv_not88.setTextColor(Color.rgb(238, 237, 237));
	    			home_defense_not88.setText(getString(R.string.Burglar_1));
	    			home_defense_not88.setTextColor(Color.GREEN);
	    			//将页面布局中以下显示信息改为设防
	    			shefang_status_88_iv.setVisibility(View.VISIBLE);
	    			chefang_status_88_iv.setVisibility(View.GONE);
	    			shefang_status_iv.setVisibility(View.VISIBLE);
	    			chefang_status_iv.setVisibility(View.GONE);
	    			break;
	    		// 10117 still hides the central section for prefix-88 cars outside the in884to889
	    		// range and shows it for every other car.
	    		case 10117:
	    			if(car.getBusid().substring(0, 2).equals("88") && !CommonUtil.in884to889(car)){
	    				home_center.setVisibility(View.GONE);
	    				home_centralcontrol_iv_not88.setVisibility(View.GONE);
	    				home_centralcontrol_tv_not88.setVisibility(View.GONE);
	    			}else{
	    				home_center.setVisibility(View.VISIBLE);
	    				home_centralcontrol_iv_not88.setVisibility(View.VISIBLE);
	    				home_centralcontrol_tv_not88.setVisibility(View.VISIBLE);
	    			}
	    			break;
	    		case 10118:
	    			home_center.setVisibility(View.GONE);
	    			home_centralcontrol_iv_not88.setVisibility(View.GONE);
	    			home_centralcontrol_tv_not88.setVisibility(View.GONE);
	    			break;
	    		// Shows the update time cut to its first 16 characters by shortTime.
	    		case 10116:
	    			String timeupdate = intent.getStringExtra("timeupdate");
	    			home_time_update.setText(shortTime(timeupdate));
	    			break;
	    		// 10119, 10120 and 10121 replace the speed text with sim_weak, timeOut or
	    		// no_internet and stop the spinner.
	    		case 10119:
	    			home_speed.setText(getString(R.string.sim_weak));
	    			home_load_progressBar.setVisibility(View.GONE);
	    			break;
	    		case 10120:
	    			home_speed.setText(getString(R.string.timeOut));
	    			home_load_progressBar.setVisibility(View.GONE);
	    			break;
	    		case 10121:
	    			home_speed.setText(getString(R.string.no_internet));
	    			home_load_progressBar.setVisibility(View.GONE);
	    			break;
	    		default:
	    			break;
	    		}
	    	}else if(intent.getAction().equals("BusStatus_from_884")){
	    		switch (intent.getIntExtra("status", -1)) {
	    		case 10111:
	    			home_prevent_iv.setImageResource(R.drawable.home_prevent_sf);
	    			home_prevent_tv.setText(getString(R.string.Burglar_1));
	    			home_prevent_tv.setTextColor(Color.rgb(238, 237, 237));
	    			home_defense.setText(getString(R.string.Burglar_1));
	    			home_defense.setTextColor(Color.GREEN);
	    			
	    			home_prevent_iv_not88.setImageResource(R.drawable.home_prevent_sf);
	    			home_prevent_tv_not88.setText(getString(R.string.Burglar_1));
	    			home_prevent_tv_not88.setTextColor(Color.rgb(238, 237, 237));
	    			home_defense_not88.setText(getString(R.string.Burglar_1));
	    			home_defense_not88.setTextColor(Color.GREEN);
	    			//将页面布局中以下显示信息改为设防
	    			shefang_status_88_iv.setVisibility(View.VISIBLE);
	    			chefang_status_88_iv.setVisibility(View.GONE);
	    			shefang_status_iv.setVisibility(View.VISIBLE);
	    			chefang_status_iv.setVisibility(View.GONE);
	    			break;
	    		case 10113:
	    			home_prevent_iv.setImageResource(R.drawable.home_prevent_cf);
	    			home_prevent_tv.setText(getString(R.string.Burglar_0));
	    			home_prevent_tv.setTextColor(Color.RED);
	    			home_defense.setText(getString(R.string.Burglar_0));
	    			home_defense.setTextColor(Color.RED);
	    			
	    			home_prevent_iv_not88.setImageResource(R.drawable.home_prevent_cf);
	    			home_prevent_tv_not88.setText(getString(R.string.Burglar_0));
	    			home_prevent_tv_not88.setTextColor(Color.RED);
	    			home_defense_not88.setText(getString(R.string.Burglar_0));
	    			home_defense_not88.setTextColor(Color.RED);
	    			//将页面布局中以下显示信息改为撤防
	    			shefang_status_88_iv.setVisibility(View.GONE);
	    			chefang_status_88_iv.setVisibility(View.VISIBLE);
	    			shefang_status_iv.setVisibility(View.GONE);
	    			chefang_status_iv.setVisibility(View.VISIBLE);
	    			break;
	    		case 10112:
	    			home_prevent_iv.setImageResource(R.drawable.home_prevent_sf);
	    			home_prevent_tv.setText(getString(R.string.Burglar_1));
	    			home_prevent_tv.setTextColor(Color.rgb(238, 237, 237));
	    			home_defense.setText(getString(R.string.Burglar_1));
	    			home_defense.setTextColor(Color.GREEN);
	    			
	    			home_prevent_iv_not88.setImageResource(R.drawable.home_prevent_sf);
	    			home_prevent_tv_not88.setText(getString(R.string.Burglar_1));
	    			home_prevent_tv_not88.setTextColor(Color.rgb(238, 237, 237));
	    			home_defense_not88.setText(getString(R.string.Burglar_1));
	    			home_defense_not88.setTextColor(Color.GREEN);
	    			//将页面布局中以下显示信息改为设防
	    			shefang_status_88_iv.setVisibility(View.VISIBLE);
	    			chefang_status_88_iv.setVisibility(View.GONE);
	    			shefang_status_iv.setVisibility(View.VISIBLE);
	    			chefang_status_iv.setVisibility(View.GONE);
	    			break;
	    		default:
	    			break;
	    		}
	    	}else if(intent.getAction().equals("BusSpeed")) {
	    		home_speed.setText(""+intent.getIntExtra("speed", 0));
	    		home_load_progressBar.setVisibility(View.GONE);
	    		int speed = intent.getIntExtra("speed", 0);
	    		// 510 is read as 0 and anything above 200 is capped at 200, which keeps the needle
	    		// inside its sweep.
	    		if(speed==510){
	    			speed = 0;
	    		}else if(speed>200){
	    			speed = 200;
	    		}
				// Maps 0 to 200 onto -140 to +140 degrees. Example: 100 gives 280·100/200 − 140 =
				// 0, 250 is capped and gives 140, and 510 gives -140.
				float timeToDegrees_lcb = 280f * speed / 200f - 140f;
				initRotata(fromDegrees_lcb, timeToDegrees_lcb,0.5f,0.5f,cursor_lcb);
				// Both lcb needles get the same target and each stores it as its resting angle.
				fromDegrees_lcb = timeToDegrees_lcb;
				initRotata(fromDegrees_lcb_not88, timeToDegrees_lcb,0.5f,0.5f,cursor_lcb_not88);
				fromDegrees_lcb_not88 = timeToDegrees_lcb;
	    	}else if(intent.getAction().equals("BusGPSCount")) {
	    		switch (intent.getIntExtra("gpsCount", -1)) {
	    		case 1:
	    			home_wx.setImageResource(R.drawable.wx1);
	    			home_wx__not88.setImageResource(R.drawable.wx1);
	    			break;
	    		case 2:
	    			home_wx.setImageResource(R.drawable.wx2);
	    			home_wx__not88.setImageResource(R.drawable.wx2);
	    			break;
	    		case 3:
	    			home_wx.setImageResource(R.drawable.wx3);
	    			home_wx__not88.setImageResource(R.drawable.wx3);
	    			break;
	    		case 4:
	    			home_wx.setImageResource(R.drawable.wx4);
	    			home_wx__not88.setImageResource(R.drawable.wx4);
	    			break;
	    		case 5:
	    			home_wx.setImageResource(R.drawable.wx5);
	    			home_wx__not88.setImageResource(R.drawable.wx5);
	    			break;
	    		case 6:
	    			home_wx.setImageResource(R.drawable.wx6);
	    			home_wx__not88.setImageResource(R.drawable.wx6);
	    			break;
	    		case 7:
	    			home_wx.setImageResource(R.drawable.wx7);
	    			home_wx__not88.setImageResource(R.drawable.wx7);
	    			break;
	    		case 8:
	    			home_wx.setImageResource(R.drawable.wx8);
	    			home_wx__not88.setImageResource(R.drawable.wx8);
	    			break;
	    		case 9:
	    			home_wx.setImageResource(R.drawable.wx9);
	    			home_wx__not88.setImageResource(R.drawable.wx9);
	    			break;
	    		case 10:
	    			home_wx.setImageResource(R.drawable.wx10);
	    			home_wx__not88.setImageResource(R.drawable.wx10);
	    			break;
	    		case 11:
	    			home_wx.setImageResource(R.drawable.wx11);
	    			home_wx__not88.setImageResource(R.drawable.wx11);
	    			break;
	    		case 12:
	    			home_wx.setImageResource(R.drawable.wx12);
	    			home_wx__not88.setImageResource(R.drawable.wx12);
	    			break;
	    		}
	    	}else if(intent.getAction().equals("BusGPRSCount")) {
	    		switch (intent.getIntExtra("gprsCount", -1)) {
	    		case 0:
	    			home_xh.setImageResource(R.drawable.xh6);
	    			home_xh_not88.setImageResource(R.drawable.xh6);
	    			break;
	    		case 1:
	    		case 2:
	    		case 3:
	    		case 4:
	    		case 5:
	    		case 6:
	    			home_xh.setImageResource(R.drawable.xh1);
	    			home_xh_not88.setImageResource(R.drawable.xh1);
	    			break;
	    		case 7:
	    		case 8:
	    		case 9:
	    		case 10:
	    		case 11:
	    		case 12:
	    			home_xh.setImageResource(R.drawable.xh2);
	    			home_xh_not88.setImageResource(R.drawable.xh2);
	    			break;
	    		case 13:
	    		case 14:
	    		case 15:
	    		case 16:
	    		case 17:
	    		case 18:
	    			home_xh.setImageResource(R.drawable.xh3);
	    			home_xh_not88.setImageResource(R.drawable.xh3);
	    			break;
	    		case 19:
	    		case 20:
	    		case 21:
	    		case 22:
	    		case 23:
	    		case 24:
	    			home_xh.setImageResource(R.drawable.xh4);
	    			home_xh_not88.setImageResource(R.drawable.xh4);
	    			break;
	    		case 25:
	    		case 26:
	    		case 27:
	    		case 28:
	    		case 29:
	    		case 30:
	    		case 31:
	    			home_xh.setImageResource(R.drawable.xh5);
	    			home_xh_not88.setImageResource(R.drawable.xh5);
	    			break;
	    		}
	    	}else if(intent.getAction().equals("BusDirectionCount")) {
	    		int direction = intent.getIntExtra("direction", -1);
	    		// 0 to 14 selects fx_n; larger values are grouped by integer division below.
	    		if(direction>=0&&direction<15){//n
	    			home_fx_status.setImageResource(R.drawable.fx_n);
	    			home_fx.setImageResource(R.drawable.fx_n);
	    			
	    			home_fx_status_not88.setImageResource(R.drawable.fx_n);
	    			home_fx_not88.setImageResource(R.drawable.fx_n);
	    		}else{
	    			// Integer division picks a 15-wide sector: 100/15 = 6 gives fx_e, 200/15 = 13
	    			// gives fx_ws, 359/15 = 23 gives fx_wn and 360/15 = 24 gives fx_n again. A
	    			// missing extra gives -1/15 = 0, which matches no branch, so the icons stay as
	    			// they were.
	    			int ToFixed = (int)(direction/15);
	    			if(ToFixed>=1&&ToFixed<=5){//n~e
	    				home_fx_status.setImageResource(R.drawable.fx_en);
	    				home_fx.setImageResource(R.drawable.fx_en);
	    				
	    				home_fx_status_not88.setImageResource(R.drawable.fx_en);
	    				home_fx_not88.setImageResource(R.drawable.fx_en);
	    			}else if(ToFixed==6){//e
	    				home_fx_status.setImageResource(R.drawable.fx_e);
	    				home_fx.setImageResource(R.drawable.fx_e);
	    				
	    				home_fx_status_not88.setImageResource(R.drawable.fx_e);
	    				home_fx_not88.setImageResource(R.drawable.fx_e);
	    			}else if(ToFixed>=7&&ToFixed<=11){//e~s
	    				home_fx_status.setImageResource(R.drawable.fx_es);
	    				home_fx.setImageResource(R.drawable.fx_es);
	    				
	    				home_fx_status_not88.setImageResource(R.drawable.fx_es);
	    				home_fx_not88.setImageResource(R.drawable.fx_es);
	    			}else if(ToFixed==12){//s
	    				home_fx_status.setImageResource(R.drawable.fx_s);
	    				home_fx.setImageResource(R.drawable.fx_s);
	    				
	    				home_fx_status_not88.setImageResource(R.drawable.fx_s);
	    				home_fx_not88.setImageResource(R.drawable.fx_s);
	    			}else if(ToFixed>=13&&ToFixed<=17){//s~w
	    				home_fx_status.setImageResource(R.drawable.fx_ws);
	    				home_fx.setImageResource(R.drawable.fx_ws);
	    				
	    				home_fx_status_not88.setImageResource(R.drawable.fx_ws);
	    				home_fx_not88.setImageResource(R.drawable.fx_ws);
	    			}else if(ToFixed==18){//w
	    				home_fx_status.setImageResource(R.drawable.fx_w);
	    				home_fx.setImageResource(R.drawable.fx_w);
	    				
	    				home_fx_status_not88.setImageResource(R.drawable.fx_w);
	    				home_fx_not88.setImageResource(R.drawable.fx_w);
	    			}else if(ToFixed>=19&&ToFixed<=23){//w~n
	    				home_fx_status.setImageResource(R.drawable.fx_wn);
	    				home_fx.setImageResource(R.drawable.fx_wn);
	    				
	    				home_fx_status_not88.setImageResource(R.drawable.fx_wn);
	    				home_fx_not88.setImageResource(R.drawable.fx_wn);
	    			}else if(ToFixed==24){//n
	    				home_fx_status.setImageResource(R.drawable.fx_n);
	    				home_fx.setImageResource(R.drawable.fx_n);
	    				
	    				home_fx_status_not88.setImageResource(R.drawable.fx_n);
	    				home_fx_not88.setImageResource(R.drawable.fx_n);
	    			}else if(direction==1000){
	    				home_fx_status.setImageResource(R.drawable.fx);
	    				home_fx.setImageResource(R.drawable.fx_1);
	    				
	    				home_fx_status_not88.setImageResource(R.drawable.fx);
	    				home_fx_not88.setImageResource(R.drawable.fx_1);
	    			}
	    		}
	    	}else if(intent.getAction().equals("BusLiChengAndPaiLiang")){
	    		/**
	    		 * 接收到指令之后  赋值 里程和排量
	    		 */
    			haveSetYLAndPLHandler.sendMessage(haveSetYLAndPLHandler.obtainMessage(1));
	    		// The dialog message was posted just above; missing or empty extras fill the
	    		// reused dialog fields with 0 and 1.6.
	    		String LIcheng = intent.getStringExtra("lc");
	    		String PaiLiang = intent.getStringExtra("pl");
	    		
	    		et_lc.setText((LIcheng!=null&&!LIcheng.equals(""))?LIcheng:"0");
		    	et_pl.setText((PaiLiang!=null&&!PaiLiang.equals(""))?PaiLiang:"1.6");
		    } else if(intent.getAction().equals("BusLCPLChaoShi")){
				// Only a chaoshi of 0, which is also the default for a missing extra, opens the
				// dialog with the defaults and a timeOut toast; other values are ignored.
				int chaoshi = intent.getIntExtra("chaoshi", 0);
				if(chaoshi==0){
		    		haveSetYLAndPLHandler.sendMessage(haveSetYLAndPLHandler.obtainMessage(1));
					Toast.makeText(getActivity(), getResources().getString(R.string.timeOut), Toast.LENGTH_SHORT).show();
			    	et_lc.setText("0");
			    	et_pl.setText("1.6");
				}
			}
	    }
	    
    
    }
    
    /**
     * Divides by 5 and clamps to the 21 entries: 73 gives index 14 (check_result_70), 101 gives 20
     * (check_result_100) and a negative score gives 0.
     */
    private int resultImageIndex(int score) {
    	return Math.max(0, Math.min(score / 5, resultImages.length - 1));
    }
    
    /**
     * Keeps the first 16 characters; null or shorter strings come back unchanged.
     */
    private String shortTime(String time) {
    	if (time == null || time.length() < 16) {
    		return time;
    	}
    	return time.substring(0, 16);
    }
    
    /**
     * Shows the score and picks a comment by range: 0–24 result_4, 25–49 result_3, 50–74 result_2,
     * 75–100 result_1, and 101 replaces the number with '-'. Negative scores or scores above 101
     * keep the number but leave the previous description.
     */
    private void initGetScore(int result){
    	zhenduan_check.setText(""+result);
    	//诊断结果范围与评语
    	if (result >= 0 && result < 25) {
    		zhenduan_description.setText(getString(R.string.zhenduan_result_4));
    	} else if (result >= 25 && result < 50) {
    		zhenduan_description.setText(getString(R.string.zhenduan_result_3));
    	} else if (result >= 50 && result < 75) {
    		zhenduan_description.setText(getString(R.string.zhenduan_result_2));
    	} else if (result >= 75 && result <= 100) {
    		zhenduan_description.setText(getString(R.string.zhenduan_result_1));
    	}else if(result == 101){
    		zhenduan_description.setText(getString(R.string.zhenduan_result_5));
    		zhenduan_check.setText("-");
    	}
    }
    
    /**
     * Moves the ylb, zsb, swb and, for in-range cars, lcb needles, fills sx_mileage and sx_yh, and
     * updates the score from CarCheck actions.
     */
    private class Home_CarCheck_FragmentReceiver extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	if(intent.getAction().equals("CarCheckYouLiang")) {
	    		int temp = intent.getIntExtra("status_yl", -1);
	    		// 0xFF becomes 0 and values above 100 become 100; a missing extra stays -1 and
	    		// gives -61.2 degrees.
	    		if(temp==0xFF){
	    			temp = 0x00;
	    		}else if(temp>100){
	    			temp = 100;
	    		}
	    		// Maps 0 to 100 onto -60 to +60 degrees: 50 gives 0, 100 gives 60.
	    		float toDegrees_ylb = 120f * temp / 100f - 60f;
				initRotata(fromDegrees_ylb, toDegrees_ylb, 0.5f, 0.96062f, cursor_ylb);
				fromDegrees_ylb = toDegrees_ylb;
	    	}else if(intent.getAction().equals("CarCheckZhuanSu")) {
	    		int temp = intent.getIntExtra("status_zs", -1);
	    		// Values above 8000 are capped, except 0x3FC0, which like -1000 reads as 0; other
	    		// negatives pass through, so -1 gives about -140.04.
	    		if(temp>8000&&temp!=0x3FC0){
	    			temp = 8000;
	    		}else if(temp==0x3FC0||temp==-1000){
	    			temp = 0;
	    		}
	    		// Maps 0 to 8000 onto -140 to +140 degrees: 4000 gives 0, 2000 gives -70.
	    		float toDegrees_zsb = 280f * temp / 8000f - 140f;
				initRotata(fromDegrees_zsb, toDegrees_zsb,0.5f,0.5f,cursor_zsb);
				fromDegrees_zsb = toDegrees_zsb;
	    	}else if(intent.getAction().equals("CarCheckLiCheng")) {
	    		// Shows -1 when the extra is missing.
	    		sx_mileage.setText(""+intent.getLongExtra("status_lc", -1));
	    	}else if(intent.getAction().equals("CarCheckSuDu")) {
	    		int temp = intent.getIntExtra("status_sd", -1);
	    		// Only in-range cars move the lcb needles from CarCheckSuDu, with the same clamp
	    		// and formula as the BusSpeed branch; other cars move them only through BusSpeed.
	    		if(CommonUtil.in884to889(car)){
		    		if(temp==510){
		    			temp = 0;
		    		}else if(temp>200){
		    			temp = 200;
		    		}
		    		float toDegrees_lcb = 280f * temp / 200f - 140f;
					initRotata(fromDegrees_lcb, toDegrees_lcb,0.5f,0.5f,cursor_lcb);
					fromDegrees_lcb = toDegrees_lcb;
					initRotata(fromDegrees_lcb_not88, toDegrees_lcb,0.5f,0.5f,cursor_lcb_not88);
					fromDegrees_lcb_not88 = toDegrees_lcb;
	    		}
	    	}else if(intent.getAction().equals("CarCheckPingJunYouHao")) {
				double f = intent.getDoubleExtra("status_yh", -1);
				sx_yh.setText(""+CommonUtil.doubleKeepOnePoint(f));
	    	}else if(intent.getAction().equals("CarCheckShuiWen")) {
	    		int temp = intent.getIntExtra("status_sw", -1);
	    		// 0xD7 and negatives read as 0; there is no upper cap, so values above 215 rotate
	    		// past +60.
	    		if(temp==0xD7){
	    			temp = 0x00;
	    		}
	    		if(temp<0){
	    			temp = 0x00;
	    		}
	    		// Maps 0 to 215 onto -60 to +60 degrees: 215 gives 60 and 108 gives about 0.28.
	    		float toDegrees_swb = 120f * temp / 215f - 60f;
				initRotata(fromDegrees_swb, toDegrees_swb, 0.5f, 0.96062f, cursor_swb);
				fromDegrees_swb = toDegrees_swb;
	    	}else if(intent.getAction().equals("CarCheckScroe")) {
	    		// The extra is spelled scroe; the image uses 0 and the text 101 when it is
	    		// missing, so a missing score shows check_result_0 with '-'.
	    		int score = intent.getIntExtra("scroe", 0);
	    		check_ib.setImageResource(resultImages[resultImageIndex(score)]);
	    		initGetScore(intent.getIntExtra("scroe", 101));
	    	}else if(intent.getAction().equals("CarCheckBusStatus")) {
	    		// Both trip fields show sim_weak.
	    		sx_yh.setText(getString(R.string.sim_weak));
				sx_mileage.setText(getString(R.string.sim_weak));
	    	}
	    }
    
    }
    
    
    /**
     * Writes only the unsuffixed texts for state, oil, door, defence and time and moves no
     * needles; GPS and GPRS icons still change in both sets, and direction changes only the two
     * fx_status images.
     */
    private class Home_FragmentReceiver_884 extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	if(intent.getAction().equals("BusStatus_884")) {
	    		int status = intent.getIntExtra("status", -1);
	    		// Only the on/off drawables are reloaded here, with bounds set for
	    		// setCompoundDrawables.
	    		drawable_off = getResources().getDrawable(R.drawable.car_status_off);
	    		drawable_on = getResources().getDrawable(R.drawable.car_status_on);
	    		drawable_off.setBounds(0,0,drawable_off.getMinimumWidth(),drawable_off.getMinimumHeight());
	    		drawable_on.setBounds(0,0,drawable_on.getMinimumWidth(),drawable_on.getMinimumHeight());
	    		switch (status) {
	    		//车辆状态//////////////////////////////////////////////////////////////
	    		case 10102:
	    			home_cutoff.setCompoundDrawables(null, drawable_on, null, null);
	    			home_park.setCompoundDrawables(null, drawable_off, null, null);
	    			home_run.setCompoundDrawables(null, drawable_off, null, null);
	    			home_offline.setCompoundDrawables(null, drawable_off, null, null);
	    			home_location.setCompoundDrawables(null, drawable_off, null, null);
	    			break;
	    		case 10103:
	    			home_cutoff.setCompoundDrawables(null, drawable_off, null, null);
	    			home_park.setCompoundDrawables(null, drawable_on, null, null);
	    			home_run.setCompoundDrawables(null, drawable_off, null, null);
	    			home_offline.setCompoundDrawables(null, drawable_off, null, null);
	    			home_location.setCompoundDrawables(null, drawable_off, null, null);
	    			break;
	    		case 10104:
	    			home_cutoff.setCompoundDrawables(null, drawable_off, null, null);
	    			home_park.setCompoundDrawables(null, drawable_off, null, null);
	    			home_run.setCompoundDrawables(null, drawable_on, null, null);
	    			home_offline.setCompoundDrawables(null, drawable_off, null, null);
	    			home_location.setCompoundDrawables(null, drawable_off, null, null);
	    			break;
	    		case 10105:
	    			home_cutoff.setCompoundDrawables(null, drawable_off, null, null);
	    			home_park.setCompoundDrawables(null, drawable_off, null, null);
	    			home_run.setCompoundDrawables(null, drawable_off, null, null);
	    			home_offline.setCompoundDrawables(null, drawable_on, null, null);
	    			home_location.setCompoundDrawables(null, drawable_off, null, null);
	    			break;
	    		case 10106:
	    			home_cutoff.setCompoundDrawables(null, drawable_off, null, null);
	    			home_park.setCompoundDrawables(null, drawable_off, null, null);
	    			home_run.setCompoundDrawables(null, drawable_off, null, null);
	    			home_offline.setCompoundDrawables(null, drawable_off, null, null);
	    			home_location.setCompoundDrawables(null, drawable_on, null, null);
	    			break;
	    		// Oil, door and defence codes change only the text and its colour, not the icons;
	    		// 10112 reads Burglar_2 here, as in the BusStatus case.
	    		case 10107:
	    			home_oil.setText(getString(R.string.Oil_0));
	    			home_oil.setTextColor(Color.GREEN);
	    			break;
	    		case 10108:
	    			home_oil.setText(getString(R.string.Oil_1));
	    			home_oil.setTextColor(Color.RED);
	    			break;
	    		case 10109:
	    			home_door.setText(getString(R.string.Doors_1));
	    			home_door.setTextColor(Color.RED);
	    			break;
	    		case 10110:
	    			home_door.setText(getString(R.string.Doors_0));
	    			home_door.setTextColor(Color.GREEN);
	    			break;
	    		case 10111:
	    			home_defense.setText(getString(R.string.Burglar_1));
	    			home_defense.setTextColor(Color.GREEN);
	    			break;
	    		case 10112:
	    			home_defense.setText(getString(R.string.Burglar_2));
	    			home_defense.setTextColor(Color.GREEN);
	    			break;
	    		case 10113:
	    			home_defense.setText(getString(R.string.Burglar_0));
	    			home_defense.setTextColor(Color.RED);
	    			break;
	    		case 10116:
	    			String timeupdate = intent.getStringExtra("timeupdate");
	    			home_time_update.setText(shortTime(timeupdate));
					break;
	    		case 10119:
	    			home_speed.setText(getString(R.string.sim_weak));
	    			home_load_progressBar.setVisibility(View.GONE);
	    			break;
	    		case 10120:
	    			home_speed.setText(getString(R.string.timeOut));
	    			home_load_progressBar.setVisibility(View.GONE);
	    			break;
	    		case 10121:
	    			home_speed.setText(getString(R.string.no_internet));
	    			home_load_progressBar.setVisibility(View.GONE);
	    			break;
	    		default:
	    			break;
	    		}
	    	}else if(intent.getAction().equals("BusSpeed_884")) {
	    		home_speed.setText(""+intent.getIntExtra("speed", 0));
	    		home_load_progressBar.setVisibility(View.GONE);
	    	}else if(intent.getAction().equals("BusGPSCount_884")) {
	    		switch (intent.getIntExtra("gpsCount", -1)) {
	    		case 1:
	    			home_wx.setImageResource(R.drawable.wx1);
	    			home_wx__not88.setImageResource(R.drawable.wx1);
	    			break;
	    		case 2:
	    			home_wx.setImageResource(R.drawable.wx2);
	    			home_wx__not88.setImageResource(R.drawable.wx2);
	    			break;
	    		case 3:
	    			home_wx.setImageResource(R.drawable.wx3);
	    			home_wx__not88.setImageResource(R.drawable.wx3);
	    			break;
	    		case 4:
	    			home_wx.setImageResource(R.drawable.wx4);
	    			home_wx__not88.setImageResource(R.drawable.wx4);
	    			break;
	    		case 5:
	    			home_wx.setImageResource(R.drawable.wx5);
	    			home_wx__not88.setImageResource(R.drawable.wx5);
	    			break;
	    		case 6:
	    			home_wx.setImageResource(R.drawable.wx6);
	    			home_wx__not88.setImageResource(R.drawable.wx6);
	    			break;
	    		case 7:
	    			home_wx.setImageResource(R.drawable.wx7);
	    			home_wx__not88.setImageResource(R.drawable.wx7);
	    			break;
	    		case 8:
	    			home_wx.setImageResource(R.drawable.wx8);
	    			home_wx__not88.setImageResource(R.drawable.wx8);
	    			break;
	    		case 9:
	    			home_wx.setImageResource(R.drawable.wx9);
	    			home_wx__not88.setImageResource(R.drawable.wx9);
	    			break;
	    		case 10:
	    			home_wx.setImageResource(R.drawable.wx10);
	    			home_wx__not88.setImageResource(R.drawable.wx10);
	    			break;
	    		case 11:
	    			home_wx.setImageResource(R.drawable.wx11);
	    			home_wx__not88.setImageResource(R.drawable.wx11);
	    			break;
	    		case 12:
	    			home_wx.setImageResource(R.drawable.wx12);
	    			home_wx__not88.setImageResource(R.drawable.wx12);
	    			break;
	    		}
	    	}else if(intent.getAction().equals("BusGPRSCount_884")) {
	    		switch (intent.getIntExtra("gprsCount", -1)) {
	    		case 0:
	    			home_xh.setImageResource(R.drawable.xh6);
	    			home_xh_not88.setImageResource(R.drawable.xh6);
	    			break;
	    		case 1:
	    		case 2:
	    		case 3:
	    		case 4:
	    		case 5:
	    		case 6:
	    			home_xh.setImageResource(R.drawable.xh1);
	    			home_xh_not88.setImageResource(R.drawable.xh1);
	    			break;
	    		case 7:
	    		case 8:
	    		case 9:
	    		case 10:
	    		case 11:
	    		case 12:
	    			home_xh.setImageResource(R.drawable.xh2);
	    			home_xh_not88.setImageResource(R.drawable.xh2);
	    			break;
	    		case 13:
	    		case 14:
	    		case 15:
	    		case 16:
	    		case 17:
	    		case 18:
	    			home_xh.setImageResource(R.drawable.xh3);
	    			home_xh_not88.setImageResource(R.drawable.xh3);
	    			break;
	    		case 19:
	    		case 20:
	    		case 21:
	    		case 22:
	    		case 23:
	    		case 24:
	    			home_xh.setImageResource(R.drawable.xh4);
	    			home_xh_not88.setImageResource(R.drawable.xh4);
	    			break;
	    		case 25:
	    		case 26:
	    		case 27:
	    		case 28:
	    		case 29:
	    		case 30:
	    		case 31:
	    			home_xh.setImageResource(R.drawable.xh5);
	    			home_xh_not88.setImageResource(R.drawable.xh5);
	    			break;
	    		}
	    	}else if(intent.getAction().equals("BusDirectionCount_884")) {
	    		int direction = intent.getIntExtra("direction", -1);
	    		if(direction>=0&&direction<15){//n
	    			home_fx_status.setImageResource(R.drawable.fx_n);
	    			home_fx_status_not88.setImageResource(R.drawable.fx_n);
	    		}else{
	    			int ToFixed = (int)(direction/15);
	    			if(ToFixed>=1&&ToFixed<=5){//n~e
	    				home_fx_status.setImageResource(R.drawable.fx_en);
	    				home_fx_status_not88.setImageResource(R.drawable.fx_en);
	    			}else if(ToFixed==6){//e
	    				home_fx_status.setImageResource(R.drawable.fx_e);
	    				home_fx_status_not88.setImageResource(R.drawable.fx_e);
	    			}else if(ToFixed>=7&&ToFixed<=11){//e~s
	    				home_fx_status.setImageResource(R.drawable.fx_es);
	    				home_fx_status_not88.setImageResource(R.drawable.fx_es);
	    			}else if(ToFixed==12){//s
	    				home_fx_status.setImageResource(R.drawable.fx_s);
	    				home_fx_status_not88.setImageResource(R.drawable.fx_s);
	    			}else if(ToFixed>=13&&ToFixed<=17){//s~w
	    				home_fx_status.setImageResource(R.drawable.fx_ws);
	    				home_fx_status_not88.setImageResource(R.drawable.fx_ws);
	    			}else if(ToFixed==18){//w
	    				home_fx_status.setImageResource(R.drawable.fx_w);
	    				home_fx_status_not88.setImageResource(R.drawable.fx_w);
	    			}else if(ToFixed>=19&&ToFixed<=23){//w~n
	    				home_fx_status.setImageResource(R.drawable.fx_wn);
	    				home_fx_status_not88.setImageResource(R.drawable.fx_wn);
	    			}else if(ToFixed==24){//n
	    				home_fx_status.setImageResource(R.drawable.fx_n);
	    				home_fx_status_not88.setImageResource(R.drawable.fx_n);
	    			}else if(direction==1000){
	    				home_fx_status.setImageResource(R.drawable.fx);
	    				home_fx_status_not88.setImageResource(R.drawable.fx);
	    			}
	    		}
	    	}
	    }
    
    }
    
    /**
     * Updates sx_mileage and sx_yh from CarSx actions; CarSxBusStatus overwrites both with
     * sim_weak.
     */
    private class Home_CarNum_FragmentReceiver extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	if(intent.getAction().equals("CarSxZhuanSu")) {
	    		int temp = intent.getIntExtra("status_zs", -1);
	    }
	    	else if(intent.getAction().equals("CarSxLiCheng")) {
	    		// A missing mileage shows 0 here, while CarCheckLiCheng shows -1.
	    		sx_mileage.setText(""+intent.getLongExtra("status_lc", 0));
	    	}else if(intent.getAction().equals("CarSxSuDu")) {
	    		int temp = intent.getIntExtra("status_sd", -1);
	    		if(temp>170){
	    		}
	    	}else if(intent.getAction().equals("CarSxPingJunYouHao")) {
				// Rounded by CommonUtil.doubleKeepOnePoint; a missing extra is -1.
				double f = intent.getDoubleExtra("status_yh", -1);
				sx_yh.setText(""+CommonUtil.doubleKeepOnePoint(f));
	    	}else if(intent.getAction().equals("CarSxBusStatus")) {
	    		sx_mileage.setText(getText(R.string.sim_weak));
	    		sx_yh.setText(getString(R.string.sim_weak));
	    	}
	    }
    
    }
    /**
     * Implemented by the host activity; every action this fragment raises arrives as one int code.
     */
    public interface OnBusHomeDoListener {
		public void onBusHomeDo(int type);
	}
    
    /**
     * Uses reflection to write b into the mShowing field declared on the direct superclass of the
     * dialog's runtime class; any failure, such as the field not existing there, is printed and
     * ignored.
     */
    private void closeDialog(boolean b, DialogInterface di) {
		try {
			 Field field = di.getClass().getSuperclass().getDeclaredField("mShowing");
		     field.setAccessible(true);
		     // 设置mShowing，控制点击按钮后对话框是否关闭
		     field.set(di, b);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
    /**
     * Looks only at the first character, and an empty string returns false. Example: a leading
     * full-width digit counts, because HALFWIDTH_AND_FULLWIDTH_FORMS is in the list.
     */
    private boolean isChinese(String str) {
    	if (str.length() > 0) {
    		Character.UnicodeBlock ub = Character.UnicodeBlock.of(str.charAt(0));
    		if (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
    				|| ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
    				|| ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
    				|| ub == Character.UnicodeBlock.GENERAL_PUNCTUATION
    				|| ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION // 是否是中文的符号
    				|| ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) { // 是否是中文的全宽字符
    			return true;
    		}
    	}
    	return false;
    }
    /**
     * True when every character is an ASCII letter; the pattern also matches the empty string,
     * which the dialog's earlier empty check already rejects.
     */
    private boolean isEnglish(String charaString) {
    	return charaString.matches("^[a-zA-Z]*$");
    }
    /**
     * Accepts anything Double.valueOf parses, surrounding whitespace included.
     */
    private boolean isNumber(String str) {
    	try {
    		Double.valueOf(str);
    		return true;
    	} catch (NumberFormatException e) {
    		return false;
    	}
    }
	/**
	 * 显示里程/排量设置对话框
	 */
	Handler haveSetYLAndPLHandler = new Handler(){
		// Message 1 shows the mileage and displacement dialog built on textEntryView;
		// BusLiChengAndPaiLiang and BusLCPLChaoShi with chaoshi 0 post it.
		public void handleMessage(Message msg) {
			if(msg.what == 1){
				// et_lc takes at most 10 characters from the number input class; et_pl uses the
				// phone input class and at most 4 characters, enough for values like 1.6 or 25.5.
				et_lc.setInputType(InputType.TYPE_CLASS_NUMBER);
				InputFilter[] filters = {new InputFilter.LengthFilter(10)};
				et_lc.setFilters(filters);
				et_pl.setInputType(InputType.TYPE_CLASS_PHONE);
				InputFilter[] filter = {new InputFilter.LengthFilter(4)};
				et_pl.setFilters(filter);
				// A view can have only one parent, so the reused entry view is removed from the
				// previous dialog before setView adds it again.
				if (textEntryView.getParent() != null) {
					((ViewGroup) textEntryView.getParent()).removeView(textEntryView);
				}
				android.app.AlertDialog alert = new AlertDialog.Builder(getActivity())
				.setTitle(R.string.menu_settings).setView(textEntryView)
				.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Checks run in this order and stop at the first failure, each calling
						// closeDialog(false) and showing a toast: mileage empty, mileage above
						// 4294967295, displacement empty, first character Chinese, all letters,
						// not a number, ten times the value above 255 or below 0.
						if (et_lc.getText().toString().trim() == null || et_lc.getText().toString().equals("")) {
							closeDialog(false, dialog);
							Toast.makeText(getActivity(), getString(R.string.qichezonglicheng_not_null), Toast.LENGTH_SHORT).show();
						} else if (Long.valueOf(et_lc.getText().toString())>4294967295l) {
							closeDialog(false, dialog);
							Toast.makeText(getActivity(), getString(R.string.qichezonglicheng_not_over), Toast.LENGTH_SHORT).show();
						} else if (et_pl.getText().toString().trim() == null || et_pl.getText().toString().equals("")) {
							closeDialog(false, dialog);
							Toast.makeText(getActivity(), getString(R.string.qichepailiang_not_null), Toast.LENGTH_SHORT).show();
						}else if (isChinese(et_pl.getText().toString())) {
							Log.i("Home_Fragment", "isC");
							closeDialog(false, dialog);
							Toast.makeText(getActivity(), getString(R.string.qichepailiang_is_wrong), Toast.LENGTH_SHORT).show();
						}else if (isEnglish(et_pl.getText().toString())) {
							Log.i("Home_Fragment", "isE");
							closeDialog(false, dialog);
							Toast.makeText(getActivity(), getString(R.string.qichepailiang_is_wrong), Toast.LENGTH_SHORT).show();
						}else if (!isNumber(et_pl.getText().toString())) {
							closeDialog(false, dialog);
							Toast.makeText(getActivity(), getString(R.string.qichepailiang_is_wrong), Toast.LENGTH_SHORT).show();
						}else if (Double.valueOf(et_pl.getText().toString())*10>255) {
							closeDialog(false, dialog);
							Toast.makeText(getActivity(), getString(R.string.qichepailiang_not_over), Toast.LENGTH_SHORT).show();
						}else if (Double.valueOf(et_pl.getText().toString())*10<0) {
							closeDialog(false, dialog);
							Toast.makeText(getActivity(), getString(R.string.qichepailiang_not_below), Toast.LENGTH_SHORT).show();
						}else{
							closeDialog(true, dialog);
							// Example: password 1234, mileage 12345 and displacement 1.6 give
							// 1234#KL*12345*16#; the int cast drops any fraction left after
							// scaling.
							final String SMSContent = car.getTerminalpwd() + "#KL*"+et_lc.getText().toString()+"*"+(int)(Double.valueOf(et_pl.getText().toString())*10) + "#";
	    					byte[] bUlc = Common.LongToBytes(Long.valueOf(et_lc.getText().toString()));
	    					// Five bytes: bytes 4 to 7 of the array Common.LongToBytes returns for
	    					// the mileage, then the scaled displacement.
	    					byte[] bUpl = new byte[]{bUlc[4],bUlc[5],bUlc[6],bUlc[7],(byte) (int)(Double.valueOf(et_pl.getText().toString())*10)};
	    					
	    					// With a connected, logged-in socket the bytes go out in a frame and
	    					// SMSContent is only handed to the loading screen; otherwise the user
	    					// is asked whether to send it by SMS.
	    					if (PublicCls.Socket_IsConnect == true && PublicCls.Socket_IsLogin == true) {
	    						int iDataID = ByteCls.CreateDataID();
    							// 发送TCP数据
    							if (PublicCls._Socket_TCPClient != null) { 
    								getActivity().getSharedPreferences("show_plandlc", Context.MODE_PRIVATE).edit().putBoolean("shoule_show_msg", true).commit();
    								byte[] bTcpData = ByteCls.CreatData_09(PublicCls.This_MobileID, iDataID, Common.ServerTime, car.getBusid() + "|" + car.getMastertel() + "|" + car.getTerminalpwd(), (byte)54, bUpl);
    								
    								// Recorded for resend under 9 and the data ID, then queued on
    								// the TCP client; show_plandlc.shoule_show_msg was set just
    								// before.
    								PublicCls.ReSend_Add((byte)9, iDataID, bTcpData);
    								PublicCls._Socket_TCPClient.SendBytesList_Add(bTcpData);
    							}
	    						//调用画面等待类
	    						Common.Loading_Show(getActivity(), getString(R.string.Sending), "0x09", iDataID, SMSContent, (byte)54, Common.ServerTime);
	    					} else {
								// Not cancelable, so the user must choose: OK stores set_lc_pl.set
								// and sends SMSContent to car.getBustel() through SendSmsUtil,
								// Cancel reports 10010 with a toHometoDo toast.
								AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
						        alertDialog.setMessage(getString(R.string.NotConnect_Prompt))
						        	.setCancelable(false)
						        	.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
						        		public void onClick(DialogInterface dialog, int id) {
						        			getActivity().getSharedPreferences("set_lc_pl", Context.MODE_PRIVATE).edit().putBoolean("set", true).commit();
						        			//发送短信指令
									    	new SendSmsUtil(getActivity(), car.getBustel(), SMSContent);
						        		}
						        	})
						        	.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
						        		public void onClick(DialogInterface dialog, int id) {
											Log.i("Home_Fragment", "进入此方法");
											busHomeDoListener.onBusHomeDo(10010);
											Toast.makeText(getActivity(), R.string.toHometoDo, Toast.LENGTH_SHORT).show();
						        		}
						        	});
						        AlertDialog alert = alertDialog.create();
						        alert.show();
							}
						}
					}
				})
				.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
					// Cancel lets the dialog close, reports 10010 and shows toHometoDo.
					public void onClick(DialogInterface dialog, int whichButton) {
						closeDialog(true, dialog);
						busHomeDoListener.onBusHomeDo(10010);
						Toast.makeText(getActivity(), R.string.toHometoDo, Toast.LENGTH_SHORT).show();
					}
				}).create();
				
				// Back cannot dismiss it, so the dialog ends only through one of its buttons.
				alert.setCancelable(false);
				alert.show();
			}
		};
	};
	
	/**
	 * Animates a needle from fromDegrees to toDegrees around a pivot given as fractions of the
	 * image's own size; callers then store toDegrees as the new resting angle.
	 */
	private void initRotata(float fromDegrees,float toDegrees,float pivotXValue,float pivotYValue,ImageView caridv){
        // pivotXType 动画在x轴相对于物件位置类型  pivotXValue 动画相对于物件的x坐标的开始位置 pivotYType 动画在y轴相对于物件的位置类型 pivotYValue 动画相对于物件的y坐标的开始位置 
        lip = new LinearInterpolator();
        int pivotXType = Animation.RELATIVE_TO_SELF, pivotYType = Animation.RELATIVE_TO_SELF;  
        
        rotateAnimation = new RotateAnimation(fromDegrees, toDegrees, pivotXType, pivotXValue, pivotYType, pivotYValue);  
        rotateAnimation.setInterpolator(lip);  
        rotateAnimation.setDuration(1000);//设置动画持续时间  
        // fillAfter keeps the image at toDegrees after the one-second linear run; without it the
        // needle would snap back to its layout angle.
        rotateAnimation.setFillAfter(true);
        // A new animation replaces any running one on the same image, and it starts from the
        // stored from* angle, not from wherever the old one had reached.
        caridv.startAnimation(rotateAnimation); 
	}
	
	/**
     * 页面切换时更新指示点
     */
    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Attached only to viewPager_not88. Pages map to dots by remainder modulo 3: 2 focuses
         * dot_1, 0 dot_2 and 1 dot_3, with pages 0 to 2 tested first. Example: the start page 500
         * leaves remainder 2, so swiping to 501 focuses dot_2 and 502 dot_3.
         */
        @Override
        public void onPageSelected(int pageNumber) {
            if (pageNumber == 2) {
                dot_1.setBackgroundResource(R.drawable.dot_focused);
                dot_2.setBackgroundResource(R.drawable.dot_normal);
                dot_3.setBackgroundResource(R.drawable.dot_normal);
            } else if (pageNumber == 0) {
                dot_1.setBackgroundResource(R.drawable.dot_normal);
                dot_2.setBackgroundResource(R.drawable.dot_focused);
                dot_3.setBackgroundResource(R.drawable.dot_normal);
            } else if (pageNumber == 1) {
                dot_1.setBackgroundResource(R.drawable.dot_normal);
                dot_2.setBackgroundResource(R.drawable.dot_normal);
                dot_3.setBackgroundResource(R.drawable.dot_focused);
            } else if ((pageNumber)%3 == 2) {
            	dot_1.setBackgroundResource(R.drawable.dot_focused);
            	dot_2.setBackgroundResource(R.drawable.dot_normal);
            	dot_3.setBackgroundResource(R.drawable.dot_normal);
            } else if ((pageNumber+0)%3 == 0) {
            	dot_1.setBackgroundResource(R.drawable.dot_normal);
            	dot_2.setBackgroundResource(R.drawable.dot_focused);
            	dot_3.setBackgroundResource(R.drawable.dot_normal);
            } else if ((pageNumber-1)%3 == 0) {
            	dot_1.setBackgroundResource(R.drawable.dot_normal);
            	dot_2.setBackgroundResource(R.drawable.dot_normal);
            	dot_3.setBackgroundResource(R.drawable.dot_focused);
            } 
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {}
        
        @Override
        public void onPageScrollStateChanged(int arg0) {}
    }
}
