/*
 * Stand-in for the Tencent XG push SDK (not served here): XGPushConfig keeps the device token.
 * The token is made once, on the first registration, as 40 random hex digits (the length the app
 * checks), and kept in SharedPreferences, so it stays the same across restarts.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

public class XGPushConfig {
	private static final String PREFS_NAME = "xg_push_config";
	private static final String KEY_TOKEN = "token";
	private static final int TOKEN_BYTES = 20;

	/**
	 * Returns the device token, or "" while the device has never registered.
	 */
	public static String getToken(Context context) {
		return prefs(context).getString(KEY_TOKEN, "");
	}

	/**
	 * Returns the device token, making and storing it first if there is none yet.
	 */
	static synchronized String obtainToken(Context context) {
		String token = getToken(context);
		if (token.length() == 0) {
			byte[] bytes = new byte[TOKEN_BYTES];
			new SecureRandom().nextBytes(bytes);
			StringBuilder sb = new StringBuilder(TOKEN_BYTES * 2);
			for (byte b : bytes) {
				sb.append(String.format("%02x", b & 0xff));
			}
			token = sb.toString();
			prefs(context).edit().putString(KEY_TOKEN, token).commit();
		}
		return token;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
