/*
 * Keeps up to six comma-separated strings from a JSON reply, keyed 1 to 6.
 */
package com.tornenex.tracker.model;

import android.content.Context;
import android.util.SparseArray;

import com.tornenex.tracker.utils.Util;

import org.json.JSONObject;

public class MastersList{

	public Context context;
	private SparseArray<String> masters;

	public MastersList(Context context) {
		this.context = context;
		masters = new SparseArray<String>();
	}

	/**
	 * Repeated calls overwrite the same keys, and keys past the end of a shorter new list keep
	 * their old strings.
	 */
	public void addMasters(JSONObject json) {

		if (json != null && json.length() > 0) {
			String masterStr = Util.getStringFromJson(json, "PB");
			if (masterStr != null) {
				String[] masterArray = masterStr.split(",");
				if (masterArray != null && masterArray.length > 0) {
					for (int i = 0; i < masterArray.length; i++) {
						if (i < 6) {
							String master = masterArray[i];
							masters.put(i + 1, master);
						}
					}
				}
			}
		}

	}

}
