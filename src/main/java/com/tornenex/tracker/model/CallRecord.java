package com.tornenex.tracker.model;

/**
 * One call of the watch, as listed by the call records screen. type is the call direction sent
 * by the server ("io"): 0 an incoming call, 1 an outgoing one. date and time are the two halves
 * of the server's timestamp.
 */
public class CallRecord {

	private String phoneNum;
	private int duration;
	private int type;
	private String date;
	private String time;

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	/**
	 * Length of the call in seconds; 0 for a call that was not answered.
	 */
	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getType() {
		return type;
	}

	/**
	 * Stored as given; nothing here limits it to 0 or 1.
	 */
	public void setType(int type) {
		this.type = type;
	}

	public String getDate() {
		return date;
	}

	/**
	 * Text as split from the server timestamp; nothing here parses or checks it.
	 */
	public void setDate(String date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
