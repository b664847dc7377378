package com.cynoria.uuzodll;

import java.util.LinkedList;
import java.util.List;

import android.app.Activity;

/**
 * 退出程序：每个Activity在onCreate中登记，exit()时全部关闭
 */
public class ExitApplication
{
	private static ExitApplication instance = null;
	
	private List<Activity> activityList = new LinkedList<Activity>();
	
	private ExitApplication()
	{
	}
	
	//单例
	public static synchronized ExitApplication getInstance()
	{
		if (instance == null)
		{
			instance = new ExitApplication();
		}
		return instance;
	}
	
	//登记Activity
	public void addActivity(Activity activity)
	{
		activityList.add(activity);
	}
	
	//关闭所有登记过的Activity
	public void exit()
	{
		for (Activity activity : activityList)
		{
			activity.finish();
		}
		activityList.clear();
	}
}
