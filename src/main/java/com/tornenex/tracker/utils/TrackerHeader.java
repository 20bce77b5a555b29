/*
 * Holds shared constants: string values named as actions and result codes for login, registration,
 * subscription, family members, fences, voice talk, waypoints and SOS positions, plus int timeouts
 * for progress dialogs. Code that raises an event and code that reacts to it must read the same
 * constant, because the strings match only when identical. Every field is public static final with
 * a literal initializer, so Java treats each as a compile-time constant and copies its value into
 * the classes that use it; after changing a value, those classes must be recompiled too. The class
 * holds no state and computes nothing at run time.
 */
package com.tornenex.tracker.utils;

/**
 * 头文件
* <br>类描述: ACTION 和 进度弹出框 超时时间
*/
public class TrackerHeader {
	/** 有新消息 */
	public static final String ACTION_HAVAMSG = "trackeractionhavamsg";
	/**
	 * Success counterpart to LOGIN_FAILED_ACTION below; its value is camel case like most action
	 * strings here.
	 */
	public static final String LOGIN_SUCCESSFUL_ACTION="loginSuccessfulAction";
	/** 读取唯一识别码错误  */
	public static final String LOGIN_ERROR_UNREGISTER="unRegister";
	/** 登录失败ACTION  */
	public static final String LOGIN_FAILED_ACTION="loginFailedAction";
	/** 刷新左边Fragment数据 LocBabyListFragment */
	public static final String REFRESH_LEFT_FRAGMENT_DATA_ACTION="refreshLeftFragmentDataAction";
	/** 刷新右边Fragment 数据  */
	public static final String REFRESH_RIGHT_FRAGMENT_DATA_ACTION="refreshRightFragmentDataAction";
	/** 订阅成功Action */
	public static final String SUBSCRIBE_SUCCESSFUL_ACTION = "subscribeSuccessfulAction";
	/** 取消成功Action  */
	public static final String UNSUBSCRIBE_SUCCESSFUL_ACTION = "unsubscribeSuccessfulAction";
	/**
	 * Failure counterpart to UNSUBSCRIBE_SUCCESSFUL_ACTION; the two values differ, so the outcome
	 * is told apart only by which constant is used.
	 */
	public static final String UNSUBSCRIBE_FAILED_ACTION = "unsubscribeFailedAction";
	/** 最后一次中心位置请求失败  */
	public static final String LASTPOSITION_FAILED_ACTION = "lastpositionFailedAction";
	/** 退出 成功 ACTION */
	public static final String LOGOUT_SUCCESS_ACTION = "logoutSuccessAction";
	/** 关闭tracker 界面ACTION */
	public static final String LOGOUT_SUCCESS_TRACKER_ACTION = "logoutSuccessFinishTrackerAction";
	/** 退出失败ACTION  */
	public static final String LOGOUT_FAILED_ACTION = "logoutFailedAction";
	/** 退出 ACTION   */
	public static final String LOGOUT_ACTION = "logoutAction";
	/** 删除亲人成功ACTION  */
	public static final String DELFAMILY_SUCCESSFUL_ACTION = "delFamilySuccessfulAction";
	/** 删除亲人失败 ACTION 	 */
	public static final String DELFAMILY_FAILED_ACTION = "delFamilyFailedAction";
	/** 密码错误 */
	public static final String LOGIN_PSWWRONG_ACTION = "loginPswWrong";
	/** 设置token ACTION */
	public static final String SET_TOKEN_SUCCESS_ACTION = "setTokenSuccessAction";
	/**
	 * Failure outcome paired with SET_TOKEN_SUCCESS_ACTION above.
	 */
	public static final String SET_TOKEN_FAILED_ACTION = "setTokenFailedAction";
	/** 注册 ACTION */
	public static final String REGISTER_TOKEN_ACTION = "registerTokenAction";
	/** 注册失败ACTION */
	public static final String REGISTERED_ACTION = "registerfailureAction";
	/**
	 * These registration codes are upper case with underscores, unlike the action names around
	 * them; if they are compared with String.equals, case must match exactly.
	 */
	public static final String REGISTERED_SMS_DIDNOTSEND = "ERROR_USER_SMS_DIDNOTSEND";
	public static final String REGISTERED_VER_SMS_NOTFINISH = "ERROR_VER_SMS_NOTFINISH";
	public static final String REGISTERED_VER_SMS_FAILED = "ERROR_VER_SMS_FAILED";
	public static final String REGISTERED_CODE_ERROR = "ERROR_SMS_CODE_ERR";
	/**
	 * The SMS code timeout value keeps the ERROR_ prefix that every code in this group shares.
	 */
	public static final String REGISTERED_CODE_TIMEOUT = "ERROR_SMS_CODE_TIMEOUT";

	/** 发送短信ACTION */
	public static final String SENT_SMS_ACTION = "sentSMSAction";
	/** 短信送达ACTION */
	public static final String DELIVERY_SMS_ACTION = "deliverySMSAction";
	/** 取回密码失败 */
	public static final String RETRIEVE_PASSWORD_FAILED_ACTION = "retrievePasswordFailedAction";
	/** 获取token成功和失败*/
	public static final String GET_TOKEN_SUCCESS_ACTION = "getTokenSuccessAction";
	/**
	 * Failure half of the token-fetch pair whose comment sits above GET_TOKEN_SUCCESS_ACTION.
	 */
	public static final String GET_TOKEN_FAILED_ACTION = "getTokenFailedAction";
	/** 发起语音请求*/
	public static final String TALK_GET_VOICE_ACTION = "talkgetvoiceaction";
	/**
	 * This holds its own string, distinct from TALK_GET_VOICE_ACTION, so a receiver filtering on
	 * either constant gets only its own broadcasts.
	 */
	public static final String TALK_GET_IMAGE_ACTION = "talkgetimageaction";
	/**
	 * Its value differs from the other talk actions, so a reconnect is told apart from voice and
	 * image requests.
	 */
	public static final String TALK_SOCKET_RECONNECT_ACTION = "talksoketconnectaction";

	/**
	 * Status request for the talk group, all lower case like its neighbours.
	 */
	public static final String TALK_GET_STATUS_ACTION = "talkgetstatusaction";
	/** 发起语音成功*/
	public static final String GET_VOICE_SUCC = "getvoicesucc";
	/**
	 * TALK_GET_DRESS_SUCC and GET_DRESS_SUCC hold different values, so code that matches one does
	 * not match the other.
	 */
	public static final String TALK_GET_DRESS_SUCC = "talkgetdresssucc";
	public static final String GET_DRESS_SUCC = "getdresssucc";
	/** 获取位置成功*/
	public static final String GET_LOC_SUCC = "getlocsuccaction";
	/** 发送语音操作失败*/
	public static final String TALK_SEND_FAIL_ACTION = "talksendfailAction";
	/** 发送语音操作成功*/
	public static final String TALK_SEND_SUCC_ACTION = "talksendsuccAction";
	/** 发送语音时设备不在线*/
	public static final String TALK_SEND_NOONLIEN_ACTION = "talksendnoonlineAction";
	/** 接收语音操作超时*/
	public static final String TALK_GET_VOICE_TIMEOUT_ACTION = "talkgetvoicetimeoutaction";;
	/** 错误码 ACTION */
	public static final String ERR_CODE_ACTION = "errcodeAction";
	/**获取微记列表 */
	public static final String GET_RECORDERS_SUCC= "getrecorderssucc";
	/**token 错误*/
	public static final String TOKEN_ERROR_ACTION= "tokenErrorAction";
	/**token error  left */
	public static final String TOKEN_ERROR_LEFT= "tokenerrorleft";
	/**进度提示超时时间默认值*/
	public static final int PROGRESSDIALOG_DEFAULT_TIMEOUT =10;
	/**发送命令等待 超时时间*/
	public static final int PROGRESSDIALOG_COMMAND_TIMEOUT=20;
	/**注册默认值时间*/
	public static final int PROGRESSDIALOG_REGISTER_TIMEOUT=10;
	/**同步数据的默认时间*/
	public static final int PROGRESSDIALOG_SYNCDATA_TIMEOUT=60;
	/**登陆的默认时间*/
	public static final int PROGRESSDIALOG_LOGIN_TIMEOUT =30;
	/**获取数据的超时时间*/
	public static final int PROGRESSDIALOG_GETDATA_TIMEOUT=30;
	/**订阅失败ACTION*/
	public static final String SUBSCRIBE_PASSWORD_ERROR="subscribePasswordError";
	/**
	 * Its string is subscribeExisted, so code comparing literals must use that text rather than
	 * one built from the constant's name.
	 */
	public static final String SUBSCRIBE_ROLE_IS_INUSE="subscribeExisted";
	/**
	 * Third subscription failure value, distinct from the two above.
	 */
	public static final String SUBSCRIBE_EXISTED_IN_LIST="subscribeExistedInList";

	/**增加家庭网络错误ACTION*/
	public static final String ERROR_ADDUSER_LIST_FULL="erroradduserlistfull";
	/**
	 * Shares the lower-case error style of ERROR_ADDUSER_LIST_FULL, though its value names a
	 * delete rather than an add.
	 */
	public static final String ERROR_DELUSER_LIST_NOT_FOUND="errordeluserlistnotfound";
	public static final String ERROR_ADDUSER_ROLE_UNAVAILABLE="erroradduserroleunavailable";
	/**手机正在接收滴滴滴手机验证短信，请稍等*/
	public static final String ERROR_ADDUSER_VER_SMS_NOTFINISH="erroradduserversmsnotfinish";




	/** 获取设备信息成功ACTION  */
	public static final String GET_DEVICEINFO_SUCCESS_ACTION = "getDeviceInfoSuccessAction";
	/** 获取设备信息失败ACTION  */
	public static final String GET_DEVICEINFO_FAILED_ACTION = "getDeviceInfoFailedAction";
	/** 设置电子围攻 成功和失败ACTION */
	public static final String FENCE_SETTINGS_SUCCESS_ACTION = "fenceSettingsSuccessAction";
	/**
	 * Failure half of the fence-settings pair.
	 */
	public static final String FENCE_SETTINGS_FAILURE_ACTION = "fenceSettingsFailureAction";
	/** 删除电子围栏成功和失败ACTION */
	public static final String FENCE_DELETE_SUCCESS_ACTION = "deleteFenceSuccessAction";
	/**
	 * Fence delete values start with delete while their names start with FENCE_, so searching for
	 * one by the other's text misses it.
	 */
	public static final String FENCE_DELETE_FAILURE_ACTION = "deleteFenceFailureAction";
	/** 切换管理员码成功和失败ACTION */
	public static final String CHANGEADMIN_SUCCESSFUL_ACTION= "changeAdminSuccessfulAction";
	public static final String CHANGEADMIN_FAILED_ACTION= "changAdminFailedAction";
	/** 获取成员列表成功和失败ACTION */
	public static final String GET_FAMILY_LIST_SUCCESSFUL_ACTION= "tracker.action.getFamilylistSuccessfulAction";
	/**
	 * Both family-list values carry the tracker.action. prefix, as FAMILY_REQUEST_ADD does, unlike
	 * the unprefixed action strings elsewhere here.
	 */
	public static final String GET_FAMILY_LIST_FAILED_ACTION= "tracker.action.getFamilylistFailedfulAction";
	/** 获取轨迹查询时间成功和失败ACTION */
	public static final String WAYPOINT_TIMELIST_FAILED_ACTION = "waypointTimelistFailedAction";
	public static final String WAYPOINT_IS_EMPTY_ON_SERVICE = "waypointIsEmptyOnService";
	/**
	 * Waypoint success and failure values, kept apart from the time-list failure above.
	 */
	public static final String WAYPOINT_SUCCESSFUL_ACTION = "waypointSuccessfulAction";
	public static final String WAYPOINT_FAILED_ACTION = "waypointFailedAction";
	/** 获取录音 url 文件成功和失败ACTION  */
	public static final String GET_RECORDERURL_SUCCESSFUL_ACTION = "getRecorderUrlSuccessfulAction";
	/**
	 * Failure half of the recorder URL pair.
	 */
	public static final String GET_RECORDERURL_FAILED_ACTION = "getRecorderUrlFailedAction";
	/** sos求救信息成功和失败ACTION */
	public static final String SOSPOSITION_SUCCESSFUL_ACTION= "sospositionSuccessfulAction";
	/**
	 * Failure half of the SOS position pair.
	 */
	public static final String SOSPOSITION_FAILED_ACTION= "sospositionFailedAction";
	/** 添加家庭请求ACTION  */
	public static final String FAMILY_REQUEST_ADD = "tracker.action.familyrequestaddAction";
	/** 增加家庭成功ACTION */
	public static final String ADDFAMILY_SUCCESSFUL = "addFamilySuccessful";

}
