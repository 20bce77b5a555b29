package com.tornenex.tracker;

import com.tornenex.c01tracker.R;

/**
 * The main screen that the other brands open after login, and that SubscribeActivity's Enter opens
 * for every brand: the main screen's jobs in its own layout.
 */
public class TrainsActivity extends TrackerActivity {

	@Override
	protected int getLayoutResId() {
		// Only the layout is chosen here; the behaviour is inherited from TrackerActivity.
		return R.layout.activity_trains;
	}
}
