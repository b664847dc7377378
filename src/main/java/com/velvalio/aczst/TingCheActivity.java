/*
 * Runs a parking timer screen that records a start time in shared preferences, counts elapsed
 * seconds and shows an optional photo of where the car was left. onCreate rebuilds the state from
 * the stored "begintime". A BeginTime in the year 1900 means no session is running, and that
 * choice sets the button labels, button visibility and image. A background thread adds one to
 * miaoCount each second while IsGo is set and posts message 0 to FunHandler, which redraws the
 * clock on the main thread. A camera result posts message 1, which downscales the saved photo,
 * rewrites it as JPEG and shows it.
 */
package com.velvalio.aczst;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynoria.uuzodll.Common;
import com.cynoria.uuzodll.MessageBox;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

public class TingCheActivity extends Activity {
	TextView titleTextView;
	ImageButton app_title_ib;
	Context ThisContext;
	ImageView ImageView_1;
	TextView TextView_1;
	Button Btn_1;
	Button Btn_2;
	Button Btn_3;

	/**
	 * Set in onDestroy to end the loop in Thread_TimeToDoing; volatile so the worker thread sees
	 * the change.
	 */
	volatile Boolean IsDestroy = false;
	int AutoID = 0;
	int TipType = 0;
	int TipMileage = 0;// 里程;
	String TipName = "";
	String TipContent = "";
	Date TipTime = Common.StrToDate("1900-01-01 00:00:00", "yyyy-MM-dd HH:mm:ss");

	/**
	 * IsGo gates counting; miaoCount is written by both the worker and click handlers, which lock
	 * on the activity.
	 */
	volatile Boolean IsGo = false;
	volatile int miaoCount = 0;
	/**
	 * The 1900 default marks "no session"; every state check compares this date's year string with
	 * "1900".
	 */
	Date BeginTime = Common.StrToDate("1900-01-01", "yyyy-MM-dd");

	@Override
	public void onDestroy() {
		IsDestroy = true;
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tingchezhushou);
		ThisContext = this;
		try {
			// Makes sure the photo folder exists before any capture; a failure here is swallowed.
			File theDir_logo = new File(Common.GetSDCardPath(ThisContext) + "/" + getPackageName() + "/");
			if (!theDir_logo.exists()) {
				theDir_logo.mkdir();
			}
		} catch (Exception E) {
		}

		titleTextView = (TextView) findViewById(R.id.app_title_tv);
		titleTextView.setText(R.string.tingchezhushou);
		app_title_ib = (ImageButton) findViewById(R.id.app_list_ib);
		app_title_ib.setBackgroundResource(R.drawable.selector_app_tiltle_return_ib);
		app_title_ib.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		((RelativeLayout) (titleTextView.getParent())).setBackgroundColor(Color.argb(255, 0, 161, 216));

		SharedPreferences sp = this.getSharedPreferences("tingchezhushou", Context.MODE_PRIVATE);
		String BeginTimeStr = sp.getString("begintime", "");
		if (!BeginTimeStr.equalsIgnoreCase("")) {
			BeginTime = Common.StrToDate(BeginTimeStr, "yyyy-MM-dd HH:mm:ss");
		}
		Date NowDate = new Date();
		// Seconds since the stored start; e.g. a start 100 hours ago gives 360000, above 356400
		// (99 hours), so the session is dropped and the preferences cleared. With no stored time
		// BeginTime stays at 1900, so this branch also runs and just clears the empty preferences.
		long CalTimes = (NowDate.getTime() - BeginTime.getTime()) / 1000;// 转换为秒
		if (CalTimes > 60 * 60 * 99) {
			BeginTime = Common.StrToDate("1900-01-01", "yyyy-MM-dd");
			getSharedPreferences("tingchezhushou", Context.MODE_PRIVATE).edit().clear().commit();
		}

		TextView_1 = (TextView) findViewById(R.id.TextView_1);
		if (Common.DateToStr(BeginTime, "yyyy").equalsIgnoreCase("1900")) {
			miaoCount = 0;
			TextView_1.setText("00:00:00");
			IsGo = false;
		} else {
			// Resumes the count from the wall clock rather than from saved state, e.g. a start 1 h
			// 2 min 5 s ago gives 3725.
			miaoCount = (int) ((new Date().getTime() - BeginTime.getTime()) / 1000);// 当前时间和选择时间之间差距
			TextView_1.setText(Common.ReplaceSecondToHHmmss(miaoCount));
			IsGo = true;
		}

		ImageView_1 = (ImageView) findViewById(R.id.ImageView_1);
		// The photo is shown only while a session is active; its path goes in the tag so a tap can
		// open it.
		if (!Common.DateToStr(BeginTime, "yyyy").equalsIgnoreCase("1900")) {
			File TingCheIMG = new File(Common.GetSDCardPath(ThisContext) + "/" + getPackageName() + "/", "tingche.jpg");
			if (TingCheIMG.exists()) {
				try {
					Bitmap bitmapImg = BitmapFactory.decodeFile(TingCheIMG.getPath());
					ImageView_1.setImageBitmap(bitmapImg);
					ImageView_1.setScaleType(ScaleType.CENTER);
					ImageView_1.setTag(Common.GetSDCardPath(ThisContext) + "/" + getPackageName() + "/tingche.jpg");
				} catch (Exception e) {
				}
			} else {
				ImageView_1.setImageResource(R.drawable.tingchebg);
				ImageView_1.setScaleType(ScaleType.CENTER);
				ImageView_1.setTag(null);
			}
		} else {
			ImageView_1.setImageResource(R.drawable.tingchebg);
			ImageView_1.setScaleType(ScaleType.CENTER);
			ImageView_1.setTag(null);

		}
		// A null tag means the placeholder is showing, so the tap does nothing; otherwise the file
		// opens in an image viewer.
		ImageView_1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (ImageView_1.getTag() != null) {
					Intent intent = new Intent("android.intent.action.VIEW");
					intent.setDataAndType(Uri.fromFile(new File((String) ImageView_1.getTag())), "image/*");
					startActivity(intent);
				}
			}
		});

		Btn_1 = (Button) findViewById(R.id.Btn_1);
		if (Common.DateToStr(BeginTime, "yyyy").equalsIgnoreCase("1900")) {
			Btn_1.setText(R.string.kaishitingche);
		} else {
			Btn_1.setText(R.string.tingchewancheng);
		}
		Btn_1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button's current label picks the branch. Starting stores the current time as
				// begintime and swaps Btn_2 for Btn_3. Finishing clears every preference and
				// restores the placeholder; the photo file stays on disk, but onCreate shows it
				// only during a session.
				if (Btn_1.getText().toString().equalsIgnoreCase(getString(R.string.kaishitingche))) {
					TextView_1.setText("00:00:00");
					// Locked so the reset cannot interleave with the worker's increment.
					synchronized (TingCheActivity.this) {
						miaoCount = 0;
					}
					getSharedPreferences("tingchezhushou", Context.MODE_PRIVATE).edit()
							.putString("begintime", Common.DateToStr(new Date(), "yyyy-MM-dd HH:mm:ss")).commit();
					IsGo = true;
					Btn_1.setText(R.string.tingchewancheng);
					Btn_2.setVisibility(View.GONE);
					Btn_3.setVisibility(View.VISIBLE);
				} else {
					TextView_1.setText("00:00:00");
					synchronized (TingCheActivity.this) {
						miaoCount = 0;
					}
					getSharedPreferences("tingchezhushou", Context.MODE_PRIVATE).edit().clear().commit();
					IsGo = false;
					Btn_1.setText(R.string.kaishitingche);
					ImageView_1.setImageResource(R.drawable.tingchebg);
					ImageView_1.setScaleType(ScaleType.CENTER);
					ImageView_1.setTag(null);
					Btn_2.setVisibility(View.VISIBLE);
					Btn_3.setVisibility(View.GONE);
				}
			}
		});

		Btn_2 = (Button) findViewById(R.id.Btn_2);
		// Btn_2 and Btn_3 are always in opposite visibility states and launch the same capture.
		if (Common.DateToStr(BeginTime, "yyyy").equalsIgnoreCase("1900")) {
			Btn_2.setVisibility(View.VISIBLE);
		} else {
			Btn_2.setVisibility(View.GONE);
		}
		Btn_2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					// The camera writes the full image straight to tingche.jpg; request code 1 is
					// matched in onActivityResult.
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(Common.GetSDCardPath(ThisContext) + "/" + getPackageName() + "/", "tingche.jpg")));
					intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.name());
					startActivityForResult(intent, 1);
				} catch (Exception E) {
				}
			}
		});

		Btn_3 = (Button) findViewById(R.id.Btn_3);
		if (Common.DateToStr(BeginTime, "yyyy").equalsIgnoreCase("1900")) {
			Btn_3.setVisibility(View.GONE);
		} else {
			Btn_3.setVisibility(View.VISIBLE);
		}
		Btn_3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(Common.GetSDCardPath(ThisContext) + "/" + getPackageName() + "/", "tingche.jpg")));
					intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.name());
					startActivityForResult(intent, 1);
				} catch (Exception E) {
				}
			}
		});

		// Started once per activity instance; it runs until IsDestroy is set.
		Thread_TimeToDoing.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == RESULT_OK) {
			try {
				// The photo is not read here; message 1 loads it 500 ms later on the handler.
				FunHandler.sendEmptyMessageDelayed(1, 500);
			} catch (Exception E) {
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Built at field initialisation on the main thread, so every case here runs on the UI thread
	 * and may touch views.
	 */
	Handler FunHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				try {
					TextView_1.setText(Common.ReplaceSecondToHHmmss(miaoCount));
				} catch (Exception e) {
				}
				// 计时器
				break;
			case -1:
				try {
					Common.Loading_Hide();
					MessageBox MESSAGE_BOX = new MessageBox();
					MESSAGE_BOX.Show(ThisContext, getString(R.string.app_name), getString(R.string.status_TerminalSignalWeak), "",
							getString(R.string.OK));
				} catch (Exception E) {
				}
				break;
			case 1:
				try {
					File TingCheIMG = new File(Common.GetSDCardPath(ThisContext) + "/" + getPackageName() + "/", "tingche.jpg");
					if (TingCheIMG.exists()) {
						Bitmap bitmapImg = BitmapFactory.decodeFile(TingCheIMG.getPath());

						Bitmap compressImg = null;
						// Landscape shots are bounded to 1920 by 1080, all others to 1080 by 1920;
						// the chosen bounds go to zoomImage.
						if (bitmapImg.getWidth() > bitmapImg.getHeight()) {
							compressImg = zoomImage(bitmapImg, 1920, 1080);
						} else {
							compressImg = zoomImage(bitmapImg, 1080, 1920);
						}

						// Overwrites the camera's original file with the scaled copy at JPEG
						// quality 80.
						BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(TingCheIMG));
						compressImg.compress(Bitmap.CompressFormat.JPEG, 80, bos);
						bos.flush();
						bos.close();

						ImageView_1.setImageBitmap(compressImg);
						ImageView_1.setScaleType(ScaleType.CENTER);

						ImageView_1.setTag(Common.GetSDCardPath(ThisContext) + "/" + getPackageName() + "/tingche.jpg");
					}
				} catch (Exception E) {
				}
				break;
			}
		}
	};

	/**
	 * Each tick sleeps one second, so the count can drift from the wall clock until onCreate
	 * recomputes it; sleep interruptions are ignored.
	 */
	Thread Thread_TimeToDoing = new Thread() {
		public void run() {
			int HuoLiIndex = 0;
			while (!IsDestroy) {
				try {
					if (IsGo) {
						synchronized (TingCheActivity.this) {
							miaoCount = miaoCount + 1;
						}
						FunHandler.sendEmptyMessage(0);
					}
					if (HuoLiIndex % 3 == 0) {
					}
					HuoLiIndex = HuoLiIndex + 1;
					if (HuoLiIndex > 60)
						HuoLiIndex = 1;
				} catch (Exception E) {
				}
				try {
					Thread.sleep(1000);// 毫秒
				} catch (Exception E) {
				}
			}
		}
	};

	/**
	 * Scales uniformly, keeping the aspect ratio: a landscape image is fitted by width, any other
	 * by height. E.g. 4000x3000 with width 1920 gives factor 0.48 and 1920x1440; 3000x4000 with
	 * height 1920 gives 1440x1920. Images smaller than the bounds are enlarged.
	 */
	public Bitmap zoomImage(Bitmap bmp, int new_width, int new_height) {

		int width = bmp.getWidth();
		int height = bmp.getHeight();

		float scaleWidth = 0;
		float scaleHeight = 0;
		if (width > height) {
			scaleWidth = ((float) new_width) / width;
			scaleHeight = scaleWidth;
		} else if (width >= height && new_width >= new_height) {
			scaleWidth = ((float) new_width) / width;
			scaleHeight = scaleWidth;
		} else {
			scaleWidth = ((float) new_height) / height;
			scaleHeight = scaleWidth;
		}

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap newBitmap = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true);
		return newBitmap;
	}
}
