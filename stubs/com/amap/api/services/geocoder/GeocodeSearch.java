/*
 * Stand-in for the AMap search SDK (the served one only talks to its maker's server and reports
 * success as 1000): a reverse geocoder that answers without network. The formatted address is the
 * query's coordinates ("22.543100,114.057900"), also given as the title of the one POI; the result
 * comes back through the listener on the main Looper with code 0 (success, as the app expects).
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GeocodeSearch {
	private static final int CODE_SUCCESS = 0;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private OnGeocodeSearchListener listener;

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	/** The answers are made locally, so the context is not needed. */
	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationAsyn(RegeocodeQuery query) {
		LatLonPoint point = query.getPoint();
		String text = String.format(Locale.US, "%.6f,%.6f", point.getLatitude(), point.getLongitude());
		List<PoiItem> pois = new ArrayList<PoiItem>();
		pois.add(new PoiItem(text));
		final RegeocodeResult result = new RegeocodeResult(new RegeocodeAddress(text, pois));
		// The listener is read when the answer is delivered, as set at that time.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onRegeocodeSearched(result, CODE_SUCCESS);
				}
			}
		});
	}
}
