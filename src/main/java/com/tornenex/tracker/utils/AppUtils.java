package com.tornenex.tracker.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONObject;

/**
 * Static helpers for the network layer and Discover. The members that Util also has call Util.
 */
public class AppUtils {

	public static String getStringFromJson(JSONObject json, String key) {
		return Util.getStringFromJson(json, key);
	}

	public static int getIntegerFromJson(JSONObject json, String key) {
		return Util.getIntegerFromJson(json, key);
	}

	public static boolean isIMEI(String imei) {
		return Util.isIMEI(imei);
	}

	public static boolean isValidUserID(String userID) {
		return Util.isValidUserID(userID);
	}

	public static String getStringFromR(Context context, int resId) {
		return TorneNexTool.getStringFromR(context, resId);
	}

	/**
	 * A push token is the 40-character XG token (LoginActivity and RegisterActivity require 40).
	 */
	public static boolean isValidToken(String token) {
		// Callers treat any string of another length as no token, including the empty string.
		return token != null && token.length() == 40;
	}

	/**
	 * Returns the text after the last '.' of a file name or URL, or "" when there is none.
	 */
	public static String getExtensionName(String fileName) {
		if (fileName != null) {
			int dot = fileName.lastIndexOf('.');
			// A trailing dot gives "", so "photo." has no extension; a leading dot still counts,
			// so ".png" gives "png".
			if (dot > -1 && dot < fileName.length() - 1) {
				return fileName.substring(dot + 1);
			}
		}
		return "";
	}

	/**
	 * Shows message as a short toast on the activity's UI thread and logs it under title.
	 */
	public static void toastMessage(final Activity activity, final String message, String title) {
		TrackerLog.println(title, message);
		// A toast has to be shown from the UI thread, so this can be called from a network
		// callback on any thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Decodes the image file at path at full size; the size arguments are not used (as in
	 * DiscoverAdapter). Returns null when the path is empty or the file cannot be read.
	 */
	public static Bitmap GetBitmapFromLocalPath(String path, int bgWidth, int bgHeight) {
		Bitmap bitmap = null;
		if (path != null && !path.isEmpty()) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(path);
				// Data that is not an image makes decodeStream return null, which is passed on as
				// is.
				bitmap = BitmapFactory.decodeStream(fis);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				// The stream is closed whether decoding succeeded or not.
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return bitmap;
	}
}
