/*
 * Lets the user edit one of three single-byte terminal parameters (types 41, 42 and 43) with a
 * SeekBar, then send it. onCreate reads the extras, loads the car and sets up the slider and its
 * labels for ParmType. The button turns the slider position into a byte payload and an SMS text.
 * When the shared socket is connected and logged in, it queues a 0x09 frame and shows a loading
 * view; otherwise it offers to send the SMS. Replies arrive as "BusSet" broadcasts, and a polling
 * thread offers the SMS fallback when the 0x09 loading view has waited more than 15 seconds.
 */
package com.velvalio.aczst;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velvalio.aczst.db.DBManager;
import com.velvalio.aczst.entity.Car;
import com.velvalio.aczst.receiver.DemoApplication;
import com.velvalio.aczst.util.PublicCls;
import com.velvalio.aczst.util.SendSmsUtil;
import com.cynoria.uuzodll.ByteCls;
import com.cynoria.uuzodll.Common;
import com.cynoria.uuzodll.ExitApplication;
import com.cynoria.uuzodll.MessageBox;

public class BusSetActivity_seekbar extends Activity {

	/**
	 * Set in onDestroy and read by the polling thread, so that thread leaves its loop within about
	 * a second of the activity being destroyed.
	 */
	volatile Boolean IsDestroy = false;
	String BusID = "";
	String BusNo = "";
	String BusTel = "";
	String MasterTel = "";
	String TerminalPwd = "";
	/**
	 * -1 means no car was given; it stays -1 only when the intent has no extras, which makes
	 * onCreate finish.
	 */
	int bus_AutoID = -1;
	private Car car;
	private DBManager mgr;
	/**
	 * Starting value from the extras, clamped per parameter type before it becomes the slider
	 * position.
	 */
	int Value_Int = 0;
	/**
	 * Selects the slider layout and the SMS prefix. With any value other than 41, 42 or 43 the
	 * button builds no payload, so it sends nothing and only writes the preference.
	 */
	byte ParmType = 0;

	/**
	 * Built on each button press and null until the first one, which is why the receiver falls
	 * back to "".
	 */
	private String SMSContent;
	private int _value;

	protected void onStart() {
		super.onStart();
	}

	/**
	 * The flag is set before the receiver is unregistered. Registration happens early in onCreate,
	 * so this unregister is balanced even when onCreate finishes early.
	 */
	public void onDestroy() {
		IsDestroy = true;
		unregisterReceiver(Set_seekbar_Receiver);
		super.onDestroy();
	}

	/**
	 * Checks once per second. It acts only while a loading view is shown, its show date is set,
	 * and its tag is "0x09", which the send button uses. Once ServerTime is more than 15 seconds
	 * past the show date, it posts message 0 to the UI handler.
	 */
	Thread Thread_TimeToUpdate = new Thread() {
		public void run() {
			while (IsDestroy == false) {
				if (Common.Loading_IsShow) {
					// A show date in year 1900 is treated as not set, so the timeout is skipped.
					if (Common.DateToStr(Common.Loading_ShowDate, "yyyy")
							.equalsIgnoreCase("1900") == false) {
						if (Common.Loading_Tag_String.equalsIgnoreCase("0x09") == true) {
							// 超过15秒无响应
							if (Common.DateAddSeconds(
									Common.Loading_ShowDate, 15).before(
									Common.ServerTime)) {

								FunHandler.sendMessage(FunHandler
										.obtainMessage(0));

							}
						}
					}
				}
				// Exceptions from sleep are swallowed, so an interrupt does not stop the loop;
				// only IsDestroy does.
				try {
					Thread.sleep(1000);
				} catch (Exception err) {
				}
			}
		}
	};


	/**
	 * Created during activity construction with no Looper argument, so it runs on the main thread.
	 * It is the only place the polling thread's timeout touches the UI.
	 */
	Handler FunHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				if (msg.what == 0) {
					// A null tag means no SMS text was stored with the loading view, so nothing
					// can be offered.
					if (Common.Loading_Tag_Obj == null) {
						return;
					}
					// The SMS text is copied into a final local before the loading view is hidden,
					// because the dialog callback uses it later.
					final String SMSContent = Common.Loading_Tag_Obj.toString();
					Common.Loading_Hide();
					MessageBox mb = new MessageBox();
					mb.Show(BusSetActivity_seekbar.this, getString(R.string.app_name),
							getString(R.string.TerminalSignalWeak),
							getString(R.string.Cancel),
							getString(R.string.OK)).BtnClick = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (which == DialogInterface.BUTTON_POSITIVE) {
								// Only the positive button sends; creating SendSmsUtil with the
								// car's phone number and the text is the whole send step.
								SendSmsUtil mSendSmsUtil = new SendSmsUtil(
										BusSetActivity_seekbar.this, BusTel, SMSContent);
							}
						}
					};
				}
			} catch (Exception e) {
			}
		}
	};

	/**
	 * Handles only the "BusSet" action. A missing set_status yields -1, which matches no case and
	 * is ignored.
	 */
	BroadcastReceiver Set_seekbar_Receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			MessageBox mb;
			// Snapshot taken when the broadcast arrives, so the SMS callbacks below send the text
			// of the latest button press, or "" if none was built.
			final String _SMSContent = SMSContent == null ? "" : SMSContent;
			if (intent.getAction().equals("BusSet")) {
				// status codes of the server's reply to the setting command
				int SetStatus = intent.getIntExtra("set_status", -1);
				// Codes 50003, 50004, 50005 and 50010 show Cancel/OK dialogs that offer the SMS
				// fallback. Codes 50002 and 50006 to 50009 show an OK-only message. 50001 keeps
				// the loading view open.
				switch (SetStatus) {
				case 50001:
					// Shows the loading view again with a new message. It keeps the current tag
					// values and passes the current ServerTime as the send button does.
					Common.Loading_Show(BusSetActivity_seekbar.this,
							getString(R.string.ServerSendToTerminal),
							Common.Loading_Tag_String, Common.Loading_Tag_Int,
							Common.Loading_Tag_Obj, Common.Loading_Tag_Byte,
							Common.ServerTime);
					break;
				case 50002:
					Common.Loading_Hide();
					mb = new MessageBox();
					mb.Show(BusSetActivity_seekbar.this, getString(R.string.app_name),
							getString(R.string.DonotSupport),
							"",
							getString(R.string.OK));
					break;
				case 50003:
					Common.Loading_Hide();
					mb = new MessageBox();
					mb.Show(
							BusSetActivity_seekbar.this,
							getString(R.string.app_name),
							getString(R.string.Not_online),
							getString(R.string.Cancel),
							getString(R.string.OK)).BtnClick = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (which == DialogInterface.BUTTON_POSITIVE) {
								SendSmsUtil mSendSmsUtil = new SendSmsUtil(
										BusSetActivity_seekbar.this, BusTel, _SMSContent);
							}
						}
					};
					break;
				case 50004:
					Common.Loading_Hide();
					mb = new MessageBox();
					mb.Show(BusSetActivity_seekbar.this, getString(R.string.app_name),
							getString(R.string.another_one_use),
							getString(R.string.Cancel),
							getString(R.string.OK)).BtnClick = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (which == DialogInterface.BUTTON_POSITIVE) {
								SendSmsUtil mSendSmsUtil = new SendSmsUtil(
										BusSetActivity_seekbar.this, BusTel, _SMSContent);
							}
						}
					};
					break;
				case 50005:
					Common.Loading_Hide();
					mb = new MessageBox();
					mb.Show(BusSetActivity_seekbar.this, getString(R.string.app_name),
							getString(R.string.Server_busy_now),
							getString(R.string.Cancel),
							getString(R.string.OK)).BtnClick = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (which == DialogInterface.BUTTON_POSITIVE) {
								SendSmsUtil mSendSmsUtil = new SendSmsUtil(
										BusSetActivity_seekbar.this, BusTel, _SMSContent);
							}
						}
					};
					break;
				case 50006:
					Common.Loading_Hide();
					mb = new MessageBox();
					mb.Show(BusSetActivity_seekbar.this, getString(R.string.app_name),
							getString(R.string.OperationSuccess),
							"",
							getString(R.string.OK));
					break;
				case 50007:
					Common.Loading_Hide();
					mb = new MessageBox();
					mb.Show(BusSetActivity_seekbar.this, getString(R.string.app_name),
							getString(R.string.OperationUnSuccess),
							"",
							getString(R.string.OK));
					break;
				case 50008:
					Common.Loading_Hide();
					mb = new MessageBox();
					mb.Show(BusSetActivity_seekbar.this, getString(R.string.app_name),
							getString(R.string.MasterTelIsError),
							"",
							getString(R.string.OK));
					break;
				case 50009:
					Common.Loading_Hide();
					mb = new MessageBox();
					mb.Show(BusSetActivity_seekbar.this, getString(R.string.app_name),
							getString(R.string.BusPwdError),
							"",
							getString(R.string.OK));
					break;
				case 50010:
					Common.Loading_Hide();
					mb = new MessageBox();
					mb.Show(
							BusSetActivity_seekbar.this,
							getString(R.string.app_name),
							getString(R.string.TerminalSignalWeak),
							getString(R.string.Cancel),
							getString(R.string.OK)).BtnClick = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (which == DialogInterface.BUTTON_POSITIVE) {
								SendSmsUtil mSendSmsUtil = new SendSmsUtil(
										BusSetActivity_seekbar.this, BusTel, _SMSContent);
							}
						}
					};
					break;
				}
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bus_set_seekbar);

		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("BusSet");
		registerReceiver(Set_seekbar_Receiver, mFilter);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Bundle.getInt returns 0 for a missing key, so only a missing Bundle leaves
			// bus_AutoID at -1.
			bus_AutoID = bundle.getInt("bus_AutoID");
			Value_Int = bundle.getInt("value");
			ParmType = bundle.getByte("ParmType");
		}
		if (bus_AutoID == -1) {
			finish();
			return;
		}
		mgr = new DBManager(this);
		car = (Car) mgr.getCarInfo(bus_AutoID);

		// The car that is actually used is the entry of the application's car list at the index
		// stored under "_id" in the "carInfo" preferences; the fields below are read from it.
		car = ((DemoApplication)getApplication()).getAllCarList().get(getSharedPreferences("carInfo", MODE_PRIVATE).getInt("_id",-1));
		BusNo = car.getBusno();
		BusID = car.getBusid();
		BusTel = car.getBustel();
		MasterTel = car.getMastertel();
		TerminalPwd = car.getTerminalpwd();
		// A car with an empty ID cannot be addressed in the frame, so the screen closes.
		if (BusID.equalsIgnoreCase("")) {
			finish();
			return;
		}

		// Registered with ExitApplication alongside the app's other activities.
		ExitApplication.getInstance().addActivity(this);
		switch (ParmType) {
		// Slider runs from 0 to 121. Position 0 and position 121 each get their own label, and
		// every other position is shown as a number of hours.
		case 41:
			try {
				((TextView) findViewById(R.id.busset_seekbar_textView_1))
						.setText(getString(R.string.More_shezhixiche));
				// Maps the stored byte onto the slider: 121 to 254 clamp to 120, and 255 becomes
				// position 121. For example, 200 becomes 120 and 255 becomes 121.
				if (Value_Int > 120 && Value_Int < 255) {
					Value_Int = 120;
				}else if(Value_Int == 255){
					Value_Int = 121;
				}
				((SeekBar) findViewById(R.id.busset_seekbar_seekBar_1))
						.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
							public void onStopTrackingTouch(SeekBar seekBar) {
							}

							public void onStartTrackingTouch(SeekBar seekBar) {
							}

							public void onProgressChanged(SeekBar seekBar,
									int progress, boolean fromUser) {
								// Same three-way label as the initial one below, kept in step as
								// the user drags.
								if(progress == 0){
								((TextView) findViewById(R.id.busset_seekbar_textView_2))
										.setText(getString(R.string.now_set)
												+getString(R.string.Close)
												+ getString(R.string.xiuchexicheshuoming));
								}else if(progress == 121){
									((TextView) findViewById(R.id.busset_seekbar_textView_2))
									.setText(getString(R.string.now_set)
											+getString(R.string.always_open)
											+ getString(R.string.xiuchexicheshuoming));
								}else{
									((TextView) findViewById(R.id.busset_seekbar_textView_2))
									.setText(getString(R.string.now_set)
											+ getString(R.string.xiaoshihouguanbi1)+progress+getString(R.string.xiaoshihouguanbi2)
											+ getString(R.string.xiuchexicheshuoming));
								}
							}
						});
				// setProgress notifies the listener only when the position changes, so for a
				// starting value of 0 no callback would fill the label; it is written here
				// directly. setMax must also run before setProgress, or a value above the default
				// maximum of 100 would be cut to 100.
				if(Value_Int == 0){
					((TextView) findViewById(R.id.busset_seekbar_textView_2))
							.setText(getString(R.string.now_set)
									+getString(R.string.Close)
									+ getString(R.string.xiuchexicheshuoming));
					}else if(Value_Int == 121){
						((TextView) findViewById(R.id.busset_seekbar_textView_2))
						.setText(getString(R.string.now_set)
								+getString(R.string.always_open)
								+ getString(R.string.xiuchexicheshuoming));
					}else{
						((TextView) findViewById(R.id.busset_seekbar_textView_2))
						.setText(getString(R.string.now_set)
								+ getString(R.string.xiaoshihouguanbi1)+Value_Int+getString(R.string.xiaoshihouguanbi2)
								+ getString(R.string.xiuchexicheshuoming));
					}
				((SeekBar) findViewById(R.id.busset_seekbar_seekBar_1))
						.setMax(121);
				((SeekBar) findViewById(R.id.busset_seekbar_seekBar_1))
						.setProgress(Value_Int);
			} catch (Exception e) {
			}
			break;
		// Value is in tens of seconds, from 1 to 120. A stored 0 defaults to 6, and the slider
		// position is the value minus 1. For example, 6 gives position 5, labelled 60 seconds.
		case 42:
			try {
				((TextView) findViewById(R.id.busset_seekbar_textView_1))
						.setText(getString(R.string.More_zidongshefangyanshi));
				if (Value_Int == 0) {
					Value_Int = 6;
				} else if (Value_Int > 120) {
					 Value_Int = 120;
				}
				((SeekBar) findViewById(R.id.busset_seekbar_seekBar_1))
						.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
							public void onStopTrackingTouch(SeekBar seekBar) {
							}

							public void onStartTrackingTouch(SeekBar seekBar) {
							}

							// Position p is shown as (p+1)*10 seconds. Position 119 is 1200
							// seconds.
							public void onProgressChanged(SeekBar seekBar,
									int progress, boolean fromUser) {
								((TextView) findViewById(R.id.busset_seekbar_textView_2))
										.setText(getString(R.string.now_set)
												+ (progress + 1) * 10
												+ getString(R.string.second)
												+ "\n"
												+ getString(R.string.zhongkongkaiqiwuxiao)
												+ getString(R.string.zidongshefangyanshishuoming1)
												+ (progress + 1) * 10
												+ getString(R.string.zidongshefangyanshishuoming2));
							}
						});
				((TextView) findViewById(R.id.busset_seekbar_textView_2))
						.setText(getString(R.string.now_set)
								+ Value_Int * 10 + getString(R.string.second)
								+ "\n" 
								+ getString(R.string.zhongkongkaiqiwuxiao)
								+ getString(R.string.zidongshefangyanshishuoming1)
								+ Value_Int * 10
								+ getString(R.string.zidongshefangyanshishuoming2));
				((SeekBar) findViewById(R.id.busset_seekbar_seekBar_1))
						.setMax(119);
				((SeekBar) findViewById(R.id.busset_seekbar_seekBar_1))
						.setProgress(Value_Int - 1);
			} catch (Exception e) {
			}
			break;
		// Same scheme as type 42, but a stored 0 defaults to 3, which is position 2 and 30
		// seconds.
		case 43:
			try {
				((TextView) findViewById(R.id.busset_seekbar_textView_1))
						.setText(getString(R.string.More_feifakaimenyanshi));
				if (Value_Int == 0) {
					Value_Int = 3;
				} else if (Value_Int > 120) {
					 Value_Int = 120;
				}
				((SeekBar) findViewById(R.id.busset_seekbar_seekBar_1))
						.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
							public void onStopTrackingTouch(SeekBar seekBar) {
							}

							public void onStartTrackingTouch(SeekBar seekBar) {
							}

							public void onProgressChanged(SeekBar seekBar,
									int progress, boolean fromUser) {
								((TextView) findViewById(R.id.busset_seekbar_textView_2))
										.setText(getString(R.string.now_set)
												+ (progress + 1) * 10
												+ getString(R.string.second)
												+ "\n"
												+ getString(R.string.zhongkongkaiqiwuxiao)
												+ getString(R.string.feifakaimenbaojingyanshishuoming1)
												+ (progress + 1) * 10
												+ getString(R.string.feifakaimenbaojingyanshishuoming2)
												+ (progress + 1) * 10
												+ getString(R.string.feifakaimenbaojingyanshishuoming3));
							}
						});
				((TextView) findViewById(R.id.busset_seekbar_textView_2))
						.setText(getString(R.string.now_set)
								+ Value_Int * 10 + getString(R.string.second)
								+ "\n" 
								+ getString(R.string.zhongkongkaiqiwuxiao)
								+ getString(R.string.feifakaimenbaojingyanshishuoming1)
								+ Value_Int * 10
								+ getString(R.string.feifakaimenbaojingyanshishuoming2)
								+ Value_Int * 10
								+ getString(R.string.feifakaimenbaojingyanshishuoming3));
				((SeekBar) findViewById(R.id.busset_seekbar_seekBar_1))
						.setMax(119);
				((SeekBar) findViewById(R.id.busset_seekbar_seekBar_1))
						.setProgress(Value_Int - 1);
			} catch (Exception e) {
			}
			break;
		}
		((Button) findViewById(R.id.busset_seekbar_Button)).setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View v) {
					// Writes status 50011 under "setstatus" before anything is sent; commit writes
					// synchronously.
					getSharedPreferences("SET_NOW", Activity.MODE_PRIVATE)
							.edit()
							.putInt("setstatus", 50011)
							.commit();
					// The raw slider position, converted per type below.
					_value = ((SeekBar) findViewById(R.id.busset_seekbar_seekBar_1))
							.getProgress();
					byte[] buffer = null;
					switch (ParmType) {
					case 41:
						// the last step of the bar means "always open", sent as 255
						if(_value == 121){
							// Position 121 goes back to 255, reversing the mapping made in
							// onCreate.
							_value = 255;
						}
						// For example, position 255 gives the text password + "#TP*255#".
						SMSContent = TerminalPwd + "#TP*"
								+ _value + "#";
						// Casting 255 to byte gives -1 in Java, which keeps the bit pattern 0xFF.
						buffer = new byte[] {(byte) _value };

						break;
                        case 42:
                            // Undoes the minus-one offset: position 5 is sent as 6, meaning 60
                            // seconds.
                            _value = _value+1;
                            SMSContent = TerminalPwd + "#AD*" + _value + "#";
                            buffer = new byte[] { (byte) _value };
                            break;
                        case 43:
                            _value = _value+1;
                            SMSContent = TerminalPwd + "#DD*" + _value + "#";
                            buffer = new byte[] { (byte) _value };
                            break;
					}
					// A payload exists only for types 41, 42 and 43.
					if (buffer != null) {
						int ResendID = 0;
						byte[] _buffer = null;
						if (PublicCls.Socket_IsConnect == true && PublicCls.Socket_IsLogin == true) {
							// A new data ID ties this frame to its resend entry and to the loading
							// view's tag.
							ResendID = ByteCls.CreateDataID();
							if (PublicCls._Socket_TCPClient != null) {
								_buffer = ByteCls.CreatData_09(PublicCls.This_MobileID,
										ResendID, Common.ServerTime, BusID
												+ "|" + MasterTel + "|"
												+ TerminalPwd,
										ParmType, buffer);
								// The frame is added to the resend list as type 9 under the same
								// ID before it is queued for the TCP client.
								PublicCls.ReSend_Add((byte) 9, ResendID,
										_buffer);
								PublicCls._Socket_TCPClient.SendBytesList_Add(_buffer);
							}
							// The tag "0x09" and SMSContent stored here are what the polling
							// thread and FunHandler read on timeout.
							Common.Loading_Show(BusSetActivity_seekbar.this,
									getString(R.string.Sending),
									"0x09", ResendID,
									SMSContent, ParmType, Common.ServerTime);
						} else {
							// With no logged-in connection, the user is offered the SMS path
							// immediately, using a copy of the text just built.
							final String _SMSContent = SMSContent.toString();
							MessageBox mb = new MessageBox();
							mb.Show(
									BusSetActivity_seekbar.this,
									getString(R.string.app_name),
									getString(R.string.NotConnect_Prompt),
									getString(R.string.Cancel),
									getString(R.string.OK)).BtnClick = new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									if (which == DialogInterface.BUTTON_POSITIVE) {
										SendSmsUtil mSendSmsUtil = new SendSmsUtil(
												BusSetActivity_seekbar.this, BusTel,
												_SMSContent);
									}
								}
							};
						}
					}
				}
			});
		// Started last, and only after both checks in onCreate pass, so an early finish never
		// starts the thread.
		Thread_TimeToUpdate.start();
	}

}
