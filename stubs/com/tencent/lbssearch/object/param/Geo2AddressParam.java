/*
 * Stand-in for the Tencent LBS search SDK (not served here): the parameters of a reverse geocode
 * (coordinates to address) request.
 */
package com.tencent.lbssearch.object.param;

import com.tencent.lbssearch.object.Location;

public class Geo2AddressParam {
	private Location location;

	public Geo2AddressParam location(Location location) {
		this.location = location;
		return this;
	}

	/** Asks for nearby POIs; the stand-in has no POI data, so the answer is the same either way. */
	public Geo2AddressParam get_poi(boolean getPoi) {
		return this;
	}

	public Location getLocation() {
		return location;
	}
}
