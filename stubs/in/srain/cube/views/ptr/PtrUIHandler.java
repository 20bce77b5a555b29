/*
 * Stand-in for the ultra-ptr pull-to-refresh library (see PtrFrameLayout): a header view
 * implements this to follow the refresh states of its PtrFrameLayout.
 */
package in.srain.cube.views.ptr;

/**
 * Unlike ultra-ptr, there is no onUIPositionChange callback.
 */
public interface PtrUIHandler {

	/** The header is out of sight again: back to the idle look. */
	void onUIReset(PtrFrameLayout frame);

	/** A pull-down (or autoRefresh) has started to bring the header in. */
	void onUIRefreshPrepare(PtrFrameLayout frame);

	/** The refresh runs; the header stays shown until onUIRefreshComplete. */
	void onUIRefreshBegin(PtrFrameLayout frame);

	/** The refresh has finished. */
	void onUIRefreshComplete(PtrFrameLayout frame);
}
