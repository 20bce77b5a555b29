/*
 * Declares one callback, create, which is handed a SwipeMenu and returns nothing.
 */
package com.tornenex.tracker.swipemenulistview;

public interface SwipeMenuCreator {

    public void create(SwipeMenu menu);

}
