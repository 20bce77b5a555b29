package com.tornenex.tracker.ecogallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * A ViewGroup whose children come from an Adapter and which keeps one selected position. The
 * selection listener is told after the layout pass that follows a change, the way
 * android.widget.AdapterView does it, so a listener never runs in the middle of a setSelection
 * call.
 */
public abstract class EcoGalleryAdapterView<T extends Adapter> extends ViewGroup {

	public static final int INVALID_POSITION = -1;

	/**
	 * Told when the selected item changes, or when nothing is selected any more.
	 */
	public interface OnItemSelectedListener {
		void onItemSelected(EcoGalleryAdapterView<?> parent, View view, int position, long id);

		void onNothingSelected(EcoGalleryAdapterView<?> parent);
	}

	/** Position of the selected item, or INVALID_POSITION with an empty adapter. */
	protected int mSelectedPosition = INVALID_POSITION;
	/** Number of items in the adapter when it was last read. */
	protected int mItemCount;
	/**
	 * The selection last reported, compared at the end of each layout pass.
	 */
	private int mOldSelectedPosition = INVALID_POSITION;
	private OnItemSelectedListener mOnItemSelectedListener;

	private final Runnable mSelectionNotifier = new Runnable() {
		@Override
		public void run() {
			fireOnSelected();
		}
	};

	public EcoGalleryAdapterView(Context context) {
		super(context);
	}

	public EcoGalleryAdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EcoGalleryAdapterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public abstract T getAdapter();

	public abstract void setAdapter(T adapter);

	/** Selects the item at position; the view moves to it on the next layout pass. */
	public abstract void setSelection(int position);

	/** The child view that shows the selected item, or null when it is not laid out. */
	public abstract View getSelectedView();

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		mOnItemSelectedListener = listener;
	}

	public int getSelectedItemPosition() {
		return mSelectedPosition;
	}

	/**
	 * Called at the end of each layout pass: when the selection differs from the one last
	 * reported, the listener is told on the next turn of the message loop.
	 */
	protected void checkSelectionChanged() {
		if (mSelectedPosition != mOldSelectedPosition) {
			// Recorded even without a listener, so a listener set later hears only of the next
			// change.
			mOldSelectedPosition = mSelectedPosition;
			if (mOnItemSelectedListener != null) {
				// Several changes before the post runs give a single call, and fireOnSelected
				// reads the selection at that time.
				removeCallbacks(mSelectionNotifier);
				post(mSelectionNotifier);
			}
		}
	}

	private void fireOnSelected() {
		if (mOnItemSelectedListener == null) {
			return;
		}
		int position = mSelectedPosition;
		if (position >= 0 && position < mItemCount) {
			// getSelectedView may be null when the selected item is not laid out.
			mOnItemSelectedListener.onItemSelected(this, getSelectedView(), position, getAdapter().getItemId(position));
		} else {
			// Also reached when the adapter has become empty.
			mOnItemSelectedListener.onNothingSelected(this);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// A pending notice is dropped so the listener is not called after the view leaves the
		// window.
		removeCallbacks(mSelectionNotifier);
	}
}
