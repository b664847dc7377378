package com.velvalio.aczst;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import platformstub.PlatformServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test support: the platform stand-in for one test, and the app driven as a user drives it. */
public final class AppRun {
	private AppRun() {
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

	/** Waits for the activity to start another one and creates that one as Android would. */
	public static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
		Intent[] started = new Intent[1];
		waitFor(type.getSimpleName() + " to start", () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertTrue("started " + started[0], started[0].getComponent().getClassName().equals(type.getName()));
		return Robolectric.buildActivity(type, started[0]).setup().get();
	}

	/** Logs in with the login screen's demo button and returns the main screen it opens. */
	public static MainActivity loginDemo() throws InterruptedException {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.Login_button_demo).performClick();
		return next(login, MainActivity.class);
	}
}
