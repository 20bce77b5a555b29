/*
 * Plain holder of three int values, res, nameid and fenceIndex, set through the constructor or
 * setters with no checks.
 */
package com.tornenex.tracker.model;

public class FenceType {
	private int res;
	private int nameid;
	private int fenceIndex;
	
	/**
	 * Leaves all three values at zero.
	 */
	public FenceType() {
		super();
	}

	
	
	
	public FenceType(int res, int nameid, int fenceIndex) {
		super();
		this.res = res;
		this.nameid = nameid;
		this.fenceIndex = fenceIndex;
	}




	public int getFenceIndex() {
		return fenceIndex;
	}




	public void setFenceIndex(int fenceIndex) {
		this.fenceIndex = fenceIndex;
	}




	public int getRes() {
		return res;
	}

	public void setRes(int res) {
		this.res = res;
	}

	public int getNameid() {
		return nameid;
	}

	public void setNameid(int nameid) {
		this.nameid = nameid;
	}
	
	
}
