/*
 * Resolves and creates the app's storage directories and file paths. getFilePath uses the
 * app-specific external files area when external storage is mounted and writable, and internal
 * files storage otherwise. It tries to create the directory before returning the path, and the
 * per-kind helpers (avatars, discover, records, images) build on it. An instance carries a base
 * path that creatSDFile, creatSDDir and writeToSDFromInput resolve against; writeToSDFromInput
 * creates a file there and copies a stream into it.
 */
package com.tornenex.tracker.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import com.tornenex.c01tracker.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
	// 定义文件保持的路径
	private String SDPATH;

	public FileUtils(String path) {
		SDPATH = path;
	}

	/**
	 * 判断文件是否存在
	 *
	 * @param fileName
	 */
	public static boolean isFileExist(String fileName) {
		TrackerLog.println(TrackerLog.getFileLineMethod(), "isFileExist path:" + fileName);
		File file = new File(fileName);
		return file.exists();
	}

	public static void deleteFile(String path) {
		TrackerLog.println(TrackerLog.getFileLineMethod(), "delete file path:" + path);
		File file = new File(path);
		// The boolean from delete is dropped, so a missing file and a failed delete both pass
		// without any signal to the caller.
		file.delete();
	}

	/**
	 * Returns the "Documents/Data" directory under the app's external files area, creating it if
	 * absent, or null when checkSDCard is false. That branch toasts through a cast to Activity, so
	 * context must be an Activity whenever storage may be unavailable.
	 */
	public static File generateDataStoragePath(Context context) {
		TrackerLog.println(TrackerLog.getFileLineMethod(), "generateDataStoragePath");
		File file = null;
		String path;
		boolean SDCardAvalid = checkSDCard();
		if (SDCardAvalid) {
			String dirExternal = "Documents/Data";
			path = context.getExternalFilesDir(dirExternal).getPath();
			file = new File(path);
			if (!file.exists()) {
				// If mkdirs fails the File is still returned, so callers cannot assume the
				// directory exists.
				if (!file.mkdirs()) {
					TrackerLog.println(TrackerLog.getFileLineMethod(), "path=" + path + " not created");
				} else {
					TrackerLog.println(TrackerLog.getFileLineMethod(), "path=" + path + " create success");
					file.mkdirs();
				}
			} else {
				TrackerLog.println(TrackerLog.getFileLineMethod(), "path=" + path + " is exist");
			}
		} else {
			AppUtils.toastMessage((Activity) context, AppUtils.getStringFromR(context, R.string.please_insert_sd), "notification");
			TrackerLog.println(TrackerLog.getFileLineMethod(), "SDCard is invalid");
		}
		return file;
	}

	public static boolean checkSDCard() {
		boolean mExternalStorageAvailable = false;
		boolean mExternalStorageWriteable = false;
		String state = Environment.getExternalStorageState();

		// Only the fully mounted state sets both flags; read-only media sets just one, and the
		// final AND makes the method return false for it.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mExternalStorageAvailable = mExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		} else {
			// Something else is wrong. It may be one of many other states, but
			// all we need
			// to know is we can neither read nor write
			mExternalStorageAvailable = mExternalStorageWriteable = false;
		}

		return (mExternalStorageAvailable) && (mExternalStorageWriteable);
	}

	/**
	 * Returns a directory path ending in "/" for the subdirectory direct, creating it if needed.
	 * External example: direct "Data/Image/" gives the external files dir for it plus "/", ending
	 * "Data/Image/". Internal example: getFilesDir path + "/" + "Data/Image/". It returns null
	 * when the external path cannot be resolved.
	 */
	public static String getFilePath(Context context, String direct) {
		String path = null;
		String fileDir;

		boolean SDCardAvalid = checkSDCard();

		if (SDCardAvalid) {
            // getExternalFilesDir can return null when shared storage is not ready; a null path
            // also skips directory creation below.
            if (context == null || context.getExternalFilesDir(direct) == null) {
                path = null;
            } else {
                fileDir = context.getExternalFilesDir(direct).getPath();
                path = fileDir + "/";
            }
		} else {
			TrackerLog.e("context", context + "");
			TrackerLog.e("fileDir", context.getFilesDir() + "");
			fileDir = context.getFilesDir().getPath();
			// Here the trailing slash comes from direct itself, so callers must pass directory
			// names that end in "/" for file names to append cleanly.
			path = fileDir + "/" + direct;
		}

		if (path == null) {
			return null;
		}
		File file = new File(path);
		if (!file.exists()) {
			if (!file.mkdirs()) {
				TrackerLog.println(TrackerLog.getFileLineMethod(), "path=" + path + " not created");
			} else {
				TrackerLog.println(TrackerLog.getFileLineMethod(), "path=" + path + " create success");
				file.mkdirs();
			}
		} else {
			TrackerLog.println(TrackerLog.getFileLineMethod(), "path=" + path + " is exist");
		}
		return path;
	}

	public static String getAvatarDir(Context context) {
		String avatarPath = getFilePath(context, "Data/Avatar/");
		return avatarPath;
	}

	public static String getDiscoverDir(Context context) {
		String discoverPath = getFilePath(context, "Data/Discover/");
		return discoverPath;
	}

	public static String GetAmrAudioDir(Context context) {
		String audioPath = getFilePath(context, "Data/Records/");
		return audioPath;
	}

	public static String GetJpgImageDir(Context context) {
		String imagePath = getFilePath(context, "Data/Image/");
		return imagePath;
	}

	public static String GetAmrAudioPath(Context context, String audioname) {
		// The directory ends in "/", so audioname "rec1" becomes ".../Data/Records/rec1.amr".
		String audioPath = FileUtils.getFilePath(context, "Data/Records/") + audioname + ".amr";
		return audioPath;
	}

	public static String GetJpgImagePath(Context context, String imagename) {
		String imagePath = FileUtils.getFilePath(context, "Data/Image/") + imagename + ".jpg";
		return imagePath;
	}

	public String getSDPATH() {
		return SDPATH;
	}

	/**
	 * 在SD卡上创建文件
	 * 
	 * @throws IOException
	 */
	public File creatSDFile(String fileName) throws IOException {
		TrackerLog.println(TrackerLog.getFileLineMethod(), "path: " + SDPATH);
		File file = new File(SDPATH, fileName);
		// createNewFile returns false when the file already exists, and the existing file is
		// returned as is; an I/O failure such as a missing parent throws IOException.
		file.createNewFile();
		return file;
	}

	/**
	 * 在SD卡上创建目录
	 * 
	 * @param dirName
	 */
	public File creatSDDir(String dirName) {
		TrackerLog.println(TrackerLog.getFileLineMethod(), "creatSDDir path: " + SDPATH);
		File dir = new File(SDPATH + dirName);
		// mkdir creates only the last level, so everything above it must already exist.
		dir.mkdir();
		return dir;
	}

	/**
	 * 将一个InputStream里面的数据写入到SD卡中
	 */
	public File writeToSDFromInput(String path, String fileName, InputStream input) {
		File file = null;
		OutputStream output = null;
		try {
			file = creatSDFile(fileName);
			output = new FileOutputStream(file);
			byte buffer[] = new byte[1024];
			int len = 0;
			// read returns -1 at end of stream; len bounds each write so a short final chunk is
			// not padded from the buffer.
			while ((len = input.read(buffer)) != -1) {
				output.write(buffer, 0, len);
			}
			output.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// The method owns and closes the caller's input stream, so it cannot be reused
				// afterwards.
				input.close();
				output.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return file;
	}
}
