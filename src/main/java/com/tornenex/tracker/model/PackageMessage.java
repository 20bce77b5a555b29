/*
 * Serializable record of one message for a device: an id, a Date, text content and an integer
 * result. The timestamp is also cached as epoch milliseconds when the object is constructed.
 */
package com.tornenex.tracker.model;

import java.io.Serializable;
import java.util.Date;

public class PackageMessage implements Serializable {

    private String imei;
    private Date date;
    /**
     * Set only by the constructors from a non-null date, so it stays 0 when date is null.
     */
    private long dateTime;
    private String content;
    private int result;

    public PackageMessage(String imei, Date date, String content, int result) {
        this.imei = imei;
        this.date = date;
        if (date != null) {
            dateTime = date.getTime();
        }
        this.content = content;
        this.result = result;
    }

    /**
     * result is left at 0.
     */
    public PackageMessage(String imei, Date date, String content) {
        this.imei = imei;
        this.date = date;
        if (date != null) {
            dateTime = date.getTime();
        }
        this.content = content;
    }

    public Date getDate() {
        return date;
    }

    /**
     * Does not update dateTime, and setDateTime does not update date. Keep the two in step when
     * changing either one.
     */
    public void setDate(Date date) {
        this.date = date;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getDateTime() {
        return dateTime;
    }

    public void setDateTime(long dateTime) {
        this.dateTime = dateTime;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }
}
