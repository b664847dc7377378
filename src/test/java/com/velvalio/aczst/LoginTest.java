package com.velvalio.aczst;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@Rule
	public final AppRun app = new AppRun();

	@Test
	public void splashOpensLoginWhichRefusesAnEmptyFieldAndShowsTheServersError() throws Exception {
		WelcomeActivity welcome = AppRun.open(WelcomeActivity.class, null);
		LoginActivity login = AppRun.next(welcome, LoginActivity.class);

		login.findViewById(R.id.Login_button_login).performClick();
		assertEquals("帐号或密码不能为空", ShadowToast.getTextOfLatestToast());

		((EditText) login.findViewById(R.id.Login_et_account)).setText("fleet");
		((EditText) login.findViewById(R.id.Login_et_password)).setText("fleet124");
		login.findViewById(R.id.Login_button_login).performClick();
		AppRun.waitFor("the server's error", () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void demoLoginOpensMainWithTheCompanyTree() throws Exception {
		MainActivity main = AppRun.loginDemo();
		assertEquals("[▾ 演示汽车服务公司, ▾ 广州分公司, 粤A12345(885000101), 粤A67890(886000202), 粤Z0505港(888000505), "
				+ "▾ 深圳分公司, 粤B54321(100000303), 粤B11223(200000404)]", tree(main).toString());
	}

	@Test
	public void typedUserWithRememberedPasswordGetsTheirCompanyAndIsRememberedNextTime() throws Exception {
		LoginActivity login = AppRun.open(LoginActivity.class, null);
		((EditText) login.findViewById(R.id.Login_et_account)).setText("fleet");
		((EditText) login.findViewById(R.id.Login_et_password)).setText("fleet123");
		((CheckBox) login.findViewById(R.id.Login_cb_rememberPwd)).setChecked(true);
		login.findViewById(R.id.Login_button_login).performClick();
		MainActivity main = AppRun.next(login, MainActivity.class);
		assertEquals("[▾ 深圳分公司, 粤B54321(100000303), 粤B11223(200000404)]", tree(main).toString());

		LoginActivity again = AppRun.open(LoginActivity.class, null);
		assertEquals("fleet", AppRun.text(again, R.id.Login_et_account));
		assertEquals("fleet123", AppRun.text(again, R.id.Login_et_password));
		assertTrue(((CheckBox) again.findViewById(R.id.Login_cb_rememberPwd)).isChecked());
	}

	/** The rows of the side menu's company tree, as shown. */
	private static List<String> tree(MainActivity main) throws InterruptedException {
		ListView tree = (ListView) main.findViewById(R.id.car_list_treelistview);
		AppRun.waitFor("tree rows", () -> tree.getAdapter() != null && tree.getAdapter().getCount() > 0);
		ListAdapter rows = tree.getAdapter();
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < rows.getCount(); i++) {
			shown.add(((TextView) rows.getView(i, null, tree)).getText().toString());
		}
		return shown;
	}
}
