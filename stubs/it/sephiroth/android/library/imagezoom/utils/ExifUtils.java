/*
 * Gives a file's EXIF orientation as 0, 90, 180 or 270 degrees.
 */
package it.sephiroth.android.library.imagezoom.utils;

import android.media.ExifInterface;

/**
 * Stand-in for the imagezoom library's ExifUtils: the file's EXIF orientation in degrees.
 */
public class ExifUtils {
	public static int getExifOrientation(String path) {
		try {
			return toDegrees(new ExifInterface(path));
		} catch (Exception e) {
			return 0;
		}
	}

	static int toDegrees(ExifInterface exif) {
		switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			return 90;
		case ExifInterface.ORIENTATION_ROTATE_180:
			return 180;
		case ExifInterface.ORIENTATION_ROTATE_270:
			return 270;
		default:
			return 0;
		}
	}
}
