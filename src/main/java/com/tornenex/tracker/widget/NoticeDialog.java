package com.tornenex.tracker.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tornenex.c01tracker.R;

/**
 * Notice dialog with a title, one or two lines of text and either one button or a left/right pair.
 * The setters return the dialog so that they can be chained before show(). The pair is shown
 * until setButtonText or setButtonClickListener switches the dialog to the single button. The
 * buttons do nothing until a listener is set; the listeners dismiss the dialog themselves.
 */
public class NoticeDialog extends Dialog {
	private TextView mTitleTv;
	private TextView mText1Tv;
	private TextView mText2Tv;
	private Button mBtn;
	private LinearLayout mBtnLl;
	private Button mBtnLeft;
	private Button mBtnRight;

	/**
	 * A new dialog each time; the views exist at once, so the setters and getWindow() can be used
	 * before show().
	 */
	public static NoticeDialog getInstance(Context context) {
		return new NoticeDialog(context);
	}

	private NoticeDialog(Context context) {
		super(context, R.style.add_dialog);
		setContentView(R.layout.dialog_notice_one);
		mTitleTv = (TextView) findViewById(R.id.dialog_notice_one_title);
		mText1Tv = (TextView) findViewById(R.id.dialog_notice_one_tv1);
		mText2Tv = (TextView) findViewById(R.id.dialog_notice_one_tv2);
		mBtn = (Button) findViewById(R.id.dialog_notice_one_btn);
		mBtnLl = (LinearLayout) findViewById(R.id.dialog_notice_one_ll);
		mBtnLeft = (Button) findViewById(R.id.dialog_notice_one_btn_left);
		mBtnRight = (Button) findViewById(R.id.dialog_notice_one_btn_right);
	}

	/**
	 * The title line stays hidden until this is called.
	 */
	public NoticeDialog setTitleText(String text) {
		mTitleTv.setText(text);
		mTitleTv.setVisibility(View.VISIBLE);
		return this;
	}

	/**
	 * This does not touch visibility, unlike setTitleText and setText2.
	 */
	public NoticeDialog setText1(String text) {
		mText1Tv.setText(text);
		return this;
	}

	/**
	 * The second line stays hidden until this is called.
	 */
	public NoticeDialog setText2(String text) {
		mText2Tv.setText(text);
		mText2Tv.setVisibility(View.VISIBLE);
		return this;
	}

	/**
	 * This changes the text of the pair only and does not switch the dialog to the single button.
	 */
	public NoticeDialog setButtonLeftText(String text) {
		mBtnLeft.setText(text);
		return this;
	}

	public NoticeDialog setButtonRightText(String text) {
		mBtnRight.setText(text);
		return this;
	}

	/**
	 * A later call replaces the listener. The dialog stays open unless the listener dismisses it.
	 */
	public NoticeDialog setButtonLeftClickListener(View.OnClickListener listener) {
		mBtnLeft.setOnClickListener(listener);
		return this;
	}

	public NoticeDialog setButtonRightClickListener(View.OnClickListener listener) {
		mBtnRight.setOnClickListener(listener);
		return this;
	}

	/**
	 * Leaves the left button alone in the pair; setting the right button's text or listener later
	 * does not show it again.
	 */
	public NoticeDialog goneRightButton() {
		// The layout of the single button is not affected.
		mBtnRight.setVisibility(View.GONE);
		return this;
	}

	/**
	 * Switches to the single button and sets its text.
	 */
	public NoticeDialog setButtonText(String text) {
		// showSingleButton hides the pair, so the left/right setters have no visible effect
		// afterwards.
		showSingleButton();
		mBtn.setText(text);
		return this;
	}

	/**
	 * Switches to the single button and sets its listener.
	 */
	public NoticeDialog setButtonClickListener(View.OnClickListener listener) {
		showSingleButton();
		mBtn.setOnClickListener(listener);
		return this;
	}

	/**
	 * No method shows the pair again once this has run.
	 */
	private void showSingleButton() {
		mBtnLl.setVisibility(View.GONE);
		mBtn.setVisibility(View.VISIBLE);
	}
}
