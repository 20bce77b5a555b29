/*
 * Keeps one progress dialog on screen at a time through a process-wide singleton and can close it
 * after a timeout. A Timer thread waits for the timeout, then posts to mHandler, which calls the
 * listener and dismisses on the handler's thread. Creating a dialog dismisses any earlier one
 * first, and dismissProgressDialog resets the dialog, timer, listener and stored context together.
 */
package com.tornenex.tracker.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tornenex.c01tracker.R;
import com.tornenex.tracker.widget.MyProgressDialog;

import java.util.Timer;
import java.util.TimerTask;

public class ProgressDialogUtils {

	private volatile static ProgressDialogUtils mProgressDialogUtils;
	private long mTimeOut = 0;
	private OnTimeOutListener mTimeOutListener = null;
	private Context mContext;
	private Timer mTimer = null;

	private ProgressDialog mProgressDialog;

	/**
	 * The no-argument Handler binds to the looper of the thread that first calls getInstance, so
	 * that must be the main thread for dismiss to run on the UI thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {

			// Guards against a timer message arriving after the dialog was already dismissed;
			// dismissProgressDialog nulls both fields, so a late message does nothing.
			if (mTimeOutListener != null && mProgressDialog != null) {
				// 取消加载
				mTimeOutListener.onTimeOut(ProgressDialogUtils.this);
				dismissProgressDialog();
			}
		};
	};

	/**
	 * Double-checked locking; the volatile field makes sure a second thread sees a fully built
	 * instance.
	 */
	public static ProgressDialogUtils getInstance() {
		if (mProgressDialogUtils == null) {
			synchronized (ProgressDialogUtils.class) {
				if (mProgressDialogUtils == null) {
					mProgressDialogUtils = new ProgressDialogUtils();
				}
			}
		}
		return mProgressDialogUtils;
	}

	public void setTimeOut(long timeout, OnTimeOutListener listener) {
		mTimeOut = timeout;
		// A null listener keeps whichever listener was set before.
		if (listener != null) {
			mTimeOutListener = listener;
		}

	}

	/**
	 * Dismisses a previous dialog and sets mContext, so dismissProgressDialog later will call
	 * dismiss on this one.
	 */
	public ProgressDialog createProgressDialog(Context context, long timeout, OnTimeOutListener listener) {
		if (mProgressDialog != null) {
			dismissProgressDialog();
		}
		setmCurContext(context);
		// This overload passes a null message and always shows the dialog, without checking
		// whether the activity is finishing.
		mProgressDialog = new MyProgressDialog(context, R.style.add_dialog, null);
		mProgressDialog.show();
		// The timeout here is in milliseconds, as given; the overload below takes seconds.
		if (timeout != 0) {
			setTimeOut(timeout, listener);

			mTimer = new Timer();
			mTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					mHandler.sendMessage(mHandler.obtainMessage());
				}
			}, mTimeOut);
		}
		return mProgressDialog;
	}

	/**
	 * Takes the timeout in seconds, not milliseconds. It returns null when the dialog could not be
	 * shown because context is null or its activity is finishing.
	 */
	public ProgressDialog createProgressDialog(Context context, String title, String message, long timeout, OnTimeOutListener listener) {
		TrackerLog.println(TrackerLog.getFileLineMethod(), "---");
		// Always resets first, so the previous dialog, timer and listener cannot outlive the new
		// call.
		this.dismissProgressDialog();
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		setmCurContext(context);
		if (TextUtils.isEmpty(title)) {
			title = context.getString(R.string.wait_string);
		}
		if (TextUtils.isEmpty(message)) {
			message = "";
		}

		// context must be an Activity; showing a dialog for a finishing activity would fail at the
		// window level.
		if (context != null && !((Activity) context).isFinishing()) {
			mProgressDialog = new MyProgressDialog(context, R.style.add_dialog, message);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
		}
		if (timeout != 0) {

			// E.g. timeout 15 schedules the callback after 15000 ms; if no dialog was shown, the
			// handler guard drops it.
			setTimeOut(1000 * timeout, listener);

			mTimer = new Timer();
			TimerTask timerTask = new TimerTask() {

				@Override
				public void run() {
					Message msg = mHandler.obtainMessage();
					mHandler.sendMessage(msg);
				}
			};

			mTimer.schedule(timerTask, mTimeOut);
		}
		return mProgressDialog;
	}

	public void dismissProgressDialog() {
		if (mProgressDialog != null) {
			TrackerLog.println(TrackerLog.getFileLineMethod(), "---");
			// dismiss is skipped for a finishing activity, but the reference is still dropped so
			// the next dialog starts from a blank state.
			if (mContext != null && !((Activity) mContext).isFinishing()) {
				mProgressDialog.dismiss();
			}
			mProgressDialog = null;
		}
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimeOutListener != null) {
			mTimeOutListener = null;
		}

		mContext = null;
	}

	public interface OnTimeOutListener {
		void onTimeOut(ProgressDialogUtils dialog);
	}

	public Context getmCurContext() {
		return mContext;
	}

	public void setmCurContext(Context mContext) {
		this.mContext = mContext;
	}

}
