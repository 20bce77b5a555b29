/*
 * Stand-in for the AMap search SDK (the served one only talks to its maker's server): the address
 * of a reverse-geocoded point. Without the map service there are no region names, so province,
 * city and district are empty; the formatted address and the POIs come from GeocodeSearch.
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.PoiItem;

import java.util.List;

public class RegeocodeAddress {
	private final String formatAddress;
	private final List<PoiItem> pois;

	public RegeocodeAddress(String formatAddress, List<PoiItem> pois) {
		this.formatAddress = formatAddress;
		this.pois = pois;
	}

	public String getFormatAddress() {
		return formatAddress;
	}

	public String getProvince() {
		return "";
	}

	public String getCity() {
		return "";
	}

	public String getDistrict() {
		return "";
	}

	public List<PoiItem> getPois() {
		return pois;
	}
}
