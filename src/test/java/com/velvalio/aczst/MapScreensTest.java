package com.velvalio.aczst;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.velvalio.aczst.fragment.Service_Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The map screens: live map, find car, nearby places and track history, from the app's own buttons. */
@RunWith(RobolectricTestRunner.class)
public class MapScreensTest {
	@Rule
	public final AppRun app = new AppRun();

	/** Logs in, picks the car in the side menu's tree (which passes the terminal-password gate) and waits for the TCP link. */
	private static MainActivity loginWithLinkedCar(String busId) throws Exception {
		MainActivity main = AppRun.loginWithCar(busId);
		AppRun.linkUp();
		return main;
	}

	/** Logs in with the car and opens its track history for the period the dialog offers. */
	private static BusMapHistoryActivity history(String busId) throws Exception {
		MainActivity main = loginWithLinkedCar(busId);
		main.findViewById(R.id.guiji_88).performClick();
		BusHistoryDialogActivity dialog = AppRun.next(main, BusHistoryDialogActivity.class);
		dialog.findViewById(R.id.dialog_history_ok).performClick();
		return AppRun.next(dialog, BusMapHistoryActivity.class);
	}

	private static AMap map(Activity activity, int mapView) {
		return ((MapView) activity.findViewById(mapView)).getMap();
	}

	private static void assertAt(LatLng point, double lat, double lng) {
		assertEquals(lat, point.latitude, 1e-6);
		assertEquals(lng, point.longitude, 1e-6);
	}

	@Test
	public void homeMapButtonShowsCarAndFollowsPushedStatus() throws Exception {
		MainActivity main = loginWithLinkedCar("885000101");
		main.findViewById(R.id.ditu_88).performClick();
		BusMonitorActivity monitor = AppRun.next(main, BusMonitorActivity.class);
		AMap map = map(monitor, R.id.busMonitor_mapView);
		Marker car = map.getMarkers().get(0);
		assertAt(car.getPosition(), 23.106880, 113.324520);
		assertAt(map.getCameraPosition().target, 23.106880, 113.324520);
		TextView status = (TextView) monitor.findViewById(R.id.busMonitor_car_status);
		assertTrue(status.getText().toString(), status.getText().toString().contains(monitor.getString(R.string.StatusName_Stop)));

		app.server().pushStatus("885000101", 82);
		String run = monitor.getString(R.string.StatusName_Run);
		AppRun.waitFor("pushed status", () -> status.getText().toString().contains(run));
		assertEquals(1, map.getMarkers().size());
	}

	@Test
	public void findCarOpensNavigationToCarPosition() throws Exception {
		MainActivity main = loginWithLinkedCar("885000101");
		// The car's position comes with its pushed status record (0x83).
		app.server().pushStatus("885000101", 82);
		AppRun.waitFor("pushed position", () -> main.MapRealLon != 0);
		Service_Activity services = AppRun.services(main);
		services.findViewById(R.id.Service_ZhaoChe).performClick();
		BusNavActivity nav = AppRun.next(main, BusNavActivity.class);
		assertAt(map(nav, R.id.busNav_mapView).getMarkers().get(0).getPosition(), 23.106880, 113.324520);

		nav.findViewById(R.id.busNav_navigation).performClick();
		Intent navi = shadowOf(nav).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, navi.getAction());
		String uri = navi.getData().toString();
		assertTrue(uri, uri.contains("lat=23.10688") && uri.contains("lon=113.32452"));
	}

	@Test
	public void nearbyGasAndParkingSearchAroundOwnPosition() throws Exception {
		System.setProperty("aczst.location", "23.12,113.31");
		MainActivity main = loginWithLinkedCar("885000101");
		Service_Activity services = AppRun.services(main);
		int[] entries = {R.id.Service_FuJinJiaYouZhan, R.id.Service_FuJinTingCheChang};
		int[] keywords = {R.string.fujin_keyword_jiayouzhan, R.string.fujin_keyword_tingchechang};
		for (int i = 0; i < 2; i++) {
			services.findViewById(entries[i]).performClick();
			FujinActivity fujin = AppRun.next(services, FujinActivity.class);
			AMap map = map(fujin, R.id.fujin_mapView);
			AppRun.waitFor("own position", () -> !map.getMarkers().isEmpty());
			assertAt(map.getMarkers().get(0).getPosition(), 23.12, 113.31);

			fujin.findViewById(R.id.fujin_search).performClick();
			String uri = shadowOf(fujin).getNextStartedActivity().getData().toString();
			assertTrue(uri, uri.contains(android.net.Uri.encode(fujin.getString(keywords[i]))) && uri.contains("lat=23.12&lon=113.31"));
		}
	}

	@Test
	public void trackHistoryPlaysTheDaysPoints() throws Exception {
		BusMapHistoryActivity history = history("885000101");
		ActivityController<?> life = ReflectionHelpers.getField(shadowOf(history), "controller");
		life.pause().stop().restart().start().resume(); // left and back while the track loads
		AMap map = map(history, R.id.busHistory_mapView);
		AppRun.waitFor("track loaded", () -> !map.getMarkers().isEmpty());
		// The stand-in's points of the last 24 hours, oldest first: the car stands on the first one.
		Marker car = map.getMarkers().get(0);
		assertAt(car.getPosition(), 23.118300, 113.301200);
		assertTrue(map.getPolylines().isEmpty());

		history.findViewById(R.id.busHistory_start).performClick();
		AppRun.waitFor("one step", () -> map.getPolylines().size() == 1);
		history.findViewById(R.id.busHistory_start).performClick();
		List<LatLng> step = map.getPolylines().get(0).getPoints();
		assertAt(step.get(0), 23.118300, 113.301200);
		assertAt(step.get(1), 23.115600, 113.309800);
		assertAt(car.getPosition(), 23.115600, 113.309800);
		// Paused: no further step.
		Thread.sleep(1500);
		ShadowLooper.idleMainLooper();
		assertEquals(1, map.getPolylines().size());
		assertAt(car.getPosition(), 23.115600, 113.309800);
	}

	@Test
	public void emptyPeriodClosesTheMapWithNoData() throws Exception {
		// The stand-in's track holds no point of this car.
		BusMapHistoryActivity history = history("888000505");
		AppRun.waitFor("map closed", history::isFinishing);
		assertEquals(history.getString(R.string.Period_Empty), ShadowToast.getTextOfLatestToast());
	}
}
