/*
 * Static helpers for the logged-in account and small conversions. Account queries go through
 * fetchActiveQQ, which returns the active UserConnect only when it reports itself valid. They then
 * read the active Buddy's IMEI, user id, nickname, admin flag or avatar, falling back to empty
 * strings, false or default drawables. questionMap holds one answer per device IMEI. Other helpers
 * parse JSON and its error code, convert strings to and from Base64 of UTF-16 bytes, grey out
 * bitmaps, debounce clicks and test for blank strings. All of this state lives in public static
 * fields with no synchronization.
 */
package com.tornenex.tracker.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.util.Base64;

import com.tornenex.c01tracker.R;
import com.tornenex.tracker.datamanager.UserConnect;
import com.tornenex.tracker.datamanager.UserConnectList;
import com.tornenex.tracker.model.Buddy;
import com.tornenex.tracker.model.Question;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TorneNexTool {

	/**
	 * Filled on the first getAvatarId call and reused afterwards.
	 */
	public static Map<Integer, Integer> avatarMap;

	public static Map<Integer, String> nickNameMap;

	/**
	 * Maps device IMEI to its answer; it stays null until the first addQuestionAnswer, and
	 * clearQuestionMap sets it back to null.
	 */
	public static Map<String, String> questionMap;

	public static Map<Integer, String> errerMap;

	public static List<String> list;

	public static List<Question> questionList;

	//平台返回值为Token不对
	public static String TOKEN_ERROR = "236";

	/**
	 * Wall-clock milliseconds of the last click that isFastDoubleClick accepted.
	 */
	public static long lastClickTime = 0;

	public static void clear() {
		list = null;
		questionList = null;
	}

	/**
	 * For two specific application package names, the relative and friend role-name ids are
	 * replaced by generic member strings before lookup; friend4 maps to a different string
	 * depending on which of the two packages is running. A null context gives "".
	 */
	public static String getStringFromR(Context context, final int suerid) {
		if(context == null){
			return "";
		}
		int sueridtemp = suerid;
		if (context.getPackageName().equals("com.erui.tracker") || context.getPackageName().equals("com.huaxunlong.yanxin")) {
			if (sueridtemp == R.string.role_name_brother1_string || sueridtemp == R.string.role_name_sister1_string
					|| sueridtemp == R.string.role_name_brother2_string || sueridtemp == R.string.role_name_sister2_string
					|| sueridtemp == R.string.role_name_uncle_string || sueridtemp == R.string.role_name_ant_string
					|| sueridtemp == R.string.role_name_friend1_string ||
					sueridtemp == R.string.role_name_friend2_string || sueridtemp == R.string.role_name_friend3_string) {
				sueridtemp = R.string.erui_member;
			} else if (sueridtemp == R.string.role_name_friend4_string) {
				if (context.getPackageName().equals("com.huaxunlong.yanxin")) {
					sueridtemp = R.string.erui_member;
				} else {
					sueridtemp = R.string.erui_last_member;
				}
			}
		}
		final String s = context.getResources().getString(sueridtemp);
		return s;
	}

	public static String stringDecryptRSA(String string) {
		return string;
	}

	public static void clearQuestionMap() {
		questionMap = null;
	}

	/**
	 * Does nothing without a valid active user and buddy or with an empty IMEI; a second answer
	 * for the same IMEI replaces the first.
	 */
	public static void addQuestionAnswer(String answer) {
		if (fetchActiveQQ() == null || fetchActiveQQ().getActiveBuddy() == null) {
			return;
		}
		String imei = fetchActiveQQ().getActiveBuddy().getImei();
		if ("".equals(imei)) {
			return;
		}
		if (questionMap == null) {
			questionMap = new HashMap<String, String>();
		}
		questionMap.put(imei, answer);
	}

	/**
	 * Returns "" when there is no user, IMEI or map, but null when the map has no entry for this
	 * IMEI; hasAnswer treats both as no answer.
	 */
	public static String getCurrentAnswer() {
		if (fetchActiveQQ() == null || fetchActiveQQ().getActiveBuddy() == null) {
			return "";
		}
		String imei = fetchActiveQQ().getActiveBuddy().getImei();
		if ("".equals(imei)) {
			return "";
		}
		if (questionMap != null) {
			return questionMap.get(imei);
		} else {
			return "";
		}
	}

	public static void clearImeiAnswer() {
		if (fetchActiveQQ() == null || fetchActiveQQ().getActiveBuddy() == null) {
			return;
		}
		String imei = fetchActiveQQ().getActiveBuddy().getImei();
		if ("".equals(imei)) {
			return;
		}
		if (questionMap != null) {
			// Stores "" rather than removing the entry, which makes hasAnswer false for this
			// device.
			questionMap.put(imei, "");
		} else {
			return;
		}
	}

	public static boolean hasAnswer() {
		if (questionMap == null) {
			return false;
		} else {
			if ("".equals(getCurrentAnswer()) || getCurrentAnswer() == null) {
				return false;
			} else {
				return true;
			}

		}
	}

	public static String getCurrentImei() {
		String imei = "";
		if (fetchActiveQQ() != null && fetchActiveQQ().getActiveBuddy() != null) {
			imei = fetchActiveQQ().getActiveBuddy().getImei();
		}
		return imei;
	}

	public static String getUserId() {
		String userid = "";
		// The check requires an active buddy even though the id is read from the connection
		// itself.
		if (fetchActiveQQ() != null && fetchActiveQQ().getActiveBuddy() != null) {
			userid = fetchActiveQQ().getUserID();
		}
		return userid;
	}

	public static String getNicName() {
		String nicname = "";
		if (fetchActiveQQ() != null && fetchActiveQQ().getActiveBuddy() != null) {
			nicname = fetchActiveQQ().getActiveBuddy().getNickName();
		}
		return nicname;
	}

	public static boolean isAdmin() {
		boolean isAdmin = false;
		if (fetchActiveQQ() != null && fetchActiveQQ().getActiveBuddy() != null) {
			isAdmin = fetchActiveQQ().getActiveBuddy().isAdmin();
		}
		return isAdmin;
	}

	/**
	 * 获取当前账号登录的头像
	 * 
	 * @param context
	 * @return
	 */
	public static Bitmap getBubbyAvatar(Context context) {
		Bitmap avatars;
		if (fetchActiveQQ() != null && fetchActiveQQ().getActiveBuddy() != null) {
			String base64Avatars = fetchActiveQQ().getActiveBuddy().getAvatar();
			// The active buddy's avatar is a Base64 string that Util.stringtoBitmap turns into the
			// bitmap.
			avatars = Util.stringtoBitmap(base64Avatars);
		} else {
			avatars = BitmapFactory.decodeResource(context.getResources(), R.drawable.avatar_default);
		}
		return avatars;
	}

	public static Bitmap getRoleAvatar(Context context) {
		int avatars[] = { R.drawable.contact_avatar1, R.drawable.contact_avatar2, R.drawable.contact_avatar3, R.drawable.contact_avatar4,
				R.drawable.contact_avatar5, R.drawable.contact_avatar6 };
		Bitmap avstar = null;
		if (fetchActiveQQ() != null && fetchActiveQQ().getActiveBuddy() != null) {
			int roleIndex = fetchActiveQQ().getActiveBuddy().getRoleIndex();
			// Role indices 1 to 6 map to avatars[roleIndex - 1], so 3 gives contact_avatar3; 0, 7
			// or any other value falls back to the first avatar.
			if (roleIndex < 1 || roleIndex > 6) {
				avstar = BitmapFactory.decodeResource(context.getResources(), avatars[0]);
			} else {
				avstar = BitmapFactory.decodeResource(context.getResources(), avatars[roleIndex - 1]);
			}
		} else {
			avstar = BitmapFactory.decodeResource(context.getResources(), avatars[0]);
		}
		return avstar;
	}

	public static int getAvatarId(int position) {
		if (avatarMap == null) {
			avatarMap = new HashMap<Integer, Integer>();
			avatarMap.put(0, R.drawable.contact_avatar1);
			avatarMap.put(1, R.drawable.contact_avatar2);
			avatarMap.put(2, R.drawable.contact_avatar3);
			avatarMap.put(3, R.drawable.contact_avatar4);
			avatarMap.put(4, R.drawable.contact_avatar5);
			avatarMap.put(5, R.drawable.contact_avatar6);
			avatarMap.put(6, R.drawable.contact_avatar7);
			avatarMap.put(7, R.drawable.contact_avatar8);
			avatarMap.put(8, R.drawable.contact_avatar9);
			avatarMap.put(9, R.drawable.contact_avatar10);
			avatarMap.put(10, R.drawable.contact_avatar11);
			avatarMap.put(11, R.drawable.contact_avatar12);
		}
		// Positions 0 to 11 map to contact_avatar1 to 12; anything else, such as 12 or -1, gets
		// contact_avatar7.
		if (avatarMap.get(position) == null) {
			return R.drawable.contact_avatar7;
		} else {
			return avatarMap.get(position);
		}
	}

	public static JSONObject string2JSON(String string) {
		JSONObject jsonObj = null;
		// null, empty or malformed input all give null rather than throwing.
		if (string != null && string.length() > 0) {
			try {
				jsonObj = new JSONObject(string);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsonObj;
	}

	public static JSONArray checkDataLocalityJSONIsValidAndGetArray(JSONObject jsonObj, String key) {

		JSONArray jsonArray = null;
		TrackerLog.println(TrackerLog.getFileLineMethod(), "********");
		if (jsonObj == null) {
			TrackerLog.println(TrackerLog.getFileLineMethod(), "json is null!");
			return null;
		}
		try {
			// A missing key, or a value that is not an array, throws JSONException, so the method
			// returns null.
			jsonArray = jsonObj.getJSONArray(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonArray;
	}

	public static int GetHttpJsonErrorCode(JSONObject jsonObj, Context context) {
		int errorCode = 0;
		// Reads the first element of the "e" array: {"e":[236]} gives 236, the same code as
		// TOKEN_ERROR; a missing key, an empty array or a non-integer element gives 0.
		if (jsonObj != null && jsonObj.has("e")) {
			JSONArray errorArray;
			try {
				errorArray = jsonObj.getJSONArray("e");
				if (errorArray != null && errorArray.length() > 0) {
					errorCode = errorArray.getInt(0);
					TrackerLog.println(TrackerLog.getFileLineMethod(), "errorCode = " + errorCode);

				} else {
					TrackerLog.println(TrackerLog.getFileLineMethod(), "has no error code");
					errorCode = 0;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return errorCode;
	}

	public static boolean isNumeric(String str) {
		// "*" also matches the empty string, so "" counts as numeric, while "12a" does not.
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}

	/**
	 * 获取当前用户的UserConnec
	 * 
	 * @return
	 */
	public static UserConnect fetchActiveQQ() {
		UserConnect connect = UserConnectList.getInstance().activedUser;
		// An invalid connection is folded into null, so callers only need one null check.
		connect = (connect != null && connect.isValid()) ? connect : null;
		return connect;

	}

	/**
	 * 以最省内存的方式读取本地资源的图片
	 * 
	 * @param context
	 * @param resId
	 * @return
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 stores 2 bytes per pixel instead of 4 and drops alpha; the purgeable and
		// input-shareable flags are ignored on newer platform releases.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// 获取资源图片
		InputStream is = context.getResources().openRawResource(resId);
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;

	}

	public static Buddy getActiveBuddy() {
		Buddy buddy = null;
		UserConnect qqConnect = UserConnectList.getInstance().activedUser;
		// Unlike fetchActiveQQ, this does not check isValid, so it can return the buddy of an
		// invalid connection.
		if (qqConnect == null) {
			return null;
		}
		buddy = qqConnect.getActiveBuddy();
		return buddy;
	}

	/**
	 * Encodes the string's UTF-16 bytes as Base64 with no line breaks, e.g. "A" gives bytes 00 41
	 * and then "AEE=".
	 */
	public static String getBase64(String str) {
		byte[] bn = null;
		try {
			bn = str.getBytes("UTF-16");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
		// An empty string encodes to no bytes at all, and this return keeps bn.length - 2 from
		// going negative.
		if (bn.length == 0) {
			return "";
		}
		// drop the two-byte BOM written by the UTF-16 encoder
		byte[] newb = new byte[bn.length - 2];
		System.arraycopy(bn, 2, newb, 0, newb.length);

		String base64 = Base64.encodeToString(newb, Base64.NO_WRAP);
		return base64;

	}

	/**
	 * base64 转 unicode字符串
	 * 
	 * @param nicknameBase64
	 * @return
	 */
	public static String getdecodeBase64(String nicknameBase64) {
		String str = "";
		// Empty input and invalid Base64, which throws IllegalArgumentException, both give "".
		if ("".equals(nicknameBase64)) {
			return "";
		}
		try {
			byte[] b = Base64.decode(nicknameBase64, Base64.NO_WRAP);
			byte[] newb = new byte[b.length + 2];
			System.arraycopy(b, 0, newb, 2, b.length);
			// The UTF-16 decoder reads these two fixed prefix bytes as its byte-order mark rather
			// than as text.
			newb[0] = -1;
			newb[1] = -2;
			str = new String(newb, "UTF-16");
		} catch (IllegalArgumentException e) {

		} catch (UnsupportedEncodingException e) {

		}
		return str;
	}

	public static final Bitmap grey(Bitmap bitmap) {
		int width, height;
		height = bitmap.getHeight();
		width = bitmap.getWidth();
		// Draws into a new ARGB_8888 bitmap through a zero-saturation colour matrix; the source
		// bitmap is left unchanged and not recycled.
		Bitmap faceIconGreyBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(faceIconGreyBitmap);
		Paint paint = new Paint();
		ColorMatrix colorMatrix = new ColorMatrix();
		colorMatrix.setSaturation(0);
		ColorMatrixColorFilter colorMatrixFilter = new ColorMatrixColorFilter(colorMatrix);
		paint.setColorFilter(colorMatrixFilter);
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return faceIconGreyBitmap;
	}

	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		// A rejected click does not update lastClickTime, so the window runs from the last
		// accepted click. With clicks at 1000, 1400 and 1700 ms, the second is rejected (400) and
		// the third accepted (700). If the clock moves backwards, timeD is not positive, the click
		// is accepted and the timestamp resets.
		if (0 < timeD && timeD < 600) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/**
	 * 判断是否时空的字符串，时空为真 ，否则为假
	 * 
	 * @param value
	 * @return
	 */
	public static boolean isEmpty(String value) {
		boolean isEmpty = true;
		if (value == null || "".equals(value)) {
			return true;
		}
		// Only space, tab, CR and LF count as blank: " \t" is empty, " a" is not, and other
		// whitespace such as a form feed counts as content.
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
				isEmpty = false;
				break;
			}
		}
		return isEmpty;
	}
}
