/*
 * Stand-in for the Tencent XG push SDK (not served here): XGPushManager registers the device.
 * Registering makes (or reuses) the token kept by XGPushConfig, marks the push service as running,
 * reports the result to the app's XGPushBaseReceiver with a FEEDBACK broadcast and answers the
 * callback on the main Looper. No network.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class XGPushManager {
	private static volatile boolean serviceRunning = false;

	public static void registerPush(Context context) {
		registerPush(context, null);
	}

	public static void registerPush(Context context, final XGIOperateCallback callback) {
		final String token = XGPushConfig.obtainToken(context);
		serviceRunning = true;

		Intent feedback = new Intent(XGPushBaseReceiver.ACTION_FEEDBACK);
		feedback.setPackage(context.getPackageName());
		feedback.putExtra(XGPushBaseReceiver.EXTRA_TYPE, XGPushBaseReceiver.TYPE_REGISTER);
		feedback.putExtra(XGPushBaseReceiver.EXTRA_ERROR_CODE, 0);
		feedback.putExtra(XGPushBaseReceiver.EXTRA_TOKEN, token);
		context.sendBroadcast(feedback);

		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.onSuccess(token, 0);
				}
			});
		}
	}

	/**
	 * Returns 1 once the push service was started by registerPush in this process, 0 before.
	 */
	public static int getServiceStatus(Context context) {
		return serviceRunning ? 1 : 0;
	}
}
