package com.tornenex.tracker.model;

/**
 * A watch made friends with the active watch, as the server lists it: avatar file name (under the
 * server's avatar URL), phone number, Base64 nickname and IMEI.
 */
public class FriendItem {

	private String avatar;
	private String telephone;
	private String name;
	private String imei;

	/**
	 * All four values are stored as given, nulls included.
	 */
	public FriendItem(String avatar, String telephone, String name, String imei) {
		this.avatar = avatar;
		this.telephone = telephone;
		this.name = name;
		this.imei = imei;
	}

	/**
	 * Only the file name; it is joined to the server's avatar URL to be loaded.
	 */
	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	/**
	 * Still Base64, as the server sent it; decode it before display.
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}
}
