package com.tornenex.tracker.widget.pickerview;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.tornenex.c01tracker.R;

/**
 * An hour wheel (00-23) and a minute wheel (00-59). The time is read and set as "HH:mm"; the
 * listener hears when the finger has picked a new hour or minute.
 */
public class TimePicker extends LinearLayout {

	private SuNumberPicker mHourPicker;
	private SuNumberPicker mMinutePicker;
	private OnFinishSelectListener mOnFinishSelectListener;

	public TimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.su_time_picker, this);
		mHourPicker = (SuNumberPicker) findViewById(R.id.hour);
		mMinutePicker = (SuNumberPicker) findViewById(R.id.minute);
		// numbers() puts the number i at position i, so a wheel's position and the number it shows
		// agree.
		mHourPicker.setData(numbers(24));
		mMinutePicker.setData(numbers(60));
		// One listener serves both wheels and ignores the index and text; a listener that wants
		// the time calls getTimeToString().
		SuNumberPicker.OnSelectListener listener = new SuNumberPicker.OnSelectListener() {
			@Override
			public void endSelect(int index, String text) {
				// A selection made before a listener is set is dropped.
				if (mOnFinishSelectListener != null) {
					mOnFinishSelectListener.finishSelect();
				}
			}
		};
		mHourPicker.setOnSelectListener(listener);
		mMinutePicker.setOnSelectListener(listener);
	}

	private static List<String> numbers(int count) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			// Zero-padded to two digits: 7 becomes "07", and 60 gives "00" to "59".
			list.add(String.format("%02d", i));
		}
		return list;
	}

	public void setOnFinishSelectListener(OnFinishSelectListener listener) {
		mOnFinishSelectListener = listener;
	}

	/**
	 * Gives "HH:mm", for example "07:05", the same form setTime reads back.
	 */
	public String getTimeToString() {
		return mHourPicker.getSelectedText() + ":" + mMinutePicker.getSelectedText();
	}

	/** time is "HH:mm". */
	public void setTime(String time) {
		// Without a ':' parts[1] throws ArrayIndexOutOfBoundsException, and a part that is not a
		// number throws NumberFormatException.
		String[] parts = time.split(":");
		// The parsed number is passed as it is, which relies on numbers() having placed number i
		// at position i.
		mHourPicker.setSelected(Integer.parseInt(parts[0]));
		mMinutePicker.setSelected(Integer.parseInt(parts[1]));
	}

	public interface OnFinishSelectListener {
		void finishSelect();
	}
}
