/*
 * Stand-in for the com.mx.pushtorefresh pull-to-refresh library (not served here): what the page
 * using a PtrFrameLayout tells it.
 */
package com.mx.pushtorefresh.ptr;

import android.view.View;

public interface PtrHandler {

	/** Whether a pull-down on the content may start a refresh now (e.g. the list is at its top). */
	boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

	/** A refresh has started; the page calls frame.refreshComplete() when it is done. */
	void onRefreshBegin(PtrFrameLayout frame);
}
