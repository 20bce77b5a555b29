package com.tornenex.tracker.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tornenex.c01tracker.R;

/**
 * The blood pressure tab of HealthActivity (bloodpressure_layout). The app has no source of
 * blood pressure readings, so the page shows its empty state.
 */
public class BloodPressureFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The parent adds the returned view itself, so it is not attached here; container only
		// supplies layout parameters.
		return inflater.inflate(R.layout.bloodpressure_layout, container, false);
	}
}
