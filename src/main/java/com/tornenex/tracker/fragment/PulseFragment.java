package com.tornenex.tracker.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tornenex.c01tracker.R;

/**
 * The pulse tab of HealthActivity (pulse_activity). The app has no source of pulse readings, so
 * the page shows its empty state.
 */
public class PulseFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The parent adds the returned view itself, so it is not attached here; container only
		// supplies layout parameters.
		return inflater.inflate(R.layout.pulse_activity, container, false);
	}
}
