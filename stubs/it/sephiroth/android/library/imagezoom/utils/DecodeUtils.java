package it.sephiroth.android.library.imagezoom.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.InputStream;

/**
 * Stand-in for the imagezoom library's DecodeUtils: decodes an image Uri (file:// or content://)
 * through the ContentResolver.
 */
public class DecodeUtils {
	/**
	 * Samples down to about shortSide x longSide, then turns the bitmap by its EXIF orientation plus
	 * the given degrees. Null when the image can't be read.
	 */
	public static Bitmap decode(Context context, Uri uri, int shortSide, int longSide, int orientation) {
		try {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			InputStream in = context.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, bounds);
			in.close();
			if (bounds.outWidth <= 0 || bounds.outHeight <= 0)
				return null;

			in = context.getContentResolver().openInputStream(uri);
			int degrees = orientation + ExifUtils.toDegrees(new ExifInterface(in));
			in.close();

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			if (shortSide > 0 && longSide > 0) {
				int small = Math.min(bounds.outWidth, bounds.outHeight), large = Math.max(bounds.outWidth, bounds.outHeight);
				options.inSampleSize = Math.max(1, Math.min(small / shortSide, large / longSide));
			}
			in = context.getContentResolver().openInputStream(uri);
			Bitmap bm = BitmapFactory.decodeStream(in, null, options);
			in.close();
			if (bm == null)
				return null;
			Bitmap ret = BitmapUtils.resizeBitmap(bm, shortSide, longSide, degrees);
			if (ret != bm)
				bm.recycle();
			return ret;
		} catch (Exception e) {
			return null;
		}
	}
}
