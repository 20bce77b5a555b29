/*
 * Stand-in for PhotoView's HackyViewPager (from PhotoView's sample app, not served here): a
 * ViewPager that swallows the IllegalArgumentException a multi-touch zoom in a page can throw from
 * onInterceptTouchEvent (pointer index out of range), and then does not intercept.
 */
package uk.co.senab.photoview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// The exception is dropped silently here, while PhotoView's sample prints its stack
			// trace.
			return false;
		}
	}
}
