/*
 * Wraps a bitmap owned by SSImageManager as an Android Drawable. The static factories build a
 * cache key from the image source (a file path, a content digest, an asset path or a resource id,
 * plus an optional suffix). They hand the manager a loader that decodes the bitmap, and unless
 * lazyLoad is set they read the bitmap once to fill the cached pixel size and the density-scaled
 * size. Every later bitmap access goes through getBitmap, which asks the manager each time, so
 * drawing, sizing and density changes all request the bitmap. An optional fixed size and source
 * rect let callers address the bitmap in a logical coordinate space that is independent of its
 * decoded size. release may be called once, and it returns the reference to the manager.
 */
package kr.co.sysavan.valdalin;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import kr.co.sysavan.sspatcher.SSAsyncTask;
import kr.co.sysavan.sspatcher.SSLog;

/**
 * All size fields use -1 for "not known yet", and getIntrinsicWidth and getIntrinsicHeight pass
 * that -1 straight to Drawable callers, which the framework reads as having no intrinsic size.
 */
public class SSImageDrawable extends Drawable {

	/////////////////////////////////////////////////////
	// SSImageDrawable 만 알아야하는 것들.
	/////////////////////////////////////////////////////

	// 이게 관리자.
	protected SSImageManager mManager;
	// 내가가지고 있는 BitmapRef
	public SSImageManager.RefBitmap mRefBitmap;

	// refCount가 0이 됐을 때 즉시 recycle할 것이냐?
	protected boolean mRecycleIfRefZero = false;
	
	// backthread에 로딩하라고 요청할 것이냐?
	protected boolean mBackthreadLoad = false;
	
	/////////////////////////////////////////////////////
	// Drawable에서 쓸 것들.
	/////////////////////////////////////////////////////
	protected Paint mPaint = new Paint(DEFAULT_PAINT_FLAGS);
	/**
	 * Set by release; after that getBitmap returns null, so draw paints nothing and getOpacity
	 * reports translucent.
	 */
	protected boolean mReleased = false;
	
	private static final int DEFAULT_PAINT_FLAGS = (Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG);
	
	/**
	 * Starts at 160 dpi, so a bitmap whose density is 160 keeps its pixel size as its intrinsic
	 * size until setTargetDensity changes this.
	 */
	private int mTargetDensity = DisplayMetrics.DENSITY_DEFAULT;	// intrinsic 크기 계산에 쓰인다.

	/**
	 * Null means the whole bitmap; when a fixed size is set, these coordinates are in that fixed
	 * space rather than in bitmap pixels.
	 */
	private Rect mSrcRect = null;
	private final Rect mDstRect = new Rect();	// 항상 bounds에 의해 결정된다.

	/**
	 * Decoded pixel size as last read by computeBitmapSize; -1 until a bitmap has been obtained.
	 */
	private int mBitmapWidth = -1;
	private int mBitmapHeight = -1;
	private int mBitmapIntrinsicWidth = -1;
	private int mBitmapIntrinsicHeight = -1;
	

	/**
	 * Logical size the bitmap is addressed by, with -1 meaning off; draw tests only the width
	 * before dividing by the height, so both are set together through setFixedSize.
	 */
	private int mBitmapFixedWidth = -1;	// not-supported from standard BitmapDrawable.
	private int mBitmapFixedHeight = -1;	// not-supported from standard BitmapDrawable. don't confuse with mBitmapHeight which is the actual bitmap size.
	
	/**
	 * 기본적인 constructor
	 * @param mgr
	 * @param ref
	 * @param backthreadLoad
	 * @param recycleIfRefZero
	 */
	public SSImageDrawable(SSImageManager mgr, SSImageManager.RefBitmap ref, boolean backthreadLoad, boolean recycleIfRefZero) {
		// No size is computed here; each factory decides whether to call computeBitmapSize.
		mManager = mgr;
		mRefBitmap = ref;
		mBackthreadLoad = backthreadLoad;
		mRecycleIfRefZero = recycleIfRefZero;
	}
	
	
	// 로딩 실패 시 대신 쓰는 1x1 투명 비트맵.
	private static Bitmap createDummyBitmap() {
		Bitmap bmp = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		// The single pixel is fully transparent, so the placeholder draws nothing and still has a
		// valid 1x1 size.
		bmp.setPixel(0, 0, 0x00000000);
		return bmp;
	}
	
	public static SSImageDrawable createFromFile(SSImageManager manager, final String filePath, boolean backthreadLoad, boolean recycleIfRefZero) {
		// Prefixing the key with the source type keeps a file path from colliding with an equal
		// asset path string.
		SSImageManager.RefBitmap ref = manager.alloc("@file:"+filePath, new SSImageManager.IImageLoader() {
			@Override
			public Bitmap OnLoad(SSImageManager.RefBitmap ref, SSAsyncTask<Long,Long,Long> task) {
				Bitmap bmp = BitmapFactory.decodeFile(filePath);	//filePath가 잘못되면 null이다. 그런 오류가 있으므로 DummyBitmap이 필요한 것.
				if ( bmp == null ) {
					bmp = createDummyBitmap();
				}
				return bmp;
			}
		} );
		SSImageDrawable ret = new SSImageDrawable(manager, ref, backthreadLoad, recycleIfRefZero);
		// Reads the bitmap through getBitmap at once, so the intrinsic size is known before the
		// drawable is laid out.
		ret.computeBitmapSize();
		return ret;
	}
	
	/**
	 * 
	 * @param manager
	 * @param filePath
	 * @param backthreadLoad
	 * @param recycleIfRefZero
	 * @param sampleSize
	 * @param lazyLoad	true면 생성 시 크기 계산을 하지 않고 mBitmapWidth, mBitmapHeight, mBitmapIntrinsicWidth, mBitmapIntrinsicHeight를 -1로 둔다.
	 * @return
	 */
	public static SSImageDrawable createFromFile(SSImageManager manager, final String filePath, boolean backthreadLoad, boolean recycleIfRefZero, final int sampleSize, boolean lazyLoad) {
		return createFromFile(manager, filePath, backthreadLoad, recycleIfRefZero, sampleSize, lazyLoad, "");
	}	
	
	/**
	 * 
	 * @param manager
	 * @param filePath
	 * @param backthreadLoad
	 * @param recycleIfRefZero
	 * @param sampleSize
	 * @param lazyLoad	true면 생성 시 크기 계산을 하지 않고 mBitmapWidth, mBitmapHeight, mBitmapIntrinsicWidth, mBitmapIntrinsicHeight를 -1로 둔다.
	 * @param keyPostFix	filePath 외에 이미지를 구별하기 위해 key 뒤에 붙이는 문자열
	 * @return
	 */
	public static SSImageDrawable createFromFile(SSImageManager manager, final String filePath, boolean backthreadLoad, boolean recycleIfRefZero, final int sampleSize, boolean lazyLoad, String keyPostFix) {
		// keyPostFix lets the same file decoded with different sample sizes live under separate
		// keys; with an empty suffix the key equals the one the simpler createFromFile builds, so
		// both share one cache entry.
		SSImageManager.RefBitmap ref = manager.alloc("@file:"+filePath+keyPostFix, new SSImageManager.IImageLoader() {
			@Override
			public Bitmap OnLoad(SSImageManager.RefBitmap ref, SSAsyncTask<Long,Long,Long> task) {
				BitmapFactory.Options opt = new BitmapFactory.Options();
		        opt.inDither = true;
		        opt.inTempStorage = new byte[16 * 1024];
		        // A sample size of 2 decodes a 400x300 image as 200x150, so the cached sizes
		        // describe the smaller bitmap; callers who keep using 400x300 coordinates can set
		        // that as the fixed size.
		        opt.inSampleSize = sampleSize;
				Bitmap bmp = BitmapFactory.decodeFile(filePath, opt);	//filePath가 잘못되면 null이다. 그런 오류가 있으므로 DummyBitmap이 필요한 것.
				if ( bmp == null ) {
					bmp = createDummyBitmap();
				}
				return bmp;
			}
		} );
		SSImageDrawable ret = new SSImageDrawable(manager, ref, backthreadLoad, recycleIfRefZero);
		// With lazyLoad no bitmap is requested here, and the four sizes stay -1 until
		// computeBitmapSize runs, for example from OnLoadedBitmap.
		if( !lazyLoad )
			ret.computeBitmapSize();
		else {
			ret.mBitmapWidth = -1;
			ret.mBitmapHeight = -1;
			ret.mBitmapIntrinsicWidth = -1;
			ret.mBitmapIntrinsicHeight = -1;
		}
		return ret;
	}
	
	public static SSImageDrawable createFromByteArray(SSImageManager manager, final byte[] ba, boolean backthreadLoad, boolean recycleIfRefZero) {
		// Array hashCode is identity-based, so this fallback key matches only the same array
		// object, while the MD5 key lets arrays with equal contents share one cached bitmap.
		String key = String.valueOf(ba.hashCode());
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(ba);
			// %032x left-pads the unsigned digest to 32 hex digits, so a digest with leading zero
			// bytes still gives a key of fixed length.
			key = String.format("%032x", new BigInteger(1, digest));
		} catch( NoSuchAlgorithmException e ) {
			// MD5를 쓸 수 없으면 hashCode 기반 key를 그대로 쓴다.
		}
		SSImageManager.RefBitmap ref = manager.alloc("@byte_array:"+key, new SSImageManager.IImageLoader() {
			@Override
			public Bitmap OnLoad(SSImageManager.RefBitmap ref, SSAsyncTask<Long,Long,Long> task) {
				// The loader decodes the captured array itself, so its contents must stay
				// unchanged while the entry can still be loaded, or the bitmap would no longer
				// match the key.
				Bitmap bmp = BitmapFactory
						.decodeByteArray(ba, 0, ba.length);
				if (bmp == null) {
					bmp = createDummyBitmap();
				}
				return bmp;
			}
		});
		SSImageDrawable ret = new SSImageDrawable(manager, ref, backthreadLoad, recycleIfRefZero);
		ret.computeBitmapSize();
		return ret;
	}
	

	public static SSImageDrawable createFromAsset(SSImageManager manager, final Resources res, final String assetPath, boolean backthreadLoad, boolean recycleIfRefZero) {
		SSImageManager.RefBitmap ref = manager.alloc("@asset:"+assetPath, new SSImageManager.IImageLoader() {
			@Override
			public Bitmap OnLoad(SSImageManager.RefBitmap ref, SSAsyncTask<Long,Long,Long> task) {
				SSLog.d("SSImageDrawable", "loadFromAsset "+assetPath);
				Bitmap ret = null;
				try {
					// The finally block closes the stream even if decoding fails, and an error on
					// open or close falls through to the dummy bitmap.
					InputStream istr = res.getAssets().open(assetPath);
					try {
						ret = BitmapFactory.decodeStream(istr);
					} finally {
						istr.close();
					}
				} catch (IOException e) {
					ret = null;
				}
				if ( ret == null ) {
					ret = createDummyBitmap();
				}
				return ret;
			}
		} );
		SSImageDrawable ret = new SSImageDrawable(manager, ref, backthreadLoad, recycleIfRefZero);
		ret.computeBitmapSize();
		return ret;
	}
	
	public static SSImageDrawable createFromResource(SSImageManager manager, final Resources res, final int resId, boolean backthreadLoad, boolean recycleIfRefZero) {
		SSImageManager.RefBitmap ref = manager.alloc("@res:"+resId, new SSImageManager.IImageLoader() {
			@Override
			public Bitmap OnLoad(SSImageManager.RefBitmap ref, SSAsyncTask<Long,Long,Long> task) {
				SSLog.d("SSImageDrawable", "LoadFromResource "+resId);
				return BitmapFactory.decodeResource(res, resId);
			}
		} );
		SSImageDrawable ret = new SSImageDrawable(manager, ref, backthreadLoad, recycleIfRefZero);
		// Matching the screen density makes the intrinsic size follow the bitmap's own density: a
		// 100 px bitmap at density 320 on a 480 dpi screen reports 150.
		ret.setTargetDensity(res.getDisplayMetrics().densityDpi);
		ret.computeBitmapSize();
		return ret;
	}

	public static SSImageDrawable createFromResource(SSImageManager manager, final Resources res, final int resId, boolean backthreadLoad, boolean recycleIfRefZero, final int sampleSize, boolean lazyLoad) {
		return createFromResource(manager, res, resId, backthreadLoad, recycleIfRefZero, sampleSize, lazyLoad, "");
	}
	
	public static SSImageDrawable createFromResource(SSImageManager manager, final Resources res, final int resId, boolean backthreadLoad, boolean recycleIfRefZero, final int sampleSize, boolean lazyLoad, String keyPostFix) {
		SSImageManager.RefBitmap ref = manager.alloc("@res:"+resId+keyPostFix, new SSImageManager.IImageLoader() {
			@Override
			public Bitmap OnLoad(SSImageManager.RefBitmap ref, SSAsyncTask<Long,Long,Long> task) {
					BitmapFactory.Options opt = new BitmapFactory.Options();
			        opt.inDither = true;
			        opt.inTempStorage = new byte[16 * 1024];
			        opt.inSampleSize = sampleSize;
			        
					Bitmap bmp = BitmapFactory.decodeResource(res, resId, opt);
					return bmp;
			}
		} );
		SSImageDrawable ret = new SSImageDrawable(manager, ref, backthreadLoad, recycleIfRefZero);
		// As in the other createFromResource, the intrinsic size scales to the screen's density.
		ret.mTargetDensity = res.getDisplayMetrics().densityDpi;
		// Assigning mTargetDensity directly above instead of calling setTargetDensity avoids
		// requesting the bitmap, which keeps lazyLoad from triggering a load.
		if( !lazyLoad )
			ret.computeBitmapSize();
		else {
			ret.mBitmapWidth = -1;
			ret.mBitmapHeight = -1;
			ret.mBitmapIntrinsicWidth = -1;
			ret.mBitmapIntrinsicHeight = -1;
		}
		return ret;
	}	
	
	// 비트맵 로딩이 끝났을 때 호출된다.
	// bBackThread이면 크기를 다시 계산하고, 아니면 다시 그리도록 invalidateSelf()를 호출한다.
	public void OnLoadedBitmap(Bitmap bmp, boolean bBackThread) {
		// The back-thread path refreshes the cached sizes without invalidating, and the other path
		// redraws without recomputing sizes.
		if( bBackThread )
			computeBitmapSize();
		else {
			SSLog.d("image", "invalidateSelf() "+mRefBitmap.toString());
			invalidateSelf();
		}
	}
	
	
	@Override
	protected void finalize() throws Throwable {
		// The mReleased check keeps finalize from reaching the IllegalStateException that release
		// throws on a second call.
		if ( !mReleased )
			release();
		super.finalize();
	}

	////////////////////////////////////////////////////////////////////////////////
	// public 함수들.
	// START
	////////////////////////////////////////////////////////////////////////////////
	public final Bitmap getBitmap() {
		if( mReleased )
			return null;
		// The background path passes this drawable to the manager and the direct path passes null;
		// draw calls this method on every frame.
		if ( mBackthreadLoad ) {
			return mManager.loadBitmapCallBack(mRefBitmap, this);
		} else
			return mManager.loadBitmap(mRefBitmap, null);
	}
	
	public void recycle() {
		// Unlike release, this leaves mReleased false, so a later getBitmap asks the manager for
		// the bitmap again.
		mManager.recycle(mRefBitmap);
	}
	
	public void release() {
        if (mReleased) {
            throw new IllegalStateException("Already released");
        }
		// The flag is set before the reference is handed back so that finalize skips release, and
		// clearing the callback stops invalidateSelf from reaching the host.
		mReleased = true;
		setCallback(null);
		mManager.release(mRefBitmap, mRecycleIfRefZero);
	}
	
	public boolean isReleased() {
		return mReleased;
	}
	
	/**
	 * When getBitmap returns null, all four sizes drop back to -1 instead of keeping stale values.
	 */
	public void computeBitmapSize() {
		Bitmap bmp = getBitmap();
		if( bmp == null ) {
			mBitmapWidth = -1;
			mBitmapHeight = -1;
			mBitmapIntrinsicWidth = -1;
			mBitmapIntrinsicHeight = -1;
		}
		else {
			mBitmapWidth = bmp.getWidth();
			mBitmapHeight = bmp.getHeight();
			mBitmapIntrinsicWidth = bmp.getScaledWidth(mTargetDensity);
			mBitmapIntrinsicHeight = bmp.getScaledHeight(mTargetDensity);
		}
	}
	
    public void setTargetDensity(Canvas canvas)
    {
        // A canvas that has no density set reports 0, which the int overload maps to 160.
        setTargetDensity(canvas.getDensity());
    }

    public void setTargetDensity(DisplayMetrics metrics)
    {
    	// Unlike the int overload, this stores a 0 density as it is.
    	mTargetDensity = metrics.densityDpi;
    	if( getBitmap() != null )
    		computeBitmapSize();
    }

    public void setTargetDensity(int density)
    {
    	mTargetDensity = density == 0 ? DisplayMetrics.DENSITY_DEFAULT : density;
    	// The bitmap is requested twice here, once for the check and once inside
    	// computeBitmapSize.
    	if( getBitmap() != null )
    		computeBitmapSize();
    }

	public void setAntiAlias(boolean aa) {
		mPaint.setAntiAlias(aa);
	}
	
	@Override
	public void setFilterBitmap(boolean filter) {
		mPaint.setFilterBitmap(filter);
	}
	
	@Override
	public void setDither(boolean dither) {
		mPaint.setDither(dither);
	}
	

	
	////////////////////////////////////////////////////////////////////////////////
	// Drawable에 의해 상속받아야하는 함수들
	// START
	////////////////////////////////////////////////////////////////////////////////
	

	@Override
	public int getChangingConfigurations() {
		return super.getChangingConfigurations();
	}
	

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
	}
	
	
	Rect mConvertedSrcRectCache = new Rect();	// draw()마다 새로 만들지 않도록 캐싱해놓고 쓴다.
	@Override
	public void draw(Canvas canvas) {
		Bitmap bitmap = getBitmap();
		if( bitmap != null ) {
			// The destination is copied from the current bounds on each draw, so setBounds alone
			// moves or stretches the image.
			copyBounds(mDstRect);
			if ( mBitmapFixedWidth != -1 && mSrcRect != null ) {
				// fixed size 기준의 src rect를 실제 비트맵 좌표로 변환한다.
				float ratioX = (float)mBitmapWidth/(float)mBitmapFixedWidth;
				// Example: a 200x100 bitmap with a 100x50 fixed size and src (10,10,50,30) gives
				// ratios of 2 and the converted rect (20,20,100,60).
				float ratioY = (float)mBitmapHeight/(float)mBitmapFixedHeight;
				mConvertedSrcRectCache.set((int)(mSrcRect.left*ratioX), (int)(mSrcRect.top*ratioY), (int)(mSrcRect.right*ratioX), (int)(mSrcRect.bottom*ratioY));
				canvas.drawBitmap(bitmap, mConvertedSrcRectCache, mDstRect, mPaint);
			}
			else {
				// A null mSrcRect draws the whole bitmap stretched into the bounds.
				canvas.drawBitmap(bitmap, mSrcRect, mDstRect, mPaint);
			}
		}
	}


	
	/**
	 * Reset from the given matrix on every call, so pre-operations from earlier calls never
	 * accumulate.
	 */
	Matrix mMatrixCache = new Matrix();
	/**
	 * Ignores the bounds and mPaint; placement comes only from the matrix, and the caller's paint
	 * is used.
	 */
	public void draw(Canvas canvas, Matrix matrix, Paint paint) {
		Bitmap bitmap = getBitmap();
		if( bitmap != null ) {
			// canvas.setmatrix()대신 미리 계산하기.
			mMatrixCache.set(matrix);
			// src rect 위치와 fixed size에 맞춘 scale을 matrix에 반영한다.
			
			if ( mSrcRect != null ) {
				mMatrixCache.preTranslate(-mSrcRect.left, -mSrcRect.top);
			}
			// The pre-scale is added after the translate but is applied to points first: with a
			// bitmap 200 wide, a fixed width of 100 and src left 10, pixel x 40 becomes 20 and
			// then 10. The whole bitmap is drawn, and the src rect only shifts it.
			if( mBitmapFixedWidth != -1 ) {
				mMatrixCache.preScale((float)mBitmapFixedWidth/mBitmapWidth, (float)mBitmapFixedHeight/mBitmapHeight);
			}
			
			canvas.drawBitmap(bitmap, mMatrixCache, paint);
		}
		
	}
	
	@Override
	public void setAlpha(int alpha) {
		// Alpha is kept in mPaint, so it also feeds getOpacity; the matrix overload of draw does
		// not use it.
		mPaint.setAlpha(alpha);
	}
	
	@Override
	public void setColorFilter(ColorFilter cf) {
		mPaint.setColorFilter(cf);
	}

	
	@Override
	public int getIntrinsicWidth() {
		return mBitmapIntrinsicWidth;
	}
	
	@Override
	public int getIntrinsicHeight() {
		return mBitmapIntrinsicHeight;
	}
	
	@Override
	public int getOpacity() {
		// Opaque only for a loaded bitmap without alpha drawn at full alpha, as BitmapDrawable
		// reports. The cached bitmap is read as it is, so asking starts no load.
		Bitmap bitmap = mReleased ? null : mRefBitmap.mBitmap;
		return (bitmap == null || bitmap.isRecycled() || bitmap.hasAlpha() || mPaint.getAlpha() < 255) ? PixelFormat.TRANSLUCENT : PixelFormat.OPAQUE;
	}

	public int getWidth() {
		// Order of precedence is the src rect, then the fixed size, then the decoded width; with a
		// fixed size set, the src rect width is in fixed units, as it is in draw.
		return mSrcRect != null ? mSrcRect.width() : mBitmapFixedWidth != -1 ? mBitmapFixedWidth : mBitmapWidth;
	}

	public int getHeight() {
		return mSrcRect != null ? mSrcRect.height() : mBitmapFixedHeight != -1 ? mBitmapFixedHeight : mBitmapHeight;
	}
	
	public void setFixedSize(int width, int height) {
		// Invalidates only on an actual change, so setting the same size again causes no redraw; a
		// width of -1 turns the fixed size off.
		boolean changed = !(mBitmapFixedWidth == width && mBitmapFixedHeight == height);
		mBitmapFixedWidth = width;
		mBitmapFixedHeight = height;
		if( changed	)
			invalidateSelf();
	}
	
	public void setViewedSrcRect(Rect rect) {
		// The rect is copied, so later edits by the caller do not change what is drawn; unlike
		// setFixedSize this does not invalidate, so the new region appears on the next redraw.
		mSrcRect = new Rect(rect);
	}
}
