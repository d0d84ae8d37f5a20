/*
 * Decodes image files into size-limited bitmaps. The thumbnail path and the content-URI path both
 * read the image bounds first without decoding pixels, pick a sample size that brings the rotated
 * image near 1.2 times the requested size, and then decode and resize. Each decode retries with a
 * larger sample size after running out of memory, up to a fixed depth, and any other exception
 * yields null.
 */
package it.sephiroth.android.library.imagezoom.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;

public class DecodeUtilsForFile {
	
	public static Bitmap decodeThumbFile(String thumbUri, String origUri) {
		Bitmap ret = null;
		// Target edge of the square thumbnail; sampling aims at 1.2 times this, about 230 px,
		// before the final resize.
		int longSide = 192;
		
		try {
			int exifOrientation = ExifUtils.getExifOrientation(origUri);
			int[] bounds = new int[2];
			boolean decodeBounds = decodeImageBounds(thumbUri, bounds);
			// If the bounds cannot be read the file is decoded at full size.
			int sampleSize = (decodeBounds) ? DecodeUtilsForFile.computeSampleSize(bounds[0], bounds[1], (int) (longSide * 1.2), (int) (longSide * 1.2), exifOrientation) : 1;
			BitmapFactory.Options options = DecodeUtilsForFile.getDefaultOptions();
			options.inSampleSize = sampleSize;
			ret = decodeSquareBitmap(thumbUri, options, longSide, exifOrientation, 0);
		} catch (Exception e) {
			if (ret != null && !ret.isRecycled()) {
				ret.recycle();
				ret = null;
			}
		}
		
		return ret;
	}

	public static Bitmap decode(Context context, Uri imageUri, int shortSide, int longSide, int exifOrientation) {
		Bitmap ret = null;
		if (imageUri != null) {
			try {
				// get file path and orientation from cr
				String file = "";
				int orientation = 0;
				boolean exists = false;
				ContentResolver cr = context.getContentResolver();
				// Reads the file path and the stored rotation; a missing row, a null path or a
				// file that does not exist makes the method return null.
				Cursor cursor = cr.query(imageUri, new String[] {"_data", "orientation"}, null, null, null);
				if (cursor != null && cursor.moveToFirst())
					exists = true;
				if (exists) {
					file = cursor.getString(0);
					orientation = cursor.isNull(1) ? 0 : cursor.getInt(1);
					exists = file != null && new File(file).exists();
				}
				if (cursor != null)
					cursor.close();
				if (!exists || file.length() <= 0)
					return ret;

				int[] bounds = new int[2];
				boolean decodeBounds = decodeImageBounds(file, bounds);
				// For example, shortSide 480 and longSide 800 give targets 576 and 960; a
				// 3000x4000 image with orientation 90 is treated as 4000x3000, so the sample size
				// is ceil(max(4000/576, 3000/960)) = ceil(6.94) = 7.
				int sampleSize = (decodeBounds) ? DecodeUtilsForFile.computeSampleSize(bounds[0], bounds[1], (int) (shortSide * 1.2), (int) (longSide * 1.2), orientation) : 1;
				BitmapFactory.Options options = getDefaultOptions();
				options.inSampleSize = sampleSize;
				// The stored orientation and the caller's exifOrientation are added, so the resize
				// applies both rotations.
				ret = decodeBitmap(context, file, options, shortSide, longSide, orientation + exifOrientation, 0);
			} catch (Exception e) {
				if (ret != null && !ret.isRecycled()) {
					ret.recycle();
					ret = null;
				}
			}
		}
		return ret;
	}

	/**
	 * Recursive: on OutOfMemoryError the caller's options get inSampleSize increased by one and
	 * the decode is repeated, for at most 21 attempts (depth 0 to 20) before returning null.
	 */
	static Bitmap decodeSquareBitmap(String file, BitmapFactory.Options options, int longSide, int orientation, int depth) {
		Bitmap ret = null;
		if (depth > 20)
			return ret;
		
		try {
			ret = BitmapFactory.decodeFile(file, options);
			if (ret != null) {
				Bitmap resized = BitmapUtils.resizeToSquareBitmap(ret, longSide, orientation);
				// The resize may return the same bitmap, so the source is recycled only when a new
				// one was made.
				if (ret != resized) ret.recycle();
				ret = resized;
			}
		} catch (OutOfMemoryError e) {
			if (ret != null) ret.recycle();
			options.inSampleSize += 1;
			ret = decodeSquareBitmap(file, options, longSide, orientation, depth + 1);
		}
		return ret;
	}

	/**
	 * Same retry scheme as decodeSquareBitmap, but resizes to a short and long side instead of a
	 * square.
	 */
	static Bitmap decodeBitmap(Context context, String file, BitmapFactory.Options options, int shortSide, int longSide, int orientation, int depth) {
		Bitmap ret = null;
		if (depth > 20)
			return ret;
		
		try {
			ret = BitmapFactory.decodeFile(file, options);
			if (ret != null) {
				Bitmap resized = BitmapUtils.resizeBitmap(ret, shortSide, longSide, orientation);
				if (ret != resized) ret.recycle();
				ret = resized;
			}
		} catch (OutOfMemoryError e) {
			if (ret != null) ret.recycle();
			options.inSampleSize += 1;
			ret = decodeBitmap(context, file, options, shortSide, longSide, orientation, depth + 1);
		}
		return ret;
	}

	/**
	 * Reads only the header; bounds is written only when both dimensions are positive, otherwise
	 * it is left untouched and false is returned.
	 */
	public static boolean decodeImageBounds(String image, int[] bounds) {
		boolean decodeBounds = true;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(image, options);
		if (options.outHeight > 0 && options.outWidth > 0) {
			bounds[0] = options.outWidth;
			bounds[1] = options.outHeight;
		} else {
			decodeBounds = false;
		}
		return decodeBounds;
	}

	private static int computeSampleSize(int width, int height, int shortSide, int longSide, int exifOrientation) {
		int dstWidth;
		int dstHeight;
		// Any orientation other than 0 or 180 swaps width and height, so a 90 or 270 degree image
		// is sized as it will be shown.
		if (exifOrientation == 0 || exifOrientation == 180) {
			dstWidth = width;
			dstHeight = height;
		} else {
			dstWidth = height;
			dstHeight = width;
		}
		return (int) Math.ceil(Math.max((double) dstWidth / shortSide, (double) dstHeight / longSide));
	}
	
	/**
	 * Full-colour decoding with no density scaling, so sampling alone decides the decoded size;
	 * the 16 KB buffer is reused for the decode.
	 */
	static BitmapFactory.Options getDefaultOptions() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inDither = false;
		options.inJustDecodeBounds = false;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inTempStorage = new byte[16 * 1024];
		return options;
	}
}
