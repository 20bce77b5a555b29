package com.tornenex.tracker.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * A ListView whose rows slide left to show a menu of buttons. Each row's menu is filled by the
 * SwipeMenuCreator; with a BaseSwipListAdapter the menu type and whether a row swipes at all
 * come from the adapter. A button click goes to the OnMenuItemClickListener (index = button's
 * place in the menu); the menu then closes unless the listener returns true.
 */
public class SwipeMenuListView extends ListView {

	private static final int TOUCH_STATE_NONE = 0;
	private static final int TOUCH_STATE_X = 1;
	private static final int TOUCH_STATE_Y = 2;

	/**
	 * In dp here. init turns both values into pixels once: over 5dp vertical makes a scroll, over
	 * 3dp horizontal makes a swipe.
	 */
	private int maxY = 5;
	private int maxX = 3;
	private float mDownX;
	private float mDownY;
	private int mTouchState;
	private int mTouchPosition;
	/** The row touched last (the open one, if any). */
	public SwipeMenuLayout mTouchView;
	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mOnMenuItemClickListener;

	public SwipeMenuListView(Context context) {
		super(context);
		init();
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Converts in place, so it must run only once per list; each constructor calls it once.
		maxX = dp2px(maxX);
		maxY = dp2px(maxY);
		mTouchState = TOUCH_STATE_NONE;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The list holds the MenuAdapter, not the caller's adapter; getWrappedAdapter returns the
		// original.
		super.setAdapter(new MenuAdapter(adapter));
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.mMenuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
		this.mOnMenuItemClickListener = onMenuItemClickListener;
	}

	void onMenuItemClick(SwipeMenuLayout layout, SwipeMenu menu, int index) {
		boolean keepOpen = false;
		if (mOnMenuItemClickListener != null) {
			keepOpen = mOnMenuItemClickListener.onMenuItemClick(layout.getPosition(), menu, index);
		}
		if (mTouchView != null && !keepOpen) {
			mTouchView.smoothCloseMenu();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Swipes are taken here so that rows with their own click listeners still slide, while a
		// plain tap reaches the row as before.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			// Called first so ListView records the down even when this method takes the event
			// below.
			boolean handled = super.onInterceptTouchEvent(ev);
			mTouchState = TOUCH_STATE_NONE;
			// A down outside the rows gives INVALID_POSITION. getChildAt then returns null, and no
			// row is taken.
			mTouchPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
			View view = getChildAt(mTouchPosition - getFirstVisiblePosition());
			if (view instanceof SwipeMenuLayout) {
				// A touch outside the open menu is taken, to close it.
				if (mTouchView != null && mTouchView.isOpen()
						&& !inRangeOfView(mTouchView.getMenuView(), ev)) {
					return true;
				}
				mTouchView = (SwipeMenuLayout) view;
			}
			// With a menu open, a down on another row is taken by the list so that onTouchEvent
			// can close the menu.
			if (mTouchView != null && mTouchView.isOpen() && view != mTouchView) {
				handled = true;
			}
			if (mTouchView != null) {
				mTouchView.onSwipe(ev);
			}
			return handled;
		case MotionEvent.ACTION_MOVE:
			float dy = Math.abs(ev.getY() - mDownY);
			float dx = Math.abs(ev.getX() - mDownX);
			// Past either threshold the gesture is taken from the rows. The first axis to pass
			// fixes the state, and vertical wins when both pass.
			if (dy > maxY || dx > maxX) {
				if (mTouchState == TOUCH_STATE_NONE) {
					if (dy > maxY) {
						mTouchState = TOUCH_STATE_Y;
					} else {
						mTouchState = TOUCH_STATE_X;
					}
				}
				return true;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With no touched row, moves and ups are plain ListView events.
		if (ev.getAction() != MotionEvent.ACTION_DOWN && mTouchView == null) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			int oldPos = mTouchPosition;
			mDownX = ev.getX();
			mDownY = ev.getY();
			mTouchState = TOUCH_STATE_NONE;
			mTouchPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
			// A new down on the open row drags it from its open position.
			if (mTouchPosition == oldPos && mTouchView != null && mTouchView.isOpen()) {
				mTouchState = TOUCH_STATE_X;
				mTouchView.onSwipe(ev);
				return true;
			}
			View view = getChildAt(mTouchPosition - getFirstVisiblePosition());
			if (mTouchView != null && mTouchView.isOpen()) {
				// Touching another row only closes the open menu.
				mTouchView.smoothCloseMenu();
				mTouchView = null;
				// The down becomes a cancel, so no press or click starts from it. The cancel comes
				// back through this method, and as mTouchView is now null it goes to ListView.
				MotionEvent cancelEvent = MotionEvent.obtain(ev);
				cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
				onTouchEvent(cancelEvent);
				return true;
			}
			if (view instanceof SwipeMenuLayout) {
				mTouchView = (SwipeMenuLayout) view;
			}
			if (mTouchView != null) {
				mTouchView.onSwipe(ev);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Header rows are subtracted so the value compares with the adapter position stored in
			// the row.
			mTouchPosition = pointToPosition((int) ev.getX(), (int) ev.getY()) - getHeaderViewsCount();
			// A row that cannot swipe, or a finger that left the touched row, does not move it.
			if (!mTouchView.getSwipEnable() || mTouchPosition != mTouchView.getPosition()) {
				break;
			}
			float dy = Math.abs(ev.getY() - mDownY);
			float dx = Math.abs(ev.getX() - mDownX);
			if (mTouchState == TOUCH_STATE_X) {
				mTouchView.onSwipe(ev);
				// Clears the row's pressed look. The cancel then stops ListView's own click and
				// scroll handling for this move.
				getSelector().setState(new int[] { 0 });
				ev.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(ev);
				return true;
			} else if (mTouchState == TOUCH_STATE_NONE) {
				if (dy > maxY) {
					mTouchState = TOUCH_STATE_Y;
				} else if (dx > maxX) {
					mTouchState = TOUCH_STATE_X;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mTouchState == TOUCH_STATE_X) {
				mTouchView.onSwipe(ev);
				if (!mTouchView.isOpen()) {
					// A row that closed is dropped. An open one stays as mTouchView, so the next
					// down can close it.
					mTouchPosition = -1;
					mTouchView = null;
				}
				ev.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(ev);
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private static boolean inRangeOfView(View view, MotionEvent ev) {
		int[] location = new int[2];
		// Screen coordinates, matched against getRawX/getRawY, so the list's own offset does not
		// matter.
		view.getLocationOnScreen(location);
		int x = location[0];
		int y = location[1];
		return ev.getRawX() >= x && ev.getRawX() <= x + view.getWidth()
				&& ev.getRawY() >= y && ev.getRawY() <= y + view.getHeight();
	}

	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getContext().getResources().getDisplayMetrics());
	}

	/**
	 * Wraps the caller's adapter: each row view is put into a SwipeMenuLayout with its menu.
	 */
	private class MenuAdapter implements WrapperListAdapter {

		private ListAdapter mAdapter;

		MenuAdapter(ListAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SwipeMenuLayout layout;
			// A new row builds its menu once, with items chosen by its view type.
			if (convertView == null) {
				View contentView = mAdapter.getView(position, null, parent);
				SwipeMenu menu = new SwipeMenu();
				if (mAdapter instanceof BaseSwipListAdapter) {
					menu.setViewType(((BaseSwipListAdapter) mAdapter).getSwipeMenuType(position));
				} else {
					menu.setViewType(mAdapter.getItemViewType(position));
				}
				if (mMenuCreator != null) {
					mMenuCreator.create(menu);
				}
				layout = new SwipeMenuLayout(contentView, menu, SwipeMenuListView.this);
			} else {
				// A recycled row has the same view type, hence the same menu.
				layout = (SwipeMenuLayout) convertView;
				layout.closeMenu();
				// The adapter rebinds the existing content view in place, and its return value is
				// not used.
				mAdapter.getView(position, layout.getContentView(), parent);
			}
			// Set on every bind, because recycled layouts move to other positions.
			layout.setPosition(position);
			if (mAdapter instanceof BaseSwipListAdapter) {
				// For other adapters the layout keeps its own flag, which is on for a new layout.
				layout.setSwipEnable(((BaseSwipListAdapter) mAdapter).getSwipEnableByPosition(position));
			}
			return layout;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return mAdapter;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mAdapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mAdapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			// View types pass through, so a row is recycled only into a layout of the same type
			// and menu.
			return mAdapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return mAdapter.isEmpty();
		}
	}

	public static interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	public static interface OnSwipeListener {
		void onSwipeStart(int position);

		void onSwipeEnd(int position);
	}

	public static interface OnMenuStateChangeListener {
		void onMenuOpen(int position);

		void onMenuClose(int position);
	}
}
