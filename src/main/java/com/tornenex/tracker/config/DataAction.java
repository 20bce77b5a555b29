/*
 * Holds the action strings and one extra key that parts of the tracker app pass to each other.
 * They are grouped loosely into measurement data, account data, menus, fences, screen moves and
 * BLE scan states. Every value except EXTRA_KEY starts with "tracker.action.". All are
 * compile-time String constants, so Java copies them into each class that reads them, and an
 * edited value takes effect there only after that class is recompiled.
 */
package com.tornenex.tracker.config;

/**
 * Only static constants are declared here. Matching is by exact string, so sender and receiver
 * must agree on the value, not on the constant name. For example, ACTION_LOGIN here is
 * "tracker.action.login", which never equals GlobalAction.Common.ACTION_LOGIN
 * ("com.tornenex.tracker.action.login").
 */
public class DataAction {

    //Measurement Data Action
    public static final String ACTION_LASTPOSITION = "tracker.action.lastposition";
    /**
     * ACTION_WAYPOINTS_TIMELIST is this value plus ".timelist". Any matcher must compare whole
     * strings, because a prefix test for ACTION_WAYPOINTS would also accept the timelist action.
     */
    public static final String ACTION_WAYPOINTS = "tracker.action.waypoints";
    public static final String ACTION_WAYPOINTS_TIMELIST = "tracker.action.waypoints.timelist";
    public static final String ACTION_FETCHTOKEN = "tracker.action.fecthtoken";
    public static final String ACTION_SOSPOSITION = "tracker.action.sosposition";
    public static final String ACTION_RECORDELIST = "tracker.action.recorderlist";
    public static final String ACTION_SPORTDATA = "tracker.action.sportdata";
    public static final String ACTION_SPORTDATAT_IMELIST = "tracker.action.sportdatatimelist";
    public static final String ACTION_ADMINREQUESTUSER = "tracker.action.adminrequestuser";
    public static final String ACTION_VERIFYADMINREQUESTUSER = "tracker.action.verifyadminrequestuser";

    public static final String ACTION_FINISHFENCEACTIVITY = "tracker.action.finishfenceactivity";

    /**
     * This is a separate value from ACTION_WAYPOINTS, so code that matches only ACTION_WAYPOINTS
     * does not match this one.
     */
    public static final String ACTION_WAYPOINTS_FROM_DANGEROUS_NOTIFICATION = "tracker.action.waypointsFromDangerousNotification";

    //Account Data Action
    public static final String ACTION_HASNOVALIDBUDDY = "tracker.action.hasNoValidBuddy";
    public static final String ACTION_VERIFY = "tracker.action.verify";
    public static final String ACTION_LOGIN = "tracker.action.login";
    public static final String ACTION_LOGOUT = "tracker.action.logout";
    public static final String ACTION_UNSUBSCRIBE = "tracker.action.unsubscribe";
    public static final String ACTION_MODIFYNICKNAME = "tracker.action.modifynickname";
    public static final String ACTION_MODIFYREPORTINTERVAL = "tracker.action.modifyreportinterval";
    public static final String ACTION_MODIFYMARSTER = "tracker.action.modifymaster";
    public static final String ACTION_MODIFYLOGINPASSCODE = "tracker.action.modifyloginpasscode";
    public static final String ACTION_MODIFYMASTERPASSCODE = "tracker.action.modifymasterpasscode";
    public static final String ACTION_MODIFYSUBSCRIBEPASSCODE = "tracker.action.modifysubscribepasscode";
    public static final String ACTION_RETIEVE_PASSWORD = "tracker.action.retrievepassword";

    /**
     * These are open/close pairs for a right and a left menu, and all four values are distinct.
     */
    public static final String ACTION_CLOSERIGHTMENU = "tracker.action.closerightmenu";
    public static final String ACTION_OPENRIGHTMENU = "tracker.action.openrightmenu";
    public static final String ACTION_OPENLEFTMENU = "tracker.action.openleftmenu";
    public static final String ACTION_CLOSELEFTMENU = "tracker.action.closeleftmenu";

    /**
     * ACTION_GETTOKEN and ACTION_SETTOKEN are separate from ACTION_FETCHTOKEN above; the three
     * values are all different.
     */
    public static final String ACTION_GETTOKEN = "tracker.action.gettoken";
    public static final String ACTION_SETTOKEN = "tracker.action.settoken";

    public static final String ACTION_DELFAMILY = "tracker.action.delfamily";
    public static final String ACTION_ADDFAMILY = "tracker.action.addfamily";
    public static final String ACTION_CHANGEADMIN = "tracker.action.changeadmin";
    public static final String ACTION_CHANGEAVATAR = "tracker.action.changeavatar";

    public static final String ACTION_REGISTER = "tracker.action.register";

    public static final String ACTION_GETFAMILYLIST = "tracker.action.getfamilylist";

    public static final String ACTION_REFRESHAVATAR = "tracker.action.refreshavatar";

    public static final String ACTION_FETCHADMINPSW = "tracker.action.fetchadminpwd";

    public static final String ACTION_MASTERPSW = "tracker.action.masterpsw";
    public static final String ACTION_LOGIPSW = "tracker.action.loginpsw";

    public static final String ACTION_FINISHTRAKER = "tracker.action.finishtraker";

    /**
     * These four fence actions and ACTION_START_ADDFENCE, ACTION_START_EDITFENCE and
     * ACTION_FINDFENCELOCATION below are six distinct strings. The START_ forms use
     * "startaddfence" and "starteditfence", so they never collide with "addfence" or "editfence".
     */
    public static final String ACTION_ADDFENCE = "tracker.action.addfence";
    public static final String ACTION_EDITFENCE = "tracker.action.editfence";
    public static final String ACTION_DELETEFENCE = "tracker.action.deletefence";
    public static final String ACTION_ADDBEYONDFENCEPOINT = "tracker.action.addbeyondfencepoint";

    public static final String ACTION_DEVICEINFO = "tracker.action.deviceinfo";

    public static final String ACTION_RESUBSCIRBE = "tracker.action.resubscribe";

    public static final String ACTION_SUBSCRIBE = "tracker.action.subscribe";
    public static final String ACTION_LOCATION = "tracker.action.location";
    public static final String ACTION_START_ADDFENCE = "tracker.action.startaddfence";
    public static final String ACTION_START_EDITFENCE = "tracker.action.starteditfence";
    public static final String ACTION_FINDFENCELOCATION = "tracker.action.findfenceloaction";

    /**
     * These are distinct strings, each with a "movetobaby" or "moveto" suffix after the shared
     * prefix.
     */
    public static final String ACTION_MOVETOBABYZBAR = "tracker.action.movetobabyzbar";
    public static final String ACTION_MOVETOMAPVIEW = "tracker.action.movetomapview";
    public static final String ACTION_MOVETOQRCODESCANNERVIEW = "tracker.action.movetoqrcodescannerview";
    public static final String ACTION_MOVETOBABYSET = "tracker.action.movetobabyset";
    public static final String ACTION_MOVETOBABYINFO = "tracker.action.movetobabyinfo";
    public static final String ACTION_MOVETOBABYINFOSETTING = "tracker.action.movetobabyinfosetting";

    public static final String ACTION_DISABLEPOWEROFF = "tracker.action.disablepoweroff";

    /**
     * These are seven distinct BLE scan and connection states. The values of ACTION_BLE_NOSCANNING
     * and ACTION_BLE_SCANEDDEVICE share the start "tracker.action.blesnocan", so only a full
     * comparison separates them.
     */
    public static final String ACTION_BLE_NOSCANNING = "tracker.action.blesnocanning";
    public static final String ACTION_BLE_STOPPED_SCAN = "tracker.action.blestoppedscan";
    public static final String ACTION_BLE_STARTED_SCAN = "tracker.action.blestartedscan";
    public static final String ACTION_BLE_SCANNING = "tracker.action.blescanning";
    public static final String ACTION_BLE_SCANEDDEVICE = "tracker.action.blesnocaneddevice";
    public static final String ACTION_BLE_CONNECTING = "tracker.action.bleconnecting";
    public static final String ACTION_BLE_CONNECT_FAILURE = "tracker.action.bleconnectfailure";

    public static final String ACTION_SETCHILDDATA = "tracker.action.setChildData";

    /**
     * This has the same "data_manage_response" value as EXTRA_KEY in GlobalAction.Common and
     * GlobalAction.DataAction, so any of the three constants names the same key. Unlike every
     * other value here, it has no "tracker.action." prefix.
     */
    public static final String EXTRA_KEY = "data_manage_response";
}
