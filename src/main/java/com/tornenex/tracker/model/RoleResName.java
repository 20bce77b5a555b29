/*
 * Holds three integers: a role index plus the ids res and nameid.
 */
package com.tornenex.tracker.model;

public class RoleResName {
	private int roleIndex;
	private int res;
	private int nameid;
	
	public RoleResName(){}
	
	/**
	 * The argument order is res, nameid, index, which differs from the field order.
	 */
	public RoleResName(int res,int nameid,int index){
		this.res = res;
		this.nameid = nameid;
		this.roleIndex = index;
	}

	
	public int getRoleIndex() {
		return roleIndex;
	}

	public void setRoleIndex(int roleIndex) {
		this.roleIndex = roleIndex;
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
