package com.tornenex.tracker.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tornenex.c01tracker.R;
import com.tornenex.tracker.view.ECG_AllData_View;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * The ECG tab of HealthActivity (ecg_layout): ECG_AllData_View draws the recording that comes
 * with the app (raw/vector_30s, samples separated by commas or white space).
 */
public class EcgFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ecg_layout, container, false);
		ECG_AllData_View ecgView = (ECG_AllData_View) view.findViewById(R.id.ecg_view);
		// The view needs its data before its first layout.
		ecgView.setData(readSamples());
		return view;
	}

	/**
	 * Reads every sample of the raw resource in file order, unparsed; an empty file gives an empty
	 * list.
	 */
	private ArrayList<String> readSamples() {
		ArrayList<String> samples = new ArrayList<String>();
		InputStream in = getResources().openRawResource(R.raw.vector_30s);
		// One or more commas or white-space characters end a sample, so "1, 2\n3" gives three
		// entries and no empty ones.
		Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("[,\\s]+");
		while (scanner.hasNext()) {
			samples.add(scanner.next());
		}
		// Closes the resource stream too.
		scanner.close();
		return samples;
	}
}
