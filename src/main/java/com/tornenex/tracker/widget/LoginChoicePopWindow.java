/*
 * Full-screen popup with two buttons: the first opens GetCodeActivity and closes the popup, and
 * the second only closes it. showPop creates view and window, so it must run before close,
 * isShowing or any touch. Touches that land above the choice_ll_height panel also close the popup.
 */
package com.tornenex.tracker.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import com.tornenex.c01tracker.R;
import com.tornenex.tracker.GetCodeActivity;

/**
 * 菜单弹出框
 */
public class LoginChoicePopWindow implements View.OnTouchListener{
	private Activity context;
	private View parent;
	private View view;
	/**
	 * Null until showPop runs; close and isShowing both read it.
	 */
	public PopupWindow window;
	private Button first,cancle;
	public String path;
	class Listener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.choice_first:
				//打开输入验证码的界面
				Intent intent=new Intent();
				intent.setClass(context, GetCodeActivity.class);
				context.startActivity(intent);
				close();
				break;
				
			case R.id.choice_second:
				close();
				break;
			}
		}
	}
	public LoginChoicePopWindow(Activity context, View parent) {
		this.parent = parent;
		this.context = context;
	}
	/**
	 * type is not stored, so this constructor behaves like the two-argument one.
	 */
	public LoginChoicePopWindow(Activity context, View parent, int type) {
		this.parent = parent;
		this.context = context;
	}

	public void showPop() {
		view = LayoutInflater.from(context).inflate(R.layout.pop_choice_layout, null);
		view.setOnTouchListener(this);
		first = (Button) view.findViewById(R.id.choice_first);
		cancle = (Button) view.findViewById(R.id.choice_second);
		first.setOnClickListener(new Listener());
		cancle.setOnClickListener(new Listener());
		// MATCH_PARENT in both dimensions makes the popup cover the screen, so the touch listener
		// also sees taps outside the button panel.
		window = new PopupWindow(view, android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		window.showAtLocation(parent, Gravity.START|Gravity.TOP, 0, 0);
		window.setBackgroundDrawable(new BitmapDrawable());
		window.setOutsideTouchable(true);
	}

	public void close() {
		if (window.isShowing()) {
			window.dismiss();
		}
	}
	public boolean isShowing() {
		return window.isShowing();
	}
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		DisplayMetrics metric = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metric);
		int phoneHeight=metric.heightPixels;
		int height=view.findViewById(R.id.choice_ll_height).getHeight();
		// Compares the touch's y with the screen height minus the panel height, which treats the
		// panel as sitting at the bottom. For example, a 1920 px screen and a 400 px panel close
		// the popup for y < 1520. Returning false lets the touch continue to the view.
		if (event.getY() < (phoneHeight-height)) {
			close();
		}
		return false;
	}
}
