package com.velvalio.aczst;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	@Rule
	public final AppRun app = new AppRun();

	@Test
	public void selectingACarLogsTheLinkInAndBringsTheCarsStatusToTheHomeTab() throws Exception {
		MainActivity main = AppRun.loginWithCar("100000303"); // engine off, armed, a door open, central lock locked
		waitForShown(main, R.id.home_carno_status, "粤B54321【" + main.getString(R.string.Connected) + "】");
		waitForShown(main, R.id.home_door_tv_not88, main.getString(R.string.Doors_1));
		for (View door : shown(main, R.id.home_door_iv_not88)) {
			assertEquals(R.drawable.home_door_open, shadowOf(((ImageView) door).getDrawable()).getCreatedFromResId());
		}
		waitForShown(main, R.id.home_prevent_tv_not88, main.getString(R.string.Burglar_1));
		waitForShown(main, R.id.home_centralcontrol_tv_not88, main.getString(R.string.zhongkongsuo_1));
	}

	@Test
	public void aCarOfAnotherTypeThenAnOBDCarBothShowOnTheHomeTab() throws Exception {
		MainActivity main = AppRun.loginWithCar("200000404");
		waitForShown(main, R.id.home_carno_status, "粤B11223【" + main.getString(R.string.Connected) + "】");
		AppRun.select(main, "885000101");
		waitForShown(main, R.id.home_carno_status, "粤A12345【" + main.getString(R.string.Connected) + "】");
	}

	@Test
	public void findDisarmAndArmFromTheHomeTabReachTheCarAndTheTabFollows() throws Exception {
		MainActivity main = AppRun.loginWithCar("100000303");
		waitForShown(main, R.id.home_prevent_tv_not88, main.getString(R.string.Burglar_1));
		waitForShown(main, R.id.home_oil_tv_not88, main.getString(R.string.Oil_0));

		control(main, R.id.xunche); // find car: nothing that the status shows changes
		control(main, R.id.chefang); // the platform pushes the car's new status: the tab follows without picking the car again
		waitForShown(main, R.id.home_prevent_tv_not88, main.getString(R.string.Burglar_0));
		waitForShown(main, R.id.home_oil_tv_not88, main.getString(R.string.Oil_0));

		control(main, R.id.shefang);
		waitForShown(main, R.id.home_prevent_tv_not88, main.getString(R.string.Burglar_1));
	}

	@Test
	public void withTheLinkDownArmingIsOfferedAsAnSmsToTheCar() throws Exception {
		Intent toMain = AppRun.started(AppRun.pressDemo(), MainActivity.class);
		app.server().stop(); // the platform is gone: the link can't come up
		MainActivity main = AppRun.open(MainActivity.class, toMain);
		AppRun.select(main, "100000303");

		// A car of the server's list has no SIM in the app until it is entered in the edit tab.
		AppRun.tab(main, "edit");
		((EditText) shown(main, R.id.busedit_editText_BusTel).get(0)).setText("13900000003");
		((EditText) shown(main, R.id.busedit_editText_MasterTel).get(0)).setText("13800000003");
		((EditText) shown(main, R.id.busedit_editText_OldPassword).get(0)).setText("1357");
		shown(main, R.id.busedit_Button_OK).get(0).performClick();
		AppRun.click(AppRun.latestDialog(), DialogInterface.BUTTON_POSITIVE);
		AppRun.reportSent(AppRun.sentSms());
		AppRun.waitFor("the home tab", () -> !shown(main, R.id.shefang).isEmpty());

		AlertDialog offer = press(main, R.id.shefang);
		assertEquals(main.getString(R.string.NotConnect_Prompt), AppRun.message(offer));
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.waitFor("the SMS", () -> AppRun.latestDialog() != offer);
		ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
		assertEquals("13900000003", sms.getDestinationAddress());
		assertEquals(Arrays.asList("1357#7#"), sms.getParts());
		assertEquals(main.getString(R.string.SendSMSSuccess), AppRun.message(AppRun.latestDialog()));
	}

	/** Presses a control button of the home tab, confirms, and waits for the stand-in's answer in the result dialog. */
	private static void control(MainActivity main, int button) throws InterruptedException {
		long read = System.currentTimeMillis() + 4000; // the user reads the status first (its address look-up closes the busy box)
		AppRun.waitFor("a moment", () -> System.currentTimeMillis() > read);
		AlertDialog sending = press(main, button);
		AppRun.waitFor("the result", () -> AppRun.latestDialog() != sending);
		AlertDialog result = AppRun.latestDialog();
		assertEquals(main.getString(R.string.OperationSuccess), AppRun.message(result));
		result.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Presses a control button of the home tab and confirms; returns the dialog that follows. */
	private static AlertDialog press(MainActivity main, int button) throws InterruptedException {
		shown(main, button).get(0).performClick();
		AlertDialog confirm = AppRun.latestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.waitFor("the command", () -> AppRun.latestDialog() != confirm);
		return AppRun.latestDialog();
	}

	/** Waits until the screen shows views of that id, each with that text. */
	private static void waitForShown(MainActivity main, int id, String text) throws InterruptedException {
		AppRun.waitFor(main.getResources().getResourceEntryName(id) + " = " + text, () -> {
			List<View> views = shown(main, id);
			for (View v : views) {
				if (!((TextView) v).getText().toString().equals(text)) {
					return false;
				}
			}
			return !views.isEmpty();
		});
	}

	/** The views of that id that are on the screen. */
	private static List<View> shown(MainActivity main, int id) {
		List<View> found = new ArrayList<View>();
		collect(main.getWindow().getDecorView(), id, found);
		return found;
	}

	private static void collect(View v, int id, List<View> found) {
		if (!v.isShown()) {
			return;
		}
		if (v.getId() == id) {
			found.add(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), id, found);
			}
		}
	}
}
