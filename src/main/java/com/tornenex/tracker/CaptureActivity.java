package com.tornenex.tracker;

import android.os.Bundle;

import com.tornenex.c01tracker.R;
import com.tornenex.tracker.manager.TorneNexApplication;

/**
 * Scans the QR code of a watch to bind it.
 */
public class CaptureActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scanner_capture);
		TorneNexApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		TorneNexApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
