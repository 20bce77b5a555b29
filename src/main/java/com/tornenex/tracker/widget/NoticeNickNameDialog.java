package com.tornenex.tracker.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tornenex.c01tracker.R;

/**
 * Dialog asking for a nickname: a title, an input box, a left (confirm) button and a right
 * (cancel) button. The left button does nothing until a listener is set, which reads the input
 * with getNickName and dismisses the dialog itself; the right button dismisses it.
 */
public class NoticeNickNameDialog extends Dialog {
	private TextView mTitleTv;
	private EditText mNickNameEt;
	private Button mBtnLeft;
	private Button mBtnRight;

	/**
	 * A new dialog each time; the views exist at once, so the setters and getWindow() can be used
	 * before show().
	 */
	public static NoticeNickNameDialog getInstance(Context context) {
		return new NoticeNickNameDialog(context);
	}

	private NoticeNickNameDialog(Context context) {
		super(context, R.style.add_dialog);
		setContentView(R.layout.dialog_nickname_layout);
		mTitleTv = (TextView) findViewById(R.id.dialog_notice_one_title);
		mNickNameEt = (EditText) findViewById(R.id.dialog_notice_one_et);
		mBtnLeft = (Button) findViewById(R.id.dialog_notice_one_btn_left);
		mBtnRight = (Button) findViewById(R.id.dialog_notice_one_btn_right);
		// The right button always dismisses. There is no setter to replace its listener.
		mBtnRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * This takes a string resource id, not a String as NoticeDialog does.
	 */
	public NoticeNickNameDialog setTitleText(int resId) {
		mTitleTv.setText(resId);
		return this;
	}

	/**
	 * Gives the input box the focus and opens the soft keyboard together with the dialog.
	 */
	public NoticeNickNameDialog setNickNameDialogShow() {
		mNickNameEt.requestFocus();
		// The soft input mode takes effect when the window is shown, so call this before show().
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		return this;
	}

	/**
	 * A later call replaces the listener. Nothing here dismisses the dialog on this button.
	 */
	public NoticeNickNameDialog setButtonLeftClickListener(View.OnClickListener listener) {
		mBtnLeft.setOnClickListener(listener);
		return this;
	}

	/**
	 * The text typed so far, as it is; "" when nothing was typed.
	 */
	public String getNickName() {
		// The text is not trimmed, so only-space input comes back as typed.
		return mNickNameEt.getText().toString();
	}
}
