package com.velvalio.aczst;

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

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CarsTest {
	@Rule
	public final AppRun app = new AppRun();

	@Test
	public void carListShowsLiveStatusSearchesAndSelects() throws Exception {
		MainActivity main = AppRun.loginDemo();
		View menu = leftMenu(main);
		ListView tree = (ListView) menu.findViewById(R.id.car_list_treelistview);
		assertEquals(Color.WHITE, rowColour(tree, "(200000404)"));

		// The car changes state on the platform; the next fleet status poll colours its row.
		AppRun.waitFor("the first server time", () -> ReflectionHelpers.getField(main, "StatusUpdateTime") != null);
		Thread.sleep(1100);
		app.server().pushStatus("200000404", 82);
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

		assertEquals("粤B54321(100000303)", AppRun.text(menu, R.id.app_title_tv));
		assertEquals("100000303", AppRun.selectedCar(main).getBusid());
		ShadowLooper.idleMainLooper();
		assertEquals("home", main.getTabHost().getCurrentTabTag());
		String homeCar = AppRun.text(main.getSupportFragmentManager().findFragmentByTag("home").getView(), R.id.home_carno_status);
		assertTrue(homeCar, homeCar.startsWith("粤B54321"));
	}

	@Test
	public void carDataTabShowsTheObdValuesAndDropsUnsupportedOnes() throws Exception {
		app.restartWith("cars.properties", "888000505\\.fuel=75", "888000505.fuel=255"); // a terminal that reads no fuel level
		MainActivity main = chooseInCarListTab("888000505");
		View tab = AppRun.tab(main, "carStatus");

		TextView rpm = (TextView) tab.findViewById(R.id.car_status_zs);
		AppRun.waitFor("the status record", () -> rpm.getText().toString().equals("704"));
		assertEquals("75", AppRun.text(tab, R.id.car_status_sw));
		assertEquals("12.6", AppRun.text(tab, R.id.car_status_qcdy));
		// The fuel cell leaves the grid: the engine speed moves up into its place.
		assertEquals(null, tab.findViewById(R.id.car_status_yl));
		assertEquals(R.id.car_status_zhuansu_ll, ((ViewGroup) tab.findViewById(R.id.car_status_one_ll)).getChildAt(1).getId());
	}

	@Test
	public void editTabSavesTheSelectedCarAndSendsItsSetupSms() throws Exception {
		MainActivity main = chooseInCarListTab("886000202");
		View tab = AppRun.tab(main, "edit");
		assertEquals("886000202", AppRun.text(tab, R.id.busedit_editText_BusID));
		assertEquals("", AppRun.text(tab, R.id.busedit_editText_BusTel)); // the server's list has no SIM, owner number or password

		((EditText) tab.findViewById(R.id.busedit_editText_BusTel)).setText("13900000002");
		((EditText) tab.findViewById(R.id.busedit_editText_MasterTel)).setText("13800000002");
		((EditText) tab.findViewById(R.id.busedit_editText_OldPassword)).setText("4321");
		((EditText) tab.findViewById(R.id.busedit_editText_NewPassword)).setText("8765");
		tab.findViewById(R.id.busedit_Button_OK).performClick();
		AppRun.click(dialog(main.getString(R.string.querenxinxihoufasong)), AlertDialog.BUTTON_POSITIVE);
		ShadowSmsManager.TextSmsParams sms = AppRun.sentSms();
		assertEquals("13900000002", sms.getDestinationAddress());
		assertTrue(sms.getText(), sms.getText().startsWith("4321#I*13800000002*8765*"));
		AppRun.reportSent(sms);
		assertEquals("home", main.getTabHost().getCurrentTabTag());

		tab = AppRun.tab(main, "edit");
		assertEquals("13900000002", AppRun.text(tab, R.id.busedit_editText_BusTel));
		assertEquals("13800000002", AppRun.text(tab, R.id.busedit_editText_MasterTel));
		assertEquals("8765", AppRun.text(tab, R.id.busedit_editText_OldPassword));
	}

	@Test
	public void addingACarBySmsSavesAndSelectsIt() throws Exception {
		MainActivity main = AppRun.loginDemo();
		addOnThePhone(main, "100000909", "粤B90909", "13900000009", "13800000009");

		DBManager db = new DBManager(main);
		assertTrue(db.getAllCarList().stream().anyMatch(car -> car.getBusid().equals("100000909")));
		db.closeDB();
		assertEquals("粤B90909(100000909)", AppRun.text(leftMenu(main), R.id.app_title_tv));
		assertEquals("100000909", AppRun.selectedCar(main).getBusid());
		assertEquals("home", main.getTabHost().getCurrentTabTag());
	}

	@Test
	public void deletingCarsInEditModeRemovesThemHereAndOnThePlatform() throws Exception {
		MainActivity main = AppRun.loginDemo();
		addOnThePhone(main, "100000909", "粤B90909", "13900000009", "13800000009");
		View menu = leftMenu(main);
		menu.findViewById(R.id.car_list_status_iv).performClick(); // edit mode
		delete(menu, "(200000404)"); // a car before the chosen one
		assertEquals("100000909", AppRun.selectedCar(main).getBusid());
		String tree = rows((ListView) menu.findViewById(R.id.car_list_treelistview));
		assertTrue(tree, tree.contains("(100000303)") && !tree.contains("(200000404)"));

		delete(menu, "(100000909)");
		DBManager db = new DBManager(main);
		assertEquals(0, db.getAllCarList().size()); // the car added on the phone
		db.closeDB();
		// It was the chosen car: none is chosen now, and the car list tab opens, without the deleted cars.
		assertEquals(-1, main.getSharedPreferences("carInfo", Context.MODE_PRIVATE).getInt("position", 0));
		assertEquals("carList", main.getTabHost().getCurrentTabTag());
		View tab = AppRun.tab(main, "carList");
		tree = rows((ListView) tab.findViewById(R.id.car_list_treelistview));
		assertTrue(tree, tree.contains("(100000303)") && !tree.contains("(200000404)"));
		EditText search = (EditText) tab.findViewById(R.id.car_list_search_et);
		search.setText("粤B");
		assertEquals("粤B54321(100000303)\n", rows((ListView) tab.findViewById(R.id.car_list_listview)));
		search.setText(""); // the tab is one object for the app's life, and its view would bring the text back
		clickRow((ListView) tab.findViewById(R.id.car_list_treelistview), "(100000303)"); // a car tapped in the tree is chosen
		assertEquals("100000303", AppRun.selectedCar(main).getBusid());
		AppRun.waitFor("the platform's answers", () -> ShadowLog.getLogsForTag("MainActivity").stream()
				.filter(log -> log.msg.startsWith("接收到的删除车辆信息数据=")).count() == 2);
		AppRun.close(); // the app is left
		tree = rows((ListView) AppRun.loginDemo().findViewById(R.id.car_list_treelistview)); // the next login
		assertTrue(tree, tree.contains("(100000303)") && !tree.contains("(200000404)"));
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
		MainActivity main = chooseInCarListTab("886000202");
		View tab = AppRun.tab(main, "edit");
		((EditText) tab.findViewById(R.id.busedit_editText_BusTel)).setText("1390000"); // 7 digits: a number here has 11
		((EditText) tab.findViewById(R.id.busedit_editText_MasterTel)).setText("13800000002");
		((EditText) tab.findViewById(R.id.busedit_editText_OldPassword)).setText("5678");
		tab.findViewById(R.id.busedit_Button_OK).performClick();

		assertEquals(main.getString(R.string.busAdd_Msg_BusTelIsErr), AppRun.message(AppRun.latestDialog()));
		assertEquals(null, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
		assertEquals("", AppRun.selectedCar(main).getBustel());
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
		ShadowSmsManager.TextSmsParams sms = AppRun.sentSms();
		assertEquals(sim, sms.getDestinationAddress());
		assertTrue(sms.getText(), sms.getText().startsWith("0000#I*" + owner + "*2468*"));
		AppRun.reportSent(sms);
		assertTrue(add.isFinishing());
		mainLife.resume();
		ShadowLooper.idleMainLooper();
	}

	private static View leftMenu(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.left_menu).getView();
	}

	/**
	 * Logs in as the demo user, whose OBD car's mileage and displacement were set on the home tab in an earlier
	 * session (its data and edit tabs need them); the home tab asks for the terminal password, which the app does not
	 * know for a car of the server's list, so the user cancels, and the car list tab opens, where the car is chosen.
	 */
	private static MainActivity chooseInCarListTab(String busId) throws InterruptedException {
		RuntimeEnvironment.getApplication().getSharedPreferences(busId, Context.MODE_PRIVATE).edit().putBoolean("haveSetYLAndPL", true).commit();
		MainActivity main = AppRun.loginDemo();
		AppRun.click(dialog(main.getString(R.string.BusPwdTitle)), AlertDialog.BUTTON_NEGATIVE);
		assertEquals("carList", main.getTabHost().getCurrentTabTag());
		AppRun.select((ListView) main.getSupportFragmentManager().findFragmentByTag("carList").getView().findViewById(R.id.car_list_treelistview), busId);
		return main;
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

	/** Searches the car list for "粤B", ticks the car's row in edit mode and deletes it. */
	private static void delete(View list, String busIdInBrackets) {
		((EditText) list.findViewById(R.id.car_list_search_et)).setText("粤B");
		clickRow((ListView) list.findViewById(R.id.car_list_listview), busIdInBrackets);
		list.findViewById(R.id.car_list_delete).performClick();
		AppRun.click(AppRun.latestDialog(), AlertDialog.BUTTON_POSITIVE); // delete_Prompt: OK
	}

	/** The texts of a list's rows (the tree's, or the searched list's car texts), one a line. */
	private static String rows(ListView list) {
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.append(((TextView) (row instanceof TextView ? row : row.findViewById(R.id.item_car_list_carNO))).getText()).append('\n');
		}
		return rows.toString();
	}

	/** Taps the row of a list (the tree, or the searched list) whose car text ends with the given BusID. */
	private static void clickRow(ListView list, String busIdInBrackets) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (((TextView) (row instanceof TextView ? row : row.findViewById(R.id.item_car_list_carNO))).getText().toString().endsWith(busIdInBrackets)) {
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
