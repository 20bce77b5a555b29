package com.tornenex.tracker.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of one row's swipe menu, filled by a SwipeMenuCreator. The view type tells the
 * creator which kind of row the menu is for (BaseSwipListAdapter.getSwipeMenuType).
 */
public class SwipeMenu {

	private List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();
	/**
	 * Set by the list before the creator runs; the creator reads it to choose the items.
	 */
	private int mViewType;

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		// The live list, not a copy. SwipeMenuLayout makes one button per entry, in list order.
		return mItems;
	}

	public int getViewType() {
		return mViewType;
	}

	public void setViewType(int viewType) {
		this.mViewType = viewType;
	}

}
