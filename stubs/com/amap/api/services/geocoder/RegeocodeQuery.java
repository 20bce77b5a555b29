/*
 * Stand-in for the AMap search SDK (the served one only talks to its maker's server): a reverse
 * geocode query for a point. The search radius (metres) and the coordinate type ("autonavi" or
 * "gps") are not kept: the stand-in answers from the point alone.
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
	private final LatLonPoint point;

	public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
		this.point = point;
	}

	public LatLonPoint getPoint() {
		return point;
	}
}
