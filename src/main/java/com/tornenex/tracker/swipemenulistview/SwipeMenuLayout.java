package com.tornenex.tracker.swipemenulistview;

import java.util.List;

import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * One row of a SwipeMenuListView: the adapter's own row view with the menu buttons lying to its
 * right. Swiping left slides the row aside to show the buttons; a button click goes to the list.
 */
public class SwipeMenuLayout extends FrameLayout {

	private static final int STATE_CLOSE = 0;
	private static final int STATE_OPEN = 1;
	/**
	 * Length in milliseconds of the open and close slides.
	 */
	private static final int SCROLL_DURATION = 350;

	private View mContentView;
	private LinearLayout mMenuView;
	private SwipeMenuListView mListView;
	private SwipeMenu mMenu;
	private int mDownX;
	private int state = STATE_CLOSE;
	private GestureDetector mGestureDetector;
	private boolean isFling;
	private int minFling;
	private int maxVelocityX;
	private Scroller mOpenScroller;
	private Scroller mCloseScroller;
	private int mBaseX;
	private int position;
	private boolean mSwipEnable = true;

	public SwipeMenuLayout(View contentView, SwipeMenu menu, SwipeMenuListView listView) {
		super(listView.getContext());
		mContentView = contentView;
		mMenu = menu;
		mListView = listView;
		// A fling counts only after more than 15dp of travel.
		minFling = dp2px(15);
		// Negative because velocityX is in pixels per second and negative to the left: a fling
		// needs more than 500dp per second leftward.
		maxVelocityX = -dp2px(500);
		setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		mGestureDetector = new GestureDetector(getContext(),
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDown(MotionEvent e) {
						isFling = false;
						return true;
					}

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
							float velocityY) {
						// Only a fast leftward fling sets isFling; a rightward one never does.
						if (Math.abs(e1.getX() - e2.getX()) > minFling && velocityX < maxVelocityX) {
							isFling = true;
						}
						return super.onFling(e1, e2, velocityX, velocityY);
					}
				});
		mOpenScroller = new Scroller(getContext());
		mCloseScroller = new Scroller(getContext());
		mContentView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		// Content goes first and the menu second; onLayout places the menu just past the right
		// edge.
		addView(mContentView);
		mMenuView = createMenuView();
		addView(mMenuView);
	}

	private LinearLayout createMenuView() {
		LinearLayout menuView = new LinearLayout(getContext());
		menuView.setOrientation(LinearLayout.HORIZONTAL);
		menuView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		List<SwipeMenuItem> items = mMenu.getMenuItems();
		for (int i = 0; i < items.size(); i++) {
			SwipeMenuItem item = items.get(i);
			LinearLayout button = new LinearLayout(getContext());
			button.setOrientation(LinearLayout.VERTICAL);
			button.setGravity(Gravity.CENTER);
			button.setBackgroundDrawable(item.getBackground());
			button.setLayoutParams(new LinearLayout.LayoutParams(item.getWidth(),
					LinearLayout.LayoutParams.MATCH_PARENT));
			if (item.getIcon() != null) {
				ImageView icon = new ImageView(getContext());
				icon.setImageDrawable(item.getIcon());
				button.addView(icon);
			}
			if (item.getTitle() != null) {
				TextView title = new TextView(getContext());
				title.setText(item.getTitle());
				title.setGravity(Gravity.CENTER);
				title.setTextSize(item.getTitleSize());
				title.setTextColor(item.getTitleColor());
				button.addView(title);
			}
			// Captured so each listener reports its own button's place in the menu.
			final int index = i;
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mListView.onMenuItemClick(SwipeMenuLayout.this, mMenu, index);
				}
			});
			menuView.addView(button);
		}
		return menuView;
	}

	public View getContentView() {
		return mContentView;
	}

	public View getMenuView() {
		return mMenuView;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public boolean getSwipEnable() {
		return mSwipEnable;
	}

	public void setSwipEnable(boolean swipEnable) {
		mSwipEnable = swipEnable;
	}

	public boolean isOpen() {
		return state == STATE_OPEN;
	}

	/**
	 * Follows the finger; on release opens the menu after a fling or a drag past half its width,
	 * and closes it otherwise (then returns false).
	 */
	public boolean onSwipe(MotionEvent event) {
		// Every event goes to the detector, so isFling is known by ACTION_UP.
		mGestureDetector.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = (int) event.getX();
			isFling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Leftward travel. With the menu open it is counted from the open offset: menu 200,
			// dragged 50 right gives 150.
			int dis = (int) (mDownX - event.getX());
			if (state == STATE_OPEN) {
				dis += mMenuView.getWidth();
			}
			swipe(dis);
			break;
		case MotionEvent.ACTION_UP:
			// Opens only if the finger ended left of where it went down, and either flung or
			// travelled over half the menu width (over 100 for a 200 menu).
			if ((isFling || mDownX - event.getX() > mMenuView.getWidth() / 2)
					&& mDownX - event.getX() > 0) {
				smoothOpenMenu();
			} else {
				smoothCloseMenu();
				// false tells the list that the row is closing.
				return false;
			}
			break;
		}
		return true;
	}

	private void swipe(int dis) {
		if (!mSwipEnable) {
			return;
		}
		// Clamped to 0..menu width, so the row never slides right of its place or further left
		// than the menu.
		if (dis < 0) {
			dis = 0;
		} else if (dis > mMenuView.getWidth()) {
			dis = mMenuView.getWidth();
		}
		mContentView.layout(-dis, mContentView.getTop(), mContentView.getWidth() - dis,
				getMeasuredHeight());
		mMenuView.layout(mContentView.getWidth() - dis, mMenuView.getTop(),
				mContentView.getWidth() + mMenuView.getWidth() - dis, mMenuView.getBottom());
	}

	@Override
	public void computeScroll() {
		if (state == STATE_OPEN) {
			if (mOpenScroller.computeScrollOffset()) {
				swipe(mOpenScroller.getCurrX());
				postInvalidate();
			}
		} else {
			if (mCloseScroller.computeScrollOffset()) {
				// The close scroller runs from 0 to mBaseX, so the offset falls from mBaseX back
				// to 0.
				swipe(mBaseX - mCloseScroller.getCurrX());
				postInvalidate();
			}
		}
	}

	public void smoothCloseMenu() {
		state = STATE_CLOSE;
		// Starts from the current offset: content left at -120 gives 120.
		mBaseX = -mContentView.getLeft();
		mCloseScroller.startScroll(0, 0, mBaseX, 0, SCROLL_DURATION);
		postInvalidate();
	}

	public void smoothOpenMenu() {
		// A row with swiping off never opens, but it can still be closed.
		if (!mSwipEnable) {
			return;
		}
		state = STATE_OPEN;
		// Moves from the current offset to the full menu width: width 200, left -50 starts at 50
		// and moves by 150.
		mOpenScroller.startScroll(-mContentView.getLeft(), 0,
				mMenuView.getWidth() + mContentView.getLeft(), 0, SCROLL_DURATION);
		postInvalidate();
	}

	/** Closes at once, without the slide (a recycled row). */
	public void closeMenu() {
		// Ends a running close slide, so it cannot move the row after it is rebound.
		if (mCloseScroller.computeScrollOffset()) {
			mCloseScroller.abortAnimation();
		}
		if (state == STATE_OPEN) {
			state = STATE_CLOSE;
			swipe(0);
		}
	}

	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getContext().getResources().getDisplayMetrics());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// No width limit, so the menu is as wide as its buttons together, and exactly as tall as
		// the row measured just above.
		mMenuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The closed layout: content fills the row and the menu lies just outside its right edge.
		mContentView.layout(0, 0, getMeasuredWidth(), mContentView.getMeasuredHeight());
		mMenuView.layout(getMeasuredWidth(), 0, getMeasuredWidth() + mMenuView.getMeasuredWidth(),
				mContentView.getMeasuredHeight());
	}

}
