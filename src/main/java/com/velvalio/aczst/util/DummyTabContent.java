package com.velvalio.aczst.util;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * @desc 标签页的空内容视图
 * 
 */
public class DummyTabContent implements TabHost.TabContentFactory {
	private Context mContext;
	public DummyTabContent(Context context) {
		mContext = context;
	}
 
	@Override
	public View createTabContent(String tag) {
		View v = new View(mContext);
		return v;
	}
}
