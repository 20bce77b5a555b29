package com.tornenex.tracker.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Static helpers: shared date formats and date strings, dp conversion, files, version and
 * network state. The shared formats are SimpleDateFormats and so not thread-safe.
 */
public class Utils {

	/**
	 * These patterns use the device's default locale and time zone.
	 */
	public static final SimpleDateFormat sdf_Hms = new SimpleDateFormat("HH:mm:ss");

	public static final SimpleDateFormat sdf_yMdHm = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	public static final SimpleDateFormat sdf_yMdHms = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/** Without separators, for file names and keys, e.g. "201501011200". */
	public static final SimpleDateFormat sdf_yMdHm_nocommond = new SimpleDateFormat("yyyyMMddHHmm");

	/** Without separators, for file names and keys, e.g. "20150101120000". */
	public static final SimpleDateFormat sdf_yMdHms_nocommond = new SimpleDateFormat("yyyyMMddHHmmss");

	private static final SimpleDateFormat sdf_yMd = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Returns null when string does not match format.
	 */
	public static Date dateFromStringWithFormat(String string, SimpleDateFormat format) {
		try {
			// Parsing is lenient and reads only as much as the pattern needs. So with
			// "yyyy-MM-dd", "2015-13-01" gives 2016-01-01, and "2015-01-01 12:00" parses, ignoring
			// the time.
			return format.parse(string);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String stringFromDateWithFormat(Date date, SimpleDateFormat format) {
		return format.format(date);
	}

	/**
	 * The date part of "yyyy-MM-dd HH:mm:ss", e.g. "2015-01-01"; "" when there is none.
	 */
	public static String getDateFromString(String dateTime) {
		if (dateTime == null) {
			return "";
		}
		// The text is split on single spaces; "" gives "".
		return dateTime.trim().split(" ")[0];
	}

	/**
	 * The time part of "yyyy-MM-dd HH:mm:ss", e.g. "12:00:00"; "" when there is none.
	 */
	public static String getTimeFromString(String dateTime) {
		if (dateTime == null) {
			return "";
		}
		String[] parts = dateTime.trim().split(" ");
		// Two spaces between date and time give "" here, because parts[1] is then empty.
		return parts.length > 1 ? parts[1] : "";
	}

	/**
	 * True when date ("yyyy-MM-dd") is yesterday or earlier, false for today, later days and
	 * unparseable text.
	 */
	public static boolean dateIsYesterdayAgoFromCurrentDate(String date) {
		if (date == null) {
			return false;
		}
		Date day = dateFromStringWithFormat(date, sdf_yMd);
		if (day == null) {
			return false;
		}
		// Midnight today in local time. A date parsed as "yyyy-MM-dd" is also at local midnight,
		// so today is not before it and gives false.
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		return day.before(today.getTime());
	}

	public static int dip2px(Context context, float dpValue) {
		return DrawCircular.dip2px(context, dpValue);
	}

	/**
	 * The JPEG file for name in the app's image directory (FileUtils.GetJpgImagePath).
	 */
	public static File getFile(Context context, String name) {
		return new File(FileUtils.GetJpgImagePath(context, name));
	}

	/**
	 * Returns the app's versionName, or "" when it cannot be read.
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// null means there is no active network at all; a network that is present can still be
		// connecting.
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
