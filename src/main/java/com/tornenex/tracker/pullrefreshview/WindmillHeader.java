package com.tornenex.tracker.pullrefreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tornenex.c01tracker.R;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;

/**
 * Pull-to-refresh header (windmill_header): a windmill that turns while the refresh runs, and a
 * line of text telling to pull down or that data is loading.
 */
public class WindmillHeader extends FrameLayout implements PtrUIHandler {

	private ImageView windmillIv;
	private TextView titleTv;
	private RotateAnimation turning;

	public WindmillHeader(Context context) {
		this(context, null);
	}

	public WindmillHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.windmill_header, this);
		windmillIv = (ImageView) findViewById(R.id.iv_windmill);
		titleTv = (TextView) findViewById(R.id.tv_head_title);
		// Turns once about the image's own centre every 1000 ms, without end and at even speed.
		turning = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		turning.setDuration(1000);
		turning.setRepeatCount(Animation.INFINITE);
		turning.setInterpolator(new LinearInterpolator());
	}

	@Override
	public void onUIReset(PtrFrameLayout frame) {
		// Stops any turn left from the last refresh; the text goes back to the pull hint.
		windmillIv.clearAnimation();
		titleTv.setText(R.string.header_hint_refresh_normal);
	}

	@Override
	public void onUIRefreshPrepare(PtrFrameLayout frame) {
		titleTv.setText(R.string.header_hint_refresh_normal);
	}

	@Override
	public void onUIRefreshBegin(PtrFrameLayout frame) {
		titleTv.setText(R.string.loading_data_prompt_string);
		windmillIv.startAnimation(turning);
	}

	@Override
	public void onUIRefreshComplete(PtrFrameLayout frame) {
		// Only the turning stops here; the loading text stays until onUIReset.
		windmillIv.clearAnimation();
	}
}
