package com.velvalio.aczst;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.velvalio.aczst.entity.Car;
import com.velvalio.aczst.entity.OBDCode;
import com.velvalio.aczst.entity.WarnHistory;
import com.velvalio.aczst.receiver.DemoApplication;
import com.velvalio.aczst.util.PublicCls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import platformstub.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Self-check, alarm centre, app update and the OBD terminal's mileage and displacement, from the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public class CheckAlarmUpdateTest {
	private PlatformServer server;

	@Before
	public void setUp() throws Exception {
		server = AppRun.server();
	}

	@After
	public void tearDown() {
		AppRun.close();
		server.stop();
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void ok(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Logs in with the demo button once the login screen has its device code (MobileCode), as a user taking a moment would. */
	private static MainActivity login() throws Exception {
		LoginActivity login = AppRun.open(LoginActivity.class, null);
		AppRun.waitFor("device code", () -> !login.getSharedPreferences("MobileCode", 0).getString("MobileCode", "").isEmpty());
		login.findViewById(R.id.Login_button_demo).performClick();
		return AppRun.next(login, MainActivity.class);
	}

	/**
	 * Logs in and types the terminal password of the selected car (885000101, an OBD terminal) at the home tab's gate,
	 * which reads its mileage and displacement (0x10) and opens their dialog. Login lists cars without master phone
	 * and terminal password (decisions.md); the gate and the stand-in's TCP checks need them, so the car is first
	 * given the ones the stand-in's data holds, as its owner would have set them.
	 */
	private static MainActivity loginThroughGate() throws Exception {
		MainActivity main = login();
		Car car = ((DemoApplication) main.getApplication()).getAllCarList().get(0);
		car.setMastertel("13800000001");
		car.setTerminalpwd("1234");
		AppRun.waitFor("TCP link", () -> PublicCls.Socket_IsConnect && PublicCls.Socket_IsLogin);
		EditText gate = null;
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			if (shown.isShowing() && shown.findViewById(R.id.dialog_input_pwd) != null) {
				gate = (EditText) shown.findViewById(R.id.dialog_input_pwd);
			}
		}
		gate.setText("1234");
		AppRun.waitFor("mileage dialog", () -> dialog().findViewById(R.id.alert_licheng) != null);
		return main;
	}

	/** Enters mileage and displacement in their dialog and presses OK. */
	private static void enter(AlertDialog mileage, String km, String litres) {
		((EditText) mileage.findViewById(R.id.alert_licheng)).setText(km);
		((EditText) mileage.findViewById(R.id.alert_pailiang)).setText(litres);
		ok(mileage);
	}

	/** Waits for the success box of the setting (0x09), then for the car's status and the address look-up that follows it. */
	private static void waitSetAndOnline(MainActivity main) throws Exception {
		AppRun.waitFor("set", () -> main.getString(R.string.OperationSuccess).equals(String.valueOf(shadowOf(dialog()).getMessage())));
		AppRun.waitFor("car status", () -> main.getSharedPreferences("NotInCarStatusByOffline", 0).getBoolean("flag", false));
		AppRun.waitFor("address look-up", () -> ShadowLog.getLogsForTag("MainActivity").stream().anyMatch(l -> l.msg.endsWith("=GetProvince")));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void obdTerminalMileageAndDisplacementAreReadThenSetFromHome() throws Exception {
		MainActivity main = loginThroughGate();
		AlertDialog mileage = dialog();
		assertEquals("12450", ((EditText) mileage.findViewById(R.id.alert_licheng)).getText().toString());
		assertEquals("1.6", ((EditText) mileage.findViewById(R.id.alert_pailiang)).getText().toString());

		enter(mileage, "20000", "30");
		assertEquals(main.getString(R.string.qichepailiang_not_over), ShadowToast.getTextOfLatestToast());
		assertTrue(mileage.isShowing());

		enter(mileage, "20000", "1.8");
		waitSetAndOnline(main);
		// The car's next status reports the mileage the terminal now holds, and the tabs held back until it was set open.
		AppRun.waitFor("new mileage", () -> text(main, R.id.zhenduan_lcb_tv).equals("20000"));
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		tabs.setCurrentTab(1);
		assertEquals(1, tabs.getCurrentTab());
	}

	@Test
	public void selfCheckScoresTheFaultsAndShowsTheirTexts() throws Exception {
		MainActivity main = loginThroughGate();
		enter(dialog(), "12450", "1.6");
		waitSetAndOnline(main);

		main.findViewById(R.id.zhenduan_check_ib).performClick();
		BusCheckActivity check = AppRun.next(main, BusCheckActivity.class);
		// 0x15 answers the car's two powertrain faults; the scan runs over R.array.obd, then the score shows.
		AppRun.waitFor("score", () -> text(check, R.id.check_tv_checked).length() > 0);
		assertEquals("85", text(check, R.id.check_tv_checked));
		assertEquals("2", text(check, R.id.check_dl_tv));

		check.findViewById(R.id.check_dl).performClick();
		BusCheckResultActivity result = AppRun.next(check, BusCheckResultActivity.class);
		ListView codes = (ListView) result.findViewById(R.id.car_status_list);
		AppRun.waitFor("fault texts", () -> codes.getAdapter() != null && codes.getAdapter().getCount() == 2);
		OBDCode first = (OBDCode) codes.getAdapter().getItem(0);
		assertEquals("P0301", first.getBadCode());
		assertEquals("Cylinder 1 misfire", first.getCnName());
		result.findViewById(R.id.app_list_ib).performClick();

		// Checking again sends 0x15 from the check screen itself for the selected car; its answer starts a new scan,
		// which shows the score kept for that car as the last result.
		check.findViewById(R.id.check_iv_checked).performClick();
		assertEquals(View.GONE, check.findViewById(R.id.check_progress).getVisibility());
		AppRun.waitFor("second check", () -> check.findViewById(R.id.check_progress).getVisibility() == View.VISIBLE);
		assertEquals("85", text(check, R.id.check_result_description));
	}

	@Test
	public void pushedAlarmIsNotifiedListedOpenedDeletedAndCleared() throws Exception {
		MainActivity main = login();
		// At start the app fetches the pending alarms (GetPushInfo) and lists them.
		BusNotificationActivity fetched = AppRun.next(main, BusNotificationActivity.class);
		assertEquals(3, ((ListView) fetched.findViewById(R.id.bus_notification_list)).getAdapter().getCount());
		fetched.findViewById(R.id.app_list_ib).performClick();

		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE")
				.putExtra("content", "2030-01-01 08:00:00|超速报警|885000101$82$120$90$8$2$1"));
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		AppRun.waitFor("notification", () -> shadowOf(notifications).getAllNotifications().size() == 1);
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("超速报警", shadowOf(notification).getContentTitle().toString());

		notification.contentIntent.send();
		ForPushActivity tapped = AppRun.open(ForPushActivity.class, shadowOf(app).getNextStartedActivity());
		BusNotificationActivity centre = AppRun.next(tapped, BusNotificationActivity.class);
		ListView list = (ListView) centre.findViewById(R.id.bus_notification_list);
		// The pushed alarm is stored; the fetch (GetPushInfo) adds none of the three already stored.
		AppRun.waitFor("alarm list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		WarnHistory pushed = (WarnHistory) list.getAdapter().getItem(0);
		assertEquals("超速报警", pushed.getWarnTitle());
		assertTrue(pushed.getWarnText(), pushed.getWarnText().startsWith("885000101("));

		// A fault alarm opens the fault codes with their texts (GetOBDBadCodeInfoLanguage).
		int fault = title(list, "故障报警");
		list.performItemClick(null, fault, fault);
		BusCheckResultActivity codes = AppRun.next(centre, BusCheckResultActivity.class);
		ListView codeList = (ListView) codes.findViewById(R.id.car_status_list);
		AppRun.waitFor("fault texts", () -> codeList.getAdapter() != null && codeList.getAdapter().getCount() == 2);
		assertEquals(View.VISIBLE, codeList.getVisibility());
		assertEquals("Left front wheel speed sensor circuit", ((OBDCode) codeList.getAdapter().getItem(0)).getCnName());
		codes.findViewById(R.id.app_list_ib).performClick();

		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ok(dialog());
		AppRun.waitFor("one deleted", () -> list.getAdapter().getCount() == 3 && title(list, "超速报警") < 0);

		centre.findViewById(R.id.bus_notification_qingkong).performClick();
		ok(dialog());
		AppRun.waitFor("all cleared", () -> list.getAdapter().getCount() == 0);
	}

	private static int title(ListView list, String title) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((WarnHistory) list.getAdapter().getItem(i)).getWarnTitle().equals(title)) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void newerServerVersionOffersUpdateAndDownloadsIt() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		int versionCode = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
		// The stand-in's data with a server version above the app's own.
		Path data = Files.createTempDirectory("platformstub");
		for (File file : new File("stubs/platformstub/data").listFiles()) {
			Files.copy(file.toPath(), data.resolve(file.getName()));
		}
		Path settings = data.resolve("server.properties");
		Files.write(settings, new String(Files.readAllBytes(settings), StandardCharsets.UTF_8)
				.replaceAll("(?m)^server\\.version=.*$", "server.version=" + (versionCode + 1)).getBytes(StandardCharsets.UTF_8));
		server.stop();
		System.setProperty("platformstub.data", data.toString());
		try {
			server = AppRun.server();
		} finally {
			System.clearProperty("platformstub.data");
		}

		LoginActivity login = AppRun.open(LoginActivity.class, null);
		AppRun.waitFor("device code", () -> !login.getSharedPreferences("MobileCode", 0).getString("MobileCode", "").isEmpty());
		login.findViewById(R.id.Login_button_demo).performClick();
		AppRun.waitFor("update prompt", () -> dialog() != null
				&& login.getString(R.string.updatesoft).equals(String.valueOf(shadowOf(dialog()).getMessage())));
		ok(dialog());
		Intent[] install = new Intent[1];
		AppRun.waitFor("install", () -> (install[0] = shadowOf(login).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		File apk = new File(install[0].getData().getPath());
		assertEquals("ACZST.apk", apk.getName());
		assertEquals(4096, apk.length());
		assertTrue(new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8).startsWith("platformstub update ACZST.apk version " + (versionCode + 1)));
	}
}
