package com.tornenex.tracker.swipemenulistview;

import android.widget.BaseAdapter;

/**
 * Base adapter for swipe menu lists; override these to disable swiping or to vary the menu per
 * row.
 */
public abstract class BaseSwipListAdapter extends BaseAdapter {

    // set the swipe enable false, the item will not show menu
    public boolean getSwipEnableByPosition(int position) {
        return true;
    }

    // number of menu types, 1 by default
    public int getSwipeMenuType(int postion) {
    	return 1;
    }


}
