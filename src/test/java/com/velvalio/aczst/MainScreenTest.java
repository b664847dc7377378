package com.velvalio.aczst;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.telephony.ISms;
import com.velvalio.aczst.widget.Element;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import platformstub.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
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

	@Test
	public void selectingACarLogsTheLinkInAndBringsTheCarsStatusToTheHomeTab() throws Exception {
		MainActivity main = AppRun.loginDemo();
		select(main, "100000303"); // engine off, armed, a door open, central lock locked
		waitForShown(main, R.id.home_carno_status, "粤B54321【" + main.getString(R.string.Connected) + "】");
		waitForShown(main, R.id.home_door_tv_not88, main.getString(R.string.Doors_1));
		for (View door : shown(main, R.id.home_door_iv_not88)) {
			assertEquals(R.drawable.home_door_open, shadowOf(((ImageView) door).getDrawable()).getCreatedFromResId());
		}
		waitForShown(main, R.id.home_prevent_tv_not88, main.getString(R.string.Burglar_1));
		waitForShown(main, R.id.home_centralcontrol_tv_not88, main.getString(R.string.zhongkongsuo_1));
	}

	@Test
	public void armAndDisarmFromTheHomeTabReachTheCar() throws Exception {
		MainActivity main = AppRun.loginDemo();
		select(main, "100000303");
		waitForShown(main, R.id.home_prevent_tv_not88, main.getString(R.string.Burglar_1));

		control(main, R.id.chefang);
		select(main, "100000303"); // the next 0x07
		waitForShown(main, R.id.home_prevent_tv_not88, main.getString(R.string.Burglar_0));

		control(main, R.id.shefang);
		select(main, "100000303");
		waitForShown(main, R.id.home_prevent_tv_not88, main.getString(R.string.Burglar_1));
	}

	@Test
	public void withTheLinkDownArmingIsOfferedAsAnSmsToTheCar() throws Exception {
		phoneSmsService();
		LoginActivity login = AppRun.open(LoginActivity.class, null);
		login.findViewById(R.id.Login_button_demo).performClick();
		Intent[] started = new Intent[1];
		AppRun.waitFor("MainActivity to start", () -> (started[0] = shadowOf(login).getNextStartedActivity()) != null);
		server.stop(); // the platform is gone: the link can't come up
		MainActivity main = AppRun.open(MainActivity.class, started[0]);
		select(main, "100000303");

		// A car of the server's list has no SIM in the app until it is entered in the edit tab.
		main.getTabHost().setCurrentTab(3); // Robolectric's TabHost shows no tab buttons: chosen as the button does
		AppRun.waitFor("the edit tab", () -> !shown(main, R.id.busedit_Button_OK).isEmpty());
		((EditText) shown(main, R.id.busedit_editText_BusTel).get(0)).setText("13900000003");
		((EditText) shown(main, R.id.busedit_editText_MasterTel).get(0)).setText("13800000003");
		((EditText) shown(main, R.id.busedit_editText_OldPassword).get(0)).setText("1357");
		shown(main, R.id.busedit_Button_OK).get(0).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.waitFor("the setup SMS", () -> shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null);
		shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent().send(Activity.RESULT_OK);
		AppRun.waitFor("its sent notice", () -> main.getString(R.string.sms_status_success)
				.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppRun.waitFor("the home tab", () -> !shown(main, R.id.shefang).isEmpty());

		AlertDialog offer = press(main, R.id.shefang);
		assertEquals(main.getString(R.string.NotConnect_Prompt), shadowOf(offer).getMessage().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.waitFor("the SMS", () -> ShadowAlertDialog.getLatestAlertDialog() != offer);
		ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
		assertEquals("13900000003", sms.getDestinationAddress());
		assertEquals(Arrays.asList("1357#7#"), sms.getParts());
		assertEquals(main.getString(R.string.SendSMSSuccess), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** Presses a control button of the home tab, confirms, and waits for the stand-in's answer in the result dialog. */
	private static void control(MainActivity main, int button) throws InterruptedException {
		long read = System.currentTimeMillis() + 4000; // the user reads the status first (its address look-up closes the busy box)
		AppRun.waitFor("a moment", () -> System.currentTimeMillis() > read);
		AlertDialog sending = press(main, button);
		AppRun.waitFor("the result", () -> ShadowAlertDialog.getLatestAlertDialog() != sending);
		AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.OperationSuccess), shadowOf(result).getMessage().toString());
		result.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Presses a control button of the home tab and confirms; returns the dialog that follows. */
	private static AlertDialog press(MainActivity main, int button) throws InterruptedException {
		shown(main, button).get(0).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.waitFor("the command", () -> ShadowAlertDialog.getLatestAlertDialog() != confirm);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Taps the car's row in the side menu's company tree. */
	private static void select(MainActivity main, String busId) throws InterruptedException {
		ListView tree = (ListView) main.findViewById(R.id.car_list_treelistview);
		AppRun.waitFor("tree rows", () -> tree.getAdapter() != null && tree.getAdapter().getCount() > 0);
		for (int i = 0; i < tree.getAdapter().getCount(); i++) {
			if (((Element) tree.getAdapter().getItem(i)).getId().equals(busId)) {
				tree.performItemClick(tree.getAdapter().getView(i, null, tree), i, i);
				return;
			}
		}
		throw new AssertionError("no row for " + busId);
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

	/**
	 * The phone's SMS service, which Robolectric lacks on SDK 35 (SmsManager.divideMessage asks it
	 * for the subscription): it gives default answers, and ShadowSmsManager records what is sent.
	 */
	private static void phoneSmsService() {
		ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(),
				new Class<?>[] {ISms.class}, (proxy, method, args) -> method.getName().equals("asBinder") ? binder("isms")
						: method.getReturnType() == int.class ? 0 : method.getReturnType() == boolean.class ? false : null));
	}

	private static IBinder binder(String service) throws Exception {
		return (IBinder) Class.forName("android.os.ServiceManager").getMethod("getService", String.class).invoke(null, service);
	}
}
