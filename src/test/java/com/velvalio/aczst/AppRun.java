package com.velvalio.aczst;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import platformstub.PlatformServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test support: the platform stand-in for one test, and the app driven as a user drives it. */
public final class AppRun {
	private static final List<ActivityController<?>> opened = new ArrayList<>();

	private AppRun() {
	}

	/** Creates the activity as Android would, and keeps it to be destroyed by close(). */
	public static <T extends Activity> T open(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		opened.add(controller);
		return controller.get();
	}

	/**
	 * Destroys what open() created, newest first, so the app's singleton tabs and receivers are
	 * released before the next test: call it in @After.
	 */
	public static void close() {
		for (int i = opened.size() - 1; i >= 0; i--) {
			try {
				opened.get(i).pause().stop().destroy();
			} catch (RuntimeException alreadyGone) {
			}
		}
		opened.clear();
	}

	/** Starts a fresh stand-in on 127.0.0.1 and points the app's address setting at it. */
	public static PlatformServer server() throws Exception {
		PlatformServer server = PlatformServer.start(0, 0);
		System.setProperty("aczst.webservice", server.webServiceUrl());
		return server;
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
	 * Waits for the activity to start one of the given type and creates it as Android would,
	 * passing over other screens started meanwhile (such as the pushed-message list after login).
	 */
	public static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
		Intent[] started = new Intent[1];
		waitFor(type.getSimpleName() + " to start", () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null
				&& started[0].getComponent().getClassName().equals(type.getName()));
		return open(type, started[0]);
	}

	/** Logs in with the login screen's demo button and returns the main screen it opens. */
	public static MainActivity loginDemo() throws InterruptedException {
		LoginActivity login = open(LoginActivity.class, null);
		login.findViewById(R.id.Login_button_demo).performClick();
		return next(login, MainActivity.class);
	}
}
