package com.velvalio.aczst;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PaidOnce;
import com.cynoria.uuzodll.Common;
import com.velvalio.aczst.fragment.Service_Activity;
import com.velvalio.aczst.util.PublicCls;
import com.velvalio.aczst.wxapi.WXPayEntryActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Service-fee recharge: plans, WeChat, Alipay (unpaid unless a test says otherwise) and the expiry prompt. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
	@Rule
	public final AppRun app = new AppRun();

	/** More tab → services → service-fee recharge, with its plans loaded. */
	private static PayActivity payFromServices() throws InterruptedException {
		Service_Activity services = AppRun.services(AppRun.loginWithCar("885000101"));
		services.findViewById(R.id.Service_FWFCZ).performClick();
		PayActivity pay = AppRun.next(services, PayActivity.class);
		AppRun.waitFor("plans", () -> !AppRun.text(pay, R.id.widget_4).equals("-"));
		return pay;
	}

	/** Taps "recharge" with the given payment row chosen, and confirms. */
	private static void recharge(PayActivity pay, int payRow) {
		pay.findViewById(payRow).performClick();
		pay.findViewById(R.id.widget_7).performClick();
		AppRun.click(AppRun.latestDialog(), DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void servicesListPlansAndPickedPlanSetsPriceAndExpiry() throws Exception {
		PayActivity pay = payFromServices();
		assertEquals("2030-12-31", AppRun.text(pay, R.id.widget_2));
		assertEquals("￥240", AppRun.text(pay, R.id.widget_4));
		assertEquals("2031-12-31", AppRun.text(pay, R.id.widget_8));

		((View) pay.findViewById(R.id.widget_3).getParent()).performClick();
		PayItemListActivity list = AppRun.next(pay, PayItemListActivity.class);
		ListView plans = (ListView) list.findViewById(R.id.widget_1);
		assertEquals(3, plans.getAdapter().getCount());
		TextView second = (TextView) plans.getAdapter().getView(1, null, plans);
		assertEquals("2年（￥450元）", second.getText().toString());
		plans.performItemClick(second, 1, 1);
		assertTrue(list.isFinishing());
		shadowOf(pay).receiveResult(list.getIntent(), shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		assertEquals("885000101服务费(2年)", AppRun.text(pay, R.id.widget_3));
		assertEquals("￥450", AppRun.text(pay, R.id.widget_4));
		assertEquals("2032-12-31", AppRun.text(pay, R.id.widget_8));
	}

	@Test
	public void wechatNotInstalledOffersItsDownloadAndOrdersNothing() throws Exception {
		PayActivity pay = payFromServices();
		recharge(pay, R.id.widget_5);
		AlertDialog notice = AppRun.latestDialog();
		assertEquals("您还没有安装微信", shadowOf(notice).getTitle().toString());
		// No AddOrder: the loading box that goes before it never showed.
		assertFalse(Common.Loading_IsShow);
		AppRun.click(notice, DialogInterface.BUTTON_POSITIVE);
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
		WXPayEntryActivity result = AppRun.next(pay, WXPayEntryActivity.class);
		assertEquals("粤A12345", AppRun.text(result, R.id.widget_1));
		assertEquals("2031-12-31", AppRun.text(result, R.id.widget_2));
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
		MainActivity main = AppRun.loginWithCar("100000303");
		AppRun.click(AppRun.dialogSaying("该车辆服务期已到，请充值"), DialogInterface.BUTTON_POSITIVE);
		PayActivity pay = AppRun.next(main, PayActivity.class);
		assertEquals("2024-01-31", AppRun.text(pay, R.id.widget_2));
		AppRun.waitFor("plans", () -> !AppRun.text(pay, R.id.widget_4).equals("-"));
		Calendar renewed = Calendar.getInstance();
		renewed.setTime(Common.ServerTime);
		renewed.add(Calendar.YEAR, 1);
		assertEquals(Common.DateToStr(renewed.getTime(), "yyyy-MM-dd"), AppRun.text(pay, R.id.widget_8));
	}
}
