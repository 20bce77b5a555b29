package com.tornenex.tracker.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Helpers for turning a camera photo upright and scaling it down (BuddyInfoActivity's avatar
 * crop).
 */
public class ImageHelper {

	/**
	 * The clockwise rotation in degrees (0, 90, 180 or 270) the photo's EXIF orientation asks
	 * for; 0 when the file has no EXIF data or cannot be read.
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			// A missing or unreadable file throws IOException and leaves the result at 0.
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			// Flipped and transposed orientations fall through and count as 0.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * The largest power of two that keeps both sides of the image in options (outWidth,
	 * outHeight) at least reqWidth by reqHeight; 1 when the image is not larger than that.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			// The test is on half the size, so the result never takes a side below the request.
			// For example, 4000x3000 with a 1000x1000 request gives 2, which is 2000x1500, because
			// a sample size of 4 would make the height 750.
			int halfHeight = height / 2;
			int halfWidth = width / 2;
			while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	/**
	 * Returns a copy of bitmap turned clockwise by angle degrees.
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		// For 90 and 270 the result's width and height are swapped; true turns on filtering while
		// rotating.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * The bitmap as JPEG bytes, quality 100.
	 */
	public static byte[] bitmap2bytes(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}
}
