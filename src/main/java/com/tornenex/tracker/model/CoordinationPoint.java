/*
 * Mutable holder of lat, lng, acc, rssi and trustVal; the constructor and reset() both zero all
 * five, so one instance can be reused.
 */
package com.tornenex.tracker.model;

public class CoordinationPoint {
	public double lat = 0;
	public double lng = 0;
	public int acc = 0;
	public double rssi = 0;
	public int trustVal = 0;

	public CoordinationPoint() {
		lat = 0;
		lng = 0;
		acc = 0;
		rssi = 0;
		trustVal = 0;
	}

	public void reset() {
		lat = 0;
		lng = 0;
		acc = 0;
		rssi = 0;
		trustVal = 0;
	}
}
