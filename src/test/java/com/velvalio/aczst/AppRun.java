package com.velvalio.aczst;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PaidOnce;
import com.android.internal.telephony.ISms;
import com.velvalio.aczst.entity.Car;
import com.velvalio.aczst.fragment.Service_Activity;
import com.velvalio.aczst.receiver.DemoApplication;
import com.velvalio.aczst.util.PublicCls;
import com.velvalio.aczst.widget.Element;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import platformstub.PlatformServer;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support, a JUnit rule ({@code @Rule public final AppRun app = new AppRun();}): each test gets a fresh platform
 * stand-in on 127.0.0.1 with the app's address setting pointed at it, and a phone with an SMS service; afterwards the
 * screens it opened are destroyed and what it left behind is cleared. Its static helpers drive the app as a user does.
 */
public final class AppRun extends ExternalResource {
	private static final List<ActivityController<?>> opened = new ArrayList<>();
	private PlatformServer server;

	@Override
	protected void before() throws IOException {
		start();
		phoneSmsService();
	}

	@Override
	protected void after() {
		close();
		server.stop();
		System.clearProperty("aczst.location");
	}

	/** This test's stand-in. */
	public PlatformServer server() {
		return server;
	}

	private void start() throws IOException {
		server = PlatformServer.start(0, 0);
		System.setProperty("aczst.webservice", server.webServiceUrl());
	}

	/** Restarts the stand-in on a copy of its data in which the file's text matching the regex is replaced. */
	public void restartWith(String file, String regex, String replacement) throws IOException {
		Path data = Files.createTempDirectory("platformstub");
		for (File f : new File("stubs/platformstub/data").listFiles()) {
			Files.copy(f.toPath(), data.resolve(f.getName()));
		}
		Path changed = data.resolve(file);
		Files.write(changed, new String(Files.readAllBytes(changed), UTF_8).replaceAll(regex, replacement).getBytes(UTF_8));
		server.stop();
		System.setProperty("platformstub.data", data.toString());
		try {
			start();
		} finally {
			System.clearProperty("platformstub.data");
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

	/**
	 * Creates the activity as Android would, and keeps it to be destroyed by close(). Screens that have finished are
	 * destroyed now, as Android does once the next one shows, so their links and threads end.
	 */
	public static <T extends Activity> T open(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		for (Iterator<ActivityController<?>> screens = opened.iterator(); screens.hasNext();) {
			ActivityController<?> screen = screens.next();
			if (screen.get().isFinishing()) {
				leave(screen);
				screens.remove();
			}
		}
		opened.add(controller);
		return controller.get();
	}

	private static void leave(ActivityController<?> screen) {
		try {
			screen.pause().stop().destroy();
		} catch (RuntimeException alreadyGone) {
		}
	}

	/**
	 * Leaves the app: destroys what open() created, newest first, so the app's singleton tabs and receivers are
	 * released, and clears what outlives a test in this JVM: the phone's SMS record (SmsManager.getDefault() is one
	 * object for the whole run) and a paid answer of the payment stand-in not yet used.
	 */
	public static void close() {
		for (int i = opened.size() - 1; i >= 0; i--) {
			leave(opened.get(i));
		}
		opened.clear();
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
		PaidOnce.clear();
	}

	/** Runs the main looper, letting its clock follow real time, until the condition holds. */
	public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		}
	}

	/**
	 * Waits for the app to start an activity of the given type and returns its intent, passing over the other
	 * activities and views (intents without a component) started meanwhile, such as the pushed-message list after login.
	 */
	public static Intent started(Activity from, Class<? extends Activity> type) throws InterruptedException {
		Intent[] started = new Intent[1];
		waitFor(type.getSimpleName() + " to start", () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null
				&& started[0].getComponent() != null && started[0].getComponent().getClassName().equals(type.getName()));
		return started[0];
	}

	/** Waits for the activity to start one of the given type (see started) and creates it as Android would. */
	public static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
		return open(type, started(from, type));
	}

	/**
	 * Opens the login screen and presses its demo button once the screen has the device's code from the platform
	 * (a user is that slow): the platform knows the device as the user's only then. Returns the login screen.
	 */
	public static LoginActivity pressDemo() throws InterruptedException {
		LoginActivity login = open(LoginActivity.class, null);
		waitFor("the device code", () -> !login.getSharedPreferences("MobileCode", 0).getString("MobileCode", "").isEmpty());
		login.findViewById(R.id.Login_button_demo).performClick();
		return login;
	}

	/** Logs in with the login screen's demo button and returns the main screen it opens. */
	public static MainActivity loginDemo() throws InterruptedException {
		return next(pressDemo(), MainActivity.class);
	}

	/** Logs in with the demo button and picks the car in the side menu's company tree. */
	public static MainActivity loginWithCar(String busId) throws InterruptedException {
		MainActivity main = loginDemo();
		select(main, busId);
		return main;
	}

	/** Waits for the phone's TCP link to the platform to be up and logged in. */
	public static void linkUp() throws InterruptedException {
		waitFor("the TCP link", () -> PublicCls.Socket_IsConnect && PublicCls.Socket_IsLogin);
	}

	/**
	 * Logs in with the demo button and gives the selected car (885000101, the list's first) the SIM, owner number and
	 * terminal password that the stand-in's data holds, as its owner enters them on the Edit tab (the server's list
	 * carries none: LoginActivity's car list reply); then waits for the TCP link.
	 */
	public static MainActivity loginWithTheOwnersData() throws InterruptedException {
		MainActivity main = loginDemo();
		Car car = selectedCar(main);
		car.setBustel("13900000001");
		car.setMastertel("13800000001");
		car.setTerminalpwd("1234");
		linkUp();
		return main;
	}

	/** Types the terminal password into the newest shown dialog that asks for it. */
	public static void enterTerminalPassword(String password) throws InterruptedException {
		EditText[] field = new EditText[1];
		waitFor("the terminal password dialog", () -> {
			List<Dialog> shown = ShadowDialog.getShownDialogs();
			for (int i = shown.size() - 1; i >= 0 && field[0] == null; i--) {
				if (shown.get(i).isShowing()) {
					field[0] = (EditText) shown.get(i).findViewById(R.id.dialog_input_pwd);
				}
			}
			return field[0] != null;
		});
		field[0].setText(password);
	}

	/** The car the app has selected (prefs carInfo/_id indexes the app's car list). */
	public static Car selectedCar(Activity activity) {
		return ((DemoApplication) activity.getApplication()).getAllCarList().get(activity.getSharedPreferences("carInfo", 0).getInt("_id", -1));
	}

	/** Taps the car's row in the side menu's company tree. */
	public static void select(MainActivity main, String busId) throws InterruptedException {
		select((ListView) main.findViewById(R.id.car_list_treelistview), busId);
	}

	/** Taps the car's row in a company tree (the side menu's or the car list tab's), once the tree has its rows. */
	public static void select(ListView tree, String busId) throws InterruptedException {
		waitFor("tree rows", () -> tree.getAdapter() != null && tree.getAdapter().getCount() > 0);
		for (int i = 0; i < tree.getAdapter().getCount(); i++) {
			if (((Element) tree.getAdapter().getItem(i)).getId().equals(busId)) {
				tree.performItemClick(tree.getAdapter().getView(i, null, tree), i, i);
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		throw new AssertionError("no row for " + busId);
	}

	/**
	 * Opens the main screen's tab as its button does (Robolectric's TabHost shows no tab buttons to tap) and returns
	 * the tab's view once it shows.
	 */
	public static View tab(MainActivity main, String tag) throws InterruptedException {
		main.getTabHost().setCurrentTabByTag(tag);
		waitFor("the " + tag + " tab", () -> {
			Fragment tab = main.getSupportFragmentManager().findFragmentByTag(tag);
			return tab != null && tab.getView() != null && tab.getView().isShown();
		});
		return main.getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	/** More tab → services. */
	public static Service_Activity services(MainActivity main) throws InterruptedException {
		tab(main, "more").findViewById(R.id.more_service).performClick();
		return next(main, Service_Activity.class);
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	public static AlertDialog latestDialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	public static String message(AlertDialog dialog) {
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	/** Presses one of the dialog's buttons (DialogInterface.BUTTON_*) and lets the app answer. */
	public static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Waits for a shown dialog with this message on a screen not yet destroyed (an earlier test's main screen polls on
	 * in its own threads and may still answer); the newest such.
	 */
	public static AlertDialog dialogSaying(String message) throws InterruptedException {
		AlertDialog[] found = new AlertDialog[1];
		waitFor("a dialog saying " + message, () -> {
			List<Dialog> shown = ShadowDialog.getShownDialogs();
			for (int i = shown.size() - 1; i >= 0; i--) {
				Context screen = shown.get(i).getContext();
				while (screen instanceof ContextWrapper && !(screen instanceof Activity)) {
					screen = ((ContextWrapper) screen).getBaseContext();
				}
				if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing() && !(screen instanceof Activity && ((Activity) screen).isDestroyed())
						&& message.equals(message((AlertDialog) shown.get(i)))) {
					found[0] = (AlertDialog) shown.get(i);
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** Waits for the text SMS the app sends and returns it as the phone recorded it. */
	public static ShadowSmsManager.TextSmsParams sentSms() throws InterruptedException {
		waitFor("an SMS", () -> shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null);
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	/** The phone reports the SMS sent; the app says so, and the notice's OK button closes it. */
	public static void reportSent(ShadowSmsManager.TextSmsParams sms) throws Exception {
		sms.getSentIntent().send(Activity.RESULT_OK);
		click(dialogSaying(RuntimeEnvironment.getApplication().getString(R.string.sms_status_success)), DialogInterface.BUTTON_NEGATIVE);
	}
}
