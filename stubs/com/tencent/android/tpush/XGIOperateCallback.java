/*
 * Stand-in for the Tencent XG push SDK (not served here): the callback of an XG operation such as
 * XGPushManager.registerPush. Written from the app's callers.
 */
package com.tencent.android.tpush;

public interface XGIOperateCallback {

	/** The operation succeeded; for a registration data is the device token. */
	void onSuccess(Object data, int flag);

	void onFail(Object data, int errCode, String msg);
}
