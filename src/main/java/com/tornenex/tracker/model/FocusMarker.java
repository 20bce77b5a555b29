/*
 * Ties a map marker to the MapPoint and index it stands for, so one object carries the focused
 * marker and its data; all three are set by the constructor and can be replaced through setters
 * without checks.
 */
package com.tornenex.tracker.model;

import com.amap.api.maps.model.Marker;

/**
 * 代表焦点所在的  maker
 */
public class FocusMarker {
	private Marker focusMarker = null;
	private MapPoint mapPoint = null;
	/**
	 * The zero default is always overwritten by the constructor.
	 */
	private int index =0;
	
	public FocusMarker(Marker focusMarker, MapPoint mapPoint, int index) {
		this.focusMarker = focusMarker;
		this.mapPoint = mapPoint;
		this.index = index;
	}

	public Marker getFocusMarker() {
		return focusMarker;
	}
	
	public MapPoint getMapPoint() {
		return mapPoint;
	}

	public void setFocusMarker(Marker focusMarker) {
		this.focusMarker = focusMarker;
	}
	
	public void setMapPoint(MapPoint mapPoint) {
		this.mapPoint = mapPoint;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
	
}
