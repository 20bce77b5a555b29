/*
 * Pairs a motion date string with an integer row index; the constructor sets both, and each setter
 * replaces one independently.
 */
package com.tornenex.tracker.model;

public class MotionTimeList {

	private String serviceMotionDate;
	private int serviceDBRowIndex;

	public MotionTimeList(String date, int index) {
		serviceMotionDate = date;
		serviceDBRowIndex = index;
	}

	public int getServiceDBRowIndex() {
		return serviceDBRowIndex;
	}

	public void setServiceDBRowIndex(int serviceDBRowIndex) {
		this.serviceDBRowIndex = serviceDBRowIndex;
	}

	public String getServiceMotionDate() {
		return serviceMotionDate;
	}

	public void setServiceMotionDate(String serviceMotionDate) {
		this.serviceMotionDate = serviceMotionDate;
	}

}
