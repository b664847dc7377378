/*
 * Runs a status check screen for the car selected in the "carInfo" preferences. onCreate registers
 * a receiver for the "check_ok" and "check_cancle" broadcasts, shows a sending dialog for the 0x15
 * request and starts a polling thread. A "check_ok" broadcast sets CommonUtil.BusCheckNow, which
 * lets that thread post step messages to the handler; these scroll the R.array.obd list and end
 * with a finish message. The finish step reads four counts from the "OBDGZCount" preferences,
 * turns them into a score, a rating and a result animation, and saves the score under the car id
 * in "checkCount". The four result tiles open BusCheckResultActivity, and the two re-check images
 * send a new 0x15 request and reset the screen.
 */
package com.velvalio.aczst;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velvalio.aczst.adapter.OBDListAdapter;
import com.velvalio.aczst.db.DBManager;
import com.velvalio.aczst.entity.Car;
import com.velvalio.aczst.receiver.DemoApplication;
import com.velvalio.aczst.util.CommonUtil;
import com.velvalio.aczst.util.PublicCls;
import com.cynoria.uuzodll.ByteCls;
import com.cynoria.uuzodll.Common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The screen moves through three states: waiting for "check_ok", scrolling while BusCheckNow is
 * true, and showing results after handler message 0. The re-check listeners return it to the
 * waiting state.
 */
public class BusCheckActivity extends Activity {
	protected static final int BUSCHECKFINISH = 1;
	private ListView mListView;
	private List<String> obdList;
	private OBDListAdapter obdListAdapter;
	private String[] obd;
	private Button check_dl_btn, check_dp_btn, check_cs_btn, check_xh_btn;
	private ImageView check_iv_round, check_iv_rounding, check_iv_round_dun,
			check_iv_rounding_dun;
	private ImageView check_iv_checked;
	private FrameLayout check_pro_fl;
	private TextView check_result_description, check_result_description_start,
			check_result_hint;
	private TextView check_tv_now;
	private Animation rotateAnimation, rotateAnimation_dun;
	private RatingBar check_ratingbar;
	private FrameLayout check_dl, check_dp, check_cs, check_xh;
	private TextView check_dl_tv, check_dp_tv, check_cs_tv, check_xh_tv,
			check_tv_checked;
	private TextView check_time;
	/**
	 * Static handle set in onCreate. onDestroy clears it only when it still points to this
	 * instance, so a newer instance keeps its reference.
	 */
	public static BusCheckActivity instance = null;
	private ImageView check_progress, check_pro_iv, check_iv, check_result_iv;
	private TextView titleTextView;
	private Animation translateAnimation;
	/**
	 * Volatile because the polling thread reads it to decide when to exit its loop, while
	 * onDestroy writes it on the main thread.
	 */
	private volatile boolean IsDestroy = false;
	private LinearInterpolator lip;
	private ScrollView check_ll;
	private ImageButton app_title_ib;

	/**
	 * Measured width of check_progress in pixels, used as the start offset of translateAnimation.
	 */
	private int fromP = 0;
	/**
	 * Current scroll position in obdList. It starts at 15, grows by 15 on each handler step
	 * message and is reset to 15 by both re-check listeners. It is volatile because the polling
	 * thread compares it with the list size.
	 */
	private volatile int obdCount = 15;
	/**
	 * PCount, BCount, CCount and UCount stay 0 until the finish message loads them from
	 * "OBDGZCount", so tapping a tile before a check completes never sets the chat flag.
	 */
	private int PCount = 0;
	private int BCount = 0;
	private int CCount = 0;
	private int UCount = 0;

	/**
	 * Binds every view once and wires the title button. That button clears the stored counts,
	 * returns result code 1 and finishes, which is the same path the back key takes.
	 */
	private void initView() {
		mListView = (ListView) findViewById(R.id.check_lv);
		check_iv = (ImageView) findViewById(R.id.check_iv);
		check_progress = (ImageView) findViewById(R.id.check_progress);
		titleTextView = (TextView) findViewById(R.id.app_title_tv);
		check_tv_now = (TextView) findViewById(R.id.check_tv_now);
		check_iv_round = (ImageView) findViewById(R.id.check_iv_round);
		check_iv_rounding = (ImageView) findViewById(R.id.check_iv_rounding);
		check_iv_round_dun = (ImageView) findViewById(R.id.check_iv_round_dun);
		check_iv_rounding_dun = (ImageView) findViewById(R.id.check_iv_rounding_dun);
		check_iv_checked = (ImageView) findViewById(R.id.check_iv_checked);
		check_ratingbar = (RatingBar) findViewById(R.id.check_ratingbar);
		check_ll = (ScrollView) findViewById(R.id.check_ll);
		check_dl = (FrameLayout) findViewById(R.id.check_dl);
		check_dp = (FrameLayout) findViewById(R.id.check_dp);
		check_cs = (FrameLayout) findViewById(R.id.check_cs);
		check_xh = (FrameLayout) findViewById(R.id.check_xh);
		check_dl_btn = (Button) findViewById(R.id.check_dl_btn);
		check_dp_btn = (Button) findViewById(R.id.check_dp_btn);
		check_cs_btn = (Button) findViewById(R.id.check_cs_btn);
		check_xh_btn = (Button) findViewById(R.id.check_xh_btn);
		check_pro_fl = (FrameLayout) findViewById(R.id.check_pro_fl);
		check_result_description = (TextView) findViewById(R.id.check_result_description);
		check_result_description_start = (TextView) findViewById(R.id.check_result_description_start);
		check_result_hint = (TextView) findViewById(R.id.check_result_hint);
		check_dl_tv = (TextView) findViewById(R.id.check_dl_tv);
		check_dp_tv = (TextView) findViewById(R.id.check_dp_tv);
		check_cs_tv = (TextView) findViewById(R.id.check_cs_tv);
		check_xh_tv = (TextView) findViewById(R.id.check_xh_tv);
		check_tv_checked = (TextView) findViewById(R.id.check_tv_checked);
		check_time = (TextView) findViewById(R.id.check_time);
		check_pro_iv = (ImageView) findViewById(R.id.check_pro_iv);
		check_result_iv = (ImageView) findViewById(R.id.check_result_iv);
		app_title_ib = (ImageButton) findViewById(R.id.app_list_ib);
		app_title_ib
				.setBackgroundResource(R.drawable.selector_app_tiltle_return_ib);
		app_title_ib.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the stored counts first so the next check does not start with totals from
				// this one.
				initOBDBeZroe();
				Intent intent = new Intent(BusCheckActivity.this,
						MainActivity.class);
				BusCheckActivity.this.setResult(1, intent);
				finish();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bus_check);
		busCheckActivityReceiver = new BusCheckActivityReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("check_cancle");
		intentFilter.addAction("check_ok");
		registerReceiver(busCheckActivityReceiver, intentFilter);
		// Publishes this activity through Common.context and the static instance. onDestroy undoes
		// both only if they still refer to this object.
		Common.context = this;
		instance = this;
		// BusCheckNow starts false, so the polling thread idles until a "check_ok" broadcast
		// arrives.
		CommonUtil.CarStatusNeedToSend_0X15 = true;
		CommonUtil.BusCheckNow = false;
		obd = getResources().getStringArray(R.array.obd);
		obdList = new ArrayList<String>();
		// The adapter gets a fixed-size list backed by the resource array. Its size is the bound
		// the polling thread checks against obdCount.
		obdList = Arrays.asList(obd);
		initView();
		initListener();
		titleTextView.setText(R.string.car_status_title);
		IsDestroy = false;
		obdListAdapter = new OBDListAdapter(this, obdList);
		mListView.setAdapter(obdListAdapter);
		obdListAdapter.notifyDataSetChanged();
		// The list stays hidden until "check_ok" makes it visible and the scrolling starts.
		mListView.setVisibility(View.GONE);
		// Each rotation runs from 0 to 1800 degrees, which is five full turns, about the centre of
		// the view.
		rotateAnimation = new RotateAnimation(0, 1800,
				Animation.RELATIVE_TO_SELF, 0.5f, // 基线是自己，并且x坐标轴是自己宽度的
				// 50%的地方
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation_dun = new RotateAnimation(0, 1800,
				Animation.RELATIVE_TO_SELF, 0.5f, // 基线是自己，并且x坐标轴是自己宽度的
				// 50%的地方
				Animation.RELATIVE_TO_SELF, 0.5f);

		lip = new LinearInterpolator();// 不停顿
		// Measures with UNSPECIFIED specs because the layout has not been laid out yet in
		// onCreate, so getWidth would still be 0.
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		check_progress.measure(w, h);
		fromP = check_progress.getMeasuredWidth();
		Log.i("BusCheckActivity", "fromP=" + fromP);
		// Slides horizontally from -fromP+30 to -15 pixels. For example, a measured width of 300
		// gives a run from -270 to -15.
		translateAnimation = new TranslateAnimation(-fromP + 30.0f, -15.0f, 0, 0);
		// Shows the sending dialog for the 0x15 request as soon as the screen opens. The check
		// then waits for the "check_ok" broadcast.
		Common.Loading_Show(BusCheckActivity.this,
				getString(R.string.Sending), "0x15", 0, null,
				(byte) 0x0, Common.ServerTime);
		// Started last, after the views and animations exist, because the messages it posts lead
		// the handler to touch those views.
		thread.start();
	}

	private void initListener() {
		check_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		check_dl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The tile/count/type pairs are dl with PCount and type 1, dp with CCount and type
				// 2, cs with BCount and type 3, and xh with UCount and type 4. The chat type is
				// saved only when that count is non-zero. "checkfrom" is always written, so the
				// result screen can read it from preferences as well as from the extra.
				if (PCount != 0) {
					getSharedPreferences("Chat_now", MODE_PRIVATE).edit()
							.putInt("type", 1).commit();
					CommonUtil.CarStatusNeedToChat = true;
				}
				getSharedPreferences("CheckResultFrom", MODE_PRIVATE).edit()
						.putString("checkfrom", "dl").commit();
				startActivity(new Intent(BusCheckActivity.this,
						BusCheckResultActivity.class).putExtra("fromCheckWhat",
						"dl"));
			}
		});
		// Same action as tapping the dl tile itself.
		check_dl_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (PCount != 0) {
					getSharedPreferences("Chat_now", MODE_PRIVATE).edit()
							.putInt("type", 1).commit();
					CommonUtil.CarStatusNeedToChat = true;
				}
				getSharedPreferences("CheckResultFrom", MODE_PRIVATE).edit()
						.putString("checkfrom", "dl").commit();
				startActivity(new Intent(BusCheckActivity.this,
						BusCheckResultActivity.class).putExtra("fromCheckWhat",
						"dl"));
			}
		});
		check_dp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (CCount != 0) {
					getSharedPreferences("Chat_now", MODE_PRIVATE).edit()
							.putInt("type", 2).commit();
					CommonUtil.CarStatusNeedToChat = true;
				}

				getSharedPreferences("CheckResultFrom", MODE_PRIVATE).edit()
						.putString("checkfrom", "dp").commit();
				startActivity(new Intent(BusCheckActivity.this,
						BusCheckResultActivity.class).putExtra("fromCheckWhat",
						"dp"));
			}
		});
		// Same action as tapping the dp tile.
		check_dp_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (CCount != 0) {
					getSharedPreferences("Chat_now", MODE_PRIVATE).edit()
							.putInt("type", 2).commit();
					CommonUtil.CarStatusNeedToChat = true;
				}
				getSharedPreferences("CheckResultFrom", MODE_PRIVATE).edit()
						.putString("checkfrom", "dp").commit();
				startActivity(new Intent(BusCheckActivity.this,
						BusCheckResultActivity.class).putExtra("fromCheckWhat",
						"dp"));
			}
		});
		check_cs.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (BCount != 0) {
					getSharedPreferences("Chat_now", MODE_PRIVATE).edit()
							.putInt("type", 3).commit();
					CommonUtil.CarStatusNeedToChat = true;
				}
				getSharedPreferences("CheckResultFrom", MODE_PRIVATE).edit()
						.putString("checkfrom", "cs").commit();
				startActivity(new Intent(BusCheckActivity.this,
						BusCheckResultActivity.class).putExtra("fromCheckWhat",
						"cs"));
			}
		});
		// Same action as tapping the cs tile.
		check_cs_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (BCount != 0) {
					getSharedPreferences("Chat_now", MODE_PRIVATE).edit()
							.putInt("type", 3).commit();
					CommonUtil.CarStatusNeedToChat = true;
				}
				getSharedPreferences("CheckResultFrom", MODE_PRIVATE).edit()
						.putString("checkfrom", "cs").commit();
				startActivity(new Intent(BusCheckActivity.this,
						BusCheckResultActivity.class).putExtra("fromCheckWhat",
						"cs"));
			}
		});
		check_xh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (UCount != 0) {
					getSharedPreferences("Chat_now", MODE_PRIVATE).edit()
							.putInt("type", 4).commit();
					CommonUtil.CarStatusNeedToChat = true;
				}
				getSharedPreferences("CheckResultFrom", MODE_PRIVATE).edit()
						.putString("checkfrom", "xh").commit();
				startActivity(new Intent(BusCheckActivity.this,
						BusCheckResultActivity.class).putExtra("fromCheckWhat",
						"xh"));
			}
		});
		// Same action as tapping the xh tile.
		check_xh_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (UCount != 0) {
					getSharedPreferences("Chat_now", MODE_PRIVATE).edit()
							.putInt("type", 4).commit();
					CommonUtil.CarStatusNeedToChat = true;
				}
				getSharedPreferences("CheckResultFrom", MODE_PRIVATE).edit()
						.putString("checkfrom", "xh").commit();
				startActivity(new Intent(BusCheckActivity.this,
						BusCheckResultActivity.class).putExtra("fromCheckWhat",
						"xh"));
			}
		});
		// Starts a new check from the result view. The UI reset below runs even when no request
		// could be sent.
		check_iv_checked.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A new 0x15 request is queued only when a monitored id is set and the socket
				// client exists.
				if (!PublicCls.NowMonitorBusID.equalsIgnoreCase("")
						&& PublicCls._Socket_TCPClient != null) {
					DBManager db = new DBManager(BusCheckActivity.this);

					// The _id saved in "carInfo" is used as the index into the application's car
					// list. The same value is copied to PublicCls.bus_AutoID so the finish step
					// saves the score under that key.
					Car car = ((DemoApplication) getApplication()).getAllCarList().get(getSharedPreferences("carInfo",
							BusCheckActivity.this.MODE_PRIVATE).getInt("_id",
							-1));
					PublicCls.bus_AutoID = getSharedPreferences("carInfo", MODE_PRIVATE).getInt("_id", -1);

					int DataID = ByteCls.CreateDataID();
					// The request payload joins the bus id, master phone number and terminal
					// password with '|'.
					PublicCls._Socket_TCPClient.SendBytesList_Add(
							ByteCls.CreatData_15(PublicCls.This_MobileID,
									DataID, Common.ServerTime, car.getBusid()
											+ "|" + car.getMastertel() + "|"
											+ car.getTerminalpwd()));
					Log.i("MainActivity", "Thread_Check_ReceiveData_carStatus_0x15发送中"
							+ Common.context);
					db.closeDB();
					Common.Loading_Show(BusCheckActivity.this,
							getString(R.string.Sending), "0x15", 0, null,
							(byte) 0x0, Common.ServerTime);
				}
				// Clears the stored counts and time, then restores the waiting layout. Resetting
				// obdCount to 15 makes the next scroll start from the top.
				initOBDBeZroe();
				check_tv_now.setText(getResources().getString(
						R.string.now_check_car_status_ready));
				check_iv_round.setVisibility(View.VISIBLE);
				check_iv_rounding.setVisibility(View.VISIBLE);
				check_iv_round_dun.setVisibility(View.VISIBLE);
				check_iv_rounding_dun.setVisibility(View.VISIBLE);
				check_iv.setVisibility(View.VISIBLE);
				check_pro_fl.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				check_progress.setVisibility(View.GONE);
				check_result_hint.setVisibility(View.VISIBLE);
				check_pro_iv.setVisibility(View.GONE);
				check_iv_checked.setVisibility(View.GONE);
				check_ratingbar.setVisibility(View.GONE);
				findViewById(R.id.check_iv_fg).setVisibility(View.GONE);
				findViewById(R.id.check_tv_ll).setVisibility(View.GONE);
				check_ll.setVisibility(View.GONE);
				check_dp_tv.setVisibility(View.GONE);
				check_dl_tv.setVisibility(View.GONE);
				check_cs_tv.setVisibility(View.GONE);
				check_xh_tv.setVisibility(View.GONE);
				obdCount = 15;
			}
		});
		// Works like the check_iv_checked listener, except that it also hides check_result_iv and
		// check_result_hint instead of leaving the hint visible.
		check_result_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!PublicCls.NowMonitorBusID.equalsIgnoreCase("")
						&& PublicCls._Socket_TCPClient != null) {
					DBManager db = new DBManager(BusCheckActivity.this);

					Car car = ((DemoApplication) getApplication()).getAllCarList().get(getSharedPreferences("carInfo",
							BusCheckActivity.this.MODE_PRIVATE).getInt("_id",
							-1));
					PublicCls.bus_AutoID = getSharedPreferences("carInfo", MODE_PRIVATE).getInt("_id", -1);

					int DataID = ByteCls.CreateDataID();
					PublicCls._Socket_TCPClient.SendBytesList_Add(
							ByteCls.CreatData_15(PublicCls.This_MobileID,
									DataID, Common.ServerTime, car.getBusid()
											+ "|" + car.getMastertel() + "|"
											+ car.getTerminalpwd()));
					Log.i("MainActivity", "Thread_Check_ReceiveData_carStatus_0x15发送中"
							+ Common.context);
					db.closeDB();
					Common.Loading_Show(BusCheckActivity.this,
							getString(R.string.Sending), "0x15", 0, null,
							(byte) 0x0, Common.ServerTime);
				}
				initOBDBeZroe();
				check_tv_now.setText(getResources().getString(
						R.string.now_check_car_status_ready));
				check_iv_round.setVisibility(View.VISIBLE);
				check_iv_rounding.setVisibility(View.VISIBLE);
				check_iv_round_dun.setVisibility(View.VISIBLE);
				check_iv_rounding_dun.setVisibility(View.VISIBLE);
				check_iv.setVisibility(View.VISIBLE);
				check_pro_fl.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				check_progress.setVisibility(View.GONE);
				check_pro_iv.setVisibility(View.GONE);
				check_result_iv.setVisibility(View.GONE);
				check_result_hint.setVisibility(View.GONE);
				check_iv_checked.setVisibility(View.GONE);
				check_ratingbar.setVisibility(View.GONE);
				findViewById(R.id.check_iv_fg).setVisibility(View.GONE);
				findViewById(R.id.check_tv_ll).setVisibility(View.GONE);
				check_ll.setVisibility(View.GONE);
				check_dp_tv.setVisibility(View.GONE);
				check_dl_tv.setVisibility(View.GONE);
				check_cs_tv.setVisibility(View.GONE);
				check_xh_tv.setVisibility(View.GONE);
				obdCount = 15;
			}
		});
	}

	/**
	 * Called on "check_ok". All three view animations run 10 seconds with a linear interpolator
	 * and hold their end state. The frame animation is kept in a field so that "check_cancle" can
	 * stop it.
	 */
	private void initRounding() {
		rotateAnimation.setInterpolator(lip);
		rotateAnimation.setDuration(10000);// 设置动画持续时间
		rotateAnimation.setFillAfter(true);
		check_iv_rounding.startAnimation(rotateAnimation);
		rotateAnimation_dun.setInterpolator(lip);
		rotateAnimation_dun.setDuration(10000);// 设置动画持续时间
		rotateAnimation_dun.setFillAfter(true);
		check_iv_rounding_dun.startAnimation(rotateAnimation_dun);
		translateAnimation.setInterpolator(lip);
		translateAnimation.setDuration(10000);// 设置动画持续时间
		translateAnimation.setFillAfter(true);
		check_progress.startAnimation(translateAnimation);
		check_pro_iv.setImageResource(R.drawable.check_progress_animation);
		animationDrawable = (AnimationDrawable) check_pro_iv.getDrawable();
		animationDrawable.start();
	}

	/**
	 * Zeroes the four counts and clears the time string "T". Each key is committed separately, so
	 * after this call the finish step would show a score of 100 and an empty time.
	 */
	private void initOBDBeZroe() {
		getSharedPreferences("OBDGZCount", MODE_PRIVATE).edit()
				.putInt("P", 0).commit();
		getSharedPreferences("OBDGZCount", MODE_PRIVATE).edit()
				.putInt("B", 0).commit();
		getSharedPreferences("OBDGZCount", MODE_PRIVATE).edit()
				.putInt("C", 0).commit();
		getSharedPreferences("OBDGZCount", MODE_PRIVATE).edit()
				.putInt("U", 0).commit();
	
		getSharedPreferences("OBDGZCount", MODE_PRIVATE).edit()
				.putString("T", "").commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Setting this flag makes the polling thread leave its loop within about one 27 ms sleep.
		IsDestroy = true;
		unregisterReceiver(busCheckActivityReceiver);
		if (instance == this) {
			instance = null;
		}
		if (Common.context == this) {
			Common.context = null;
		}
	}



	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views that the polling thread cannot.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Finish message: scrolls to the end of the list, switches to the result layout
				// and computes the score from the stored counts.
				mListView.setSelection(obdList.size());
				check_iv_round.setVisibility(View.GONE);
				check_iv_rounding.setVisibility(View.GONE);
				check_iv_round_dun.setVisibility(View.GONE);
				check_iv_rounding_dun.setVisibility(View.GONE);
				mListView.setVisibility(View.GONE);
				check_iv.setVisibility(View.GONE);
				check_pro_fl.setVisibility(View.GONE);
				check_iv_checked.setVisibility(View.VISIBLE);
				check_result_iv.setVisibility(View.VISIBLE);
				check_result_hint.setVisibility(View.VISIBLE);
				findViewById(R.id.check_tv_ll).setVisibility(View.VISIBLE);
				check_tv_now.setText(getResources().getString(
						R.string.now_check_car_status_complate));
				check_ll.setVisibility(View.VISIBLE);
				PCount = getSharedPreferences("OBDGZCount", MODE_PRIVATE)
						.getInt("P", 0);
				BCount = getSharedPreferences("OBDGZCount", MODE_PRIVATE)
						.getInt("B", 0);
				CCount = getSharedPreferences("OBDGZCount", MODE_PRIVATE)
						.getInt("C", 0);
				UCount = getSharedPreferences("OBDGZCount", MODE_PRIVATE)
						.getInt("U", 0);
				
			
				// Each badge is shown only for a positive count. Zero counts leave the badge in
				// whatever state the last reset gave it, which is hidden.
				if (PCount > 0) {
					check_dl_tv.setVisibility(View.VISIBLE);
					check_dl_tv.setText("" + PCount);
				}
				if (BCount > 0) {
					check_cs_tv.setVisibility(View.VISIBLE);
					check_cs_tv.setText("" + BCount);
				}
				if (CCount > 0) {
					check_dp_tv.setVisibility(View.VISIBLE);
					check_dp_tv.setText("" + CCount);
				}
				if (UCount > 0) {
					check_xh_tv.setVisibility(View.VISIBLE);
					check_xh_tv.setText("" + UCount);
				}

				/**
				 * 此处获得P,B,C,U行数
				 */
				if (PCount + BCount + CCount + UCount > 0) {
					// The score is 100 minus 5 per counted item minus 5 more. For example, 1 item
					// gives 90, 3 give 80 and 14 give 25. For 15 items the score is 20, and from
					// 20 items upward it becomes negative.
					check_tv_checked.setText((100 - ((PCount + BCount + CCount + UCount) * 5)-5)
							+ "");
					getSharedPreferences("checkCount", MODE_PRIVATE)
							.edit()
							.putInt(
									"" + PublicCls.bus_AutoID,
									(100 - ((PCount + BCount + CCount + UCount) * 5)-5))
							.commit();
					// Each listed multiple of 5 from 25 to 90 picks its own animation. Any other
					// value, such as 20 or a negative score, falls to the default and shows the 0
					// animation, although the number text and the saved score keep the computed
					// value.
					switch ((100 - ((PCount + BCount + CCount + UCount) * 5)-5)) {
					case 0:
						check_result_animation_start(0);
						break;
					case 25:
						check_result_animation_start(25);
						break;
					case 30:
						check_result_animation_start(30);
						break;
					case 35:
						check_result_animation_start(35);
						break;
					case 40:
						check_result_animation_start(40);
						break;
					case 45:
						check_result_animation_start(45);
						break;
					case 50:
						check_result_animation_start(50);
						break;
					case 55:
						check_result_animation_start(55);
						break;
					case 60:
						check_result_animation_start(60);
						break;
					case 65:
						check_result_animation_start(65);
						break;
					case 70:
						check_result_animation_start(70);
						break;
					case 75:
						check_result_animation_start(75);
						break;
					case 80:
						check_result_animation_start(80);
						break;
					case 85:
						check_result_animation_start(85);
						break;
					case 90:
						check_result_animation_start(90);
						break;
					default:
						check_result_animation_start(0);
						break;
					}
				} else if (PCount + BCount + CCount + UCount==0) {
					// With no counted items the score skips the formula and is fixed at 100, which
					// is saved and animated.
					check_tv_checked.setText("100");
					getSharedPreferences("checkCount", MODE_PRIVATE)
							.edit()
							.putInt("" + PublicCls.bus_AutoID,100)
							.commit();
					check_result_animation_start(100);
				}

				/**
				 * *判定总评
				 */
				if (PCount + BCount + CCount + UCount == 0) {
					// Rating bands traced from the formula: 0 items gives 5 stars, 85 to 90 gives
					// 4, 70 down to 50 gives 3, 45 down to 25 gives 2, and 20 or less gives 1. A
					// score of 75 is not below 75 but is above 70, so it gets 4 stars.
					check_ratingbar.setRating(5.0f);
				} else if ((100 - ((PCount + BCount + CCount + UCount) * 5)-5) < 100
						&& (100 - ((PCount + BCount + CCount + UCount) * 5)-5) > 70) {
					check_ratingbar.setRating(4.0f);
				} else if ((100 - ((PCount + BCount + CCount + UCount) * 5)-5) < 75
						&& (100 - ((PCount + BCount + CCount + UCount) * 5)-5) > 45) {
					check_ratingbar.setRating(3.0f);
				} else if ((100 - ((PCount + BCount + CCount + UCount) * 5)-5) < 50
						&& (100 - ((PCount + BCount + CCount + UCount) * 5)-5) > 20) {
					check_ratingbar.setRating(2.0f);
				} else if ((100 - ((PCount + BCount + CCount + UCount) * 5)-5) < 25) {
					check_ratingbar.setRating(1.0f);
				}

				// The time text comes from the "T" string in "OBDGZCount". It is empty after
				// initOBDBeZroe until something else writes it.
				check_time.setText(getString(R.string.check_Description_start)
						+ " "
						+ getSharedPreferences("OBDGZCount", MODE_PRIVATE)
								.getString("T", "") + " "
						+ getString(R.string.check_Description_end));
				// Clearing the flag stops the polling thread from posting further messages, so the
				// finish step runs once per check unless the thread has already queued more.
				CommonUtil.BusCheckNow = false;
				break;

			// Step message: scrolls to the current position, then advances it by 15.
			case 1:
				// 滚动列表，并按进度切换当前检测项的提示
				mListView.setSelection(obdCount);
				obdCount = obdCount + 15;
				// The status text changes when obdCount crosses 1148, 2229 and 5001. Starting from
				// 15 in steps of 15, the first change happens at 1155, after 76 steps.
				if (obdCount >= 1148 && obdCount < 2229) {
					check_tv_now.setText(getResources().getString(
							R.string.now_check_car_status_c));
				} else if (obdCount >= 2229 && obdCount < 5001) {
					check_tv_now.setText(getResources().getString(
							R.string.now_check_car_status_p));
				} else if (obdCount >= 5001) {
					check_tv_now.setText(getResources().getString(
							R.string.now_check_car_status_u));
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Polls every 27 ms until IsDestroy is set. It only posts messages while BusCheckNow is true,
	 * and it reads obdCount, which only the handler changes.
	 */
	Thread thread = new Thread() {
		@Override
		public void run() {
			while (!IsDestroy) {
				if (CommonUtil.BusCheckNow) {
					// Sends a step while another 15 rows still fit in the list. Otherwise it sends
					// the finish message, which clears BusCheckNow.
					if (obdCount + 15 < obdList.size()) {
						handler.sendMessage(handler.obtainMessage(1));
					} else {
						handler.sendMessage(handler.obtainMessage(0));
					}
				}
				try {
					// Any exception from the sleep is ignored, so the loop keeps running until
					// IsDestroy is set.
					sleep(27);
				} catch (Exception e) {
				}
			}
		}
	};
	private BusCheckActivityReceiver busCheckActivityReceiver;
	/**
	 * Set in initRounding and stopped on "check_cancle". The null check there covers a cancel that
	 * arrives before any "check_ok".
	 */
	private AnimationDrawable animationDrawable;
	private AnimationDrawable result_animationDrawable;

	/**
	 * Back is consumed here and other keys get the default handling. Back also clears the counts and
	 * returns result code 1 before finishing.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			initOBDBeZroe();
			Intent intent = new Intent(BusCheckActivity.this, MainActivity.class);
			setResult(1, intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Sets the description text through initGetScore and starts the frame animation that matches
	 * the score. Only 25 to 90 in steps of 5, and 100, have their own drawables.
	 */
	public void check_result_animation_start(int i) {

		switch (i) {
		// Although listed first, default only matches values that no other case names, for example
		// 0, 20 or a negative score.
		default:
			initGetScore(0);
			check_result_iv
					.setImageResource(R.drawable.check_result_animation_0);
			result_animationDrawable = (AnimationDrawable) check_result_iv
					.getDrawable();
			result_animationDrawable.start();
			break;
		case 25:
			initGetScore(25);
			check_result_iv
					.setImageResource(R.drawable.check_result_animation_25);
			result_animationDrawable = (AnimationDrawable) check_result_iv
					.getDrawable();
			result_animationDrawable.start();
			break;
		case 30:
			initGetScore(30);
			check_result_iv
					.setImageResource(R.drawable.check_result_animation_30);
			result_animationDrawable = (AnimationDrawable) check_result_iv
					.getDrawable();
			result_animationDrawable.start();
			break;
		case 35:
			initGetScore(35);
			check_result_iv
					.setImageResource(R.drawable.check_result_animation_35);
			result_animationDrawable = (AnimationDrawable) check_result_iv
					.getDrawable();
			result_animationDrawable.start();
			break;
		case 40:
			initGetScore(40);
			check_result_iv
					.setImageResource(R.drawable.check_result_animation_40);
			result_animationDrawable = (AnimationDrawable) check_result_iv
					.getDrawable();
			result_animationDrawable.start();
			break;
		case 45:
			initGetScore(45);
			check_result_iv
					.setImageResource(R.drawable.check_result_animation_45);
			result_animationDrawable = (AnimationDrawable) check_result_iv
					.getDrawable();
			result_animationDrawable.start();
			break;
		case 50:
			initGetScore(50);
			check_result_iv
					.setImageResource(R.drawable.check_result_animation_50);
			result_animationDrawable = (AnimationDrawable) check_result_iv
					.getDrawable();
			result_animationDrawable.start();
			break;
		case 55:
			initGetScore(55);
			check_result_iv
					.setImageResource(R.drawable.check_result_animation_55);
			result_animationDrawable = (AnimationDrawable) check_result_iv
					.getDrawable();
			result_animationDrawable.start();
			break;
		case 60:
			initGetScore(60);
			check_result_iv
					.setImageResource(R.drawable.check_result_animation_60);
			result_animationDrawable = (AnimationDrawable) check_result_iv
					.getDrawable();
			result_animationDrawable.start();
			break;
		case 65:
			initGetScore(65);
			check_result_iv
					.setImageResource(R.drawable.check_result_animation_65);
			result_animationDrawable = (AnimationDrawable) check_result_iv
					.getDrawable();
			result_animationDrawable.start();
			break;
		case 70:
			initGetScore(70);
			check_result_iv
					.setImageResource(R.drawable.check_result_animation_70);
			result_animationDrawable = (AnimationDrawable) check_result_iv
					.getDrawable();
			result_animationDrawable.start();
			break;
		case 75:
			initGetScore(75);
			check_result_iv
					.setImageResource(R.drawable.check_result_animation_75);
			result_animationDrawable = (AnimationDrawable) check_result_iv
					.getDrawable();
			result_animationDrawable.start();
			break;
		case 80:
			initGetScore(80);
			check_result_iv
					.setImageResource(R.drawable.check_result_animation_80);
			result_animationDrawable = (AnimationDrawable) check_result_iv
					.getDrawable();
			result_animationDrawable.start();
			break;
		case 85:
			initGetScore(85);
			check_result_iv
					.setImageResource(R.drawable.check_result_animation_85);
			result_animationDrawable = (AnimationDrawable) check_result_iv
					.getDrawable();
			result_animationDrawable.start();
			break;
		case 90:
			initGetScore(90);
			check_result_iv
					.setImageResource(R.drawable.check_result_animation_90);
			result_animationDrawable = (AnimationDrawable) check_result_iv
					.getDrawable();
			result_animationDrawable.start();
			break;
		case 100:
			initGetScore(100);
			check_result_iv
					.setImageResource(R.drawable.check_result_animation_100);
			result_animationDrawable = (AnimationDrawable) check_result_iv
					.getDrawable();
			result_animationDrawable.start();
			break;
		}
	}

	
	
	/**
	 * Maps a score to a description and colour in bands of 0–24, 25–49, 50–74 and 75–100. Only the
	 * top band is green; the others are red. Scores outside 0–100 other than 101 leave the text
	 * unchanged.
	 */
	private void initGetScore(int score) {
		if (score >= 0 && score < 25) {
			check_result_description
					.setText(getString(R.string.check_result_4));
			check_result_description.setTextColor(Color.rgb(255, 0, 0));
		} else if (score >= 25 && score < 50) {
			check_result_description
					.setText(getString(R.string.check_result_3));
			check_result_description.setTextColor(Color.rgb(255, 0, 0));
		} else if (score >= 50 && score < 75) {
			check_result_description
					.setText(getString(R.string.check_result_2));
			check_result_description.setTextColor(Color.rgb(255, 0, 0));
		} else if (score >= 75 && score <= 100) {
			check_result_description
					.setText(getString(R.string.check_result_1));
			check_result_description.setTextColor(Color.rgb(5, 235, 37));
		} else if (score == 101) {
			check_result_description
					.setText(getString(R.string.check_result_5));
			check_result_description.setTextColor(Color.rgb(255, 0, 0));
		}
	}

	/**
	 * Registered in onCreate and unregistered in onDestroy, so it only acts while this activity
	 * exists.
	 */
	private class BusCheckActivityReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// "check_ok" starts the visible check: it sets the flag the polling thread waits for,
			// starts the animations and shows the previous score for this car.
			if (intent.getAction().equals("check_ok")) {
				CommonUtil.BusCheckNow = true;
				check_progress.setVisibility(View.VISIBLE);
				check_result_hint.setVisibility(View.GONE);
				check_result_description_start.setText(getString(R.string.check_Result_last));
				
				// Reads the score saved by the last finished check for the current bus_AutoID. A
				// stored 0 or 101, or no stored value, is shown as "-".
				int score = getSharedPreferences("checkCount", MODE_PRIVATE).getInt(""+PublicCls.bus_AutoID, 0);
				if(score==0||score==101){
					check_result_description.setText("-");
				}else{
					check_result_description.setText(String.valueOf(score));
				}
				initRounding();
				mListView.setVisibility(View.VISIBLE);
				check_tv_now.setText(getResources().getString(
						R.string.now_check_car_status_b));
				Log.i("BusCheckActivity", "检测完成");
			} else if (intent.getAction().equals("check_cancle")) {
				Log.i("BusCheckActivity", "检测取消");
				// Cancelling stops the three view animations and the frame animation and hides the
				// list. It does not clear BusCheckNow, so a scroll already in progress keeps
				// receiving messages.
				rotateAnimation.cancel();
				rotateAnimation_dun.cancel();
				translateAnimation.cancel();
				if (animationDrawable != null) {
					animationDrawable.stop();
				}
				mListView.setVisibility(View.GONE);
			}
		}
	}
}
