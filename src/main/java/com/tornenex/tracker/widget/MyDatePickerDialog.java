package com.tornenex.tracker.widget;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * DatePickerDialog that reports the date only when its button is pressed. On Android 4.1 to 4.4
 * DatePickerDialog.onStop() also calls the OnDateSetListener, so leaving the dialog with Back
 * would set the date and pressing the button would report it twice; onStop here skips that.
 */
public class MyDatePickerDialog extends DatePickerDialog {

	public MyDatePickerDialog(Context context, int theme, OnDateSetListener callBack, int year,
			int monthOfYear, int dayOfMonth) {
		super(context, theme, callBack, year, monthOfYear, dayOfMonth);
	}

	/**
	 * This constructor uses the default dialog theme.
	 */
	public MyDatePickerDialog(Context context, OnDateSetListener callBack, int year,
			int monthOfYear, int dayOfMonth) {
		super(context, callBack, year, monthOfYear, dayOfMonth);
	}

	/**
	 * Pressing the button still reports the date through callBack. Only the report made when the
	 * dialog stops is dropped.
	 */
	@Override
	protected void onStop() {
		// super.onStop() is left out on purpose: on 4.1-4.4 it calls the listener.
	}
}
