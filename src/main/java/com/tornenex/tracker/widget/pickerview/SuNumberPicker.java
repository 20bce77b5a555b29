package com.tornenex.tracker.widget.pickerview;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.tornenex.c01tracker.R;

/**
 * A vertical wheel of texts with the selected one in the middle between two lines. Dragging
 * moves the texts; on release the text nearest the middle is selected. A tap on a text above or
 * below the middle selects that text. The listener hears each selection made by the finger.
 */
public class SuNumberPicker extends View {

	private List<String> mData = new ArrayList<String>();
	private int mSelected;
	private float mOffset;
	private float mDownY;
	private boolean mMoved;
	private int mTouchSlop;
	private int mNormalTextColor;
	private float mNormalTextSize;
	private int mSelectedTextColor;
	private float mSelectedTextSize;
	private float mUnitHeight;
	private int mItemNumber;
	private int mLineColor;
	private boolean mEnable;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnSelectListener mOnSelectListener;

	public SuNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SuNumberPicker);
		mNormalTextColor = ta.getColor(R.styleable.SuNumberPicker_normalTextColor, Color.GRAY);
		// Default sizes are given in sp so that they follow the user's font scale.
		mNormalTextSize = ta.getDimension(R.styleable.SuNumberPicker_normalTextSize, sp(16));
		mSelectedTextColor = ta.getColor(R.styleable.SuNumberPicker_selecredTextColor, Color.BLACK);
		mSelectedTextSize = ta.getDimension(R.styleable.SuNumberPicker_selecredTextSize, sp(22));
		mUnitHeight = ta.getDimension(R.styleable.SuNumberPicker_unitHight, sp(40));
		mItemNumber = ta.getInt(R.styleable.SuNumberPicker_itemNumber, 5);
		mLineColor = ta.getColor(R.styleable.SuNumberPicker_lineColor, Color.LTGRAY);
		mEnable = ta.getBoolean(R.styleable.SuNumberPicker_isEnable, true);
		ta.recycle();
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	private float sp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value,
				getResources().getDisplayMetrics());
	}

	public void setData(List<String> data) {
		// The list is kept, not copied. Selection goes back to the first text.
		mData = data;
		mSelected = 0;
		invalidate();
	}

	/**
	 * The listener is not told of this. The index is not checked and must lie within the data for
	 * getSelectedText.
	 */
	public void setSelected(int index) {
		mSelected = index;
		mOffset = 0;
		invalidate();
	}

	public String getSelectedText() {
		// This throws while the data is empty.
		return mData.get(mSelected);
	}

	public void setOnSelectListener(OnSelectListener listener) {
		mOnSelectListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The wanted height is one unit per visible text: 40sp x 5 = 200sp by default.
		int height = resolveSize((int) (mUnitHeight * mItemNumber), heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerY = getHeight() / 2f;
		mPaint.setColor(mLineColor);
		canvas.drawLine(0, centerY - mUnitHeight / 2, getWidth(), centerY - mUnitHeight / 2, mPaint);
		canvas.drawLine(0, centerY + mUnitHeight / 2, getWidth(), centerY + mUnitHeight / 2, mPaint);
		for (int i = 0; i < mData.size(); i++) {
			// Text i sits (i - mSelected) units from the middle, shifted by the drag offset.
			float y = centerY + (i - mSelected) * mUnitHeight + mOffset;
			// Texts more than one unit outside the view are skipped.
			if (y < -mUnitHeight || y > getHeight() + mUnitHeight) {
				continue;
			}
			// While dragging, every text uses the normal style.
			boolean selected = i == mSelected && mOffset == 0;
			mPaint.setColor(selected ? mSelectedTextColor : mNormalTextColor);
			mPaint.setTextSize(selected ? mSelectedTextSize : mNormalTextSize);
			// ascent is negative, so this puts the text's vertical centre on y.
			float baseline = y - (mPaint.descent() + mPaint.ascent()) / 2;
			canvas.drawText(mData.get(i), getWidth() / 2f, baseline, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false declines the whole gesture, so no later events arrive.
		if (!mEnable || mData.isEmpty()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getY();
			mMoved = false;
			// This keeps a scrolling parent from taking over the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			// Movement within the touch slop still counts as a tap.
			if (Math.abs(event.getY() - mDownY) > mTouchSlop) {
				mMoved = true;
			}
			if (mMoved) {
				mOffset = event.getY() - mDownY;
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
			int step;
			if (mMoved) {
				// Dragging down brings the earlier texts to the middle.
				step = -Math.round((event.getY() - mDownY) / mUnitHeight);
			} else {
				// A tap about one unit below the middle gives step +1. A tap in the middle band
				// gives 0.
				step = Math.round((event.getY() - getHeight() / 2f) / mUnitHeight);
			}
			// The result is clamped to the data, so a long drag stops at the first or last text.
			mSelected = Math.max(0, Math.min(mData.size() - 1, mSelected + step));
			mOffset = 0;
			invalidate();
			// The listener is told on every release, even when the selection is unchanged.
			if (mOnSelectListener != null) {
				mOnSelectListener.endSelect(mSelected, mData.get(mSelected));
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture snaps back without changing the selection.
			mOffset = 0;
			invalidate();
			return true;
		}
		return super.onTouchEvent(event);
	}

	public interface OnSelectListener {
		void endSelect(int index, String text);
	}
}
