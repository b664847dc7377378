package com.velvalio.aczst;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Process;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velvalio.aczst.db.DBManager;
import com.velvalio.aczst.entity.Car;
import com.velvalio.aczst.receiver.DemoApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import platformstub.PlatformServer;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CarsTest {
	private PlatformServer server;

	@Before
	public void setUp() throws Exception {
		server = AppRun.server();
	}

	@After
	public void tearDown() {
		AppRun.close();
		server.stop();
		System.clearProperty("platformstub.data");
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams(); // the phone's SMS record outlives the test
	}

	@Test
	public void carListShowsLiveStatusSearchesAndSelects() throws Exception {
		MainActivity main = AppRun.loginDemo();
		View menu = leftMenu(main);
		ListView tree = (ListView) menu.findViewById(R.id.car_list_treelistview);
		assertEquals(Color.WHITE, rowColour(tree, "(200000404)"));

		// The car changes state on the platform; the next fleet status poll colours its row.
		AppRun.waitFor("the first server time", () -> ReflectionHelpers.getField(main, "StatusUpdateTime") != null);
		Thread.sleep(1100);
		server.pushStatus("200000404", 82);
		long[] next = {0};
		AppRun.waitFor("the running colour", () -> {
			if (System.currentTimeMillis() > next[0]) { // the poll's 30 s wait, cut short
				main.Thread_Check_Carlist_Status.interrupt();
				next[0] = System.currentTimeMillis() + 1000;
			}
			return rowColour(tree, "(200000404)") == Color.GREEN;
		});

		EditText search = (EditText) menu.findViewById(R.id.car_list_search_et);
		ListView found = (ListView) menu.findViewById(R.id.car_list_listview);
		search.setText("b112");
		assertEquals(View.VISIBLE, found.getVisibility());
		assertEquals(View.GONE, tree.getVisibility());
		assertEquals(1, found.getAdapter().getCount());
		search.setText("100000303");
		assertEquals(1, found.getAdapter().getCount());
		found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);

		assertEquals("粤B54321(100000303)", text(menu, R.id.app_title_tv));
		assertEquals("100000303", chosenCar(main).getBusid());
		ShadowLooper.idleMainLooper();
		assertEquals("home", main.getTabHost().getCurrentTabTag());
		String homeCar = text(main.getSupportFragmentManager().findFragmentByTag("home").getView(), R.id.home_carno_status);
		assertTrue(homeCar, homeCar.startsWith("粤B54321"));
	}

	@Test
	public void carDataTabShowsTheObdValuesAndDropsUnsupportedOnes() throws Exception {
		// The stand-in's data, with a terminal that reads no fuel level.
		Path data = Files.createTempDirectory("platformdata");
		for (File f : new File("stubs/platformstub/data").listFiles()) {
			Files.copy(f.toPath(), data.resolve(f.getName()));
		}
		Path cars = data.resolve("cars.properties");
		Files.write(cars, new String(Files.readAllBytes(cars), UTF_8).replace("888000505.fuel=75", "888000505.fuel=255").getBytes(UTF_8));
		System.setProperty("platformstub.data", data.toString());
		server.stop();
		server = AppRun.server();
		setUpInAnEarlierSession("888000505");

		MainActivity main = chooseInCarListTab("(888000505)");
		main.getTabHost().setCurrentTab(1); // the car data tab (a tab tap does this)
		ShadowLooper.idleMainLooper();
		View tab = main.getSupportFragmentManager().findFragmentByTag("carStatus").getView();

		TextView rpm = (TextView) tab.findViewById(R.id.car_status_zs);
		AppRun.waitFor("the status record", () -> rpm.getText().toString().equals("704"));
		assertEquals("75", text(tab, R.id.car_status_sw));
		assertEquals("12.6", text(tab, R.id.car_status_qcdy));
		// The fuel cell leaves the grid: the engine speed moves up into its place.
		assertEquals(null, tab.findViewById(R.id.car_status_yl));
		assertEquals(R.id.car_status_zhuansu_ll, ((ViewGroup) tab.findViewById(R.id.car_status_one_ll)).getChildAt(1).getId());
	}

	@Test
	public void editTabSavesTheSelectedCarAndSendsItsSetupSms() throws Exception {
		setUpInAnEarlierSession("886000202");
		MainActivity main = chooseInCarListTab("(886000202)");
		main.getTabHost().setCurrentTab(3); // the edit tab
		ShadowLooper.idleMainLooper();
		View tab = main.getSupportFragmentManager().findFragmentByTag("edit").getView();
		assertEquals("886000202", text(tab, R.id.busedit_editText_BusID));
		assertEquals("", text(tab, R.id.busedit_editText_BusTel)); // the server's list has no SIM, owner number or password

		((EditText) tab.findViewById(R.id.busedit_editText_BusTel)).setText("13900000002");
		((EditText) tab.findViewById(R.id.busedit_editText_MasterTel)).setText("13800000002");
		((EditText) tab.findViewById(R.id.busedit_editText_OldPassword)).setText("4321");
		((EditText) tab.findViewById(R.id.busedit_editText_NewPassword)).setText("8765");
		tab.findViewById(R.id.busedit_Button_OK).performClick();
		dialog(main.getString(R.string.querenxinxihoufasong)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("13900000002", sms.getDestinationAddress());
		assertTrue(sms.getText(), sms.getText().startsWith("4321#I*13800000002*8765*"));
		sms.getSentIntent().send(Activity.RESULT_OK); // the phone reports the SMS sent
		ShadowLooper.idleMainLooper();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // "sent": OK
		ShadowLooper.idleMainLooper();
		assertEquals("home", main.getTabHost().getCurrentTabTag());

		main.getTabHost().setCurrentTab(3);
		ShadowLooper.idleMainLooper();
		tab = main.getSupportFragmentManager().findFragmentByTag("edit").getView();
		assertEquals("13900000002", text(tab, R.id.busedit_editText_BusTel));
		assertEquals("13800000002", text(tab, R.id.busedit_editText_MasterTel));
		assertEquals("8765", text(tab, R.id.busedit_editText_OldPassword));
	}

	@Test
	public void addingACarBySmsSavesAndSelectsIt() throws Exception {
		MainActivity main = AppRun.loginDemo();
		addOnThePhone(main, "100000909", "粤B90909", "13900000009", "13800000009");

		DBManager db = new DBManager(main);
		assertTrue(db.getAllCarList().stream().anyMatch(car -> car.getBusid().equals("100000909")));
		db.closeDB();
		assertEquals("粤B90909(100000909)", text(leftMenu(main), R.id.app_title_tv));
		assertEquals("100000909", chosenCar(main).getBusid());
		assertEquals("home", main.getTabHost().getCurrentTabTag());
	}

	@Test
	public void deletingCarsInEditModeRemovesThemHereAndOnThePlatform() throws Exception {
		MainActivity main = loginDemoWithDeviceCode();
		addOnThePhone(main, "100000909", "粤B90909", "13900000009", "13800000009");
		View menu = leftMenu(main);
		((EditText) menu.findViewById(R.id.car_list_search_et)).setText("粤B");
		menu.findViewById(R.id.car_list_status_iv).performClick(); // edit mode
		ListView found = (ListView) menu.findViewById(R.id.car_list_listview);
		clickRow(found, "(200000404)");
		clickRow(found, "(100000909)");
		menu.findViewById(R.id.car_list_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // delete_Prompt: OK
		ShadowLooper.idleMainLooper();

		DBManager db = new DBManager(main);
		assertEquals(0, db.getAllCarList().size()); // the car added on the phone
		db.closeDB();
		// It was the chosen car: none is chosen now, and the car list tab opens.
		assertEquals(-1, main.getSharedPreferences("carInfo", Context.MODE_PRIVATE).getInt("position", 0));
		assertEquals("carList", main.getTabHost().getCurrentTabTag());
		AppRun.waitFor("the platform's answers", () -> ShadowLog.getLogsForTag("MainActivity").stream()
				.filter(log -> log.msg.startsWith("接收到的删除车辆信息数据=")).count() == 2);
		ListView tree = (ListView) loginDemoWithDeviceCode().findViewById(R.id.car_list_treelistview); // the next login
		for (int i = 0; i < tree.getAdapter().getCount(); i++) {
			assertFalse(((TextView) tree.getAdapter().getView(i, null, tree)).getText().toString().endsWith("(200000404)"));
		}
	}

	@Test
	public void backTwiceEndsTheApp() throws Exception {
		MainActivity main = AppRun.loginDemo();
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(main.getString(R.string.press_again_to_end), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid())); // Robolectric records the kill; the test JVM lives on
	}

	@Test
	@Config(qualifiers = "zh")
	public void editRefusesATooShortSimNumber() throws Exception {
		setUpInAnEarlierSession("886000202");
		MainActivity main = chooseInCarListTab("(886000202)");
		main.getTabHost().setCurrentTab(3); // the edit tab
		ShadowLooper.idleMainLooper();
		View tab = main.getSupportFragmentManager().findFragmentByTag("edit").getView();
		((EditText) tab.findViewById(R.id.busedit_editText_BusTel)).setText("1390000"); // 7 digits: a number here has 11
		((EditText) tab.findViewById(R.id.busedit_editText_MasterTel)).setText("13800000002");
		((EditText) tab.findViewById(R.id.busedit_editText_OldPassword)).setText("5678");
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		tab.findViewById(R.id.busedit_Button_OK).performClick();

		assertEquals(main.getString(R.string.busAdd_Msg_BusTelIsErr), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(null, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
		assertEquals("", chosenCar(main).getBustel());
	}

	/** Adds a car with the side menu's add button, as the user does: its form, the setup SMS, back to the main screen. */
	private static void addOnThePhone(MainActivity main, String busId, String plate, String sim, String owner) throws Exception {
		leftMenu(main).findViewById(R.id.car_list_add).performClick();
		BusAddActivity add = AppRun.next(main, BusAddActivity.class);
		ActivityController<?> mainLife = ReflectionHelpers.getField(shadowOf(main), "controller");
		mainLife.pause();
		((EditText) add.findViewById(R.id.busadd_editText_BusID)).setText(busId);
		((EditText) add.findViewById(R.id.busadd_editText_BusNo)).setText(plate);
		((EditText) add.findViewById(R.id.busadd_editText_BusTel)).setText(sim);
		((EditText) add.findViewById(R.id.busadd_editText_MasterTel)).setText(owner);
		((EditText) add.findViewById(R.id.busadd_editText_DefaultPassword)).setText("0000");
		((EditText) add.findViewById(R.id.busadd_editText_NewPassword)).setText("2468");
		add.findViewById(R.id.busadd_Button_add).performClick();
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals(sim, sms.getDestinationAddress());
		assertTrue(sms.getText(), sms.getText().startsWith("0000#I*" + owner + "*2468*"));
		sms.getSentIntent().send(Activity.RESULT_OK);
		ShadowLooper.idleMainLooper();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // "sent": OK
		ShadowLooper.idleMainLooper();
		assertTrue(add.isFinishing());
		mainLife.resume();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Logs in with the demo button once the login screen has the device's code from the platform (a user is that
	 * slow): the platform knows the device as the user's only then, as deleting a car needs.
	 */
	private static MainActivity loginDemoWithDeviceCode() throws InterruptedException {
		LoginActivity login = AppRun.open(LoginActivity.class, null);
		AppRun.waitFor("the device code", () -> !login.getSharedPreferences("MobileCode", Context.MODE_PRIVATE).getString("MobileCode", "").isEmpty());
		login.findViewById(R.id.Login_button_demo).performClick();
		return AppRun.next(login, MainActivity.class);
	}

	private static View leftMenu(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.left_menu).getView();
	}

	private static Car chosenCar(MainActivity main) {
		return ((DemoApplication) main.getApplication()).getAllCarList().get(main.getSharedPreferences("carInfo", Context.MODE_PRIVATE).getInt("_id", -1));
	}

	/**
	 * Logs in as the demo user; the home tab asks for the terminal password, which the app does not know for a car
	 * of the server's list, so the user cancels, and the car list tab opens, where the car is chosen.
	 */
	private static MainActivity chooseInCarListTab(String busIdInBrackets) throws InterruptedException {
		MainActivity main = AppRun.loginDemo();
		dialog(main.getString(R.string.BusPwdTitle)).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("carList", main.getTabHost().getCurrentTabTag());
		clickRow((ListView) main.getSupportFragmentManager().findFragmentByTag("carList").getView().findViewById(R.id.car_list_treelistview), busIdInBrackets);
		ShadowLooper.idleMainLooper();
		return main;
	}

	/** The OBD car's mileage and displacement were set on the home tab in an earlier session (its data and edit tabs need them). */
	private static void setUpInAnEarlierSession(String busId) {
		RuntimeEnvironment.getApplication().getSharedPreferences(busId, Context.MODE_PRIVATE).edit().putBoolean("haveSetYLAndPL", true).commit();
	}

	/** The last dialog shown with this title. */
	private static AlertDialog dialog(String title) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i) instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) shown.get(i)).getTitle()))) {
				return (AlertDialog) shown.get(i);
			}
		}
		throw new AssertionError("no dialog " + title);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Taps the row (of the tree or the searched list) whose car text ends with the given BusID. */
	private static void clickRow(ListView list, String busIdInBrackets) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView car = row instanceof TextView ? (TextView) row : (TextView) row.findViewById(R.id.item_car_list_carNO);
			if (car.getText().toString().endsWith(busIdInBrackets)) {
				list.performItemClick(row, i, i);
				return;
			}
		}
		throw new AssertionError("no row " + busIdInBrackets);
	}

	/** The text colour of the tree row whose text ends with the given BusID. */
	private static int rowColour(ListView tree, String busIdInBrackets) {
		for (int i = 0; i < tree.getAdapter().getCount(); i++) {
			TextView row = (TextView) tree.getAdapter().getView(i, null, tree);
			if (row.getText().toString().endsWith(busIdInBrackets)) {
				return row.getCurrentTextColor();
			}
		}
		throw new AssertionError("no row " + busIdInBrackets);
	}
}
