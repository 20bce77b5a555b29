/*
 * Stand-in for the Tencent LBS search SDK (not served here): a latitude/longitude pair, set with
 * the fluent lat() and lng().
 */
package com.tencent.lbssearch.object;

public class Location {
	private float lat;
	private float lng;

	public Location lat(float lat) {
		this.lat = lat;
		return this;
	}

	public Location lng(float lng) {
		this.lng = lng;
		return this;
	}

	public float getLat() {
		return lat;
	}

	public float getLng() {
		return lng;
	}
}
