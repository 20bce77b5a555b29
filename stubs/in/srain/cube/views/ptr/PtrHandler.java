/*
 * Stand-in for the ultra-ptr pull-to-refresh library (see PtrFrameLayout): what the page
 * using a PtrFrameLayout tells it.
 */
package in.srain.cube.views.ptr;

import android.view.View;

public interface PtrHandler {

	/** Whether a pull-down on the content may start a refresh now (e.g. the list is at its top). */
	boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

	/** A refresh has started; the page calls frame.refreshComplete() when it is done. */
	void onRefreshBegin(PtrFrameLayout frame);
}
