package com.velvalio.aczst;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.SeekBar;

import com.cynoria.uuzodll.ByteCls;
import com.velvalio.aczst.entity.Car;
import com.velvalio.aczst.receiver.DemoApplication;
import com.velvalio.aczst.util.PublicCls;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The More tab: terminal settings over the TCP link (and by SMS), the push switches, log out, password, about. */
@RunWith(RobolectricTestRunner.class)
public class MoreSettingsTest {
	@Rule
	public final AppRun app = new AppRun();
	private MainActivity main;
	private Car car;

	/** Logs in with the selected car's owner data and the link up, opens the More tab and passes its terminal-password gate. */
	private void openMore() throws Exception {
		main = AppRun.loginWithTheOwnersData();
		car = AppRun.selectedCar(main);
		AppRun.tab(main, "more");
		AppRun.enterTerminalPassword("1234");
		assertTrue(main.getSharedPreferences("haveInputPwd", 0).getBoolean("flag", false));
	}

	private <T extends Activity> T open(int row, Class<T> screen) throws Exception {
		main.findViewById(row).performClick();
		return AppRun.next(main, screen);
	}

	/** The 0x09 result shows on the screen, and the stand-in's terminal holds the parameter's bytes. */
	private void assertSet(Activity screen, int parmType, byte... bytes) throws Exception {
		AppRun.dialogSaying(screen.getString(R.string.OperationSuccess));
		assertArrayEquals(bytes, stored(parmType));
	}

	/** What the stand-in holds for a parameter of the car: its answer to the app's own 0x10 frame, on a link of its own. */
	private byte[] stored(int parmType) throws Exception {
		try (Socket s = new Socket("127.0.0.1", app.server().tcpPort())) {
			s.getOutputStream().write(ByteCls.CreatData_10(0, 1, new Date(), car.getBusid() + "|" + car.getMastertel() + "|" + car.getTerminalpwd(), (byte) parmType));
			DataInputStream in = new DataInputStream(s.getInputStream());
			byte[] head = new byte[12];
			in.readFully(head);
			byte[] body = new byte[(head[10] & 0xFF) | (head[11] & 0xFF) << 8];
			in.readFully(body);
			assertEquals("0x10 result", 5, body[0]);
			return Arrays.copyOfRange(body, 2, body.length);
		}
	}

	/** The text of the last SMS the app sent, to its number. */
	private static String sms(String number) throws InterruptedException {
		ShadowSmsManager.TextSmsParams sms = AppRun.sentSms();
		assertEquals(number, sms.getDestinationAddress());
		return sms.getText();
	}

	/** One SOAP 1.1 call to the stand-in's web service; returns the Result text. */
	private String soap(String method, String name, String value) throws Exception {
		String body = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ "<" + method + " xmlns=\"http://service.example/\"><" + name + ">" + value + "</" + name + "></" + method + "></soap:Body></soap:Envelope>";
		HttpURLConnection c = (HttpURLConnection) new URL(app.server().webServiceUrl()).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		String xml = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return xml.replaceAll("(?s).*<" + method + "Result[^>]*>(.*)</" + method + "Result>.*", "$1");
	}

	@Test
	public void textScreenSetsTotalMileage() throws Exception {
		openMore();
		BusSetActivity_ty screen = open(R.id.more_zonglicheng, BusSetActivity_ty.class);
		((EditText) screen.findViewById(R.id.busset_ty_editText)).setText("123456");
		screen.findViewById(R.id.busset_ty_Button).performClick();
		assertSet(screen, 51, (byte) 0x00, (byte) 0x01, (byte) 0xE2, (byte) 0x40);
	}

	@Test
	public void seekbarScreenSetsAutoArmDelayInTensOfSeconds() throws Exception {
		openMore();
		BusSetActivity_seekbar screen = open(R.id.more_shefang, BusSetActivity_seekbar.class);
		((SeekBar) screen.findViewById(R.id.busset_seekbar_seekBar_1)).setProgress(8);
		String shown = AppRun.text(screen, R.id.busset_seekbar_textView_2);
		assertTrue(shown, shown.startsWith(screen.getString(R.string.now_set) + 90 + screen.getString(R.string.second)));
		screen.findViewById(R.id.busset_seekbar_Button).performClick();
		assertSet(screen, 42, (byte) 9);
	}

	@Test
	public void speedingScreenSetsSpeedAndTime() throws Exception {
		openMore();
		BusSetActivity_Speeding screen = open(R.id.more_speeding, BusSetActivity_Speeding.class);
		((SeekBar) screen.findViewById(R.id.busset_Speeding_seekBar_1)).setProgress(120);
		((SeekBar) screen.findViewById(R.id.busset_Speeding_seekBar_2)).setProgress(10);
		screen.findViewById(R.id.busset_Speeding_Button).performClick();
		assertSet(screen, 44, (byte) 120, (byte) 10);
	}

	@Test
	public void phoneBillScreenSetsMonthlyQuery() throws Exception {
		openMore();
		BusSetActivity_hfcx screen = open(R.id.more_hfcx, BusSetActivity_hfcx.class);
		((EditText) screen.findViewById(R.id.busset_hfcx_editText_1)).setText("10086");
		((EditText) screen.findViewById(R.id.busset_hfcx_editText_2)).setText("CXHF");
		((SeekBar) screen.findViewById(R.id.busset_hfcx_seekBar_1)).setProgress(5);
		((SeekBar) screen.findViewById(R.id.busset_hfcx_seekBar_2)).setProgress(8);
		screen.findViewById(R.id.busset_hfcx_Button).performClick();
		assertSet(screen, 0x22, (byte) '1', (byte) '0', (byte) '0', (byte) '8', (byte) '6', (byte) 0, (byte) 'C', (byte) 'X', (byte) 'H', (byte) 'F',
				(byte) 0, (byte) 5, (byte) 8);
	}

	@Test
	public void sensitivityScreenSetsCollisionLevel() throws Exception {
		openMore();
		BusSetActivity_zdbjlmd screen = open(R.id.more_pengzhuang, BusSetActivity_zdbjlmd.class);
		((SeekBar) screen.findViewById(R.id.busset_zdbjlmd_seekBar)).setProgress(6);
		screen.findViewById(R.id.busset_zdbjlmd_Button).performClick();
		assertSet(screen, 36, (byte) 7);
	}

	@Test
	public void equipmentModeIsSentBySms() throws Exception {
		openMore();
		BusEquipmentStatus screen = open(R.id.more_xihuohou, BusEquipmentStatus.class);
		screen.findViewById(R.id.xihuohou_radio_sleep).performClick();
		assertEquals("1234#SB2#", sms("13900000001"));
	}

	@Test
	public void settingGoesBySmsWhenTheLinkIsDown() throws Exception {
		openMore();
		BusSetActivity_zdbjlmd screen = open(R.id.more_zhendong, BusSetActivity_zdbjlmd.class);
		app.server().stop();
		PublicCls._Socket_TCPClient._Socket.close(); // the phone's connection drops with the platform
		AppRun.waitFor("the link to go down", () -> !PublicCls.Socket_IsConnect);
		((SeekBar) screen.findViewById(R.id.busset_zdbjlmd_seekBar)).setProgress(2);
		screen.findViewById(R.id.busset_zdbjlmd_Button).performClick();
		AppRun.click(AppRun.dialogSaying(screen.getString(R.string.NotConnect_Prompt)), DialogInterface.BUTTON_POSITIVE);
		assertEquals("1234#SS*3#", sms("13900000001"));
	}

	/** Asks for the push state (on), switches it off, and the next ask shows off as the current state. */
	private void switchOff(int row, int question) throws Exception {
		String current = "(" + main.getString(R.string.Default) + ")";
		main.findViewById(row).performClick();
		AlertDialog ask = AppRun.dialogSaying(main.getString(question));
		assertEquals(main.getString(R.string.Open) + current, ask.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		AppRun.click(ask, DialogInterface.BUTTON_NEGATIVE);
		AppRun.click(AppRun.dialogSaying(main.getString(R.string.OperationSuccess)), DialogInterface.BUTTON_POSITIVE);
		main.findViewById(row).performClick();
		AppRun.waitFor("the state shown off", () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != ask && d.isShowing() && d instanceof AlertDialog
					&& (main.getString(R.string.Close) + current).equals(((AlertDialog) d).getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		});
		ShadowDialog.getLatestDialog().dismiss();
	}

	@Test
	public void pushSwitchesChangeTheServersState() throws Exception {
		openMore();
		switchOff(R.id.more_tuisong, R.string.More_kaiqiguanbituisongbaojing);
		switchOff(R.id.more_zidongzhenduan, R.string.More_zidongzhenduantuisong);
	}

	@Test
	public void logOutEndsTheSessionAndReturnsToLogin() throws Exception {
		openMore();
		String device = main.getSharedPreferences("MobileCode", 0).getString("MobileCode", "");
		assertTrue(soap("GetPushInfo", "MobileCode", device).startsWith("OK"));
		main.findViewById(R.id.more_logout).performClick();
		LoginActivity login = AppRun.next(main, LoginActivity.class);
		assertTrue(main.isFinishing());
		AppRun.waitFor("the session ended on the server", () -> {
			try {
				return soap("GetPushInfo", "MobileCode", device).equals("ERR");
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});

		// Another user logs in: the app holds his cars alone, and one of them is selected.
		((EditText) login.findViewById(R.id.Login_et_account)).setText("fleet");
		((EditText) login.findViewById(R.id.Login_et_password)).setText("fleet123");
		login.findViewById(R.id.Login_button_login).performClick();
		MainActivity fleet = AppRun.next(login, MainActivity.class);
		List<String> cars = new ArrayList<String>();
		for (Car each : ((DemoApplication) fleet.getApplication()).getAllCarList()) {
			cars.add(each.getBusid());
		}
		assertEquals(Arrays.asList("100000303", "200000404"), cars);
		assertEquals("100000303", AppRun.selectedCar(fleet).getBusid());
	}

	@Test
	public void changedPasswordIsNeededForTheNextLogin() throws Exception {
		openMore();
		ModifyPwdActivity screen = open(R.id.more_alter_pwd, ModifyPwdActivity.class);
		((EditText) screen.findViewById(R.id.modify_oldpwd)).setText("YOUR_DEMO_PASSWORD");
		((EditText) screen.findViewById(R.id.modify_newpwd)).setText("n3w-pass");
		((EditText) screen.findViewById(R.id.modify_confirmpwd)).setText("n3w-pass");
		screen.findViewById(R.id.modify_btn).performClick();
		AppRun.dialogSaying("修改成功");
		AppRun.close(); // the app is left

		LoginActivity login = AppRun.pressDemo();
		AppRun.waitFor("the old password refused", () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) login.findViewById(R.id.Login_et_account)).setText("demo_user");
		((EditText) login.findViewById(R.id.Login_et_password)).setText("n3w-pass");
		login.findViewById(R.id.Login_button_login).performClick();
		AppRun.next(login, MainActivity.class);
	}

	@Test
	public void aboutShowsTheVersion() throws Exception {
		openMore();
		BusAboutActivity about = open(R.id.more_about, BusAboutActivity.class);
		String text = AppRun.text(about, R.id.bus_about_text);
		String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
		assertTrue(text, text.startsWith(about.getString(R.string.versioncode) + version + "\n\n" + about.getString(R.string.AboutString)));
	}
}
