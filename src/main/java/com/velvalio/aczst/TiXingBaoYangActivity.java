/*
 * Edits or creates one maintenance reminder (TipType 1) for the selected car, with a target
 * mileage and a due date, and shows how far away each one is. onCreate reads the reminder from the
 * launching intent and fills the two inputs with either defaults or the stored values. Watchers on
 * those inputs recompute the remaining distance and days after every edit. Save and delete each
 * start a WebService call, and WebService_handler handles the reply by method name. A background
 * thread checks once per second whether that call's loading indicator has been shown for over ten
 * seconds; if so, it asks FunHandler to hide it and report a weak signal.
 */
package com.velvalio.aczst;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvalio.aczst.entity.Car;
import com.velvalio.aczst.receiver.DemoApplication;
import com.velvalio.aczst.util.PublicCls;
import com.cynoria.uuzodll.Common;
import com.cynoria.uuzodll.MessageBox;
import com.cynoria.uuzodll.WebService;

import java.util.Calendar;
import java.util.Date;

public class TiXingBaoYangActivity extends Activity {

	private Car car;
	TextView titleTextView;
	ImageButton app_title_ib;
	// 创建UI控件
	TextView TextView_BusNo;
	EditText EditText_1;
	TextView EditText_2;
	TextView TextView_1;
	TextView TextView_2;
	TextView TextView_3;

	Button Btn_1;
	Button Btn_2;

	Context ThisContext;

	/**
	 * Set in onDestroy and polled by Thread_TimeToDoing. It is volatile so the worker thread sees
	 * the change and leaves its loop.
	 */
	volatile Boolean IsDestroy = false;

	@Override
	public void onDestroy() {
		IsDestroy = true;
		super.onDestroy();
	}

	/**
	 * Reminder fields taken from the launching intent. AutoID 0 means a new reminder, which
	 * selects the defaults below and hides the delete button.
	 */
	int AutoID = 0;
	int TipType = 0;
	int TipMileage = 0;
	String TipName = "";
	String TipContent = "";
	/**
	 * Placeholder until onCreate parses the intent's TipTime. It is only shown as the prefilled
	 * date for an existing reminder.
	 */
	Date TipTime = Common.StrToDate("1900-01-01 00:00:00",
			"yyyy-MM-dd HH:mm:ss");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tixingzhushou_baoyang);

		ThisContext = this;

		Intent intent = getIntent();
		AutoID = intent.getIntExtra("AutoID", 0);
		TipType = intent.getIntExtra("TipType", 0);

		TipName = intent.getStringExtra("TipName");
		TipContent = intent.getStringExtra("TipContent");
		TipMileage = intent.getIntExtra("TipMileage", 0);
		TipTime = Common.StrToDate(intent.getStringExtra("TipTime"),
				"yyyy-MM-dd HH:mm:ss");
		// finish() does not end onCreate here, so the rest of the screen is still built before the
		// activity closes.
		if (TipType != 1) {
			finish();
		}

		// The name sent on save is always this resource string, which replaces the name from the
		// intent.
		TipName = getString(R.string.tixingzhushou_baoyang);

		titleTextView = (TextView) findViewById(R.id.app_title_tv);

		titleTextView.setText(R.string.tixingzhushou_baoyang);

		app_title_ib = (ImageButton) findViewById(R.id.app_list_ib);
		app_title_ib.setBackgroundResource(R.drawable.selector_app_tiltle_return_ib);
		app_title_ib.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		((RelativeLayout) titleTextView.getParent()).setBackgroundColor(Color
				.argb(0xFF, 0x00, 0xA1, 0xD8));

		// 初始化传入车辆数据
		car = (Car) ((DemoApplication) getApplication()).getAllCarList().get(
				PublicCls.bus_AutoID);
		// Without a car there is no bus number to show and no BusID to send, so the activity
		// closes before any view is wired.
		if (car == null) {
			finish();
			return;
		}

		this.TextView_BusNo = (TextView) this.findViewById(R.id.BusNo);
		this.EditText_1 = (EditText) this.findViewById(R.id.EditText_1);
		this.EditText_2 = (TextView) this.findViewById(R.id.EditText_2);
		this.TextView_1 = (TextView) this.findViewById(R.id.TextView_1);
		this.TextView_2 = (TextView) this.findViewById(R.id.TextView_2);
		this.TextView_3 = (TextView) this.findViewById(R.id.TextView_3);

		TextView_BusNo.setText(car.getBusno());
		TextView_1.setText("0");

		SharedPreferences share1 = ThisContext.getSharedPreferences(
				"car_home_data", Activity.MODE_PRIVATE);
		// Current mileage stays "0" unless the cached home data has at least eleven '#'-separated
		// fields. In that case the eleventh field is shown as the current mileage.
		String tempString = share1.getString("homeData", "");
		String[] strs1 = tempString.split("\\#");
		if (strs1.length > 10) {
			TextView_1.setText(strs1[10]);
		}

		// Remaining mileage is the typed target minus the current mileage in TextView_1. For
		// example, a target of 15000 against a current 12000 shows 3000. A target of 11000 gives
		// -1000 and shows the overdue text in green, as does an empty field. Text that does not
		// parse as an int clears the result.
		EditText_1.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (EditText_1.getText().toString().equals("")) {
					TextView_2.setText(getString(R.string.guoqi));
					TextView_2.setTextColor(Color.parseColor("#00FF00"));
				} else {
					int i1;
					try {
						i1 = Integer.valueOf(EditText_1.getText().toString())
								- Integer
										.valueOf(TextView_1.getText().toString());
					} catch (NumberFormatException e) {
						TextView_2.setText("");
						return;
					}
					if (i1 <= 0) {
						TextView_2.setText(getString(R.string.guoqi));
						TextView_2.setTextColor(Color.parseColor("#00FF00"));
					} else {
						TextView_2.setText(String.valueOf(i1));
						TextView_2.setTextColor(Color.parseColor("#333333"));
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		EditText_2.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Today is formatted and parsed back as yyyy-MM-dd so both dates sit at midnight.
				// The millisecond difference divided by 86,400,000 gives whole days: a due date
				// three days ahead shows 3, while today or earlier shows the overdue text.
				long timeDiff = Common.StrToDate(
						EditText_2.getText().toString(), "yyyy-MM-dd")
						.getTime()
						- Common.StrToDate(
								Common.DateToStr(new Date(), "yyyy-MM-dd"),
								"yyyy-MM-dd").getTime();
				long days = timeDiff / (1000 * 60 * 60 * 24);
				if (days <= 0) {
					TextView_3.setText(getString(R.string.guoqi));
					TextView_3.setTextColor(Color.parseColor("#00FF00"));
				} else {
					TextView_3.setText(String.valueOf(days));
					TextView_3.setTextColor(Color.parseColor("#333333"));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// The watchers are already attached, so setting these texts fills TextView_2 and
		// TextView_3 straight away. A new reminder defaults to the current mileage plus 5000
		// (12000 becomes 17000) and a date three months from today. An existing reminder shows the
		// intent's mileage and date instead.
		if (AutoID == 0)// 新增
		{
			EditText_1.setText(String.valueOf(Integer.valueOf(TextView_1
					.getText().toString()) + 5000));
			Calendar cl = Calendar.getInstance();
			cl.setTime(new Date());
			cl.add(Calendar.MONTH, +3);
			EditText_2.setText(Common.DateToStr(cl.getTime(), "yyyy-MM-dd"));
		} else {
			EditText_1.setText(String.valueOf(TipMileage));
			EditText_2.setText(Common.DateToStr(TipTime, "yyyy-MM-dd"));
		}

		EditText_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// DatePicker months are zero-based. The month read from the current text is
				// reduced by one when the dialog opens, and the chosen month is raised by one when
				// written back. Month and day are padded to two digits, so month index 2 and day 7
				// give "-03-07".
				DatePickerDialog dialog = new DatePickerDialog(ThisContext,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker datePicker,
									int year, int month, int day) {
								EditText_2.setText(year
										+ "-"
										+ Common.StringFillZeroToBegin(String
												.valueOf(month + 1), 2)
										+ "-"
										+ Common.StringFillZeroToBegin(String
												.valueOf(day), 2));
							}
						},
						Integer
								.valueOf(Common.DateToStr(Common.StrToDate(
										EditText_2.getText().toString(),
										"yyyy-MM-dd"), "yyyy")),
						Integer.valueOf(Common.DateToStr(Common.StrToDate(
								EditText_2.getText().toString(), "yyyy-MM-dd"),
								"MM")) - 1,
						Integer.valueOf(Common.DateToStr(Common.StrToDate(
								EditText_2.getText().toString(), "yyyy-MM-dd"),
								"dd")));
				dialog.show();
			}
		});

		Btn_1 = (Button) this.findViewById(R.id.Btn_1);
		Btn_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// TipMileage is the mileage typed (an empty field counts as 0, as its watcher takes
				// it). TipTime comes from EditText_2 at 00:00:00. For a new reminder, AutoID 0 is sent as TipID.
				TipMileage = EditText_1.getText().toString().equals("") ? 0 : Integer.valueOf(EditText_1.getText().toString());
				TipTime = Common.StrToDate(EditText_2.getText().toString(),
						"yyyy-MM-dd");
				// Thread_TimeToDoing compares Common.Loading_Tag_String with this "SetTipInfo"
				// name to time the request. WebService_handler recognises the reply by the same
				// name in msg.obj.
				Common.Loading_Show(ThisContext, getString(R.string.is_loading),
						"SetTipInfo", 0, null, (byte) 0, new Date(), true);

				// Parameters are passed as alternating names and values. MobileCode is read from
				// its own preferences file and is empty if it was never stored.
				new WebService(WebService_handler, 1000, "", "SetTipInfo",
						new Object[] {
								"MobileCode",
								ThisContext
										.getSharedPreferences("MobileCode",
												Activity.MODE_PRIVATE)
										.getString("MobileCode", ""),
								"BusID", car.getBusid(), "TipID", AutoID,
								"TipName", TipName, "TipType", TipType,
								"TipContent", TipContent, "TipTime",
								Common.DateToStr(TipTime, "yyyy-MM-dd HH:mm:ss"),
								"TipMileage", TipMileage }).Begin();
			}
		});

		Btn_2 = (Button) this.findViewById(R.id.Btn_2);
		// Only a stored reminder can be deleted, so the button is hidden when AutoID is 0.
		if (AutoID == 0)// 新增
		{
			Btn_2.setVisibility(View.GONE);
		}
		Btn_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				new MessageBox().Show(ThisContext, getString(R.string.app_name),
						getString(R.string.areyousuretocancel),
						getString(R.string.Cancel),
						getString(R.string.OK)).BtnClick = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the positive button sends DelTipInfo for this BusID and TipID. The
						// other button just closes the box.
						if (which == DialogInterface.BUTTON_POSITIVE) {
							Common.Loading_Show(ThisContext,
									getString(R.string.is_loading),
									"DelTipInfo", 0, null, (byte) 0,
									new Date(), true);

							new WebService(WebService_handler, 1000, "",
									"DelTipInfo", new Object[] {
											"MobileCode",
											ThisContext
													.getSharedPreferences(
															"MobileCode",
															Activity.MODE_PRIVATE)
													.getString(
															"MobileCode",
															""),
											"BusID", car.getBusid(),
											"TipID", AutoID }).Begin();
						}
					}
				};
			}
		});

		// Started once per activity instance, after the views, listeners and handlers are in
		// place.
		Thread_TimeToDoing.start();
	}

	/**
	 * Created together with the activity, so it is bound to the main thread, where its dialogs and
	 * finish() run. msg.obj carries the called method's name, and the bundle's ReturnValue carries
	 * the reply. Only the first line of the reply is checked; "OK" means success.
	 */
	Handler WebService_handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				if (msg.obj == null) {
					return;
				}
				String methodName = msg.obj.toString();
				if (methodName.equals("SetTipInfo")) {
					Bundle data = msg.getData();
					String[] rets = data.getString("ReturnValue")
							.split("\\n");
					// The loading indicator is hidden before either dialog appears. On success,
					// pressing OK closes this screen.
					Common.Loading_Hide();
					if (rets[0].equals("OK")) {
						new MessageBox().Show(ThisContext, getString(R.string.app_name),
								getString(R.string.OperationSuccess), "",
								getString(R.string.OK)).BtnClick = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (which == DialogInterface.BUTTON_POSITIVE) {
									finish();
								}
							}
						};
					} else {
						MessageBox dialog = new MessageBox();
						dialog.Show(ThisContext, getString(R.string.app_name),
								getString(R.string.OperationUnSuccess), "",
								getString(R.string.OK));
					}
				} else if (methodName.equals("DelTipInfo")) {
					Bundle data = msg.getData();
					String[] rets = data.getString("ReturnValue")
							.split("\\n");
					Common.Loading_Hide();
					if (rets[0].equals("OK")) {
						new MessageBox().Show(ThisContext, getString(R.string.app_name),
								getString(R.string.OperationSuccess), "",
								getString(R.string.OK)).BtnClick = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (which == DialogInterface.BUTTON_POSITIVE) {
									finish();
								}
							}
						};
					} else {
						MessageBox dialog = new MessageBox();
						dialog.Show(ThisContext, getString(R.string.app_name),
								getString(R.string.OperationUnSuccess), "",
								getString(R.string.OK));
					}
				}
			} catch (Exception e) {

			}
			return;
		}
	};

	/**
	 * Receives what -1 from Thread_TimeToDoing once a request has passed its ten-second limit. It
	 * hides the loading indicator and tells the user the terminal signal is weak.
	 */
	Handler FunHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				try {
					Common.Loading_Hide();
					MessageBox dialog = new MessageBox();
					dialog.Show(
							ThisContext,
							getString(R.string.app_name),
							getString(R.string.status_TerminalSignalWeak),
							"", getString(R.string.OK));
				} catch (Exception e) {

				}
				break;
			}
		}
	};

	Thread Thread_TimeToDoing = new Thread() {
		@Override
		public void run() {
			int aa = 0;
			while (!IsDestroy) {
				try {
					// Skips the check while the year of Common.Loading_ShowDate is 1900.
					// Otherwise, only loads tagged with this screen's two request names are timed.
					if (Common.Loading_IsShow
							&& !Common.DateToStr(Common.Loading_ShowDate,
									"yyyy").equalsIgnoreCase("1900")) {
						if ((Common.Loading_Tag_String
								.equalsIgnoreCase("SetTipInfo"))
								|| (Common.Loading_Tag_String
										.equalsIgnoreCase("DelTipInfo")))// 下发指令LoadingList
						{
							// The deadline is ten seconds after the load was shown. Once it has
							// passed, a -1 message goes to FunHandler. A message is posted again
							// on every later pass for as long as the same condition holds.
							Date newTime = Common.DateAddSeconds(
									Common.Loading_ShowDate, 10);
							if (newTime.before(new Date())) {
								// 取消Loading
								FunHandler.sendMessage(FunHandler
										.obtainMessage(-1, 0, 0, null));
							}
						}
					}
					int Modbus = aa % 3;
					aa++;
					if (aa > 60) {
						aa = 1;
					}
				} catch (Exception ex) {
				}
				try {
					// Pauses one second between passes, so the loop ends within about a second of
					// onDestroy setting IsDestroy.
					Thread.sleep(1 * 1000);
				} catch (Exception e) {
				}
			}
		}
	};
}
