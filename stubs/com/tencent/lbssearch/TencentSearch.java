/*
 * Stand-in for the Tencent LBS search SDK (not served here): a reverse geocoder that answers
 * without network. The address is the request's coordinates ("22.543100,114.057900"); the answer
 * comes to the listener's onSuccess on the main Looper with status 0.
 */
package com.tencent.lbssearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.Location;
import com.tencent.lbssearch.object.param.Geo2AddressParam;
import com.tencent.lbssearch.object.result.Geo2AddressResultObject;

import org.apache.http.Header;

import java.util.Locale;

public class TencentSearch {
	private static final int STATUS_OK = 0;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/** The answers are made locally, so the context is not needed. */
	public TencentSearch(Context context) {
	}

	public void geo2address(Geo2AddressParam param, final HttpResponseListener listener) {
		Location location = param.getLocation();
		final Geo2AddressResultObject object = new Geo2AddressResultObject();
		object.result = new Geo2AddressResultObject.ReverseAddressResult();
		object.result.address = String.format(Locale.US, "%.6f,%.6f", location.getLat(), location.getLng());
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onSuccess(STATUS_OK, new Header[0], object);
			}
		});
	}
}
