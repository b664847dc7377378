/*
 * Edits one setting of a vehicle terminal, chosen by the byte ParmType in the launching intent's
 * extras. onCreate looks up the car in the application's car list, labels the screen and fills a
 * single EditText with the passed value. The OK button checks the entry and builds an SMS command
 * string plus a binary payload. It sends the payload over the shared TCP client when PublicCls
 * reports a connected, logged-in socket, and otherwise offers to send the SMS. Replies arrive as
 * "BusSet" broadcasts whose set_status code Set_ty_Receiver turns into dialogs, while a polling
 * thread offers SMS as a fallback when a socket send has waited too long.
 */
package com.velvalio.aczst;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvalio.aczst.entity.Car;
import com.velvalio.aczst.receiver.DemoApplication;
import com.velvalio.aczst.util.CommonUtil;
import com.velvalio.aczst.util.PublicCls;
import com.velvalio.aczst.util.SendSmsUtil;
import com.cynoria.uuzodll.ByteCls;
import com.cynoria.uuzodll.Common;
import com.cynoria.uuzodll.ExitApplication;
import com.cynoria.uuzodll.MessageBox;

import java.util.ArrayList;
import java.util.List;

public class BusSetActivity_ty extends Activity {
	/**
	 * SMS command text built by the OK handler for the accepted entry. It stays empty until an
	 * entry passes validation, and the receiver copies it when a reply offers SMS as a fallback.
	 */
	private String SMSContent = "";
	/**
	 * Polling loop flag. It is volatile because the loop reads it on a background thread while
	 * onDestroy sets it on the main thread.
	 */
	volatile Boolean IsDestroy = false;
	String BusID = "", BusNo = "", BusTel = "", MasterTel = "", TerminalPwd = "";
	/**
	 * -1 means no car was selected. It is used as the key passed to getAllCarList().get.
	 */
	int bus_AutoID = -1;
	/**
	 * Current value of the parameter, passed in as text; each case in onCreate parses it in its
	 * own way.
	 */
	String Value_String = "";
	private Car car;
	/**
	 * Picks both the screen layout and the encoding. Because byte is signed, 0xE0 and 0xE1 are
	 * compared through (byte) casts, which makes them negative values.
	 */
	byte ParmType = 0;
	private TextView titleTextView;
	private ImageButton app_title_ib;
	/**
	 * Runs once a second until IsDestroy is set. It only acts while a loading indicator is shown
	 * with the tag "0x09", which the OK handler passes to Loading_Show, and when the shown date
	 * does not have the year 1900.
	 */
	Thread Thread_TimeToUpdate = new Thread() {
		public void run() {
			while (!IsDestroy) {
				if (Common.Loading_IsShow && !Common.DateToStr(Common.Loading_ShowDate, "yyyy").equalsIgnoreCase("1900")) {
					if (Common.Loading_Tag_String.equalsIgnoreCase("0x09")) {
						// Fires once the server time is more than 15 seconds past the time the
						// indicator was shown. For example, shown at 10:00:00, it first posts
						// after ServerTime passes 10:00:15. It posts again on every pass while
						// these conditions still hold.
						if (Common.DateAddSeconds(Common.Loading_ShowDate, 15).before(Common.ServerTime)) {
							FunHandler.sendMessage(FunHandler.obtainMessage(0));
						}
					}
				}
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
				}
			}
		}
	};
	/**
	 * Created during field initialisation with the default constructor, so it is bound to the
	 * Looper of the thread that builds the activity. Dialogs can therefore be shown from here even
	 * though the polling thread sends the message.
	 */
	Handler FunHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				if (msg.what == 0) {
					if (Common.Loading_Tag_Obj != null) {
						// Loading_Tag_Obj holds the SMSContent passed to Loading_Show by the OK
						// handler. It is copied into a final local so the dialog callback can use
						// it after the loading state is hidden.
						final String content = Common.Loading_Tag_Obj.toString();
						Common.Loading_Hide();
						MessageBox msgbox = new MessageBox().Show(BusSetActivity_ty.this, getString(R.string.app_name), getString(R.string.TerminalSignalWeak),
								getString(R.string.Cancel), getString(R.string.OK));
						msgbox.BtnClick = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (which == DialogInterface.BUTTON_POSITIVE) {

									// When the user confirms, the same command is sent by SMS to
									// the terminal's own number, BusTel.
									new SendSmsUtil(BusSetActivity_ty.this, BusTel, content);
								}
							}
						};
					}
				}
			} catch (Exception e) {

			}
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy() {
		// Setting the flag ends the polling loop on its next one-second pass.
		IsDestroy = true;
		// Registration happens in onCreate before either early finish() return, so this call
		// always has a matching registration.
		unregisterReceiver(Set_ty_Receiver);
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bus_set_ty);
		// Only the "BusSet" action is listened for. This activity also broadcasts that action to
		// itself for the locally stored settings.
		IntentFilter filter = new IntentFilter();
		filter.addAction("BusSet");
		registerReceiver(Set_ty_Receiver, filter);
		this.titleTextView = (TextView) findViewById(R.id.app_title_tv);
		this.titleTextView.setText(R.string.More_qichepailiang);
		this.app_title_ib = (ImageButton) findViewById(R.id.app_list_ib);
		this.app_title_ib.setBackgroundResource(R.drawable.selector_app_tiltle_return_ib);
		this.app_title_ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Bundle.getInt and getByte return 0 when a key is missing. So an extras bundle without
		// bus_AutoID selects car 0, and one without ParmType falls to the default case with no
		// setup.
		if (bundle != null) {
			bus_AutoID = bundle.getInt("bus_AutoID");
			Value_String = bundle.getString("value");
			ParmType = bundle.getByte("ParmType");
		}
		// Falls back to the globally selected car only when no extras bundle set the id.
		if (bus_AutoID == -1) {
			bus_AutoID = PublicCls.bus_AutoID;
		}
		if (bus_AutoID == -1) {
			finish();
			return;
		}
		DemoApplication myCar = (DemoApplication) getApplication();
		// The cast assumes the application's car list holds Car objects.
		car = (Car) myCar.getAllCarList().get(bus_AutoID);

		BusNo = car.getBusno();
		BusID = car.getBusid();
		BusTel = car.getBustel();
		MasterTel = car.getMastertel();
		TerminalPwd = car.getTerminalpwd();
		// Without a terminal id no command can be addressed, so the screen closes before the
		// selected case sets up any widgets.
		if (BusID.equalsIgnoreCase("")) {
			finish();
			return;
		}
		// Registers the activity with ExitApplication.
		ExitApplication.getInstance().addActivity(BusSetActivity_ty.this);
		Log.i("设置（里程、排量、电话号码…）", (int) ParmType + "");
		// Each case sets the title, label and hint texts, fills the field, and sets the input type
		// and maximum length. Each runs inside its own try block, so a failure such as a null
		// Value_String leaves the layout defaults in place.
		switch (ParmType) {
		case 0x04:
			try {
				titleTextView.setText(R.string.More_pyhaoma1);
				((TextView) findViewById(R.id.busset_ty_textView_1)).setText(getString(R.string.More_pyhaoma1));
				((TextView) findViewById(R.id.busset_ty_textView_2)).setText(getString(R.string.More_pyhaomashuru1) + "\n"
						+ getString(R.string.ForExample_Number) + getString(R.string.shezhipyhmyi));
				// A null extra throws here, and the empty catch leaves the field unfilled.
				String value = Value_String.toString();
				EditText _EditText = (EditText) findViewById(R.id.busset_ty_editText);
				_EditText.setText(value);
				_EditText.setInputType(InputType.TYPE_CLASS_PHONE);
			} catch (Exception e) {
			}
			break;

		case 0x05:
			try {
				titleTextView.setText(R.string.More_pyhaoma2);
				((TextView) findViewById(R.id.busset_ty_textView_1)).setText(getString(R.string.More_pyhaoma2));
				((TextView) findViewById(R.id.busset_ty_textView_2)).setText(getString(R.string.More_pyhaomashuru2) + "\n"
						+ getString(R.string.ForExample_Number) + getString(R.string.shezhipyhmer));
				String value = Value_String.toString();
				EditText _EditText = (EditText) findViewById(R.id.busset_ty_editText);
				_EditText.setText(value);
				_EditText.setInputType(InputType.TYPE_CLASS_PHONE);
			} catch (Exception e) {
			}
			break;

		case 0x06:
			try {
				titleTextView.setText(R.string.More_pyhaoma3);
				((TextView) findViewById(R.id.busset_ty_textView_1)).setText(getString(R.string.More_pyhaoma3));
				((TextView) findViewById(R.id.busset_ty_textView_2)).setText(getString(R.string.More_pyhaomashuru3) + "\n"
						+ getString(R.string.ForExample_Number) + getString(R.string.shezhipyhmsan));
				String value = Value_String.toString();
				EditText _EditText = (EditText) findViewById(R.id.busset_ty_editText);
				_EditText.setText(value);
				_EditText.setInputType(InputType.TYPE_CLASS_PHONE);
			} catch (Exception e) {
			}
			break;
		// The (byte) cast is needed because ParmType is signed and 0xE0 is out of byte range as a
		// literal int.
		case (byte) 0xE0:

			try {
				titleTextView.setText(R.string.sostel4s);
				((TextView) findViewById(R.id.busset_ty_textView_1)).setText(getString(R.string.sostel4s));
				((TextView) findViewById(R.id.busset_ty_textView_2)).setText(getString(R.string.sostelreadme));
				((RelativeLayout) titleTextView.getParent()).setBackgroundColor(Color.argb(255, 0, 161, 216));
				final String value = Value_String.toString();
				EditText _EditText = (EditText) findViewById(R.id.busset_ty_editText);
				_EditText.setText(value);
				_EditText.setInputType(InputType.TYPE_CLASS_PHONE);
			} catch (Exception e) {
			}
			break;
		case (byte) 0xE1:

			try {
				titleTextView.setText(R.string.sostelsafe);
				((TextView) findViewById(R.id.busset_ty_textView_1)).setText(getString(R.string.sostelsafe));
				((TextView) findViewById(R.id.busset_ty_textView_2)).setText(getString(R.string.sostelreadme));
				((RelativeLayout) titleTextView.getParent()).setBackgroundColor(Color.argb(255, 0, 161, 216));
				final String value = Value_String.toString();
				EditText _EditText = (EditText) findViewById(R.id.busset_ty_editText);
				_EditText.setText(value);
				_EditText.setInputType(InputType.TYPE_CLASS_PHONE);
			} catch (Exception e) {
			}
			break;
		// Total mileage. Ten digits is exactly enough for the largest value the OK handler
		// accepts, 4294967295.
		case 51:// 设置车辆总里程
			try {
				titleTextView.setText(R.string.More_qichezonglicheng);
				((TextView) findViewById(R.id.busset_ty_textView_1)).setText(getString(R.string.More_qichezonglicheng));
				((TextView) findViewById(R.id.busset_ty_textView_2)).setText(getString(R.string.SetMileage_Readme));
				final long value;
				// Non-numeric input shows as 0 instead of failing.
				if (Common.isInteger(Value_String)) {
					value = Long.valueOf(Value_String);
				} else {
					value = 0;
				}

				EditText _EditText = (EditText) findViewById(R.id.busset_ty_editText);
				_EditText.setText(String.valueOf(value));
				_EditText.setInputType(InputType.TYPE_CLASS_NUMBER);
				InputFilter[] filters = new InputFilter[] { new InputFilter.LengthFilter(10) };
				_EditText.setFilters(filters);
			} catch (Exception e) {
			}
			break;
		// Hours: 0 turns it off, 255 keeps it on, and 1 to 240 keeps it on for that many hours.
		// Three digits covers 255.
		case 41:
			try {
				titleTextView.setText(R.string.More_shezhixiche);
				((TextView) findViewById(R.id.busset_ty_textView_1)).setText(getString(R.string.More_shezhixiche));
				((TextView) findViewById(R.id.busset_ty_textView_2)).setText("0为关闭，255为一直开启\n1代表开启，1小时后关闭\n2代表开启，2小时后关闭\n……\n240代表开启，240小时后关闭");
				final int value;
				if (Common.isInteger(Value_String)) {
					value = Integer.valueOf(Value_String);
				} else {
					value = 0;
				}
				EditText _EditText = (EditText) findViewById(R.id.busset_ty_editText);
				_EditText.setText(String.valueOf(value));
				_EditText.setInputType(InputType.TYPE_CLASS_NUMBER);
				InputFilter[] filters = new InputFilter[] { new InputFilter.LengthFilter(3) };
				_EditText.setFilters(filters);
			} catch (Exception e) {
			}

			break;
		// Delay in seconds, shown as typed. The OK handler divides it by 10 before sending. The
		// field shows 60 when the passed value is not an integer.
		case 42:// 自动设防延时
			try {
				titleTextView.setText(R.string.More_zidongshefangyanshi);
				((TextView) findViewById(R.id.busset_ty_textView_1)).setText(getString(R.string.More_zidongshefangyanshi));
				((TextView) findViewById(R.id.busset_ty_textView_2)).setText("范围：10秒至1800秒\n输入的值必须是10的倍数");
				final int value;
				if (Common.isInteger(Value_String)) {
					value = Integer.valueOf(Value_String);
				} else {
					value = 60;
				}
				EditText _EditText = (EditText) findViewById(R.id.busset_ty_editText);
				_EditText.setText(String.valueOf(value));
				_EditText.setInputType(InputType.TYPE_CLASS_NUMBER);
				InputFilter[] filters = new InputFilter[] { new InputFilter.LengthFilter(4) };
				_EditText.setFilters(filters);
			} catch (Exception e) {
			}
			break;
		// Same seconds range and rule as case 42, but the field shows 30 when the passed value is
		// not an integer.
		case 43:// 非法开门延时
			try {
				titleTextView.setText(R.string.More_feifakaimenyanshi);
				((TextView) findViewById(R.id.busset_ty_textView_1)).setText(getString(R.string.More_feifakaimenyanshi));
				((TextView) findViewById(R.id.busset_ty_textView_2)).setText("范围：10秒至1800秒\n输入的值必须是10的倍数");
				final int value;
				if (Common.isInteger(Value_String)) {
					value = Integer.valueOf(Value_String);
				} else {
					value = 30;
				}
				EditText _EditText = (EditText) findViewById(R.id.busset_ty_editText);
				_EditText.setText(String.valueOf(value));
				_EditText.setInputType(InputType.TYPE_CLASS_NUMBER);
				InputFilter[] filters = new InputFilter[] { new InputFilter.LengthFilter(4) };
				_EditText.setFilters(filters);
			} catch (Exception e) {
			}
			break;
		case 53:// 车辆排量
			try {
				titleTextView.setText(R.string.More_qichepailiang);
				((TextView) findViewById(R.id.busset_ty_textView_1)).setText(getString(R.string.More_qichepailiang));
				((TextView) findViewById(R.id.busset_ty_textView_2)).setText(getString(R.string.SetPL_Readme));
				final double value;
				// The terminal value is in tenths, so "15" is shown as 1.5. The product goes
				// through CommonUtil.doubleKeepOnePoint because 15 * 0.1 in double arithmetic is
				// not exactly 1.5.
				if (Common.isInteger(Value_String)) {
					double i = Integer.valueOf(Value_String);
					i = i * 0.1;
					value = CommonUtil.doubleKeepOnePoint(i);
				} else {
					value = 0.0;
				}

				EditText _EditText = (EditText) findViewById(R.id.busset_ty_editText);
				_EditText.setText(String.valueOf(value));
				_EditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
				// Four characters fit the largest accepted value, 25.5.
				InputFilter[] filters = new InputFilter[] { new InputFilter.LengthFilter(4) };
				_EditText.setFilters(filters);
			} catch (Exception e) {
			}
			break;

		case 52:// 油量单位
			try {
				titleTextView.setText(R.string.More_oil_measure);
				((TextView) findViewById(R.id.busset_ty_textView_1)).setText(getString(R.string.More_oil_measure));
				((TextView) findViewById(R.id.busset_ty_textView_2)).setText(getString(R.string.setOilUnit));
				final long value;
				if (Common.isInteger(Value_String)) {
					value = Long.valueOf(Value_String);
				} else {
					value = 0;
				}
				EditText _EditText = (EditText) findViewById(R.id.busset_ty_editText);
				_EditText.setText(String.valueOf(value));
				// The decimal flag allows a fraction to be typed, but the OK handler truncates it
				// to a whole number.
				_EditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
				InputFilter[] filters = new InputFilter[] { new InputFilter.LengthFilter(4) };
				_EditText.setFilters(filters);
			} catch (Exception e) {
			}
			break;

		// Callback number. Numeric input limited to 15 digits.
		case 0x2E: // 监听回拨
			try {
				titleTextView.setText(R.string.More_jiantinghuibo);
				((TextView) findViewById(R.id.busset_ty_textView_1)).setText(getString(R.string.More_jiantinghuibo));
				((TextView) findViewById(R.id.busset_ty_textView_2)).setText(getString(R.string.InputTheCallbackPhoneNumber) + "\n"
						+ getString(R.string.ForExample_Number) + getString(R.string.zhongduanhuiboshuoming));
				String value = Value_String.toString();
				EditText _EditText = (EditText) findViewById(R.id.busset_ty_editText);
				_EditText.setText(value);
				_EditText.setInputType(InputType.TYPE_CLASS_NUMBER);
				InputFilter[] filters = { new InputFilter.LengthFilter(15) };
				_EditText.setFilters(filters);
			} catch (Exception e) {
			}
			break;
		default:
			break;
		}
		Button OK_Button = (Button) findViewById(R.id.busset_ty_Button);
		OK_Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Records status 50011 under "setstatus" in the "SET_NOW" preferences on every
				// tap, before any validation.
				getSharedPreferences("SET_NOW", MODE_PRIVATE).edit().putInt("setstatus", 50011).commit();
				EditText _EditText = (EditText) findViewById(R.id.busset_ty_editText);
				// The field is rewritten with the trimmed text, so a value of only spaces counts
				// as empty below.
				_EditText.setText(_EditText.getText().toString().trim());
				String _valueString = _EditText.getText().toString();
				// Stays null unless a terminal case encodes a payload. A null value skips the
				// whole send block at the end, which is how the locally stored cases finish
				// without network traffic.
				byte[] DataContent = null;
				// Leaving these empty stores an empty string for the car.
				if ((ParmType == (byte) 0xe0) || (ParmType == (byte) 0xe1)) {// 这两项允许留空
				} else {
					if (_valueString.equalsIgnoreCase("")) {
						MessageBox _msgBox = new MessageBox().Show(BusSetActivity_ty.this, getString(R.string.app_name), getString(R.string.InputTheRelatedData),
								"", getString(R.string.OK));
						_EditText.requestFocus();
						_EditText.selectAll();
						return;
					}
				}
				switch (ParmType) {
				case (byte) 0xe1:
					try {
						// A non-empty value must be an integer, but an empty value is saved as is.
						if (!_valueString.equals("") && !Common.isInteger(_valueString)) {
							MessageBox _msgBox = new MessageBox().Show(BusSetActivity_ty.this, getString(R.string.app_name), getString(R.string.EnteredIncorrectly),
									"", getString(R.string.OK));
							_EditText.requestFocus();
							_EditText.selectAll();
							return;
						}
						_value = _valueString.toString();
						// Saved under the terminal id. The broadcast with 50006 goes to this
						// activity's own receiver, which shows success and closes the screen.
						getSharedPreferences("sostelsafe", MODE_PRIVATE).edit().putString(BusID, _value).commit();
						Intent intent = new Intent("BusSet").putExtra("set_status", 50006);
						sendBroadcast(intent);

					} catch (Exception e) {
					}
					break;
				case (byte) 0xe0:
					try {
						if (!_valueString.equals("") && !Common.isInteger(_valueString)) {
							MessageBox _msgBox = new MessageBox().Show(BusSetActivity_ty.this, getString(R.string.app_name), getString(R.string.EnteredIncorrectly),
									"", getString(R.string.OK));
							_EditText.requestFocus();
							_EditText.selectAll();
							return;
						}
						_value = _valueString.toString();
						getSharedPreferences("sostel4s", MODE_PRIVATE).edit().putString(BusID, _value).commit();
						Intent intent = new Intent("BusSet").putExtra("set_status", 50006);
						sendBroadcast(intent);
					} catch (Exception e) {
					}
					break;
				case 53: // 车辆排量
					try {
						// Converts to tenths by truncation. For example, 1.5 becomes 15 and 1.55
						// becomes 15 (15.5 truncated). Text that cannot be parsed throws and
						// reaches the catch, which shows an error dialog.
						int i = (int) (Double.valueOf(_valueString.toString()) * 10);

						// 0 to 255 tenths must fit in one unsigned byte, so the largest
						// displacement is 25.5.
						if (i < 0 || i > 255) {
							{
								MessageBox _msgBox = new MessageBox().Show(BusSetActivity_ty.this, getString(R.string.app_name), getString(R.string.EnteredIncorrectly),
										"", getString(R.string.OK));
								_EditText.requestFocus();
								_EditText.selectAll();
								return;
							}
						}
						_value = String.valueOf(i);
						// For example, an entry of 1.5 gives the password followed by "#CL*15#".
						SMSContent = TerminalPwd + "#CL*" + _value + "#";
						DataContent = new byte[] { (byte) i };
					} catch (Exception e) {
						MessageBox _msgBox = new MessageBox().Show(BusSetActivity_ty.this, getString(R.string.app_name), getString(R.string.EnteredIncorrectly),
								"", getString(R.string.OK));
						_EditText.requestFocus();
						_EditText.selectAll();
						return;
					}
					break;

				case 41:
					try {
						if (Common.isInteger(_valueString)) {
							int i = Integer.valueOf(_valueString);
							// Accepts 0 to 240 (0xf0) and also 255 (0xff). For example, 241 to 254
							// are refused.
							if (i < 0 || (i > 0xf0 && i != 0xff)) {
								MessageBox _msgBox = new MessageBox().Show(BusSetActivity_ty.this, getString(R.string.app_name), getString(R.string.EnteredIncorrectly),
										"", getString(R.string.OK));
								_EditText.requestFocus();
								_EditText.selectAll();
								return;
							}
							_value = String.valueOf(i);
							SMSContent = TerminalPwd + "#TP*" + _value + "#";
							DataContent = new byte[] { (byte) i };
						} else {
							MessageBox _msgBox = new MessageBox().Show(BusSetActivity_ty.this, getString(R.string.app_name), getString(R.string.EnteredIncorrectly),
									"", getString(R.string.OK));
							_EditText.requestFocus();
							_EditText.selectAll();
							return;
						}
					} catch (Exception e) {
					}
					break;
				case 42:// 自动设防延时
					try {
						if (Common.isInteger(_valueString)) {
							int i = Integer.valueOf(_valueString);
							// Multiples of 10 from 10 to 1800 seconds. After dividing by 10, the
							// largest value is 180, which fits in one byte.
							if (i < 10 || i > 1800 || i % 10 != 0) {
								MessageBox _msgBox = new MessageBox().Show(BusSetActivity_ty.this, getString(R.string.app_name), getString(R.string.EnteredIncorrectly),
										"", getString(R.string.OK));
								_EditText.requestFocus();
								_EditText.selectAll();
								return;
							}
							// For example, 60 seconds is sent as 6 in both the SMS and the
							// payload.
							_value = String.valueOf(i / 10);
							SMSContent = TerminalPwd + "#AD*" + _value + "#";
							DataContent = new byte[] { (byte) (i / 10) };
						} else {
							MessageBox _msgBox = new MessageBox().Show(BusSetActivity_ty.this, getString(R.string.app_name), getString(R.string.EnteredIncorrectly),
									"", getString(R.string.OK));
							_EditText.requestFocus();
							_EditText.selectAll();
							return;
						}
					} catch (Exception e) {
					}
					break;
				case 43:// 非法开门延时
					try {
						if (Common.isInteger(_valueString)) {
							int i = Integer.valueOf(_valueString);
							if (i < 10 || i > 1800 || i % 10 != 0) {
								MessageBox _msgBox = new MessageBox().Show(BusSetActivity_ty.this, getString(R.string.app_name), getString(R.string.EnteredIncorrectly),
										"", getString(R.string.OK));
								_EditText.requestFocus();
								_EditText.selectAll();
								return;
							}
							_value = String.valueOf(i / 10);
							SMSContent = TerminalPwd + "#DD*" + _value + "#";
							DataContent = new byte[] { (byte) (i / 10) };
						} else {
							MessageBox _msgBox = new MessageBox().Show(BusSetActivity_ty.this, getString(R.string.app_name), getString(R.string.EnteredIncorrectly),
									"", getString(R.string.OK));
							_EditText.requestFocus();
							_EditText.selectAll();
							return;
						}
					} catch (Exception e) {
					}
					break;

				case 52:// 油量单位
					try {
						// Multiplying by 1 only truncates, so 2.7 becomes 2. A parse failure is
						// swallowed and leaves DataContent null, so nothing is sent.
						int i = (int) (Double.valueOf(_valueString.toString()) * 1);
						if (i < 0 || i > 255) {
							{
								MessageBox _msgBox = new MessageBox().Show(BusSetActivity_ty.this, getString(R.string.app_name), getString(R.string.EnteredIncorrectly),
										"", getString(R.string.OK));
								_EditText.requestFocus();
								_EditText.selectAll();
								return;
							}
						}
						_value = String.valueOf(i);
						SMSContent = TerminalPwd + "#Lc*" + _value + "#";
						DataContent = new byte[] { (byte) i };
					} catch (Exception e) {
					}
					break;
				case 51:// 设置车辆总里程
					try {
						if (Common.isInteger(_valueString)) {
							_value = _valueString.toString();
							Log.i("BusSerActivity_ty", "_value=" + _value);
							if (_value.trim() == null || _value.equals("")) {
								{
									MessageBox _msgBox = new MessageBox().Show(BusSetActivity_ty.this, getString(R.string.app_name), getString(R.string.qichezonglicheng_not_null),
											"", getString(R.string.OK));
									return;
								}
							}
							// 4294967295 is the largest value that fits in four unsigned bytes.
							// The payload keeps elements 4 to 7 of the array returned by
							// Common.LongToBytes.
							if (Long.valueOf(_value) > 4294967295L) {
								MessageBox _msgBox = new MessageBox().Show(BusSetActivity_ty.this, getString(R.string.app_name),
										getString(R.string.qichezonglicheng_not_over), "", getString(R.string.OK));
								return;
							}
							SMSContent = TerminalPwd + "#KT*" + _value + "#";
							byte[] ValueByte = Common.LongToBytes(Long.valueOf(_value));
							DataContent = new byte[] { ValueByte[4], ValueByte[5], ValueByte[6], ValueByte[7] };
						} else {
							// A value that is not an integer returns here without showing a
							// dialog.
							return;
						}

					} catch (Exception e) {
					}
					break;
				// Phone-number cases send the digits as ASCII followed by one zero byte. For
				// example, "123" gives 0x31 0x32 0x33 0x00.
				case 0x04:
					try {
						if (Common.isInteger(_valueString)) {
							_value = _valueString.toString();
							// The code after "#" is 91, 92 or 93 depending on which of the three
							// number slots (0x04 to 0x06) is being set.
							SMSContent = TerminalPwd + "#91*" + _value + "#";
							List<Byte> DataList = new ArrayList<Byte>();
							byte[] ValueByte = _value.getBytes("ASCII");
							for (byte b : ValueByte)
								DataList.add(b);
							DataList.add((byte) 0);
							DataContent = Common.ListToBytes(DataList);
						} else {
							MessageBox _msgBox = new MessageBox().Show(BusSetActivity_ty.this, getString(R.string.app_name), getString(R.string.EnteredIncorrectly),
									"", getString(R.string.OK));
							_EditText.requestFocus();
							_EditText.selectAll();
							return;
						}
					} catch (Exception e) {
					}
					break;
				case 0x05:
					try {
						if (Common.isInteger(_valueString)) {
							_value = _valueString.toString();
							SMSContent = TerminalPwd + "#92*" + _value + "#";
							List<Byte> DataList = new ArrayList<Byte>();
							byte[] ValueByte = _value.getBytes("ASCII");
							for (byte b : ValueByte)
								DataList.add(b);
							DataList.add((byte) 0);
							DataContent = Common.ListToBytes(DataList);
						} else {
							MessageBox _msgBox = new MessageBox().Show(BusSetActivity_ty.this, getString(R.string.app_name), getString(R.string.EnteredIncorrectly),
									"", getString(R.string.OK));
							_EditText.requestFocus();
							_EditText.selectAll();
							return;
						}
					} catch (Exception e) {
					}
					break;
				case 0x06:
					try {
						if (Common.isInteger(_valueString)) {
							_value = _valueString.toString();
							SMSContent = TerminalPwd + "#93*" + _value + "#";
							List<Byte> DataList = new ArrayList<Byte>();
							byte[] ValueByte = _value.getBytes("ASCII");
							for (byte b : ValueByte)
								DataList.add(b);
							DataList.add((byte) 0);
							DataContent = Common.ListToBytes(DataList);
						} else {
							MessageBox _msgBox = new MessageBox().Show(BusSetActivity_ty.this, getString(R.string.app_name), getString(R.string.EnteredIncorrectly),
									"", getString(R.string.OK));
							_EditText.requestFocus();
							_EditText.selectAll();
							return;
						}
					} catch (Exception e) {
					}
					break;
				// Unlike the three number slots, a value that is not an integer returns here
				// without a dialog.
				case 0x2E: // 监听回拨
					try {
						if (Common.isInteger(_valueString)) {
							_value = _valueString.toString();
							SMSContent = TerminalPwd + "#H*" + _value + "#";
							List<Byte> DataList = new ArrayList<Byte>();
							byte[] ValueByte = _value.getBytes("ASCII");
							for (byte b : ValueByte)
								DataList.add(b);
							DataList.add((byte) 0);
							DataContent = Common.ListToBytes(DataList);
						} else {
							return;
						}
					} catch (Exception e) {
					}
					break;
				default:
					break;
				}
				if (DataContent != null) {
					// The socket route needs both a connection and a login. Callback (0x2E)
					// commands never use it and always go by SMS.
					if (PublicCls.Socket_IsConnect && PublicCls.Socket_IsLogin && ParmType != 0x2E) // 监听回拨始终以短信发送
					{
						// One id ties together the packet, its resend entry and the loading tag
						// that the replies and the polling thread refer to.
						int DataID = ByteCls.CreateDataID();
						if (PublicCls._Socket_TCPClient != null) {
							// The identity field joins BusID, MasterTel and TerminalPwd with "|".
							byte[] SendBytes = ByteCls.CreatData_09(PublicCls.This_MobileID, DataID, Common.ServerTime, BusID + "|" + MasterTel + "|" + TerminalPwd,
									ParmType, DataContent);
							// The packet is registered for resending before it is queued on the
							// TCP client.
							PublicCls.ReSend_Add((byte) 0x09, DataID, SendBytes);
							PublicCls._Socket_TCPClient.SendBytesList_Add(SendBytes);
						}
						// Runs even when the TCP client is null. The "0x09" tag, DataID and
						// SMSContent stored here are what the polling thread and FunHandler read
						// back later.
						Common.Loading_Show(BusSetActivity_ty.this, getString(R.string.Sending), "0x09", DataID, SMSContent, ParmType, Common.ServerTime);
					} else {
						final String content = SMSContent.toString();
						// The callback number is sent by SMS straight away without asking.
						if (ParmType == 0x2E) {
							new SendSmsUtil(BusSetActivity_ty.this, BusTel, content);
						} else {
							// Other settings ask first, because the command would leave by SMS
							// instead of through the server.
							MessageBox msgbox = new MessageBox().Show(BusSetActivity_ty.this, getString(R.string.app_name), getString(R.string.NotConnect_Prompt),
									getString(R.string.Cancel), getString(R.string.OK));
							msgbox.BtnClick = new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (which == DialogInterface.BUTTON_POSITIVE) {
										new SendSmsUtil(BusSetActivity_ty.this, BusTel, content);
									}
								}
							};
						}
					}
				}
			}
		});
		// Started only after setup succeeds, since both early returns above skip this line.
		this.Thread_TimeToUpdate.start();
	}

	/**
	 * The value text last accepted by the OK handler, in the unit that is sent.
	 */
	private String _value;

	BroadcastReceiver Set_ty_Receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Copied when the broadcast arrives so the SMS fallback dialogs below use the command
			// built by the last accepted entry.
			String _SMSContent = SMSContent.toString();
			if (intent.getAction().equals("BusSet")) {
				switch (intent.getIntExtra("set_status", -1)) {
				// Keeps the same loading tags, id and time but changes the text, showing that the
				// server has passed the command on to the terminal.
				case 50001:
					Common.Loading_Show(BusSetActivity_ty.this, getString(R.string.ServerSendToTerminal), Common.Loading_Tag_String, Common.Loading_Tag_Int,
							Common.Loading_Tag_Obj, Common.Loading_Tag_Byte, Common.ServerTime);
					break;
				case 50006:
					Common.Loading_Hide();

					MessageBox _msgBox;
					// Only the locally stored settings close the screen after success. For
					// terminal settings the user stays on the screen and can send again.
					if (ParmType == (byte) 0xe0 || ParmType == (byte) 0xe1) {
						_msgBox = new MessageBox().Show(BusSetActivity_ty.this, getString(R.string.app_name), getString(R.string.OperationSuccess), "",
								getString(R.string.OK));
						_msgBox.BtnClick = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (which == DialogInterface.BUTTON_POSITIVE) {
									BusSetActivity_ty.this.finish();
								}
							}
						};
					} else {
						_msgBox = new MessageBox().Show(BusSetActivity_ty.this, getString(R.string.app_name), getString(R.string.OperationSuccess), "",
								getString(R.string.OK));
					}
					break;
				case 50007:
					Common.Loading_Hide();
					_msgBox = new MessageBox().Show(BusSetActivity_ty.this, getString(R.string.app_name), getString(R.string.OperationUnSuccess), "",
							getString(R.string.OK));
					break;
				case 50010:
					Common.Loading_Hide();
					_msgBox = new MessageBox().Show(BusSetActivity_ty.this, getString(R.string.app_name), getString(R.string.status_TerminalSignalWeak), "",
							getString(R.string.OK));
					break;
				// Statuses 50003, 50004 and 50005 each show their own message and offer to resend
				// the command by SMS. The other failure codes only show a message.
				case 50003:
					Common.Loading_Hide();
					MessageBox msgbox = new MessageBox().Show(BusSetActivity_ty.this, getString(R.string.app_name), getString(R.string.Not_online),
							getString(R.string.Cancel), getString(R.string.OK));
					msgbox.BtnClick = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == DialogInterface.BUTTON_POSITIVE) {
								new SendSmsUtil(BusSetActivity_ty.this, BusTel, _SMSContent);
							}
						}
					};
					break;
				case 50009:
					Common.Loading_Hide();
					_msgBox = new MessageBox().Show(BusSetActivity_ty.this, getString(R.string.app_name), getString(R.string.BusPwdError), "",
							getString(R.string.OK));
					break;
				case 50008:
					Common.Loading_Hide();
					_msgBox = new MessageBox().Show(BusSetActivity_ty.this, getString(R.string.app_name), getString(R.string.MasterTelIsError), "",
							getString(R.string.OK));
					break;
				case 50004:
					Common.Loading_Hide();
					msgbox = new MessageBox().Show(BusSetActivity_ty.this, getString(R.string.app_name), getString(R.string.another_one_use),
							getString(R.string.Cancel), getString(R.string.OK));
					msgbox.BtnClick = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == DialogInterface.BUTTON_POSITIVE) {
								new SendSmsUtil(BusSetActivity_ty.this, BusTel, _SMSContent);
							}
						}
					};
					break;
				case 50005:
					Common.Loading_Hide();
					msgbox = new MessageBox().Show(BusSetActivity_ty.this, getString(R.string.app_name), getString(R.string.Server_busy_now),
							getString(R.string.Cancel), getString(R.string.OK));
					msgbox.BtnClick = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == DialogInterface.BUTTON_POSITIVE) {
								new SendSmsUtil(BusSetActivity_ty.this, BusTel, _SMSContent);
							}
						}
					};
					break;
				// The DonotSupport message ends the wait like the other replies. Codes not listed
				// here are ignored and leave the loading indicator as it is.
				case 50002:
					Common.Loading_Hide();
					_msgBox = new MessageBox().Show(BusSetActivity_ty.this, getString(R.string.app_name), getString(R.string.DonotSupport), "",
							getString(R.string.OK));
					break;
				default:
					break;
				}
			}
		}
	};
}
