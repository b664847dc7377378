package com.velvalio.aczst;

import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import platformstub.PlatformServer;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private PlatformServer server;

	@Before
	public void setUp() throws Exception {
		server = AppRun.server();
	}

	@After
	public void tearDown() {
		AppRun.close();
		server.stop();
	}

	@Test
	public void demoLoginOpensMainWithCompanyTree() throws Exception {
		MainActivity main = AppRun.loginDemo();
		ListView tree = (ListView) main.findViewById(R.id.car_list_treelistview);
		AppRun.waitFor("tree rows", () -> tree.getAdapter() != null && tree.getAdapter().getCount() > 0);
		System.out.println("rows " + tree.getAdapter().getCount());
	}
}
