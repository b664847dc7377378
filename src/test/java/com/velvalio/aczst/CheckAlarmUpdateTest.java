package com.velvalio.aczst;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import com.velvalio.aczst.entity.OBDCode;
import com.velvalio.aczst.entity.WarnHistory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Self-check, alarm centre, app update and the OBD terminal's mileage and displacement, from the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public class CheckAlarmUpdateTest {
	@Rule
	public final AppRun app = new AppRun();

	/**
	 * Logs in with the owner's data of the selected car (885000101, an OBD terminal) and types its terminal password
	 * at the home tab's gate, which reads its mileage and displacement (0x10) and opens their dialog.
	 */
	private static MainActivity loginThroughGate() throws Exception {
		MainActivity main = AppRun.loginWithTheOwnersData();
		AppRun.enterTerminalPassword("1234");
		AppRun.waitFor("mileage dialog", () -> AppRun.latestDialog().findViewById(R.id.alert_licheng) != null);
		return main;
	}

	/** Enters mileage and displacement in their dialog and presses OK. */
	private static void enter(AlertDialog mileage, String km, String litres) {
		((EditText) mileage.findViewById(R.id.alert_licheng)).setText(km);
		((EditText) mileage.findViewById(R.id.alert_pailiang)).setText(litres);
		AppRun.click(mileage, DialogInterface.BUTTON_POSITIVE);
	}

	/** Waits for the success box of the setting (0x09), then for the car's status and the address look-up that follows it. */
	private static void waitSetAndOnline(MainActivity main) throws Exception {
		AppRun.dialogSaying(main.getString(R.string.OperationSuccess));
		AppRun.waitFor("car status", () -> main.getSharedPreferences("NotInCarStatusByOffline", 0).getBoolean("flag", false));
		AppRun.waitFor("address look-up", () -> ShadowLog.getLogsForTag("MainActivity").stream().anyMatch(l -> l.msg.endsWith("=GetProvince")));
	}

	@Test
	public void obdTerminalMileageAndDisplacementAreReadThenSetFromHome() throws Exception {
		MainActivity main = loginThroughGate();
		AlertDialog mileage = AppRun.latestDialog();
		assertEquals("12450", ((EditText) mileage.findViewById(R.id.alert_licheng)).getText().toString());
		assertEquals("1.6", ((EditText) mileage.findViewById(R.id.alert_pailiang)).getText().toString());

		enter(mileage, "20000", "30");
		assertEquals(main.getString(R.string.qichepailiang_not_over), ShadowToast.getTextOfLatestToast());
		assertTrue(mileage.isShowing());
		enter(mileage, "20000", "1.8#"); // a symbol of the phone keypad
		assertEquals(main.getString(R.string.qichepailiang_is_wrong), ShadowToast.getTextOfLatestToast());
		assertTrue(mileage.isShowing());

		enter(mileage, "20000", "1.8");
		waitSetAndOnline(main);
		// The car's next status reports the mileage the terminal now holds, and the tabs held back until it was set open.
		AppRun.waitFor("new mileage", () -> AppRun.text(main, R.id.zhenduan_lcb_tv).equals("20000"));
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		tabs.setCurrentTab(1);
		assertEquals(1, tabs.getCurrentTab());
	}

	@Test
	public void selfCheckScoresTheFaultsAndShowsTheirTexts() throws Exception {
		MainActivity main = loginThroughGate();
		enter(AppRun.latestDialog(), "12450", "1.6");
		waitSetAndOnline(main);

		main.findViewById(R.id.zhenduan_check_ib).performClick();
		BusCheckActivity check = AppRun.next(main, BusCheckActivity.class);
		// 0x15 answers the car's two powertrain faults; the scan runs over R.array.obd, then the score shows.
		AppRun.waitFor("score", () -> AppRun.text(check, R.id.check_tv_checked).length() > 0);
		assertEquals("85", AppRun.text(check, R.id.check_tv_checked));
		assertEquals("2", AppRun.text(check, R.id.check_dl_tv));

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
		assertEquals("85", AppRun.text(check, R.id.check_result_description));
	}

	@Test
	public void pushedAlarmIsNotifiedListedOpenedDeletedAndCleared() throws Exception {
		MainActivity main = AppRun.loginDemo();
		// At start the app fetches the pending alarms (GetPushInfo) and lists them.
		BusNotificationActivity fetched = AppRun.next(main, BusNotificationActivity.class);
		assertEquals(3, ((ListView) fetched.findViewById(R.id.bus_notification_list)).getAdapter().getCount());
		fetched.findViewById(R.id.app_list_ib).performClick();

		Application application = RuntimeEnvironment.getApplication();
		application.sendBroadcast(new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE")
				.putExtra("content", "2030-01-01 08:00:00|超速报警|885000101$82$120$90$8$2$1"));
		NotificationManager notifications = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
		AppRun.waitFor("notification", () -> shadowOf(notifications).getAllNotifications().size() == 1);
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("超速报警", shadowOf(notification).getContentTitle().toString());

		notification.contentIntent.send();
		ForPushActivity tapped = AppRun.open(ForPushActivity.class, shadowOf(application).getNextStartedActivity());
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
		AppRun.click(AppRun.latestDialog(), DialogInterface.BUTTON_POSITIVE);
		AppRun.waitFor("one deleted", () -> list.getAdapter().getCount() == 3 && title(list, "超速报警") < 0);

		centre.findViewById(R.id.bus_notification_qingkong).performClick();
		AppRun.click(AppRun.latestDialog(), DialogInterface.BUTTON_POSITIVE);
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
		Application application = RuntimeEnvironment.getApplication();
		int versionCode = application.getPackageManager().getPackageInfo(application.getPackageName(), 0).versionCode;
		app.restartWith("server.properties", "(?m)^(x?server)\\.version=.*$", "$1.version=" + (versionCode + 1)); // above the app's own, at login and on the main screen

		LoginActivity login = AppRun.pressDemo();
		AppRun.click(AppRun.dialogSaying(login.getString(R.string.updatesoft)), DialogInterface.BUTTON_POSITIVE);
		Intent[] install = new Intent[1];
		AppRun.waitFor("install", () -> (install[0] = shadowOf(login).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		File apk = new File(install[0].getData().getPath());
		assertEquals("ACZST.apk", apk.getName());
		assertEquals(4096, apk.length());
		assertTrue(new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8).startsWith("platformstub update ACZST.apk version " + (versionCode + 1)));

		// Declined at login, the update is offered again by the main screen, which downloads it the same way.
		LoginActivity declined = AppRun.pressDemo();
		AppRun.click(AppRun.dialogSaying(login.getString(R.string.updatesoft)), DialogInterface.BUTTON_NEGATIVE);
		MainActivity main = AppRun.next(declined, MainActivity.class);
		AppRun.click(AppRun.dialogSaying(login.getString(R.string.updatesoft)), DialogInterface.BUTTON_POSITIVE);
		AppRun.waitFor("install from the main screen", () -> {
			Intent started = shadowOf(main).getNextStartedActivity();
			return started != null && Intent.ACTION_VIEW.equals(started.getAction()) && started.getData().getPath().endsWith("ACZST.apk");
		});
	}
}
