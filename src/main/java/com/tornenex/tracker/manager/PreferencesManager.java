package com.tornenex.tracker.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.tornenex.tracker.utils.DESCoder;
import com.tornenex.tracker.utils.TrackerLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton over one private SharedPreferences file. Every write uses commit(), which blocks until
 * the value is written; only clear() returns the success flag.
 */
public class PreferencesManager {
	private static PreferencesManager sInstance = null;	// 单例
	private static final String PREF_NAME = "com.tornenex.tracker";	// 文件存储的名称
	
	/**
	 * Static and set only by the constructor. Every getter and setter uses it without a null
	 * check, so getInstance must first succeed with a non-null context.
	 */
	private static SharedPreferences mPref = null;	// 首选项
	
	/**
	 * Several keys are prefixes. The stored key is the constant with the user ID, and sometimes
	 * the IMEI, appended, e.g. "LastActivedIMEI" + "u1".
	 */
	private final String LAST_ACTIVED_IMEI = "LastActivedIMEI";	// 上次激活的 IMEI
	private final String LAST_STEP_TARGET_VALUE = "LastStepTargetValue";	// 上次步数目标值
	private final String LAST_LOGIN_USERID = "LastLoginUserID";	// 上次登录的 UserID
	private final String LAST_LOGIN_USER_PASSWORD = "LastLoginUserPassword";	// 上次登录的 UserPassword
	private final String LAST_ACTIVED_USERID = "LastActivedUserID";	// 上次激活设备的 UserID
	private final String LAST_ACTIVED_USER_PASSWORD = "LastActivedUserPassword";	// 上次激活设备的 UserPassword
	private final String ALARM_ISOPEN = "AlarmIsOpen";	// 闹钟状态
	private final String ALARM_TIME = "AlarmTime";	// 闹钟时刻
	private final String ALARM_WEEK_STRING = "AlarmWeekString";	// 闹钟重复周
	private final String ALARM_COMMAND = "AlarmCommand";	// 闹钟命令
	private final String CONTACT_LIST = "contactlist";	// 通迅录
	private final String IS_FIRST_ENTER = "FirstEnter";	// 是否首次加载
	private final String FIRMWARE_VERSION = "FirmWare";	// 固件版本号
	private final String SAVED_BUDDY_INDEX = "SavedBuddyIndex";// 之前保存的 buddy 的编号
	private final String SAVED_HARDWARE_VERSION = "SavedHwVersion";//[{imei:xxx,version:xxx}{imei:xxx,version:xxx}]
	private final String IGNORE_SW_VERSION = "IgnoreSwVersion";	// 是否忽略这个版本的更新
	private final String VIBRATE_SETTING = "VibrateSetting";	// 震动设置
	private final String SOUND_SETTING = "SoundSetting";	// 声音设置
	
	
	private PreferencesManager(Context context) {
		if (context != null) {
			mPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		}
	}
	
	/**
	 * The context is used only on the first successful call; later calls return the same instance
	 * whatever they pass. Returns null until it has been called once with a non-null context.
	 */
	public static synchronized PreferencesManager getInstance(Context context) {
		if (sInstance == null && context != null) {
			sInstance = new PreferencesManager(context);
		}
		return sInstance;
	}

	
	/**
	 * 获取上次激活的 IMEI
	 * @param userID  用户的 UserID
	 * @return IMEI ，空字符串代表没有 IMEI
	 */
	public String GetLastActivedIMEI(String userID) {
		// A null userID returns "" without reading the preferences.
		String IMEI = "";
		if (userID != null) {
			IMEI = mPref.getString(LAST_ACTIVED_IMEI + userID, "");
		}
		
		return IMEI;
	}
	
	
	/**
	 * 设置上次激活的 IMEI
	 * @param userID  用户的 UserID
	 * @param IMEI  Buddy 的 IMEI
	 */
	public void SetLastActivedIMEI(String userID, String IMEI) {
		if (userID != null && IMEI != null) {
			TrackerLog.println(TrackerLog.getFileLineMethod(), "userID = " + userID + ", imei = " + IMEI);

			mPref.edit().putString(LAST_ACTIVED_IMEI + userID, IMEI).commit();
		}
	}
	

	/**
	 * 获取上次步数目标值
	 * @param userID  用户的 UserID
	 * @param IMEI  Buddy 的 IMEI
	 * @return 步数目标值，默认为 0
	 */
	public int GetLastStepTargetValue(String userID, String IMEI) {
		int stepTargetValue = 0;

		if (userID != null && IMEI != null) {
			// The key is the prefix, then userID, then IMEI, joined directly, e.g.
			// "LastStepTargetValue" + "u1" + "imei1". Absent means 0.
			stepTargetValue = mPref.getInt(LAST_STEP_TARGET_VALUE + userID + IMEI, 0);
		}

		return stepTargetValue;
	}


	/**
	 * 设置步数目标值
	 * @param userID  用户的 UserID
	 * @param IMEI  Buddy 的 IMEI
	 */
	public void SetLastStepTargetValue(String userID, String IMEI, int value) {
		if (userID != null && IMEI != null) {
			TrackerLog.println(TrackerLog.getFileLineMethod(), "userID = " + userID + ", imei = " + IMEI +", step target value = " + value);

			mPref.edit().putInt(LAST_STEP_TARGET_VALUE + userID + IMEI, value).commit();
		}
	}


	/**
	 * 保存硬件版本号
	 * @param hashMap IMEI 到硬件版本号的映射
	 */
	public void SetHardWareVersion(HashMap hashMap){
		// Saved as a JSON array of {imei, version} objects in HashMap iteration order. Keys must
		// be String and values Integer, or the casts throw ClassCastException.
		Iterator it = hashMap.entrySet().iterator();
		JSONArray jsonArray = new JSONArray();
		int i=0;
		while(it.hasNext()){
			JSONObject jsonObject = new JSONObject();
			Map.Entry entry = (Map.Entry) it.next();
			String Key = (String)entry.getKey();
			int version = (Integer)entry.getValue();
			try {
				jsonObject.put("imei",Key);
				jsonObject.put("version",version);
				jsonArray.put(i++,jsonObject);
				// Rewrites the whole array after each entry, so the last write holds every entry.
				// An empty map writes nothing and leaves the earlier saved array in place.
				mPref.edit().putString(SAVED_HARDWARE_VERSION,jsonArray.toString()).commit();
			}catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public HashMap GetHardWareVersion(){
		HashMap resultMap = null;
		// Returns null, not an empty map, when nothing was saved or the stored text does not parse
		// as a JSON array.
		String hardWareVersion = mPref.getString(SAVED_HARDWARE_VERSION, "");
		try {
			JSONArray jsonArray  = new JSONArray(hardWareVersion);
			resultMap = new HashMap();
			for(int i=0;i<jsonArray.length();i++){
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String imei = jsonObject.getString("imei");
				int version = jsonObject.getInt("version");
				resultMap.put(imei,version);
			}

		}catch (JSONException e){
			e.printStackTrace();
			resultMap = null;
		}
		return resultMap;
	}
	
	/**
	 * 获取上次登录的 UserID
	 * @return UserID
	 */
	public String GetLastLoginUserID() {
		// Null if no user ID has ever been saved.
		String lastLoginUserID = mPref.getString(LAST_LOGIN_USERID, null);
		
		TrackerLog.println(TrackerLog.getFileLineMethod(), "lastLoginUserID = " + lastLoginUserID);
		return lastLoginUserID;
	}
	
	
	/**
	 * 设置上次登录的 UserID
	 * @param userID  UserID
	 */
	public void SetLastLoginUserID(String userID) {
		if (userID != null) {
			TrackerLog.println(TrackerLog.getFileLineMethod(), "userID = " + userID);
			
			mPref.edit().putString(LAST_LOGIN_USERID, userID).commit();
		}
	}
	
	
	/**
	 * 获取上次登录的 UserPassword
	 * @return UserPassword
	 */
	public String GetLastLoginUserPassword() {
		// The stored value is DESCoder output. Decoding must use the same key as
		// SetLastLoginUserPassword, or the saved password cannot be read back.
		String encodePassword = mPref.getString(LAST_LOGIN_USER_PASSWORD, null);
		String decodePassword = (new DESCoder("YOUR_DES_KEY_HERE")).ebotongDecrypto(encodePassword);
		
		TrackerLog.println(TrackerLog.getFileLineMethod(), "encodePassword = " + encodePassword);
		return decodePassword;
	}
	
	
	/**
	 * 设置上次登录的 UserPassword
	 * @param password  UserPassword
	 */
	public void SetLastLoginUserPassword(String password) {
		if (password != null) {
			String encodePassword = (new DESCoder("YOUR_DES_KEY_HERE")).ebotongEncrypto(password);
			TrackerLog.println(TrackerLog.getFileLineMethod(), "encodePassword = " + encodePassword);

			// If encoding gives null, nothing is written and the earlier stored password stays.
			if(encodePassword != null) {
				mPref.edit().putString(LAST_LOGIN_USER_PASSWORD, encodePassword).commit();
			}
		}
	}
	
	
	/**
	 * 获取上次激活设备的 UserID
	 * @return UserID
	 */
	public String GetLastActivedUserID() {
		String lastActivedUserID = mPref.getString(LAST_ACTIVED_USERID, null);
		
		TrackerLog.println(TrackerLog.getFileLineMethod(), "lastActivedUserID = " + lastActivedUserID);
		return lastActivedUserID;
	}
	
	
	/**
	 * 设置上次激活设备的 UserID
	 * @param userID  UserID
	 */
	public void SetLastActivedUserID(String userID) {
		if (userID != null) {
			TrackerLog.println(TrackerLog.getFileLineMethod(), "userID = " + userID);
			
			mPref.edit().putString(LAST_ACTIVED_USERID, userID).commit();
		}
	}

	
	/**
	 * 获取上次激活设备的 UserPassword
	 * @return UserPassword
	 */
	public String GetLastActivedUserPassword() {
		String encodePassword = mPref.getString(LAST_ACTIVED_USER_PASSWORD, null);
		String decodePassword = (new DESCoder("YOUR_DES_KEY_HERE")).ebotongDecrypto(encodePassword);
		
		TrackerLog.println(TrackerLog.getFileLineMethod(), "encodePassword = " + encodePassword);
		return decodePassword;
	}
	
	
	/**
	 * 设置上次激活设备的 UserPassword
	 * @param password  UserPassword
	 */
	public void SetLastActivedUserPassword(String password) {
		if (password != null) {
			String encodePassword = (new DESCoder("YOUR_DES_KEY_HERE")).ebotongEncrypto(password);
			TrackerLog.println(TrackerLog.getFileLineMethod(), "encodePassword = " + encodePassword);
			
			password = encodePassword;
		}
		
		// Unlike the login password, this also runs for a null password. SharedPreferences treats
		// putString with null as remove, so a null password deletes the entry.
		mPref.edit().putString(LAST_ACTIVED_USER_PASSWORD, password).commit();
	}
	
	
	/**
	 * 获取闹钟状态
	 * @return true - 开启 ， false - 关闭
	 */
	public boolean GetAlarmStatus() {
		boolean IsOpen = mPref.getBoolean(ALARM_ISOPEN, false);

		return IsOpen;
	}

	/**
	 * 设置闹钟状态
	 * @param IsOpen true - 开启 ， false - 关闭
	 */
	public void SetAlarmStatus(boolean IsOpen) {
		mPref.edit().putBoolean(ALARM_ISOPEN, IsOpen).commit();
	}


	/**
	 * 获取闹钟时间
	 * @return 闹钟时间
	 */
	public String GetAlarmTime() {
		String alarmTime = mPref.getString(ALARM_TIME, null);

		return alarmTime;
	}

	/**
	 * 设置闹钟时间
	 * @param alarmTime 闹钟时间
	 */
	public void SetAlarmTime(String alarmTime) {
		if (alarmTime != null) {
			mPref.edit().putString(ALARM_TIME, alarmTime).commit();
		}
	}


	/**
	 * 获取闹钟重复周信息
	 * @return 闹钟重复周
	 */
	public String GetAlarmWeekString() {
		String weekString = mPref.getString(ALARM_WEEK_STRING, null);

		return weekString;
	}

	/**
	 * 设置闹钟重复周信息
	 * @param weekString 闹钟重复周
	 */
	public void SetAlarmWeekString(String weekString) {
		if (weekString != null) {
			mPref.edit().putString(ALARM_WEEK_STRING, weekString).commit();
		}
	}
	
	
	/**
	 * 获取闹钟命令
	 * @return 闹钟命令
	 */
	public String GetAlarmCommand() {
		String alarmCommand = mPref.getString(ALARM_COMMAND, null);

		return alarmCommand;
	}

	/**
	 * 设置闹钟命令
	 * @param alarmCommand 闹钟命令
	 */
	public void SetAlarmCommand(String alarmCommand) {
		if (alarmCommand != null) {
			mPref.edit().putString(ALARM_COMMAND, alarmCommand).commit();
		}
	}

	
	/**
	 * 是否首次加载
	 * @return true - 首次 ， false - 非首次
	 */
	public boolean IsFirstEnter() {
		// Defaults to true, so a missing key, including after clear(), counts as a first launch.
		boolean isFirstEnter = mPref.getBoolean(IS_FIRST_ENTER, true);
		
		return isFirstEnter;
	}

	/**
	 * 设置首次加载状态
	 * @param isFirstEnter true - 首次 ， false - 非首次
	 */
	public void SetFirstEnter(boolean isFirstEnter) {
		mPref.edit().putBoolean(IS_FIRST_ENTER, isFirstEnter).commit();
	}

	/**
	 * 获取固件版本号
	 * @return 固件版本号
	 */
	public int GetFirmWareVersion() {
		int firmWare = mPref.getInt(FIRMWARE_VERSION, 0);
		return firmWare;
	}
	
	/**
	 * 存储固件版本号
	 * @param firmWare 固件版本号
	 */
	public void SetFirmWareVersion(int firmWare) {
		mPref.edit().putInt(FIRMWARE_VERSION, firmWare).commit();
	}
	
	/**
	 * 存储选择忽略的升级版本
	 * @param ignoreFirmWare 忽略的版本号
	 */
	public void SetIgnoreVersion(int ignoreFirmWare) {
		mPref.edit().putInt(IGNORE_SW_VERSION, ignoreFirmWare).commit();
	}
	
	/**
	 * 获取存储忽略的升级版本
	 * @return 忽略的版本号
	 */
	public int GetIsIgnore() {
		int isIgnore = mPref.getInt(IGNORE_SW_VERSION, 0);
		return isIgnore;
	}

	/**
	 * 之前保存的用户 buddy 的最大索引
	 * @return 最大索引，默认为 7
	 */
	public int GetSavedBuddyIndex() {
		// Defaults to 7 when nothing has been saved.
		int isMaxBuddyIndex = mPref.getInt(SAVED_BUDDY_INDEX, 7);
		
		return isMaxBuddyIndex;
	}

	/**
	 * 存储用户 buddy 的最大索引
	 * @param maxIndex 最大索引
	 */
	public void SetSavedBuddyIndex(int maxIndex) {
		mPref.edit().putInt(SAVED_BUDDY_INDEX, maxIndex).commit();
	}

	/**
	 * 获取震动设置
	 * @return true - 开启 ， false - 关闭
	 */
	public boolean GetVibrateSetting() {
		// Vibration defaults to on when never set.
		boolean isOpen = mPref.getBoolean(VIBRATE_SETTING, true);

		return isOpen;
	}

	/**
	 * 设置震动开关
	 * @param isOpen true - 开启 ， false - 关闭
	 */
	public void SetVibrateSetting(boolean isOpen) {
		mPref.edit().putBoolean(VIBRATE_SETTING, isOpen).commit();
	}

	/**
	 * 获取声音设置
	 * @return true - 开启 ， false - 关闭
	 */
	public boolean GetSoundSetting() {
		// Sound defaults to on when never set.
		boolean isOpen = mPref.getBoolean(SOUND_SETTING, true);

		return isOpen;
	}

	/**
	 * 设置声音开关
	 * @param isOpen true - 开启 ， false - 关闭
	 */
	public void SetSoundSetting(boolean isOpen) {
		mPref.edit().putBoolean(SOUND_SETTING, isOpen).commit();
	}

	/**
	 * 保存当前账号的联系人
	 * @param mJsonArray 联系人 JSON 字符串
	 */
	public void SaveContactList(String mJsonArray,String imei){
		// Null or empty input is ignored, so the list already saved for that IMEI stays. The key
		// is "contactlist" + imei.
		if(!"".equals(mJsonArray)&&null!=mJsonArray){
			mPref.edit().putString(CONTACT_LIST+imei, mJsonArray).commit();
			TrackerLog.println(TrackerLog.getFileLineMethod(), "通讯录保存成功");
		}
	}
	
	/**
	 * 从SharedPreferences获得联系人信息
	 * @return 联系人 JSON 字符串，没有时为空字符串
	 */
	public String getContactList(String imei){
		// Returns "" when no list has been saved for this IMEI.
		return mPref.getString(CONTACT_LIST+imei, "");
	}

	/**
	 * 根据Key删除相关的存储
	 * @param key 存储的键
	 */
	public void remove(String key) {
		// The key must be the full stored key, including any user ID or IMEI suffix added by the
		// setters.
		mPref.edit().remove(key).commit();
	}
	
	/**
	 * 清空所有存储信息
	 * @return 是否提交成功
	 */
	public boolean clear() {
		// Wipes every value in this file, including both saved passwords and the first-enter flag.
		return mPref.edit().clear().commit();
	}
}
