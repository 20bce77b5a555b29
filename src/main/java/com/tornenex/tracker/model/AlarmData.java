/*
 * Holds an alarm's time and repeat-week text as two unchecked strings, made Serializable so the
 * pair can be passed or stored as one object.
 */
package com.tornenex.tracker.model;

import java.io.Serializable;

public class AlarmData implements Serializable {
	private static final long serialVersionUID = 1L;
    private String time; //闹钟时间
    private String weekString; //周数组
    
    public AlarmData(){}
    
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getWeekString() {
		return weekString;
	}
	public void setWeekString(String weekString) {
		this.weekString = weekString;
	}

}
