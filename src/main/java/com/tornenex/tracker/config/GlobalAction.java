/*
 * Collects the string names, one permission name and a set of integer result codes that the app's
 * components use to signal each other. The static nested classes IO_ACTION, DISCOVER_ACTION and
 * RECEIVER_ACTION hold short names with no package prefix, and ActionCreator can prefix a name
 * with the installed package name at runtime. The inner classes hold full "com.tornenex.tracker"
 * strings fixed at compile time, and RequestError holds int codes. No instances or shared state
 * are involved, so what matters is exact value equality between the side that sends a name and the
 * side that matches it.
 */
package com.tornenex.tracker.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class GlobalAction {

    /**
     * The signature permission (AndroidManifest.xml) that the app's receivers require of a sender,
     * so that only this app and the system reach them.
     */
    public static final String BROADCAST_PERMISSION = "com.tornenex.c01tracker.permission.BROADCAST";

    /**
     * The values are bare CamelCase words. The SEND_CHAT_* and SEND_MESSAGE_* groups are separate
     * strings, so matching one group never matches the other.
     */
    public static class IO_ACTION {
        /**
         * This value starts with a lower-case letter, unlike the rest of this class. Matching is
         * case-sensitive, so "TokenErrorAction" would not match.
         */
        public static final String TOKEN_ERROR_ACTION = "tokenErrorAction";
        /** send message after SendChatMsg invoked*/
        public static final String SEND_CHAT_INIT = "SendChatInit";
        /** send message after receive sent successfully from server*/
        public static final String SEND_CHAT_SUCCESS = "SendChatSuccess";
        /** send message if failed just for online send (receive error code)*/
        public static final String SEND_CHAT_FAILED = "SendChatFailed";
        /** send message if offline*/
        public static final String SEND_CHAT_OFFLINE = "SendChatOffline";
        /**
         * This differs from SEND_CHAT_SUCCESS only by the "IO" infix, and an exact-match test
         * treats the two as unrelated.
         */
        public static final String SEND_CHAT_IO_SUCCESS = "SendChatIOSuccess";

        /** receive message to save*/
        public static final String RECEIVE_CHAT_INIT = "ReceiveChatInit";
        /** receive message after sent successfully from server*/
        public static final String RECEIVE_CHAT_SUCCESS = "ReceiveChatSuccess";
        /** receive message if failed*/
        public static final String RECEIVE_CHAT_FAILED = "ReceiveChatFailed";
        /** receive message if message timeout*/
        public static final String RECEIVE_CHAT_TIMEOUT = "ReceiveChatTimeout";
        /** receive message by segment*/
        public static final String RECEIVE_CHAT_SEGMENT = "ReceiveChatSegment";
        /** receiving of a segmented message finished */
        public static final String RECEIVE_CHAT_SEGMENT_FINISH = "ReceiveChatSegmentFinish";
        public static final String RECEIVE_TRANSPARENT_FINISH = "ReceiveTransparentFinish";

        public static final String RECEIVE_OFFLINE = "ReceiveOffline";
        public static final String RECEIVE_PACKAGE_STATUS = "ReceivePackageStatus";

        /**
         * These are five distinct values, separate from the chat group above even where the
         * outcome word (Success, Failed/Fail, Offline, Timeout) is alike.
         */
        public static final String SEND_MESSAGE_SUCCESS = "SendMessageSuccess";
        public static final String SEND_MESSAGE_FAIL  = "SendMessageFail";
        public static final String SEND_MESSAGE_OFFLINE  = "SendMessageOffline";
        public static final String SEND_MESSAGE_TIMEOUT = "SendMessageTimeout";
        public static final String SEND_MESSAGE_FINISH = "SendMessageFinish";

        /**
         * These login and logout names are bare words. They never equal Common.ACTION_LOGIN,
         * Common.ACTION_LOGOUT or RECEIVER_ACTION.LOGOUT.
         */
        public static final String APP_LOGOUT_SUCCESS = "AppLogoutSuccess";
        public static final String APP_LOGIN_SUCCESS = "AppLoginSuccess";

        // network error
        public static final String IO_NETWORK_ERROR  = "IONetworkError";
    }

    /**
     * Like IO_ACTION, this class holds bare names with no package prefix.
     */
    public static class DISCOVER_ACTION {
        /** download image message success */
        public static final String DOWNLOAD_IMAGE_SUCCESS = "DownloadImageSuccess";
        /** send or download voice message success */
        public static final String DOWNLOAD_VOICE_SUCCESS = "DownloadVoiceSuccess";
        /**download voice message segment */
        public static final String DOWNLOAD_VOICE_SEGMENT = "DownloadVoiceSegment";
    }

    /** common actions shared by receivers */
    public static class RECEIVER_ACTION {
        /**
         * LOGOUT uses a dotted lower-case form, unlike the bare CamelCase REFRESH_CONTACT_AVATAR
         * beside it. It differs from every other logout string in both DataAction classes.
         */
        public static final String LOGOUT = "receiver.logout.action";
        public static final String REFRESH_CONTACT_AVATAR = "RefreshContactAvatar";
    }

    /**
     * Builds "<package>.<s>" by asking the PackageManager for this app's own PackageInfo and
     * taking its packageName. For example, package "a.b" and s = "SendChatSuccess" give
     * "a.b.SendChatSuccess". If the lookup throws NameNotFoundException, the stack trace is
     * printed and name stays "", so the result is ".SendChatSuccess". A null s is concatenated as
     * "null". Each call repeats the lookup.
     */
    public static String ActionCreator(Context appCxt, String s) {
        String name = "";
        try {
            // Flags of 0 ask for no optional PackageInfo fields; only packageName is read.
            PackageInfo pi=appCxt.getPackageManager().getPackageInfo(appCxt.getPackageName(), 0);
            name = pi.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return name + "." + s;
    }

    /**
     * These are inner, non-static classes, yet their constant fields can still be read through the
     * class name. Every value is an absolute "com.tornenex.tracker" string that does not depend on
     * the installed package name.
     */
    public class Common{
        /**
         * This is the same "data_manage_response" value as both DataAction EXTRA_KEY fields, so
         * all three name the same key.
         */
        public static final String EXTRA_KEY = "data_manage_response";
        public static final String EXTRA_DATA = "com.tornenex.tracker.EXTRA_DATA";


        /**
         * ACTION_SCAN and ACTION_STARTSCAN hold the same string. A handler matching either one
         * accepts both, and a receiver cannot tell which constant the sender used.
         */
        public final static String ACTION_SCAN = "com.tornenex.tracker.ACTION_STARTSCAN";
        public final static String ACTION_CONNECTING_AFTER_SCAN = "com.tornenex.tracker.ACTION_CONNECTING_AFTER_SCAN";
        public final static String ACTION_CONNECTING_DIRECTLY = "com.tornenex.tracker.ACTION_CONNECTING_DIRECTLY";
        public final static String ACTION_STOPSCAN = "com.tornenex.tracker.ACTION_STOPSCAN";
        public final static String ACTION_STARTSCAN = "com.tornenex.tracker.ACTION_STARTSCAN";

        public final static String ACTION_BLE_NOT_SUPPORT = "com.tornenex.tracker.ACTION_BLE_NOT_SUPPORT";

        /**
         * This is an off/on pair of distinct values.
         */
        public final static String ACTION_BLE_OFF = "com.tornenex.tracker.ACTION_BLE_OFF";
        public final static String ACTION_BLE_ON = "com.tornenex.tracker.ACTION_BLE_ON";

        public final static String ACTION_SCAN_DEV_FOUND = "com.tornenex.tracker.ACTION_SCAN_DEV_FOUND";

        /**
         * These four GATT values are distinct from ACTION_GATT_MANUL_DISCONNECTED below. A handler
         * for ACTION_GATT_DISCONNECTED alone does not match that manual form.
         */
        public final static String ACTION_GATT_CONNECTED = "com.tornenex.tracker.ACTION_GATT_CONNECTED";
        public final static String ACTION_GATT_DISCONNECTED = "com.tornenex.tracker.ACTION_GATT_DISCONNECTED";
        public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.tornenex.tracker.ACTION_GATT_SERVICES_DISCOVERED";
        public final static String ACTION_DATA_AVAILABLE = "com.tornenex.tracker.ACTION_DATA_AVAILABLE";
        public final static String START_APP = "com.tornenex.tracker.START_APP";

        public final static String FINDOTHERDEVICE = "com.tornenex.tracker.FINDOTHERDEVICE";
        public final static String NOTIFICATION_BUTTON_ACTION = "com.tornenex.tracker.NOTIFICATION_BUTTON_ACTION";

        /**
         * These binding and connect/disconnect names are seven distinct strings. The AUTO_ and
         * MANUAL_ forms are separate values, so a handler must list each form it handles.
         */
        public final static String BINDING = "com.tornenex.tracker.BINDING";
        public final static String BINDING_FAILED = "com.tornenex.tracker.BINDING_FAILED";
        public final static String BINDING_REMOVE = "com.tornenex.tracker.BINDING_REMOVE";
        public final static String AUTO_CONNETED = "com.tornenex.tracker.AUTO_CONNETED";
        public final static String MANUAL_CONNETED = "com.tornenex.tracker.MANUAL_CONNETED";
        public final static String MANUAL_DISCONNETED = "com.tornenex.tracker.MANUAL_DISCONNETED";
        public final static String AUTO_DISCONNETED = "com.tornenex.tracker.AUTO_DISCONNETED";

        public final static String ACTION_GATT_MANUL_DISCONNECTED = "com.tornenex.tracker.ACTION_GATT_MANUL_DISCONNECTED";


        public final static String BATTERY_MONITOR = "com.tornenex.tracker.BATTERY_MONITOR";
        public final static String RSSI_MONITOR = "com.tornenex.tracker.RSSI_MONITOR";
        public final static String ACTION_DELETEDEVICE = "com.tornenex.tracker.ACTION_DELETEDEVICE";
        public final static String ADDDEVICE = "com.tornenex.tracker.ADDDEVICE";

        public final static String ACTION_FINDMYDEVICE = "com.tornenex.tracker.ACTION_FINDMYDEVICE";
        public final static String FETCHMYDEVICE = "com.tornenex.tracker.FETCHMYDEVICE";
        public final static String NOTIFICATION_BUTTON_CANCEL = "com.tornenex.tracker.NOTIFICATION_BUTTON_CANCEL";
        public final static String NOTIFICATION_BUTTON_SURE = "com.tornenex.tracker.NOTIFICATION_BUTTON_SURE";

        public final static String BATTERY_UPDATA = "com.tornenex.tracker.BATTERY_UPDATA";
        public final static String RSSI_UPDATA = "com.tornenex.tracker.RSSI_UPDATA";
        public final static String SENDLOSTSUCCESS = "com.tornenex.tracker.SENDLOSTSUCCESS";
        public final static String LOCATON_ON = "com.tornenex.tracker.LOCATON_ON";
        public final static String LOCATON_OFF = "com.tornenex.tracker.LOCATON_OFF";
        public final static String TOMAPACTIVITY = "com.tornenex.tracker.TOMAPACTIVITY";

        public final static String BACKGOUNDRECONNECT = "com.tornenex.tracker.BACKGOUNDRECONNECT";
        public final static String ACTION_SRVKILLED = "com.tornenex.tracker.ACTION_SRVKILLED";

        public final static String RSSI = "com.tornenex.tracker.RSSI";


        //Low Power mode
        public final static String LOWLEVELSCANON = "com.tornenex.tracker.LOWLEVELSCANON";
        public final static String LOWLEVELSCANOFF = "com.tornenex.tracker.LOWLEVELSCANOFF";


        /**
         * ACTION_LOGIN, ACTION_LOGOUT and ACTION_SUBSCRIBE have exactly the same values as their
         * namesakes in GlobalAction.DataAction, so those pairs are interchangeable.
         * ACTION_LOCATION is written upper-case after the prefix and matches neither form of
         * "action.location".
         */
        public final static String ACTION_LOGIN = "com.tornenex.tracker.action.login";
        public final static String ACTION_LOGOUT = "com.tornenex.tracker.action.logout";
        public final static String ACTION_SUBSCRIBE = "com.tornenex.tracker.action.subscribe";
        public final static String ACTION_LOCATION = "com.tornenex.tracker.ACTION_LOCATION";

        //Alarm Sound
        public static final String PLAYSOUND_OFF = "com.tornenex.tracker.PLAYSOUND_OFF";
        /**
         * PLAYSOUND_ON, PLAYSOUND_OFF, ACTION_STOPPLAYSOUND and ACTION_PLAYSOUND are four distinct
         * values.
         */
        public static final String PLAYSOUND_ON = "com.tornenex.tracker.PLAYSOUND_ON";
        public static final String ACTION_STOPPLAYSOUND = "com.tornenex.tracker.ACTION_STOPPLAYSOUND";

        // Start GPS Command
        public static final String ACTION_STARTGPS = "com.tornenex.tracker.ACTION_STARTGPS";
        /**
         * This is a start/stop pair of distinct strings.
         */
        public static final String ACTION_STOPGPS = "com.tornenex.tracker.ACTION_STOPGPS";

        //Record
        public static final String ACTION_RECORD = "com.tornenex.tracker.ACTION_RECORD";

        public static final String ACTION_PLAYSOUND = "com.tornenex.tracker.ACTION_PLAYSOUND";

    }
    /**
     * All three inner classes below use the lower-case "com.tornenex.tracker.action." form. Before
     * Java 16, an inner class could declare only compile-time constant static fields, so any
     * static field added here must keep a literal value.
     */
    public  class CameraAction{
        public static final String ACTION_TAKEPICTURE = "com.tornenex.tracker.action.takepicture";
        public static final String ACTION_CAMERA_CLOSE = "com.tornenex.tracker.action.cameraclose";
        public static final String ACTION_CAMERA_OPEN = "com.tornenex.tracker.action.cameraopen";
        public static final String ACTION_ZOOMIN = "com.tornenex.tracker.action.zoomin";
        public static final String ACTION_ZOOMOUT = "com.tornenex.tracker.action.zoomout";
    }

    /**
     * This holds a single constant in the lower-case action form.
     */
    public class GPS{
        public static final String ACTION_LOCATION_SOURCE_SETTINGS = "com.tornenex.tracker.action.location_source_setting";
    }
    /**
     * Same simple name as com.tornenex.tracker.config.DataAction, but the values carry a
     * "com.tornenex.tracker" prefix instead of "tracker". The two classes never match each other's
     * actions, so pick the import with care.
     */
    public  class DataAction{
        /**
         * ACTION_MODIFYPASSCODE, ACTION_MODIFYADMINPASSCODE, ACTION_FENCE, ACTION_PUSHINFO and
         * ACTION_GPSSTATE appear only here and have no counterpart in the top-level DataAction.
         */
        public static final String ACTION_LOGIN = "com.tornenex.tracker.action.login";
        public static final String ACTION_LOGOUT = "com.tornenex.tracker.action.logout";
        public static final String ACTION_FETCHTOKEN = "com.tornenex.tracker.action.fecthtoken";
        public static final String ACTION_UNSUBSCRIBE = "com.tornenex.tracker.action.unsubscribe";
        public static final String ACTION_MODIFYPASSCODE = "com.tornenex.tracker.action.modifypasscode";
        public static final String ACTION_MODIFYADMINPASSCODE = "com.tornenex.tracker.action.modifyadminpasscode";
        public static final String ACTION_MODIFYNICKNAME = "com.tornenex.tracker.action.modifynickname";
        public static final String ACTION_MODIFYREPORTINTERVAL = "com.tornenex.tracker.action.modifyreportinterval";
        public static final String ACTION_MODIFYMARSTER = "com.tornenex.tracker.action.modifymaster";
        public static final String ACTION_FENCE = "com.tornenex.tracker.action.fence";
        public static final String ACTION_LASTPOSITION = "com.tornenex.tracker.action.lastposition";
        public static final String ACTION_WAYPOINTS = "com.tornenex.tracker.action.waypoints";
        public static final String ACTION_WAYPOINTS_TIMELIST = "com.tornenex.tracker.action.waypoints.timelist";
        public static final String ACTION_SUBSCRIBE = "com.tornenex.tracker.action.subscribe";
        public static final String ACTION_DEVICEINFO = "com.tornenex.tracker.action.deviceinfo";
        public static final String ACTION_DELETEFENCE = "com.tornenex.tracker.action.deletefence";
        public static final String ACTION_PUSHINFO = "com.tornenex.tracker.action.pushinfo";
        public static final String ACTION_GPSSTATE = "com.tornenex.tracker.action.gpsstate";
        public static final String EXTRA_KEY = "data_manage_response";
    }
    /**
     * This is a success/failure pair in the lower-case action form.
     */
    public  class Http {
        public static final String SENDSELFLOST_SUCCESS = "com.tornenex.tracker.action.sendselflost_success";
        public static final String SENDSELFLOST_FAILURE = "com.tornenex.tracker.action.sendselflost_failure";
    }
    /**
     * These are int codes compared by value. ERROR_NONE is 0 and the others are 243 to 247 and
     * 255, all distinct, so a test against ERROR_NONE is a test against 0.
     */
    public  class RequestError{
        public static final int ERROR_NONE = 0;
        public static final int ERROR_EXSIT = 246;

        public static final int ERROR_ALREADT_LOST = 243;
        public static final int ERROR_NOT_EXIST = 244;
        public static final int ERROR_SYNCED = 245;
        public static final int ERROR_DB_ERR = 247;
        public static final int ERROR_PARAM_ERROR = 255;
    }
}
