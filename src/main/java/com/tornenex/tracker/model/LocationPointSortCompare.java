/*
 * Sorts location points by their parsed timestamps in ascending order.
 */
package com.tornenex.tracker.model;

import java.util.Comparator;

public class LocationPointSortCompare implements Comparator<LocationPoint> {
	@Override
	public int compare(LocationPoint lhs, LocationPoint rhs) {
		return (int) (lhs.getTimeStampDigit() - rhs.getTimeStampDigit());
	}

}
