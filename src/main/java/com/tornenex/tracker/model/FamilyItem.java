/*
 * Serializable holder of one family entry: a role index, a number string and an admin flag. All
 * three are given to the only constructor and can be changed through setters, and no value is
 * checked, so a null number is kept as given.
 */
package com.tornenex.tracker.model;

import java.io.Serializable;

public class FamilyItem implements Serializable {

	private int roleIndex = 0;
	private String number = "";
	private boolean admin = false;

	public FamilyItem(int roleIndex, String number, boolean admin) {
		this.roleIndex = roleIndex;
		this.number = number;
		this.admin = admin;
	}

	public int getRoleIndex() {
		return roleIndex;
	}

	public void setRoleIndex(int roleIndex) {
		this.roleIndex = roleIndex;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public boolean getAdmin() {
		return admin;
	}

	public void setAdmin(boolean admin) {
		this.admin = admin;
	}
}
