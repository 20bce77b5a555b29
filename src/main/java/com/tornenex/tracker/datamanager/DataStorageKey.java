/*
 * String keys for stored user, buddy, waypoint, fence and message fields, plus fixed counts of
 * buddies, masters and fences. Code that stores or looks up values by these strings depends on
 * each string staying unchanged, because the string is what gets matched, not the constant name.
 */
package com.tornenex.tracker.datamanager;

public class DataStorageKey {

	/**
	 * Keys for the current selection: the selected buddy slot, the active user ID and the
	 * password.
	 */
	public static final String ACTIVE_BUDDY_INDEX_KEY = "activeBuddyIndexKey";

	public static final String ACTIVE_USERID_KEY = "activeuserIDKey";

	public static final String USER_PASSWORD_KEY = "userPasswordKey";

	/**
	 * Buddy field keys. Some strings differ from their constant names, such as buddyBirthDay,
	 * buddyDisableTimeKey or buddyPush, so refer to the constant rather than writing the string by
	 * hand.
	 */
	public static final String BUDDIES_KEY = "buddiesKey";

	public static final String BUDDY_INDEX_KEY = "buddyIndexKey";

	public static final String BUDDY_NICKNAME_KEY = "buddyNicknameKey";

	public static final String BUDDY_AVATAR_KEY = "buddyAvatarKey";

	public static final String BUDDY_SEX_KEY = "buddySexKey";

	public static final String BUDD_BIRTHDAY_KEY = "buddyBirthDay";

	public static final String BUDDY_HEIGHT_KEY = "buddyHeightKey";

	public static final String BUDDY_WEIGHT_KEY = "buddyWeightKey";

	public static final String BUDDY_PHONENUMBER_KEY = "buddyPhoneNumberKey";

	public static final String BUDDY_ROLE_INDEX_KEY = "buddyRoleIndexKey";

	public static final String BUDDY_PUSH_TOKEN_KEY = "buddyPushTokenKey";

	public static final String BUDDY_REPORT_INTERVAL_KEY = "buddyReportIntervalKey";

	public static final String BUDDY_ALARM_TIME_KEY = "buddyAlarmTimeKey";

	public static final String BUDDY_CLASSDISABLE_TIME_KEY = "buddyDisableTimeKey";

	public static final String BUDDY_IMEI_KEY = "buddyImeiKey";

	public static final String BUDDY_PASSCODE_KEY = "buddyPasscodeKey";

	public static final String BUDDY_ISADMIN_KEY = "buddyIsAdminKey";

	public static final String BUDDY_ADMIN_PASSCODE_KEY = "buddyAdminPasscodeKey";

	public static final String BUDDY_MASTERS_KEY = "buddyMastersKey";

	public static final String BUDDY_MESSAGES_KEY = "buddyMessagesKey";

	public static final String BUDDY_VOLTAGE_KEY = "buddyVoltageKey";

	public static final String BUDDY_SIGNAL_KEY = "buddySignalKey";

	public static final String BUDDY_TIMING_POWER_KEY = "buddyTimingPowerOffKey";

	public static final String BUDDY_WAYPOINTS_KEY = "buddyWaypointsKey";

	public static final String BUDDY_FENCES_KEY = "buddyFencesKey";

	public static final String BUDDY_STEPTARGET_VALUE_KEY = "buddyStepTargetValueKey";

	public static final String BUDD_RENEWPUSH_KEY = "buddyPush";

	/**
	 * Waypoint field keys, one for each attribute of a recorded position, such as date, time,
	 * signal, coordinates and geocoded address.
	 */
	public static final String WAYPOINT_INDEX_KEY = "waypointIndexKey";

	public static final String WAYPOINT_DATE_KEY = "waypointDateKey";

	public static final String WAYPOINT_TIME_KEY = "waypointTimeKey";

	public static final String WAYPOINT_SIGNAL_KEY = "waypointSignalKey";

	public static final String WAYPOINT_DURATION_KEY = "waypointDurationKey";

	public static final String WAYPOINT_LOCATION_TYPE_KEY = "waypointLocationTypeKey";

	public static final String WAYPOINT_RADIAN_KEY = "waypointRadianKey";

	public static final String WAYPOINT_ACCURACY_KEY = "waypointAccuracyKey";

	public static final String WAYPOINT_STEPDISTANCE_KEY = "waypointStepDistanceKey";

	public static final String WAYPOINT_VOLTAGE_KEY = "waypointVoltageKey";

	public static final String WAYPOINT_COORDINATE_LATITUDE_KEY = "waypointCoordinateLatitudeKey";

	public static final String WAYPOINT_COORDINATE_LONGITUDE_KEY = "waypointCoordinateLongitudeKey";

	public static final String WAYPOINT_UPDATE_TIME_KEY = "waypointUpdateTimeKey";

	public static final String WAYPOINT_WIFILOCATION_KEY = "waypointWiFiLocationKey";

	public static final String WAYPOINT_REGEOCODE_KEY = "waypointReGeocodeKey";
	
	public static final String WAYPOINT_LOCALADDRESS_KEY = "waypointLocalAddressKey";

	/**
	 * Fence field keys: name, name index, address, center coordinates, radius, interval, in/out
	 * setting and geocode.
	 */
	public static final String FENCE_INDEX_KEY = "fenceIndexKey";

	public static final String FENCE_NAME_KEY = "fenceNameKey";

	public static final String FENCE_NAMEINDEX_KEY = "fenceNameIndexKey";

	public static final String FENCE_ADDRESS_KEY = "fenceAddressKey";

	public static final String FENCE_CENTER_LONGITUDE_KEY = "fenceCenterLongitudeKey";

	public static final String FENCE_CENTER_LATITUDE_KEY = "fenceCenterLatitudeKey";

	public static final String FENCE_RADIUS_KEY = "fenceRadiusKey";

	public static final String FENCE_INTERVAL_KEY = "fenceIntervalKey";

	public static final String FENCE_INOUT_KEY = "fenceInOutKey";
	
	public static final String FENCE_REGEOCODE_KEY = "fenceReGeocodeKey";

	/**
	 * Message field keys. The longitude key's string starts messageLE, not messageBLE like the
	 * latitude key, so it must be matched exactly as written.
	 */
	public static final String MESSAGE_TYPE_KEY = "messageTypeKey";

	public static final String MESSAGE_DATE_KEY = "messageDateKey";

	public static final String MESSAGE_HAS_READ_KEY = "messageHasReadKey";

	public static final String MESSAGE_BLEDISCONNECT_LATITUDE_KEY = "messageBLEDisconnectLatitudeKey";

	public static final String MESSAGE_BLEDISCONNECT_LONGITUDE_KEY = "messageLEDisconnectLongitudeKey";

	/**
	 * USERID_KEY (userIDKey) is a different string from ACTIVE_USERID_KEY (activeuserIDKey), so
	 * the two never address the same value.
	 */
	public static final String USERID_KEY = "userIDKey";

	public static final String USER_NICKNAME_KEY = "userNicknameKey";

	public static final String USER_AVATAR_KEY = "userAvatarKey";

	public static final String MASTERS_LIST_KEY = "mastersListKey";

	public static final String MASTER_KEY = "masterKey";

	public static final String MASTER_INDEX_KEY = "masterIndexKey";

	/**
	 * Voice-record keys: the path and name of a message record, plus a general record path.
	 */
	public static final String MESSAGE_RECORD_PATH_KEY = "messageRecordPathKey";

	public static final String MESSAGE_RECORD_NAME_KEY = "messageRecordNameKey";

	public static final String RECORD_PATH_KEY = "recordPathKey";

	public static final String USERTOKEN_KEY = "usertokenKey";

	public static final String USERS_KEY = "usersKey";

	/**
	 * UserConnect treats buddy slots as 1 through this value, and most of its loops and range
	 * checks use this constant. ifImeiExist loops to a literal 6 instead, so changing this value
	 * does not change that loop.
	 */
	public static final int BUDDY_TOTAL_COUNT = 6;

	/**
	 * Same value as UserConnectList.TOTAL_MASTER_COUNT, but a separate constant, so the two must
	 * be changed together to stay equal.
	 */
	public static final int MASTER_TOTAL_COUNT = 6;

	/**
	 * Likewise matches UserConnectList.TOTAL_FENCE_COUNT as a separate constant.
	 */
	public static final int FENCE_TOTAL_COUNT = 2;
}
