package com.tornenex.tracker;

import android.os.Bundle;

import com.tornenex.c01tracker.R;
import com.tornenex.tracker.manager.TorneNexApplication;

/**
 * The main screen that the other brands open after login and subscription.
 */
public class TrainsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trains);
		TorneNexApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		TorneNexApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
