/*
 * Full-screen popup for picking a map. Each choice posts an empty message to the handler, with
 * what set to 1 for default_choice, 2 for gaode_choice, 3 for baidu_choice and 4 for
 * google_choice, then closes the popup; cancle_choice only closes it. showPop hides the provider
 * buttons whose flags are false, and it creates view and window, so it must run before close,
 * isShowing or any touch. Touches above the choice_ll_height panel also close the popup.
 */
package com.tornenex.tracker.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import com.tornenex.c01tracker.R;

/**
 * 地图选择弹出框
 */
public class MapChoicePopWindow implements View.OnTouchListener{
	private Activity context;
	private View parent;
	private View view;
	public PopupWindow window;
	private Button defaultBtn,gaodeBtn,baiduBtn,googleBtn,cancleBtn;
	/**
	 * Receives the choice codes; whoever handles the messages has to map what values 1 to 4 back
	 * to the buttons.
	 */
	private Handler handler;

	class Listener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.default_choice:
				// sendEmptyMessage only queues the message, so the handler's thread processes it
				// after close returns.
				handler.sendEmptyMessage(1);
				close();
				break;
			case R.id.gaode_choice:
				handler.sendEmptyMessage(2);
				close();
				break;
				
			case R.id.baidu_choice:
				handler.sendEmptyMessage(3);
				close();
				break;
				
			case R.id.google_choice:
				handler.sendEmptyMessage(4);
				close();
				break;
				
			case R.id.cancle_choice:
				close();
				break;
			}
		}
	}
	public MapChoicePopWindow(Activity context, View parent,Handler  handler) {
		this.parent = parent;
		this.context = context;
		this.handler = handler;
	}
	/**
	 * This constructor takes no caller handler, so any choice only closes the popup and its
	 * message is not delivered to a caller.
	 */
	public MapChoicePopWindow(Activity context, View parent, int type) {
		this.parent = parent;
		this.context = context;
		this.handler = new Handler(context.getMainLooper());
	}

	public void showPop(boolean isGaodeExist,boolean isBaiduExist,boolean isGoogleExist) {
		view = LayoutInflater.from(context).inflate(R.layout.map_pop_choice_layout, null);
		view.setOnTouchListener(this);
		defaultBtn = (Button) view.findViewById(R.id.default_choice);
		gaodeBtn = (Button) view.findViewById(R.id.gaode_choice);
		baiduBtn = (Button) view.findViewById(R.id.baidu_choice);
		googleBtn = (Button) view.findViewById(R.id.google_choice);
		cancleBtn = (Button) view.findViewById(R.id.cancle_choice);
		// A button set to GONE takes up no space, but it still gets a listener below.
		if(!isGaodeExist){
			gaodeBtn.setVisibility(View.GONE);
		}
		if(!isBaiduExist){
			baiduBtn.setVisibility(View.GONE);
		}
		if(!isGoogleExist){
			googleBtn.setVisibility(View.GONE);
		}
		defaultBtn.setOnClickListener(new Listener());
		gaodeBtn.setOnClickListener(new Listener());
		baiduBtn.setOnClickListener(new Listener());
		googleBtn.setOnClickListener(new Listener());
		cancleBtn.setOnClickListener(new Listener());
		// MATCH_PARENT in both dimensions covers the screen, so onTouch receives taps outside the
		// button panel.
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
		// A touch whose y lies above the screen height minus the panel height closes the popup.
		// Returning false lets the event continue.
		if (event.getY() < (phoneHeight-height)) {
			close();
		}
		return false;
	}
}
