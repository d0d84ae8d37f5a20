/*
 * Factory methods that build PhotoDrawable objects backed by bitmaps registered with the shared
 * SSImageManager under a string key. Each registration comes with a loader callback that produces
 * the bitmap. The key prefix records the source: bitmap, thumbnail, preview, file or asset.
 * Preview, file and asset keys also append Utils.getUniqueString(), while bitmap and thumbnail
 * keys depend only on the given key or path. Thumbnails and previews pass backthreadLoad true and
 * the rest pass false; every factory passes recycleIfRefZero true and then calls
 * computeBitmapSize.
 */
package kr.co.sysavan.enaphotomerge;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import it.sephiroth.android.library.imagezoom.utils.DecodeUtilsForFile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import kr.co.sysavan.valdalin.SSImageDrawable;
import kr.co.sysavan.valdalin.SSImageManager;
import kr.co.sysavan.sspatcher.SSAsyncTask;

public class PhotoDrawable extends SSImageDrawable {
	/**
	 * A 1x1 transparent placeholder, so the thumbnail, file and asset loaders never return null
	 * when decoding fails.
	 */
	private static Bitmap createDummyBitmap() {
		Bitmap bmp = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		bmp.setPixel(0, 0, Color.TRANSPARENT);
		return bmp;
	}
        public static PhotoDrawable createFromBitmap(String key, Bitmap bm) {
                SSImageManager mgr = SSImageManager.inst();
                boolean backthreadLoad = false, recycleIfRefZero = true;
                // No decoding happens in this loader; it hands back the caller's bitmap as is.
                SSImageManager.RefBitmap ref = mgr.alloc("@bitmap:" + key, new SSImageManager.IImageLoader() {
                        public Bitmap OnLoad(SSImageManager.RefBitmap ref, SSAsyncTask<Long, Long, Long> task) {
                                return bm;
                        }
                });
                PhotoDrawable ret = new PhotoDrawable(mgr, ref, backthreadLoad, recycleIfRefZero);
                ret.computeBitmapSize();
                return ret;
        }
	public static PhotoDrawable createThumbFromMediaInfo(String imgPath, String originImagePath) {
		SSImageManager mgr = SSImageManager.inst();
		boolean backthreadLoad = true, recycleIfRefZero = true;
		SSImageManager.RefBitmap ref = mgr.alloc("@thumb:" + imgPath, new SSImageManager.IImageLoader() {
			public Bitmap OnLoad(SSImageManager.RefBitmap ref, SSAsyncTask<Long, Long, Long> task) {
					// A null decode result is replaced by the placeholder.
					Bitmap bm = DecodeUtilsForFile.decodeThumbFile(imgPath, originImagePath);
					if (bm == null)
						bm = createDummyBitmap();
				return bm;
			}
		});

		PhotoDrawable ret = new PhotoDrawable(mgr, ref, backthreadLoad, recycleIfRefZero);
		ret.computeBitmapSize();
		return ret;
	}

	public static PhotoDrawable createPreviewWithQuality(int previewResId, int quality) {
		SSImageManager mgr = SSImageManager.inst();
		Resources res = Utils.getApp().getResources();
		boolean backthreadLoad = true, recycleIfRefZero = true;
		SSImageManager.RefBitmap ref = mgr.alloc("@preview:" + previewResId + Utils.getUniqueString(), new SSImageManager.IImageLoader() {
			public Bitmap OnLoad(SSImageManager.RefBitmap ref, SSAsyncTask<Long, Long, Long> task) {
				Bitmap bmp = BitmapFactory.decodeResource(res, previewResId);
				// Decodes the resource, compresses it to JPEG at the given quality (0–100 per
				// Bitmap.compress) and decodes it again. The preview therefore shows the loss that
				// quality would cause. The first bitmap is recycled once compressed, and the whole
				// JPEG is held in memory.
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
				bmp.recycle();
				bmp = BitmapFactory.decodeStream(new ByteArrayInputStream(out.toByteArray()));
				return bmp;
			}
		});

		PhotoDrawable ret = new PhotoDrawable(mgr, ref, backthreadLoad, recycleIfRefZero);
		ret.computeBitmapSize();
		return ret;
	}
	
	public static PhotoDrawable createFromFileWithOption(String filePath, BitmapFactory.Options op) {
		SSImageManager mgr = SSImageManager.inst();
		boolean backthreadLoad = false, recycleIfRefZero = true;
		SSImageManager.RefBitmap ref = mgr.alloc("@file:" + filePath + Utils.getUniqueString(), new SSImageManager.IImageLoader() {
			public Bitmap OnLoad(SSImageManager.RefBitmap ref, SSAsyncTask<Long, Long, Long> task) {
				// decodeFile returns null for a missing or unreadable file; op controls decoding,
				// for example downscaling through inSampleSize.
				Bitmap bmp = BitmapFactory.decodeFile(filePath, op);
				if (bmp == null)
					bmp = createDummyBitmap();
				return bmp;
			}
		});
		PhotoDrawable ret = new PhotoDrawable(mgr, ref, backthreadLoad, recycleIfRefZero);
		ret.computeBitmapSize();
		return ret;
	}
	
	public static PhotoDrawable createFromAssetWithOption(String assetPath, BitmapFactory.Options op) {
		SSImageManager mgr = SSImageManager.inst();
		Resources res = Utils.getApp().getResources();
		boolean backthreadLoad = false, recycleIfRefZero = true;
		SSImageManager.RefBitmap ref = mgr.alloc("@asset:" + assetPath + Utils.getUniqueString(), new SSImageManager.IImageLoader() {
			public Bitmap OnLoad(SSImageManager.RefBitmap ref, SSAsyncTask<Long, Long, Long> task) {
				Bitmap ret;
				try {
					InputStream is = res.getAssets().open(assetPath);
					ret = BitmapFactory.decodeStream(is, null, op);
					is.close();
				} catch (IOException e) {
					// Any IOException while opening, decoding or closing also ends in the
					// placeholder below.
					ret = null;
				}

				if (ret == null)
					ret = createDummyBitmap();
				return ret;
			}
		});
		PhotoDrawable ret = new PhotoDrawable(mgr, ref, backthreadLoad, recycleIfRefZero);
		ret.computeBitmapSize();
		return ret;
	}

	/**
	 * Passes every argument straight to SSImageDrawable.
	 */
	public PhotoDrawable(SSImageManager mgr, SSImageManager.RefBitmap ref, boolean backthreadLoad, boolean recycleIfRefZero) {
		super(mgr, ref, backthreadLoad, recycleIfRefZero);
	}
}
