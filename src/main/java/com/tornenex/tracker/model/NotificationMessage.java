/*
 * Holds one notification about a tracked device: its id, a date and a time string, a type, a read
 * flag, coordinates, an address, fence details, recording paths and a voltage. Instances come from
 * positional constructors or from a JSON object, whose numeric code is mapped onto the nested
 * enum. Fields that a constructor does not set keep their initializer values. convert2long joins
 * the date and time strings and parses them back into epoch milliseconds.
 */
package com.tornenex.tracker.model;

import com.tornenex.tracker.utils.Util;
import com.tornenex.tracker.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONObject;

public class NotificationMessage {
    /**
     * Pattern used by convert2long. The date and time strings, joined by one space, must match it
     * exactly.
     */
    public static String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Each constant carries its own index. These indices are not the JSON codes: code 2 maps to
     * LOWBATTERY, whose index is 4, and code 3 maps to RECORD, whose index is 2.
     */
    public static enum NotificationMessageType {
        NONE(0), BEYOND_FENCE(1), RECORD(2), BLEDISCONNECT(3), LOWBATTERY(4), SOS(5), EMERGENCY_LOCATION(6), WATCH_COMEOFF(7);

        /**
         * Linear scan over values(). An index with no constant, such as 8, returns null rather
         * than NONE, so callers must check for null.
         */
        public static NotificationMessageType getNotificationMessageType(int type) {
            for (NotificationMessageType it : NotificationMessageType.values()) {
                if (it.getIndex() == type) {
                    return it;
                }
            }
            return null;
        }

        public int getIndex() {
            return TypeIndex;
        }

        /**
         * Enum constants are shared singletons, so changing an index here changes it for every
         * user of that constant and affects getNotificationMessageType.
         */
        public void setTypeIndex(int index) {
            this.TypeIndex = index;
        }

        private int TypeIndex;

        NotificationMessageType(int index) {
            setTypeIndex(index);
        }
    }

    private String imei = "";
    private String date = "";
    private String time = "";
    private NotificationMessageType messageType = NotificationMessageType.BEYOND_FENCE;
    private int hasRead = 0;
    private double latitude = 0.0;
    private double longitude = 0.0;
    private String localAddress = "";
    private int fenceIndex = 0;
    private String fenceName = "";
    private int fenceBeyondType = 1;
    private String recordServicePath = "";
    private String recordLocalPath = "";
    private int voltage = 0;
    private String contentString;


    /**
     * Repeats the field initializers. contentString has no initializer and stays null.
     */
    public NotificationMessage() {
        imei = "";
        date = "";
        time = "";
        messageType = NotificationMessageType.BEYOND_FENCE;
        hasRead = 0;
        latitude = 0.0;
        longitude = 0.0;
        localAddress = "";
        fenceIndex = 0;
        fenceName = "";
        fenceBeyondType = 1;
        recordServicePath = "";
        recordLocalPath = "";
        voltage = 0;
    }

    /**
     * Fence, recording and voltage fields keep their defaults. For example, fenceBeyondType stays
     * 1 and the recording paths stay "".
     */
    public NotificationMessage(String imei, String date, String time, NotificationMessageType messageType, int hasRead, double latitude, double longitude, String localAddress) {
        setImei(imei);
        setDate(date);
        setTime(time);
        setMessageType(messageType);
        setHasRead(hasRead);
        setLatitude(latitude);
        setLongitude(longitude);
        setLocalAddress(localAddress);
    }

    public NotificationMessage(String imei, String date, String time, NotificationMessageType messageType, int hasRead, double latitude, double longitude, String localAddress, int voltage) {
        setImei(imei);
        setDate(date);
        setTime(time);
        setMessageType(messageType);
        setHasRead(hasRead);
        setLatitude(latitude);
        setLongitude(longitude);
        setLocalAddress(localAddress);
        setVoltage(voltage);
    }

    public NotificationMessage(String imei, String date, String time, NotificationMessageType messageType, int hasRead, double latitude, double longitude, String localAddress, int fenceIndex, String fenceName, int fenceBeyondType) {
        setImei(imei);
        setDate(date);
        setTime(time);
        setMessageType(messageType);
        setHasRead(hasRead);
        setLatitude(latitude);
        setLongitude(longitude);
        setLocalAddress(localAddress);
        setFenceIndex(fenceIndex);
        setFenceName(fenceName);
        setFenceBeyondType(fenceBeyondType);
    }

    public NotificationMessage(String imei, String date, String time, NotificationMessageType messageType, int hasRead, double latitude, double longitude, String localAddress, String recordLocalPath, String recordServicePath) {
        setImei(imei);
        setDate(date);
        setTime(time);
        setMessageType(messageType);
        setHasRead(hasRead);
        setLatitude(latitude);
        setLongitude(longitude);
        setLocalAddress(localAddress);
        setRecordLocalPath(recordLocalPath);
        setRecordServicePath(recordServicePath);
    }

    /**
     * A null or empty object leaves every field at its initializer value. Otherwise the type comes
     * from key CA, and a code with no case, such as 6 or 8, leaves the type NONE. Both date and
     * time are cut from the single string under key T. localAddress, fenceName and recordLocalPath
     * are not read and stay "".
     */
    public NotificationMessage(JSONObject item) {
        if(item != null && item.length() > 0) {
            String date = Util.getStringFromJson(item, "T");
            int type = Util.getIntegerFromJson(item, "CA");
            Util.getIntegerFromJson(item, "FNI");
            NotificationMessageType messageType = NotificationMessageType.NONE;
            switch (type) {
                case 0:
                case 1:
                    messageType = NotificationMessageType.BEYOND_FENCE;
                    break;
                case 2:
                    messageType = NotificationMessageType.LOWBATTERY;
                    break;
                case 3:
                    messageType = NotificationMessageType.RECORD;
                    break;
                case 4:
                    messageType = NotificationMessageType.EMERGENCY_LOCATION;
                    break;
                case 5:
                    messageType = NotificationMessageType.SOS;
                    break;
                case 7:
                    messageType = NotificationMessageType.WATCH_COMEOFF;
                    break;
            }
            this.messageType = messageType;
            this.imei = Util.getStringFromJson(item, "SN");
            this.date = Utils.getDateFromString(date);
            this.time = Utils.getTimeFromString(date);
            // Messages parsed from JSON always start unread.
            this.hasRead = 0;
            this.latitude = Util.getDoubleFromJson(item, "L");
            this.longitude = Util.getDoubleFromJson(item, "N");
            this.fenceIndex = Util.getIntegerFromJson(item, "FI");
            // Stores the raw CA code, not the enum index, so a fence event keeps 0 or 1 here to
            // tell its two codes apart.
            this.fenceBeyondType = type;
            this.voltage = Util.getIntegerFromJson(item, "V");
            this.recordServicePath = Util.getStringFromJson(item, "PA");
        }
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public NotificationMessageType getMessageType() {
        return messageType;
    }

    public void setMessageType(NotificationMessageType messageType) {
        this.messageType = messageType;
    }

    public int getHasRead() {
        return hasRead;
    }

    public void setHasRead(int hasRead) {
        this.hasRead = hasRead;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getLocalAddress() {
        return localAddress;
    }

    public void setLocalAddress(String localAddress) {
        this.localAddress = localAddress;
    }

    public int getFenceIndex() {
        return fenceIndex;
    }

    public void setFenceIndex(int fenceIndex) {
        this.fenceIndex = fenceIndex;
    }

    public String getFenceName() {
        return fenceName;
    }

    public void setFenceName(String fenceName) {
        this.fenceName = fenceName;
    }

    public int getFenceBeyondType() {
        return fenceBeyondType;
    }

    public void setFenceBeyondType(int fenceBeyondType) {
        this.fenceBeyondType = fenceBeyondType;
    }

    public String getRecordServicePath() {
        return recordServicePath;
    }

    public void setRecordServicePath(String recordServicePath) {
        this.recordServicePath = recordServicePath;
    }

    public String getRecordLocalPath() {
        return recordLocalPath;
    }

    public void setRecordLocalPath(String recordLocalPath) {
        this.recordLocalPath = recordLocalPath;
    }

    public int getVoltage() {
        return voltage;
    }

    public void setVoltage(int voltage) {
        this.voltage = voltage;
    }

    /**
     * A fresh formatter is built on each call, so no formatter instance is shared between threads.
     * Parsing uses the default time zone. With the default empty date and time, the input is a
     * single space, parsing fails, and the method returns 0. Callers therefore see 0 for both
     * "unparseable" and "epoch".
     */
    public long convert2long() {
        long time;
        try {
            SimpleDateFormat sf = new SimpleDateFormat(TIME_FORMAT);
            time = sf.parse(date + " " + this.time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            time = 0;
        }
        return time;
    }
}
