/*
 * Stand-in for the Tencent XG push SDK (not served here): the result handed to
 * XGPushBaseReceiver.onNotifactionClickedResult. The app reads nothing from it.
 */
package com.tencent.android.tpush;

public class XGPushClickedResult {
}
