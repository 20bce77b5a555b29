package com.tornenex.tracker.utils;

import android.util.Log;

/**
 * The app's logger, a thin layer over android.util.Log. Nothing is written unless
 * DebugUtil.mEnablePrint is set. The usual tag is getFileLineMethod(), which names the caller.
 */
public class TrackerLog {

	private static final String TAG = "TrackerLog";

	/**
	 * Returns "File.java:line method" for the method that calls this one, for example
	 * "Buddy.java:132 decomposeBuddyJson".
	 */
	public static String getFileLineMethod() {
		// Element 0 is this method, element 1 its caller.
		StackTraceElement caller = new Throwable().getStackTrace()[1];
		return caller.getFileName() + ":" + caller.getLineNumber() + " " + caller.getMethodName();
	}

	public static void println(String tag, String msg) {
		// The flag is read on every call, so switching it at runtime takes effect at once.
		if (DebugUtil.mEnablePrint) {
			// Log throws on a null message; "" + msg prints "null" instead.
			Log.d(tag, "" + msg);
		}
	}

	public static void println(String msg) {
		println(TAG, msg);
	}

	public static void i(String tag, String msg) {
		if (DebugUtil.mEnablePrint) {
			// The same null guard as println.
			Log.i(tag, "" + msg);
		}
	}

	public static void e(String tag, String msg) {
		if (DebugUtil.mEnablePrint) {
			Log.e(tag, "" + msg);
		}
	}
}
