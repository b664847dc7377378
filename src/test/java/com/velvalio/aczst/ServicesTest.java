package com.velvalio.aczst;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cynoria.uuzodll.Common;
import com.velvalio.aczst.entity.Car;
import com.velvalio.aczst.fragment.Service_Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The services reached from the More tab: maintenance, weather, web pages, dialling and SOS numbers, parking, reminders. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
	@Rule
	public final AppRun app = new AppRun();

	@Test
	public void maintenanceShowsTheCarsServiceInfo() throws Exception {
		MainActivity main = AppRun.loginDemo();
		AppRun.tab(main, "more").findViewById(R.id.more_baoyang).performClick();
		BaoYangActivity baoyang = AppRun.next(main, BaoYangActivity.class);
		TextView next = (TextView) baoyang.findViewById(R.id.TextView_2);
		AppRun.waitFor("maintenance info", () -> !next.getText().toString().equals("-"));
		// Car 885000101: 12450 km now, last service at 10000 km on 2024-11-01, every 5000 km / 6 months.
		assertEquals("粤A12345", AppRun.text(baoyang, R.id.BusNo));
		assertEquals("12450", AppRun.text(baoyang, R.id.TextView_1));
		assertEquals("15000", AppRun.text(baoyang, R.id.TextView_2));
		assertEquals("2550", AppRun.text(baoyang, R.id.TextView_3));
		assertEquals("2024-11-01", AppRun.text(baoyang, R.id.TextView_4));
		assertEquals("2025-05-01", AppRun.text(baoyang, R.id.TextView_5));
	}

	@Test
	public void servicesShowTheWeatherOfThePhonesPosition() throws Exception {
		System.setProperty("aczst.location", "22.55,114.06"); // Shenzhen in the stand-in's regions
		Service_Activity services = services();
		AppRun.waitFor("weather", () -> AppRun.text(services, R.id.Service_Weather_City).equals("深圳市"));
		assertEquals("阵雨", AppRun.text(services, R.id.Service_Weather_State));
		assertEquals("24℃ - 29℃", AppRun.text(services, R.id.Service_Weather_LowHighWD));
		assertEquals("26", AppRun.text(services, R.id.Service_Weather_NowWD));
		assertEquals("82%", AppRun.text(services, R.id.Service_Weather_Humidity));
		assertEquals("38 优", AppRun.text(services, R.id.Service_Weather_AQI));
		// Day and night differ (3, 4): both icons show.
		assertEquals(View.VISIBLE, services.findViewById(R.id.Service_Weather_Image_1).getVisibility());
		assertEquals(View.VISIBLE, services.findViewById(R.id.Service_Weather_Image_2).getVisibility());
	}

	@Test
	public void violationQueryAndDesignatedDriverOpenTheirPages() throws Exception {
		Service_Activity services = services();
		Car car = AppRun.selectedCar(services);
		String mobileCode = services.getSharedPreferences("MobileCode", 0).getString("MobileCode", "");
		assertTrue(mobileCode.length() > 0);

		services.findViewById(R.id.Service_WZCX).performClick();
		WebActivity wz = AppRun.next(services, WebActivity.class);
		assertEquals(services.getString(R.string.new_edit_wz), AppRun.text(wz, R.id.app_title_tv));
		String url = shadowOf((WebView) wz.findViewById(R.id.ty_webview)).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://203.0.113.10:804/wz.html?mc=" + mobileCode + "&bi=" + car.getBusid()
				+ "&bn=" + Common.escape(car.getBusno()) + "&sjs="));

		// The driver page takes the phone's position (default stand-in fix); the weather reply follows that fix.
		AppRun.waitFor("location fix", () -> services.getSharedPreferences("weather_data", 0).contains("weather"));
		services.findViewById(R.id.Service_DaiJia).performClick();
		WebActivity daijia = AppRun.next(services, WebActivity.class);
		assertEquals(services.getString(R.string.more_designated_driver), AppRun.text(daijia, R.id.app_title_tv));
		assertEquals("http://h5.edaijia.cn/newapp/index.html?os=android&lng=113.26&lat=23.13&from=PARTNER_ID&phone=",
				shadowOf((WebView) daijia.findViewById(R.id.ty_webview)).getLastLoadedUrl());
	}

	@Test
	public void dialsTheMakerAndDialsAndEditsTheSosNumberOfTheSelectedCar() throws Exception {
		// The user last worked with the second car of the list, so the login selects it.
		RuntimeEnvironment.getApplication().getSharedPreferences("last_busid", 0).edit().putString("last_busid", "886000202").commit();
		Service_Activity services = services();
		assertEquals("886000202", AppRun.selectedCar(services).getBusid());

		services.findViewById(R.id.Service_LianXiChangJia).performClick();
		AppRun.click(AppRun.latestDialog(), DialogInterface.BUTTON_POSITIVE);
		assertDial(services, "tel:0769-00000000");

		// No 4S SOS number yet: the tap opens its setting.
		services.findViewById(R.id.Service_4sSOS).performClick();
		BusSetActivity_ty set = AppRun.next(services, BusSetActivity_ty.class);
		assertEquals(services.getString(R.string.sostel4s), AppRun.text(set, R.id.app_title_tv));
		((EditText) set.findViewById(R.id.busset_ty_editText)).setText("02012345678");
		set.findViewById(R.id.busset_ty_Button).performClick();
		okSuccess(set);
		assertTrue(set.isFinishing());

		// Now the tap offers to dial it, or to edit it.
		services.findViewById(R.id.Service_4sSOS).performClick();
		AppRun.click(AppRun.latestDialog(), DialogInterface.BUTTON_POSITIVE);
		assertDial(services, "tel:02012345678");
		services.findViewById(R.id.Service_4sSOS).performClick();
		AppRun.click(AppRun.latestDialog(), DialogInterface.BUTTON_NEUTRAL);
		BusSetActivity_ty edit = AppRun.next(services, BusSetActivity_ty.class);
		assertEquals("02012345678", AppRun.text(edit, R.id.busset_ty_editText));
	}

	@Test
	public void parkingTimerRunsAndThePhotoIsTakenWithTheCamera() throws Exception {
		Service_Activity services = services();
		services.findViewById(R.id.Service_TingCheZhuShou).performClick();
		TingCheActivity parking = AppRun.next(services, TingCheActivity.class);
		assertEquals("00:00:00", AppRun.text(parking, R.id.TextView_1));

		parking.findViewById(R.id.Btn_1).performClick();
		assertEquals(parking.getString(R.string.tingchewancheng), AppRun.text(parking, R.id.Btn_1));
		assertTrue(parking.getSharedPreferences("tingchezhushou", 0).getString("begintime", "").length() > 0);
		AppRun.waitFor("timer", () -> !AppRun.text(parking, R.id.TextView_1).equals("00:00:00"));

		parking.findViewById(R.id.Btn_3).performClick();
		Intent camera = shadowOf(parking).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// The camera app writes its picture to the file it was given.
		photo.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(parking).receiveResult(camera, Activity.RESULT_OK, new Intent());
		View image = parking.findViewById(R.id.ImageView_1);
		AppRun.waitFor("photo shown", () -> image.getTag() != null);
		assertEquals(photo.getPath(), image.getTag());

		parking.findViewById(R.id.Btn_1).performClick();
		assertEquals("00:00:00", AppRun.text(parking, R.id.TextView_1));
		assertEquals(parking.getString(R.string.kaishitingche), AppRun.text(parking, R.id.Btn_1));
		assertEquals(null, image.getTag());
	}

	@Test
	public void reminderIsAddedListedAndDeleted() throws Exception {
		Service_Activity services = services();
		TiXingActivity list = reminders(services);
		int before = rows(list).getAdapter().getCount();

		list.findViewById(R.id.tixingzhushou_bottom).performClick();
		TiXingAddActivity add = AppRun.next(list, TiXingAddActivity.class);
		((EditText) add.findViewById(R.id.EditText_1)).setText("换机油");
		((EditText) add.findViewById(R.id.EditText_3)).setText("全合成");
		add.findViewById(R.id.Btn_1).performClick();
		okSuccess(add);
		assertTrue(add.isFinishing());

		list = reminders(services);
		assertEquals(before + 1, rows(list).getAdapter().getCount());
		shadowOf(rows(list)).performItemClick(indexOf(rows(list), "换机油"));
		TiXingAddActivity saved = AppRun.next(list, TiXingAddActivity.class);
		assertEquals("换机油", AppRun.text(saved, R.id.app_title_tv));
		assertEquals("全合成", AppRun.text(saved, R.id.EditText_3));
		saved.findViewById(R.id.Btn_2).performClick();
		AppRun.click(AppRun.latestDialog(), DialogInterface.BUTTON_POSITIVE);
		okSuccess(saved);

		list = reminders(services);
		assertEquals(before, rows(list).getAdapter().getCount());
		assertEquals(-1, indexOf(rows(list), "换机油"));
	}

	@Test
	public void maintenanceReminderKeepsItsMileageAndWithTheMileageLeftEmptyShowsExpired() throws Exception {
		Service_Activity services = services();
		TiXingActivity list = reminders(services);
		shadowOf(rows(list)).performItemClick(indexOf(rows(list), list.getString(R.string.tixingzhushou_baoyang)));
		TiXingBaoYangActivity baoyang = AppRun.next(list, TiXingBaoYangActivity.class);
		((EditText) baoyang.findViewById(R.id.EditText_1)).setText("65000");
		String left = AppRun.text(baoyang, R.id.TextView_2);
		baoyang.findViewById(R.id.Btn_1).performClick();
		okSuccess(baoyang);

		list = reminders(services);
		shadowOf(rows(list)).performItemClick(indexOf(rows(list), list.getString(R.string.tixingzhushou_baoyang)));
		baoyang = AppRun.next(list, TiXingBaoYangActivity.class);
		assertEquals("65000", AppRun.text(baoyang, R.id.EditText_1));
		assertEquals(left, AppRun.text(baoyang, R.id.TextView_2));
		((EditText) baoyang.findViewById(R.id.EditText_1)).setText("");
		assertEquals(baoyang.getString(R.string.guoqi), AppRun.text(baoyang, R.id.TextView_2));
	}

	// --- driving the app as a user does

	/** Logs in with the demo button and opens the services from the More tab. */
	private static Service_Activity services() throws Exception {
		// The tab's terminal-password dialog stays up (a list car's password is empty); its rows are tapped behind it.
		return AppRun.services(AppRun.loginDemo());
	}

	/** Opens the reminders from the services screen and waits for its list (loaded when it shows). */
	private static TiXingActivity reminders(Service_Activity services) throws Exception {
		services.findViewById(R.id.Service_TiXingZhuShou).performClick();
		TiXingActivity list = AppRun.next(services, TiXingActivity.class);
		AppRun.waitFor("reminders", () -> rows(list).getAdapter().getCount() > 0);
		return list;
	}

	private static ListView rows(TiXingActivity list) {
		return (ListView) list.findViewById(R.id.tixingzhushou_ListView);
	}

	private static int indexOf(ListView rows, String name) {
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			View v = rows.getAdapter().getView(i, null, rows);
			if (AppRun.text(v, R.id.tixingzhushou_item_text).equals(name)) {
				return i;
			}
		}
		return -1;
	}

	/** Waits for the app's success box and closes it with OK. */
	private static void okSuccess(Activity screen) throws InterruptedException {
		AppRun.click(AppRun.dialogSaying(screen.getString(R.string.OperationSuccess)), DialogInterface.BUTTON_POSITIVE);
	}

	private static void assertDial(Activity a, String tel) {
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(tel, dial.getDataString());
	}
}
