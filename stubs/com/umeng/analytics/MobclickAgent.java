/*
 * Stand-in for Umeng analytics (the served 6.x lacks updateOnlineConfig): a plain local stand-in.
 * onResume/onPause time how long each screen was in front and write that to the log; there is no
 * online configuration to update. No network.
 */
package com.umeng.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";
	private static String resumedPage;
	private static long resumedAt;

	public static void onResume(Context context) {
		resumedPage = context.getClass().getName();
		resumedAt = SystemClock.elapsedRealtime();
	}

	public static void onPause(Context context) {
		String page = context.getClass().getName();
		if (page.equals(resumedPage)) {
			Log.d(TAG, page + " shown for " + (SystemClock.elapsedRealtime() - resumedAt) + " ms");
			resumedPage = null;
		}
	}

	/** Online parameters come from Umeng's server, which this stand-in has not; nothing changes. */
	public static void updateOnlineConfig(Context context) {
	}
}
