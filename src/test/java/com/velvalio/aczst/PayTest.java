package com.velvalio.aczst;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.alipay.sdk.app.PaidOnce;
import com.cynoria.uuzodll.Common;
import com.velvalio.aczst.fragment.Service_Activity;
import com.velvalio.aczst.util.PublicCls;
import com.velvalio.aczst.widget.Element;
import com.velvalio.aczst.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import platformstub.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Service-fee recharge: plans, WeChat, Alipay (unpaid unless a test says otherwise) and the expiry prompt. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
	private PlatformServer server;
	/** The screens a test opened, ended with it (the app's tab fragments are shared singletons). */
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@Before
	public void setUp() throws Exception {
		server = AppRun.server();
	}

	@After
	public void tearDown() {
		PaidOnce.clear();
		for (int i = opened.size() - 1; i >= 0; i--) {
			opened.get(i).pause().stop().destroy();
		}
		server.stop();
	}

	/** Like AppRun.next, passing over other screens opened meanwhile (the pushed-message list after login). */
	private <T extends Activity> T open(Activity from, Class<T> type) throws InterruptedException {
		Intent[] started = new Intent[1];
		AppRun.waitFor(type.getSimpleName() + " to start", () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null
				&& started[0].getComponent().getClassName().equals(type.getName()));
		ActivityController<T> screen = Robolectric.buildActivity(type, started[0]).setup();
		opened.add(screen);
		return screen.get();
	}

	/** Logs in and picks the car in the side menu's company tree, opening companies on the way. */
	private MainActivity loginWithCar(String busId) throws InterruptedException {
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		opened.add(login);
		login.get().findViewById(R.id.Login_button_demo).performClick();
		MainActivity main = open(login.get(), MainActivity.class);
		ListView tree = (ListView) main.findViewById(R.id.car_list_treelistview);
		AppRun.waitFor("tree rows", () -> tree.getAdapter() != null && tree.getAdapter().getCount() > 0);
		for (int i = 0; i < tree.getAdapter().getCount(); i++) {
			Element row = (Element) tree.getAdapter().getItem(i);
			if (row.getId().equals(busId) || (row.isHasChildren() && !row.isExpanded())) {
				tree.performItemClick(null, i, i);
			}
		}
		return main;
	}

	/** More tab → services → service-fee recharge, with its plans loaded. */
	private PayActivity payFromServices() throws InterruptedException {
		MainActivity main = loginWithCar("885000101");
		// Robolectric's TabHost keeps no tab views to tap: select the tab as the tap does.
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("more");
		AppRun.waitFor("more tab", () -> main.findViewById(R.id.more_service) != null);
		main.findViewById(R.id.more_service).performClick();
		Service_Activity services = open(main, Service_Activity.class);
		services.findViewById(R.id.Service_FWFCZ).performClick();
		PayActivity pay = open(services, PayActivity.class);
		AppRun.waitFor("plans", () -> !text(pay, R.id.widget_4).equals("-"));
		return pay;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps "recharge" with the given payment row chosen, and confirms. */
	private static void recharge(PayActivity pay, int payRow) {
		pay.findViewById(payRow).performClick();
		pay.findViewById(R.id.widget_7).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void servicesListPlansAndPickedPlanSetsPriceAndExpiry() throws Exception {
		PayActivity pay = payFromServices();
		assertEquals("2030-12-31", text(pay, R.id.widget_2));
		assertEquals("￥240", text(pay, R.id.widget_4));
		assertEquals("2031-12-31", text(pay, R.id.widget_8));

		((View) pay.findViewById(R.id.widget_3).getParent()).performClick();
		PayItemListActivity list = open(pay, PayItemListActivity.class);
		ListView plans = (ListView) list.findViewById(R.id.widget_1);
		assertEquals(3, plans.getAdapter().getCount());
		TextView second = (TextView) plans.getAdapter().getView(1, null, plans);
		assertEquals("2年（￥450元）", second.getText().toString());
		plans.performItemClick(second, 1, 1);
		assertTrue(list.isFinishing());
		shadowOf(pay).receiveResult(list.getIntent(), shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		assertEquals("885000101服务费(2年)", text(pay, R.id.widget_3));
		assertEquals("￥450", text(pay, R.id.widget_4));
		assertEquals("2032-12-31", text(pay, R.id.widget_8));
	}

	@Test
	public void wechatNotInstalledOffersItsDownloadAndOrdersNothing() throws Exception {
		PayActivity pay = payFromServices();
		recharge(pay, R.id.widget_5);
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您还没有安装微信", shadowOf(notice).getTitle().toString());
		// No AddOrder: the loading box that goes before it never showed.
		assertFalse(Common.Loading_IsShow);
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("http://weixin.qq.com/d", shadowOf(pay).getNextStartedActivity().getDataString());
	}

	@Test
	public void alipayAnswersUnpaidAndTheAppSaysCancelled() throws Exception {
		PayActivity pay = payFromServices();
		recharge(pay, R.id.widget_6);
		AppRun.waitFor("Alipay's answer", () -> "支付取消".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(PublicCls.Pay_DingDanID.isEmpty());
		assertFalse(pay.isFinishing());
		for (Intent started; (started = shadowOf(pay).getNextStartedActivity()) != null; ) {
			assertFalse(started.getComponent().getClassName().equals(WXPayEntryActivity.class.getName()));
		}
	}

	@Test
	public void paidAlipayShowsNewExpiryAndClosesPay() throws Exception {
		PayActivity pay = payFromServices();
		PaidOnce.next(); // test code alone turns the stand-in's answer to paid, for this one payment
		recharge(pay, R.id.widget_6);
		WXPayEntryActivity result = open(pay, WXPayEntryActivity.class);
		assertEquals("粤A12345", text(result, R.id.widget_1));
		assertEquals("2031-12-31", text(result, R.id.widget_2));
		assertEquals(View.VISIBLE, result.findViewById(R.id.widget_4).getVisibility());
		boolean broadcast = false;
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			broadcast |= sent.getAction().equals("PayResult") && "OK".equals(sent.getStringExtra("ReturnValue"));
		}
		assertTrue(broadcast);
		assertTrue(pay.isFinishing());
	}

	@Test
	public void endedServicePromptsAndOpensPay() throws Exception {
		MainActivity main = loginWithCar("100000303");
		AppRun.waitFor("expiry prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "该车辆服务期已到，请充值".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		PayActivity pay = open(main, PayActivity.class);
		assertEquals("2024-01-31", text(pay, R.id.widget_2));
		AppRun.waitFor("plans", () -> !text(pay, R.id.widget_4).equals("-"));
		Calendar renewed = Calendar.getInstance();
		renewed.setTime(Common.ServerTime);
		renewed.add(Calendar.YEAR, 1);
		assertEquals(Common.DateToStr(renewed.getTime(), "yyyy-MM-dd"), text(pay, R.id.widget_8));
	}
}
