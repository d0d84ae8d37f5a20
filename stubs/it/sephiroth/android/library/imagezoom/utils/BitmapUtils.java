package it.sephiroth.android.library.imagezoom.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Stand-in for the imagezoom library's BitmapUtils: scaling and turning decoded bitmaps. Both
 * return the source itself when nothing changes.
 */
public class BitmapUtils {
	/**
	 * Scales down so the turned bitmap fits shortSide x longSide (a side of 0 or less sets no
	 * limit), then turns it by orientation degrees.
	 */
	public static Bitmap resizeBitmap(Bitmap bm, int shortSide, int longSide, int orientation) {
		boolean swap = orientation % 180 != 0;
		int w = swap ? bm.getHeight() : bm.getWidth();
		int h = swap ? bm.getWidth() : bm.getHeight();
		float scale = 1f;
		if (shortSide > 0 && longSide > 0)
			scale = Math.min(1f, Math.min((float) shortSide / Math.min(w, h), (float) longSide / Math.max(w, h)));
		if (scale == 1f && orientation % 360 == 0)
			return bm;
		Matrix m = new Matrix();
		m.postScale(scale, scale);
		m.postRotate(orientation);
		return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
	}

	/**
	 * Crops the centre square, scales it to side x side and turns it by orientation degrees.
	 */
	public static Bitmap resizeToSquareBitmap(Bitmap bm, int side, int orientation) {
		int crop = Math.min(bm.getWidth(), bm.getHeight());
		Matrix m = new Matrix();
		m.postScale((float) side / crop, (float) side / crop);
		m.postRotate(orientation);
		return Bitmap.createBitmap(bm, (bm.getWidth() - crop) / 2, (bm.getHeight() - crop) / 2, crop, crop, m, true);
	}
}
