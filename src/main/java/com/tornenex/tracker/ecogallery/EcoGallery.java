package com.tornenex.tracker.ecogallery;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.Scroller;
import android.widget.SpinnerAdapter;

import com.tornenex.c01tracker.R;

import java.util.ArrayList;

/**
 * A horizontal strip of adapter items with the selected one in the middle, like
 * android.widget.Gallery, that hands its views back to the adapter as convertView instead of
 * building new ones on every pass. A drag or fling moves the selection, a tap on a side item
 * scrolls to it, and when the strip stops it settles with an item in the middle. The items are
 * taken to be as wide as the selected one, as the avatar cells are.
 *
 * Attributes (R.styleable.EcoGallery): gravity (vertical placement of the items),
 * animationDuration (settling time in ms), unselectedAlpha (alpha of the other items) and spacing
 * (gap between items).
 */
public class EcoGallery extends EcoGalleryAdapterView<SpinnerAdapter> {

	private SpinnerAdapter mAdapter;
	private int mGravity;
	private int mAnimationDuration;
	private float mUnselectedAlpha;
	private int mSpacing;

	/** Width of the selected item from the last measure pass; every item is placed this far apart (plus spacing). */
	private int mItemWidth;
	/** How far the middle of the view lies right of the middle of the selected item, in pixels. */
	private int mOffset;
	private boolean mInLayout;

	/** Views laid out in the last pass, by adapter position. */
	private final SparseArray<View> mActiveViews = new SparseArray<View>();
	/** Views no longer shown, given to the adapter as convertView for other positions. */
	private final ArrayList<View> mScrapViews = new ArrayList<View>();

	private final Scroller mScroller;
	private final GestureDetector mGestureDetector;

	private final DataSetObserver mDataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Keeps the selection inside the new count. With no items it becomes INVALID_POSITION
			// and the offset resets. A list filled again after being empty selects its first item.
			mItemCount = mAdapter.getCount();
			if (mSelectedPosition >= mItemCount) {
				mSelectedPosition = mItemCount - 1;
				mOffset = 0;
			} else if (mSelectedPosition < 0 && mItemCount > 0) {
				mSelectedPosition = 0;
			}
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	/** Moves the strip along the scroller until it stops, then settles it on an item. */
	private final Runnable mScrollRunnable = new Runnable() {
		@Override
		public void run() {
			// While the scroller runs, each frame moves the strip and posts itself again. Once the
			// scroller stops between two items, scrollIntoSlot starts a new scroll onto the
			// selected one.
			if (mScroller.computeScrollOffset()) {
				moveTo(mScroller.getCurrX());
				postOnAnimation(this);
			} else if (mOffset != 0) {
				scrollIntoSlot();
			}
		}
	};

	public EcoGallery(Context context) {
		this(context, null);
	}

	public EcoGallery(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public EcoGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EcoGallery, defStyle, 0);
		mGravity = a.getInt(R.styleable.EcoGallery_gravity, Gravity.CENTER_VERTICAL);
		mAnimationDuration = a.getInt(R.styleable.EcoGallery_animationDuration, 400);
		mUnselectedAlpha = a.getFloat(R.styleable.EcoGallery_unselectedAlpha, 0.5f);
		mSpacing = a.getDimensionPixelOffset(R.styleable.EcoGallery_spacing, 0);
		a.recycle();
		mScroller = new Scroller(context);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A touch stops any fling or settling, so the finger takes over wherever the strip
				// is.
				mScroller.forceFinished(true);
				removeCallbacks(mScrollRunnable);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				ViewParent parent = getParent();
				if (parent != null) {
					// Keeps a scrolling parent from taking the drag away once it has started.
					parent.requestDisallowInterceptTouchEvent(true);
				}
				// distanceX is positive when the finger moves left, which moves the strip towards
				// later items.
				moveTo(absolutePosition() + (int) distanceX);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// With no measured width there is no strip to fling along.
				if (step() <= 0) {
					return false;
				}
				// The velocity is negated so that a leftward fling moves towards later items. The
				// range is 0 to (count - 1) * step; for example, 5 items 100 px wide with 10
				// spacing give 0..440.
				mScroller.fling(absolutePosition(), 0, (int) -velocityX, 0, 0, (mItemCount - 1) * step(), 0, 0);
				postOnAnimation(mScrollRunnable);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				int position = positionAt((int) e.getX());
				// A tap on the selected item, or between items, does nothing.
				if (position >= 0 && position != mSelectedPosition) {
					scrollTo(position);
				}
				return true;
			}
		});
	}

	@Override
	public SpinnerAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
		}
		// Views built by the old adapter cannot be reused for the new one, so all children and
		// both view lists are dropped.
		removeAllViewsInLayout();
		mActiveViews.clear();
		mScrapViews.clear();
		mScroller.forceFinished(true);
		mOffset = 0;
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mDataSetObserver);
			mItemCount = adapter.getCount();
		} else {
			mItemCount = 0;
		}
		mSelectedPosition = mItemCount > 0 ? 0 : INVALID_POSITION;
		requestLayout();
		invalidate();
	}

	/** Selects position (kept within the adapter's items) and centres it without animation. */
	@Override
	public void setSelection(int position) {
		if (mItemCount <= 0) {
			return;
		}
		mScroller.forceFinished(true);
		removeCallbacks(mScrollRunnable);
		mSelectedPosition = Math.max(0, Math.min(position, mItemCount - 1));
		mOffset = 0;
		requestLayout();
		invalidate();
	}

	@Override
	public View getSelectedView() {
		return mActiveViews.get(mSelectedPosition);
	}

	@Override
	public void requestLayout() {
		// the adapter's getView may change a child's layout params while this view lays it out
		if (!mInLayout) {
			super.requestLayout();
		}
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		// With no height limit, a WRAP_CONTENT item becomes UNSPECIFIED in childSpec and takes its
		// own height.
		int availableHeight = heightMode == MeasureSpec.UNSPECIFIED ? 0
				: MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
		int childWidth = 0;
		int childHeight = 0;
		// Only the selected item is measured. Its size gives the view's wrap size and the step
		// used for every item.
		if (mAdapter != null && mSelectedPosition >= 0 && mSelectedPosition < mItemCount) {
			View child = mActiveViews.get(mSelectedPosition);
			if (child == null) {
				child = mAdapter.getView(mSelectedPosition, takeScrapView(), this);
				// laid out by the next layout pass, which hands it back for this position
				mScrapViews.add(child);
			}
			measureItem(child, availableHeight);
			childWidth = child.getMeasuredWidth();
			childHeight = child.getMeasuredHeight();
		}
		mItemWidth = childWidth;
		int width = resolveSize(childWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int height = resolveSize(childHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		mInLayout = true;
		layoutItems();
		mInLayout = false;
		checkSelectionChanged();
	}

	/**
	 * Lays out the selected item in the middle and its neighbours on both sides as far as they
	 * show; children that no longer show go to the scrap list.
	 */
	private void layoutItems() {
		// Children are copied first because the loop below adds children and the last loop removes
		// them.
		ArrayList<View> oldChildren = new ArrayList<View>();
		for (int i = 0; i < getChildCount(); i++) {
			oldChildren.add(getChildAt(i));
		}
		// Each view from the last pass is offered back for its own position, so an item that stays
		// shown keeps its view.
		SparseArray<View> previous = mActiveViews.clone();
		mActiveViews.clear();
		if (mAdapter != null && mSelectedPosition >= 0 && mSelectedPosition < mItemCount) {
			int width = getWidth();
			int availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
			int centre = getPaddingLeft() + (width - getPaddingLeft() - getPaddingRight()) / 2;
			int step = step();
			int first = mSelectedPosition;
			int last = mSelectedPosition;
			// If the step is zero or less, only the selected item is laid out.
			if (step > 0) {
				// Neighbours are added while any part of them shows. For example, with width 300,
				// step 110, item width 100, offset 0 and selected 2, item 1 has its right edge at
				// 90 and is shown, while item 0 has its right edge at -20 and stops the loop.
				while (first > 0 && itemCentre(first - 1, centre, step) + mItemWidth / 2 > 0) {
					first--;
				}
				while (last < mItemCount - 1 && itemCentre(last + 1, centre, step) - mItemWidth / 2 < width) {
					last++;
				}
			}
			for (int position = first; position <= last; position++) {
				View convertView = previous.get(position);
				if (convertView == null) {
					convertView = takeScrapView();
				}
				View child = mAdapter.getView(position, convertView, this);
				// getView may return a view that is already a child. Only new views are added, and
				// true stops the add from requesting another layout.
				if (child.getParent() != this) {
					LayoutParams lp = child.getLayoutParams();
					addViewInLayout(child, -1, lp != null ? lp : generateDefaultLayoutParams(), true);
				}
				measureItem(child, availableHeight);
				int childWidth = child.getMeasuredWidth();
				int childHeight = child.getMeasuredHeight();
				int left = itemCentre(position, centre, step) - childWidth / 2;
				int top = childTop(childHeight);
				child.layout(left, top, left + childWidth, top + childHeight);
				child.setAlpha(position == mSelectedPosition ? 1f : mUnselectedAlpha);
				child.setSelected(position == mSelectedPosition);
				mActiveViews.put(position, child);
			}
		}
		// Children not reused in this pass are removed and kept for later passes and for
		// onMeasure.
		for (View child : oldChildren) {
			if (mActiveViews.indexOfValue(child) < 0) {
				removeViewInLayout(child);
				mScrapViews.add(child);
			}
		}
	}

	private int itemCentre(int position, int centre, int step) {
		// Example: centre 150, step 110, selected 2, offset 30 puts item 3 at 150 + 110 - 30 =
		// 230.
		return centre + (position - mSelectedPosition) * step - mOffset;
	}

	private int childTop(int childHeight) {
		switch (mGravity & Gravity.VERTICAL_GRAVITY_MASK) {
		case Gravity.TOP:
			return getPaddingTop();
		case Gravity.BOTTOM:
			return getHeight() - getPaddingBottom() - childHeight;
		default:
			int availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
			return getPaddingTop() + (availableHeight - childHeight) / 2;
		}
	}

	private void measureItem(View child, int availableHeight) {
		LayoutParams lp = child.getLayoutParams();
		if (lp == null) {
			lp = generateDefaultLayoutParams();
		}
		int availableWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		child.measure(childSpec(lp.width, availableWidth), childSpec(lp.height, availableHeight));
	}

	/** A measure spec for a child dimension: exact sizes stay, MATCH_PARENT fills, WRAP_CONTENT is bounded by the space there is. */
	private static int childSpec(int size, int available) {
		if (size >= 0) {
			return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
		} else if (size == LayoutParams.MATCH_PARENT) {
			return MeasureSpec.makeMeasureSpec(Math.max(available, 0), MeasureSpec.EXACTLY);
		} else if (available > 0) {
			return MeasureSpec.makeMeasureSpec(available, MeasureSpec.AT_MOST);
		}
		// With WRAP_CONTENT and no room, the child takes its own size.
		return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
	}

	private View takeScrapView() {
		int size = mScrapViews.size();
		return size > 0 ? mScrapViews.remove(size - 1) : null;
	}

	private int step() {
		return mItemWidth + mSpacing;
	}

	/** The place of the middle of the view along the strip, where item i is at i * step. */
	private int absolutePosition() {
		// Example: selected 3, step 110, offset -20 gives 310.
		return mSelectedPosition * step() + mOffset;
	}

	/** Moves the middle of the view to place (kept within the strip) and selects the item nearest to it. */
	private void moveTo(int place) {
		int step = step();
		if (step <= 0 || mItemCount <= 0) {
			return;
		}
		int max = (mItemCount - 1) * step;
		// Clamped so the strip never moves past the first or last item.
		place = Math.max(0, Math.min(place, max));
		// Rounds to the nearest item. With step 110, place 370 gives (370 + 55) / 110 = 3 and
		// offset 40, so the offset stays within about half a step.
		mSelectedPosition = (place + step / 2) / step;
		mOffset = place - mSelectedPosition * step;
		requestLayout();
		invalidate();
	}

	/** Scrolls, animated, until the item at position is in the middle. */
	private void scrollTo(int position) {
		int from = absolutePosition();
		// Scrolls from the current place to position * step. moveTo then updates the selection on
		// every frame.
		mScroller.startScroll(from, 0, position * step() - from, 0, mAnimationDuration);
		// Drops any pending frame so that only one runnable drives the scroller.
		removeCallbacks(mScrollRunnable);
		postOnAnimation(mScrollRunnable);
	}

	/** Settles the strip on the selected item. */
	private void scrollIntoSlot() {
		if (mOffset != 0) {
			scrollTo(mSelectedPosition);
		}
	}

	private int positionAt(int x) {
		for (int i = 0; i < mActiveViews.size(); i++) {
			View child = mActiveViews.valueAt(i);
			if (x >= child.getLeft() && x < child.getRight()) {
				return mActiveViews.keyAt(i);
			}
		}
		return INVALID_POSITION;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = mGestureDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		// A lift without a fling or tap settles the strip here. After a fling or tap the scroller
		// is running, and mScrollRunnable settles the strip when it stops.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mScroller.isFinished()) {
			scrollIntoSlot();
		}
		return handled || super.onTouchEvent(event);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops frames from being posted to a view that has left the window.
		mScroller.forceFinished(true);
		removeCallbacks(mScrollRunnable);
	}
}
