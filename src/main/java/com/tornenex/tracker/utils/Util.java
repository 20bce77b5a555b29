package com.tornenex.tracker.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.amap.api.maps.model.LatLng;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static helpers: JSON getters, input checks, MD5 and Bitmap/Base64 conversion.
 */
public class Util {

	/**
	 * Returns the value under key as text, or "" when json is null or lacks the key.
	 */
	public static String getStringFromJson(JSONObject json, String key) {
		if (json == null) {
			return "";
		}
		// A value that is not a string comes back as its text, e.g. 5 gives "5".
		return json.optString(key, "");
	}

	/**
	 * Returns the value under key as an int (a numeric string is converted), or 0 when json is
	 * null or lacks the key.
	 */
	public static int getIntegerFromJson(JSONObject json, String key) {
		if (json == null) {
			return 0;
		}
		// A double is cut to an int (3.7 gives 3). Text that is not a number gives 0, just like a
		// missing key.
		return json.optInt(key, 0);
	}

	/**
	 * Returns the value under key as a double, or 0 when json is null or lacks the key.
	 */
	public static double getDoubleFromJson(JSONObject json, String key) {
		if (json == null) {
			return 0;
		}
		// A 0 here cannot be told apart from a missing or non-numeric value.
		return json.optDouble(key, 0);
	}

	/**
	 * Returns the array under key, or null when json is null or the key holds no array.
	 */
	public static JSONArray getJSONArrayFromJson(JSONObject json, String key) {
		if (json == null) {
			return null;
		}
		return json.optJSONArray(key);
	}

	/**
	 * Returns the object under key, or null when json is null or the key holds no object.
	 */
	public static JSONObject getJSONObjectFromJson(JSONObject json, String key) {
		if (json == null) {
			return null;
		}
		return json.optJSONObject(key);
	}

	/**
	 * Returns a new array with every element of array but the one at index (JSONArray.remove
	 * only exists from API 19).
	 */
	public static JSONArray remove(JSONArray array, int index) {
		JSONArray result = new JSONArray();
		// array must not be null. An index outside 0..length-1 removes nothing, and the result is
		// always a new array.
		for (int i = 0; i < array.length(); i++) {
			if (i != index) {
				result.put(array.opt(i));
			}
		}
		return result;
	}

	/**
	 * An account id is the user's mobile number: 11 digits starting with 1.
	 */
	public static boolean isValidUserID(String userID) {
		return isValidPhone(userID);
	}

	/**
	 * A mobile number: 11 digits starting with 1, e.g. "13800138000".
	 */
	public static boolean isValidPhone(String phone) {
		// matches needs the whole string to fit, so "+8613800138000" and "138 0013 8000" fail.
		return phone != null && phone.matches("1\\d{10}");
	}

	/**
	 * Any dialable number: digits, optionally led by '+', 3 to 15 digits.
	 */
	public static boolean isPhoneNumber(String number) {
		// Only a leading '+' is allowed; spaces, dashes and brackets fail.
		return number != null && number.matches("\\+?\\d{3,15}");
	}

	/**
	 * A short (cornet) number: 2 to 7 digits, and not "000", which the server takes as "clear".
	 */
	public static boolean isShortNumber(String number) {
		// Only the exact text "000" is refused; "00" and "0000" pass.
		return number != null && number.matches("\\d{2,7}") && !number.equals("000");
	}

	/**
	 * A watch IMEI as the app carries it: exactly 14 digits (binding codes give "86742602" plus
	 * 6 digits, and the socket packs the IMEI into 7 BCD bytes).
	 */
	public static boolean isIMEI(String imei) {
		// A 15-digit IMEI with its check digit fails here.
		return imei != null && imei.matches("\\d{14}");
	}

	/**
	 * A password of 6 to 9 characters, the limits ChangePassActivity states.
	 */
	public static boolean isValidPassword(String password) {
		// Only the length is checked, not which characters are used.
		return password != null && password.length() >= 6 && password.length() <= 9;
	}

	/**
	 * An SMS verification code: 4 to 6 digits.
	 */
	public static boolean isIdentify(String identify) {
		return identify != null && identify.matches("\\d{4,6}");
	}

	/**
	 * False for null, for (0, 0), the value of a missing position, and for values out of range.
	 */
	public static boolean latLngIsValid(LatLng latLng) {
		if (latLng == null) {
			return false;
		}
		// Only an exact (0, 0) is refused; (0, 5) passes.
		if (latLng.latitude == 0 && latLng.longitude == 0) {
			return false;
		}
		// The bounds are inclusive, so latitude 90 and longitude -180 pass.
		return Math.abs(latLng.latitude) <= 90 && Math.abs(latLng.longitude) <= 180;
	}

	public static String StringToUppserCase(String str) {
		// Locale.US keeps the mapping fixed, so "i" becomes "I" even on a Turkish device. str must
		// not be null.
		return str.toUpperCase(Locale.US);
	}

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes of str (32 characters).
	 */
	public static String MD5(String str) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] hash = digest.digest(str.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : hash) {
				// The mask gives the unsigned value 0..255 and %02x pads it, so 0x0a prints "0a"
				// and the result is always 32 characters.
				hex.append(String.format("%02x", b & 0xFF));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// "" comes back only when MD5 or UTF-8 is unavailable; a null str throws.
		return "";
	}

	/**
	 * JPEG (quality 100) as Base64 without line breaks, the form the server takes for avatars.
	 * Returns null for a null bitmap.
	 */
	public static String bitmapToBase64(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * PNG as Base64 without line breaks, the form a Buddy keeps its avatar in; stringtoBitmap
	 * reads it back. Returns null for a null bitmap.
	 */
	public static String bitmaptoString(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * Decodes a Base64 image (JPEG or PNG). Returns null for null, empty or undecodable text.
	 */
	public static Bitmap stringtoBitmap(String string) {
		if (string == null || string.length() == 0) {
			return null;
		}
		try {
			// DEFAULT accepts text with or without line breaks. Bytes that are not an image make
			// decodeByteArray return null.
			byte[] bytes = Base64.decode(string, Base64.DEFAULT);
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Decodes the avatar file imageName from the avatar directory; null when it cannot be read.
	 */
	public static Bitmap getBitmap(Context context, String imageName) {
		if (imageName == null || imageName.length() == 0) {
			return null;
		}
		// imageName is appended to the avatar directory as it is; no separator is added here.
		return BitmapFactory.decodeFile(FileUtils.getAvatarDir(context) + imageName);
	}
}
