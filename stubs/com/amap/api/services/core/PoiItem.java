/*
 * Stand-in for the AMap search SDK (the served one only talks to its maker's server): a point of
 * interest found near a reverse-geocoded place; only its title is used.
 */
package com.amap.api.services.core;

public class PoiItem {
	private final String title;

	public PoiItem(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
