package com.tornenex.tracker;

import android.os.Bundle;

import com.tornenex.c01tracker.R;
import com.tornenex.tracker.manager.TorneNexApplication;

/**
 * The main screen: the active watch on the map, and the way to every screen of the hub.
 */
public class TrackerActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tracker);
		TorneNexApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		TorneNexApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
