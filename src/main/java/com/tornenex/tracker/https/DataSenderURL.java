/*
 * Holds the addresses of the server's endpoints as constants, each built by appending a path to
 * one private base address, so the base is set in a single place. HttpsAsyncBase.post passes each
 * address through serverUrl, which swaps that base for the tracker.server system property when it
 * is set, so the whole list can be pointed at another server at once.
 */
package com.tornenex.tracker.https;

public class DataSenderURL {
	
	/**
	 * Each endpoint constant below starts with this exact text, and serverUrl in HttpsAsyncBase
	 * matches it as a prefix, so a new value here must also appear in that list or the
	 * tracker.server override stops applying.
	 */
	private static final String SERVER_URL = "https://app.tracker.example";
	/**
	 * Not built on SERVER_URL and uses plain http, so it starts with neither base in serverUrl's
	 * list and is never rewritten by it.
	 */
	public static final String RENEW_URL = "http://renew.tracker.example";
	
	public static final String FAMILYLIST_URL = SERVER_URL + "/php/appif/getsublist.php";
	public static final String LASTPOSITION_URL = SERVER_URL + "/php/appif/lastpos.php";
	public static final String RECORDE_URL = SERVER_URL + "/php/appif/lastrec.php";
	/**
	 * Only the base plus a trailing slash, unlike the others, so a path has to be appended to
	 * reach anything beyond the server root.
	 */
	public static final String RECORDDOWN_URL = SERVER_URL + "/";
	public static final String WAYPOINTS_URL = SERVER_URL + "/php/appif/waypoints.php";
    public static final String RESETADMINPWD_URL = SERVER_URL + "/php/appif/resetadminpwd.php";
    public static final String RESETUSREPWD_URL =  SERVER_URL + "/php/appif/resetuserpwd.php";

    public static final String CHANGE_ADMIN_URL = SERVER_URL + "/php/appif/adminchange.php";
    public static final String LOGIN_URL = SERVER_URL + "/php/appif/exlogin.php";
	public static final String DEVICEINFO_URL = SERVER_URL +"/php/appif/getdevinfo.php";
	public static final String SETTING_URL = SERVER_URL +"/php/appif/setting.php";
	
	public static final String INVITE_USER_URL = SERVER_URL + "/php/appif/adminrequestuser.php";
	public static final String REQUEST_USER_URL = SERVER_URL + "/php/appif/requestuser.php";
	public static final String VERIFY_USER_REG_URL = SERVER_URL + "/php/appif/adminexverifyuserreg.php";
    public static final String VERIFY_USERREG_URL = SERVER_URL + "/php/appif/exverifyuserreg.php";
    public static final String VERIFY_ADD_FAMILY_URL = SERVER_URL + "/php/appif/adminaddfamily.php";
	public static final String VERIFY_DEL_FAMILY_URL = SERVER_URL + "/php/appif/admindelfamily.php";
	public static final String FETCH_ADMIN_PSW_URL = SERVER_URL + "/php/appif/fetchadminpwd.php";
	public static final String RETRIEVE_PASSWORD_URL = SERVER_URL + "/php/appif/fetchpwd.php";

    public static final String SUBSCRIBE_URL = SERVER_URL + "/php/appif/subscribe.php";
	public static final String UNSUBSCRIBE_URL = SERVER_URL + "/php/appif/unsubscribe.php";
	public static final String UNSUBSCRIBE_MASTER_URL = SERVER_URL + "/php/appif/adminunsubscribe.php";
	public static final String SUBSCRIBE_MASTER_URL = SERVER_URL + "/php/appif/adminsubscribe.php";
	
	public static final String CHECKSEC_URL = SERVER_URL + "/php/appif/checksec.php";
    public static final String LOGOUT_URL = SERVER_URL + "/php/appif/logout.php";
	public static final String SET_AVATAR_URL = SERVER_URL +"/php/appif/setavatar.php";
	
	public static final String GET_FENCE_URL = SERVER_URL +"/php/appif/getdevfence.php";
	public static final String FENCE_URL = SERVER_URL +"/php/appif/fence.php";
	public static final String UNREADMSGS_URL = SERVER_URL + "/php/appif/unreadmsgs.php";
	public static final String SET_CONTACT_URL = SERVER_URL +"/php/appif/getdevphb.php";
	public static final String CONTACT_SETTING_URL = SERVER_URL +"/php/appif/pbsetting.php";
	public static final String SPORT_URL =  SERVER_URL +"/php/appif/exmotion.php";

    public static final String SET_USERPSW_URL = SERVER_URL +"/php/appif/setuserpwd.php";
	
	public static final String GET_FRIEND_URL = SERVER_URL +"/php/appif/getdevfriend.php";
	public static final String GET_DEVICE_SETTING_URL = SERVER_URL +"/php/appif/getdevconf.php";
	public static final String GET_LOG_DEV_URL = SERVER_URL +"/php/appif/getlogdev.php";
	
	
	
	/**
	 * Same values as HttpsAsyncBase's own HTTPS_PORT and HTTP_PORT, which are the ones passed to
	 * AsyncHttpClient, so changing only these two leaves the client's ports as they are.
	 */
	public static final int HTTPS_PORT = 1213;
	public static final int HTTP_PORT = 80;
	public static final String PUSHINFO_URL = SERVER_URL + "/php/appif/push.php";

}
