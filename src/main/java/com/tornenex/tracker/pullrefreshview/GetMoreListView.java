package com.tornenex.tracker.pullrefreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.tornenex.c01tracker.R;

/**
 * A list that asks for more rows when it is pulled up at its end: a finger moved up and lifted
 * while the list cannot scroll further down. Its footer (get_more_list_view_foot) says that rows
 * are being loaded until getMoreComplete().
 */
public class GetMoreListView extends ListView {

	public interface OnGetMoreListener {
		void onGetMore();
	}

	/** The footer's "loading" line. */
	private View loadingTv;
	private OnGetMoreListener onGetMoreListener;
	private boolean gettingMore;
	private float downY;
	private final int touchSlop;

	public GetMoreListView(Context context) {
		this(context, null);
	}

	public GetMoreListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public GetMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		View footerLayout = LayoutInflater.from(context).inflate(R.layout.get_more_list_view_foot, null);
		loadingTv = footerLayout.findViewById(R.id.tv_foot_title);
		// Only the loading line is hidden. The footer itself stays in the list.
		loadingTv.setVisibility(View.GONE);
		// Added in the constructor, before any adapter is set. isSelectable false keeps the footer
		// from being clicked or selected as a row.
		addFooterView(footerLayout, null, false);
	}

	public void setOnGetMoreListener(OnGetMoreListener listener) {
		onGetMoreListener = listener;
	}

	/** Ends a get-more: the footer is hidden again and the next pull-up may ask for more. */
	public void getMoreComplete() {
		gettingMore = false;
		loadingTv.setVisibility(View.GONE);
	}

	/**
	 * Whether the rows can scroll further: direction < 0 towards the top, otherwise towards the
	 * end.
	 */
	public boolean canScroll(int direction) {
		int childCount = getChildCount();
		if (childCount == 0) {
			return false;
		}
		if (direction < 0) {
			// At the top only when the first row is shown and its top does not reach above the top
			// padding.
			return getFirstVisiblePosition() > 0 || getChildAt(0).getTop() < getPaddingTop();
		}
		// More to scroll while the last row is off screen or reaches below the bottom padding.
		return getLastVisiblePosition() < getCount() - 1
				|| getChildAt(childCount - 1).getBottom() > getHeight() - getPaddingBottom();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			// A pull-up is finger travel above touchSlop: down at 600, up at 500 with slop 24
			// gives 100.
			if (downY - ev.getY() > touchSlop && !canScroll(1)) {
				startGetMore();
			}
			break;
		default:
			break;
		}
		// The event still goes to ListView, so scrolling and row clicks work as usual.
		return super.onTouchEvent(ev);
	}

	private void startGetMore() {
		// Only one get-more at a time; pull-ups are ignored until getMoreComplete().
		if (gettingMore || onGetMoreListener == null) {
			return;
		}
		gettingMore = true;
		loadingTv.setVisibility(View.VISIBLE);
		onGetMoreListener.onGetMore();
	}
}
