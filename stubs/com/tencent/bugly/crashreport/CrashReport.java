/*
 * Stand-in for Tencent Bugly crash reporting (an outside service, not served here as a jar):
 * initCrashReport only keeps the app id and the debug flag; it installs no handler and sends
 * nothing, so crashes reach Android's default handler.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
	private static final String TAG = "CrashReport";
	private static String appId;
	private static boolean debug;

	public static void initCrashReport(Context context, String appId, boolean isDebug) {
		CrashReport.appId = appId;
		CrashReport.debug = isDebug;
		Log.i(TAG, "crash reporting stand-in, app id " + appId + (debug ? " (debug)" : ""));
	}
}
