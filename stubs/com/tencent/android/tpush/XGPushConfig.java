/*
 * Stand-in for the Tencent XG push SDK (a push service, not rebuilt): the push options. The stand-in
 * reports no app list or location, has no other channels and no debug output, so the options are
 * only kept.
 */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {

	private static boolean sReportApplist;
	private static boolean sDebug;
	private static boolean sOtherPush;
	private static boolean sFcmPush;
	private static boolean sLocation;

	public static void setReportApplistEnable(Context context, boolean enable) {
		sReportApplist = enable;
	}

	public static void enableDebug(Context context, boolean enable) {
		sDebug = enable;
	}

	public static void enableOtherPush(Context context, boolean enable) {
		sOtherPush = enable;
	}

	public static void enableFcmPush(Context context, boolean enable) {
		sFcmPush = enable;
	}

	public static void setLocationEnable(Context context, boolean enable) {
		sLocation = enable;
	}
}
