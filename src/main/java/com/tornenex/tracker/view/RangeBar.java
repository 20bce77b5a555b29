package com.tornenex.tracker.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.tornenex.c01tracker.R;

/**
 * A horizontal bar of evenly spaced ticks with two thumbs, the left and right ends of a range.
 * A thumb is dragged with the finger and snaps to the nearest tick when released; the listener
 * hears the new tick indices, also when they are set from code (setThumbIndices, and
 * setTickCount when it resets them). Thumbs are drawn from the thumbImage drawables, or as
 * circles of thumbRadius when that attribute is given.
 */
public class RangeBar extends View {

	private static final int DEFAULT_TICK_COUNT = 3;

	private int mTickCount = DEFAULT_TICK_COUNT;
	private float mTickHeight;
	private float mBarWeight;
	private int mBarColor;
	private float mConnectingLineWeight;
	private int mConnectingLineColor;
	private float mThumbRadius;
	private int mThumbColorNormal;
	private int mThumbColorPressed;
	private Drawable mThumbNormal;
	private Drawable mThumbPressed;
	private boolean mDrawLine = true;

	private int mLeftIndex;
	private int mRightIndex;
	private boolean mFirstSetTickCount = true;
	/** Thumb centres while dragging; when not dragging they sit on their ticks. */
	private float mLeftX;
	private float mRightX;
	private boolean mLeftPressed;
	private boolean mRightPressed;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnRangeBarChangeListener mListener;

	public RangeBar(Context context) {
		this(context, null);
	}

	public RangeBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RangeBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RangeBar, defStyle, 0);
		int tickCount = ta.getInteger(R.styleable.RangeBar_tickCount, DEFAULT_TICK_COUNT);
		// In XML, a tickCount below 2 falls back to 3, while setTickCount throws instead.
		mTickCount = tickCount >= 2 ? tickCount : DEFAULT_TICK_COUNT;
		mTickHeight = ta.getDimension(R.styleable.RangeBar_tickHeight, dp(12));
		mBarWeight = ta.getDimension(R.styleable.RangeBar_barWeight, dp(2));
		mBarColor = ta.getColor(R.styleable.RangeBar_barColor, Color.LTGRAY);
		mConnectingLineWeight = ta.getDimension(R.styleable.RangeBar_connectingLineWeight, dp(4));
		mConnectingLineColor = ta.getColor(R.styleable.RangeBar_connectingLineColor,
				Color.rgb(0x33, 0xB5, 0xE5));
		// -1 means no radius was given: the thumbImage drawables are used. Any positive radius
		// draws circles and ignores the images.
		mThumbRadius = ta.getDimension(R.styleable.RangeBar_thumbRadius, -1);
		mThumbColorNormal = ta.getColor(R.styleable.RangeBar_thumbColorNormal, Color.WHITE);
		mThumbColorPressed = ta.getColor(R.styleable.RangeBar_thumbColorPressed, Color.LTGRAY);
		// 0 means the attribute is absent.
		int normal = ta.getResourceId(R.styleable.RangeBar_thumbImageNormal, 0);
		int pressed = ta.getResourceId(R.styleable.RangeBar_thumbImagePressed, 0);
		ta.recycle();
		if (normal != 0) {
			mThumbNormal = getResources().getDrawable(normal);
		}
		if (pressed != 0) {
			mThumbPressed = getResources().getDrawable(pressed);
		}
		mLeftIndex = 0;
		// The thumbs start on the two end ticks. Their X positions are only right once the width
		// is known in onSizeChanged.
		mRightIndex = mTickCount - 1;
	}

	public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
		mListener = listener;
	}

	/**
	 * At least 2. The first call, or one that leaves a thumb past the last tick, puts the thumbs
	 * on the two end ticks.
	 */
	public void setTickCount(int tickCount) {
		if (tickCount < 2) {
			throw new IllegalArgumentException("tickCount less than 2; invalid tickCount.");
		}
		mTickCount = tickCount;
		// The first call resets the thumbs even when they fit. For example, with 5 ticks and
		// thumbs on 1 and 3, setTickCount(3) resets them to 0 and 2, because 3 >= 3.
		if (mFirstSetTickCount || mLeftIndex >= tickCount || mRightIndex >= tickCount) {
			mFirstSetTickCount = false;
			mLeftIndex = 0;
			mRightIndex = tickCount - 1;
			notifyListener();
		}
		// Before layout getWidth() is 0, so these positions are temporary until onSizeChanged.
		placeThumbs();
		invalidate();
	}

	/** Whether the tick marks are drawn. */
	public void setDrawLine(boolean drawLine) {
		mDrawLine = drawLine;
		invalidate();
	}

	/** Colour of the line between the two thumbs. */
	public void setMconnectingLineColor(int color) {
		mConnectingLineColor = color;
		invalidate();
	}

	public void setThumbImageNormal(int resId) {
		mThumbNormal = getResources().getDrawable(resId);
		requestLayout();
		invalidate();
	}

	public void setThumbImagePressed(int resId) {
		mThumbPressed = getResources().getDrawable(resId);
		requestLayout();
		invalidate();
	}

	public void setThumbIndices(int leftThumbIndex, int rightThumbIndex) {
		if (leftThumbIndex < 0 || leftThumbIndex >= mTickCount || rightThumbIndex < 0
				|| rightThumbIndex >= mTickCount) {
			throw new IllegalArgumentException("A thumb index is out of bounds.");
		}
		// Indices set here count as chosen, so a later setTickCount keeps them if they fit.
		mFirstSetTickCount = false;
		mLeftIndex = leftThumbIndex;
		mRightIndex = rightThumbIndex;
		placeThumbs();
		// The listener is told even when the indices did not change.
		notifyListener();
		invalidate();
	}

	private void notifyListener() {
		if (mListener != null) {
			mListener.onIndexChangeListener(this, mLeftIndex, mRightIndex);
		}
	}

	private float dp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	private float thumbHalfWidth() {
		// An image sets the half-width only when no radius is given; otherwise the radius is used,
		// or 12dp when neither exists.
		if (mThumbRadius <= 0 && mThumbNormal != null && mThumbNormal.getIntrinsicWidth() > 0) {
			return mThumbNormal.getIntrinsicWidth() / 2f;
		}
		return mThumbRadius > 0 ? mThumbRadius : dp(12);
	}

	private float thumbHalfHeight() {
		if (mThumbRadius <= 0 && mThumbNormal != null && mThumbNormal.getIntrinsicHeight() > 0) {
			return mThumbNormal.getIntrinsicHeight() / 2f;
		}
		return mThumbRadius > 0 ? mThumbRadius : dp(12);
	}

	private float barLeft() {
		// The bar is inset by half a thumb, so a thumb on an end tick stays inside the view.
		return getPaddingLeft() + thumbHalfWidth();
	}

	private float barRight() {
		return getWidth() - getPaddingRight() - thumbHalfWidth();
	}

	private float tickX(int index) {
		// For example, width 300, no padding and a 12px half-width give a bar from 12 to 288; 3
		// ticks sit at 12, 150 and 288.
		return barLeft() + (barRight() - barLeft()) * index / (mTickCount - 1);
	}

	private int nearestIndex(float x) {
		// mTickCount is at least 2, so the divisor is never 0. With the example above, x = 100
		// gives 88 / 138 = 0.64, which rounds to tick 1.
		float spacing = (barRight() - barLeft()) / (mTickCount - 1);
		int index = Math.round((x - barLeft()) / spacing);
		// A finger past either end snaps to the end tick.
		return Math.max(0, Math.min(mTickCount - 1, index));
	}

	private void placeThumbs() {
		mLeftX = tickX(mLeftIndex);
		mRightX = tickX(mRightIndex);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width is always the spec size, so wrap_content fills the available width.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Tall enough for the larger of the thumb and the tick marks.
		int wanted = (int) Math.ceil(Math.max(thumbHalfHeight() * 2, mTickHeight))
				+ getPaddingTop() + getPaddingBottom();
		int height = resolveSize(wanted, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Tick positions depend on the width, so thumbs are put back on their ticks after any
		// resize.
		placeThumbs();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The bar is centred in the whole height; top and bottom padding do not shift it.
		float y = getHeight() / 2f;
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(mBarColor);
		mPaint.setStrokeWidth(mBarWeight);
		canvas.drawLine(barLeft(), y, barRight(), y, mPaint);
		if (mDrawLine) {
			// Ticks use the bar's colour and stroke width.
			for (int i = 0; i < mTickCount; i++) {
				float x = tickX(i);
				canvas.drawLine(x, y - mTickHeight / 2, x, y + mTickHeight / 2, mPaint);
			}
		}
		// The drawing order matters: bar, then ticks, then the connecting line, then the thumbs on
		// top.
		mPaint.setColor(mConnectingLineColor);
		mPaint.setStrokeWidth(mConnectingLineWeight);
		canvas.drawLine(mLeftX, y, mRightX, y, mPaint);
		drawThumb(canvas, mLeftX, y, mLeftPressed);
		drawThumb(canvas, mRightX, y, mRightPressed);
	}

	private void drawThumb(Canvas canvas, float x, float y, boolean pressed) {
		// Without a pressed image, the normal image is shown while pressed.
		Drawable image = pressed && mThumbPressed != null ? mThumbPressed : mThumbNormal;
		if (mThumbRadius <= 0 && image != null) {
			int hw = (int) thumbHalfWidth();
			int hh = (int) thumbHalfHeight();
			image.setBounds((int) x - hw, (int) y - hh, (int) x + hw, (int) y + hh);
			image.draw(canvas);
		} else {
			mPaint.setColor(pressed ? mThumbColorPressed : mThumbColorNormal);
			// The circle's radius is thumbHalfWidth(), which is 12dp when there is neither a
			// radius nor an image.
			canvas.drawCircle(x, y, thumbHalfWidth(), mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		float x = event.getX();
		// The action is not masked, so secondary-pointer events fall through to super.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The nearer thumb is taken, if the finger is within a thumb's width of it; on a tie
			// (both thumbs on one tick) the one that can move that way.
			float toLeft = Math.abs(x - mLeftX);
			float toRight = Math.abs(x - mRightX);
			float reach = thumbHalfWidth() * 2;
			if (toLeft < toRight || (toLeft == toRight && x < mLeftX)) {
				mLeftPressed = toLeft <= reach;
			} else {
				mRightPressed = toRight <= reach;
			}
			if (mLeftPressed || mRightPressed) {
				// Keeps a scrolling parent from taking over the drag.
				getParent().requestDisallowInterceptTouchEvent(true);
				invalidate();
				return true;
			}
			// Returning false on a miss means no further events of this gesture arrive here.
			return false;
		case MotionEvent.ACTION_MOVE:
			float clamped = Math.max(barLeft(), Math.min(barRight(), x));
			if (mLeftPressed) {
				// The thumbs stay on the bar and cannot cross: left never passes right, nor right
				// left.
				mLeftX = Math.min(clamped, mRightX);
			} else if (mRightPressed) {
				mRightX = Math.max(clamped, mLeftX);
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mLeftPressed || mRightPressed) {
				// Only the dragged thumb snaps. It always returns to a tick, while the listener is
				// told only when an index changed.
				int left = mLeftPressed ? nearestIndex(mLeftX) : mLeftIndex;
				int right = mRightPressed ? nearestIndex(mRightX) : mRightIndex;
				mLeftPressed = false;
				mRightPressed = false;
				boolean changed = left != mLeftIndex || right != mRightIndex;
				mLeftIndex = left;
				mRightIndex = right;
				placeThumbs();
				if (changed) {
					notifyListener();
				}
				// Hands touch handling back to the parent once the drag ends.
				getParent().requestDisallowInterceptTouchEvent(false);
				invalidate();
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	public interface OnRangeBarChangeListener {
		void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex);
	}
}
