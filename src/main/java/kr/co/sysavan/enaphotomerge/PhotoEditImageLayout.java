/*
 * A layout for one photo slot, identified by an index. It decodes an image from a Uri into a
 * bitmap sized to the view and shows it in a zoomable PhotoImageView. initView clears the slot and
 * then, on a posted Runnable, reloads the Uri that PhotoBimapManager holds for that index.
 * loadPhoto owns mCurrBitmap and recycles the old one before decoding the next.
 * getNormalizedImageRect maps the visible part of the zoomed image into a target size. Only the
 * index constructor calls preInit, which creates rlImg; with the other constructors, init must run
 * before initView or loadPhoto.
 */
package kr.co.sysavan.enaphotomerge;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import it.sephiroth.android.library.imagezoom.utils.DecodeUtils;
import it.sephiroth.android.library.imagezoom.utils.DecodeUtilsForFile;

public class PhotoEditImageLayout extends RelativeLayout {

	private View mVwRoot = null;
	RectF mRectOrigin = null;
	Boolean mImageLoaded = false;
	RelativeLayout rlImg = null;
	Uri mUri = null;
	Bitmap mCurrBitmap = null;
	PhotoImageView mPiv = null;
	int mBitmapWidth = 0;
	int mBitmapHeight = 0;
	int mIndex = -1;

	public PhotoEditImageLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public PhotoEditImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PhotoEditImageLayout(Context context) {
		super(context);
	}

	public PhotoEditImageLayout(Context context, int idx) {
		super(context);
		
		// The index must be set before initView, because the posted reload reads mIndex, and
		// preInit must run first to create rlImg.
		setIndex(idx);

		preInit();
		initView(false, 1.0f);
	}

 	public void initView(Boolean withAni, float aniSpeedRate ){
		mImageLoaded = false;
		mUri = null;
		mPiv = null;

		releaseBitmap(); 
		
		rlImg.setVisibility(View.GONE);
		rlImg.removeAllViews();
	
                // new Handler() binds to the calling thread's Looper, so initView must be called
                // on a thread that has one. The reload runs later, when that Looper reaches the
                // posted message.
                Handler h = new Handler();
                        h.post(new Runnable() {
                                @Override
                                public void run() {
					PhotoBimapManager.PhotoBitmapLayoutItem pb = PhotoBimapManager.inst().getBitmap(mIndex);
					if (pb != null) {	
						loadPhoto(pb.uri);
					}               
                                }
                        });	              
	}    

 	public void setIndex(int i){
		mIndex = i;
	}
 	public void init(){
		preInit();
	}
			
	/**
	 * Example: the bitmap rect is left −100, top 0, width 1000, height 500, and the view is
	 * 400x500. visibleRect becomes (100,0,500,500), which normalises to (0.1,0,0.5,1.0);
	 * Utils.scaleRects then rescales that using imgW and imgH. Without an image view, the result
	 * is an empty Rect.
	 */
	public Rect getNormalizedImageRect(int imgW, int imgH) {
		Rect r;
		if (mPiv != null) {
			RectF bitmapRect = mPiv.getBitmapRect();
			RectF visibleRect = new RectF(0, 0, getWidth(), getHeight());
			visibleRect.offset(-bitmapRect.left, -bitmapRect.top);

			// 보이는 영역을 0.0 ~ 1.0사이로 규격화한다.
			RectF rf = new RectF(visibleRect);
			rf.left /= bitmapRect.width();
			rf.top /= bitmapRect.height();
			rf.right /= bitmapRect.width();
			rf.bottom /= bitmapRect.height();

			// 재 규격화한다.
			rf = Utils.scaleRects(rf, imgW, imgH);
			r = new Rect(Math.round(rf.left), Math.round(rf.top), Math.round(rf.right), Math.round(rf.bottom));
		} else {
			r = new Rect();
		}
		return r;
	}

	private void preInit() {

		mVwRoot = View.inflate(getContext(), R.layout.photo_edit_image_layout,
				null);
		addView(mVwRoot);

		rlImg = (RelativeLayout) mVwRoot.findViewById(R.id.rl_img);
		
	}

	/**
	 * Recycling frees the pixels; nulling the field stops a second recycle and stops later code
	 * from using the dead bitmap.
	 */
	public void releaseBitmap(){
		if(mCurrBitmap != null)
		{
			mCurrBitmap.recycle();
			mCurrBitmap = null;
		}
	}
	
	/**
	 * Recomputes the initial zoom from the current view size and reapplies it, for example after
	 * the view has been resized.
	 */
	public void refreshPhoto(){
		if (mImageLoaded && mPiv != null) {
			float zoomRate = getInitialZoomRate();
			mPiv.setImageBitmap(mCurrBitmap);
			mPiv.setInitZoom(zoomRate);
		}
	}
	
	private void createImageView(float zoomRate){

		// rlImg holds at most one image view; the previous one is removed first.
		if (mPiv != null)
		{
			rlImg.removeAllViews();
		}
		
		PhotoImageView piv = new PhotoImageView(getContext(), null);
		piv.setBackgroundColor(Color.rgb(184, 185, 188));
		
		piv.setImageBitmap(mCurrBitmap);
		piv.setInitZoom(zoomRate);
		
		piv.setOnPhotoImageTouchListener(new PhotoImageView.OnPhotoImageTouchListener() {
			@Override
			public void onPhotoImageTouch(int action) {
			}
		});

		rlImg.addView(piv);

		// After addView, the view has layout params generated by RelativeLayout; these are copied
		// and widened to fill rlImg.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(piv.getLayoutParams());
		lp.width = LayoutParams.MATCH_PARENT;
		lp.height = LayoutParams.MATCH_PARENT;
		
		piv.setLayoutParams(lp);
		mPiv = piv;
	}
	
	/**
	 * Picks a zoom that makes the image cover the view. Example: view 400x400 (prate 1) with a
	 * bitmap 800x400 (ratio 2). Fitting the width gives a height of 200, so the zoom is 400/200 =
	 * 2. With a zero-sized view, these float divisions give NaN instead of throwing.
	 */
	private float getInitialZoomRate(){
		float pw = getWidth();
		float ph = getHeight();
		
		float prate = pw / ph;
		
		float w = mBitmapWidth;
		float h = mBitmapHeight;
		
		float zoomRate = 1.0f;
		if (w / h > prate) {
			float scaledHeight = h * (pw / w);
			zoomRate = ph / scaledHeight;
		} else {
			float scaledWidth = w * (ph / h);
			zoomRate = pw / scaledWidth;
		}		
		return zoomRate;
	}
	
	/**
	 * Any exception is caught and ignored, leaving whatever state had been reached at that point.
	 */
	public boolean loadPhoto(Uri uri) {
		if (uri != null) {
			try {
				mBitmapWidth = mBitmapHeight = 0;
				releaseBitmap();
				// The old image view must not draw the recycled bitmap; the slot is empty until a
				// decode succeeds.
				mImageLoaded = false;
				mUri = null;
				mPiv = null;
				rlImg.setVisibility(View.GONE);
				rlImg.removeAllViews();

				boolean isHdDevice = Utils.isHighResolutionDevice();
				// The decode bound is twice the larger view side, capped by the texture limit.
				// Example on a non-HD device: a 720x1000 view gives max(1440, 2000) = 2000, which
				// is capped to 1280.
				int textureLimit = 0;
				if (isHdDevice)
					textureLimit = 1920;
				else
					textureLimit = 1280;

				float maxSide = Math.max(getWidth() * 2, getHeight() * 2);
				maxSide = Math.min(textureLimit, maxSide);


				int newWidth = (int) maxSide;
				int newHeight = (int) maxSide;
				mCurrBitmap = DecodeUtils.decode(getContext(), uri, newWidth, newHeight, 0);
				// fall back to file-based decoding when the regular decode fails
				if (mCurrBitmap == null) {
					mCurrBitmap = DecodeUtilsForFile.decode(getContext(), uri, newWidth, newHeight, 0);
				}

				if (mCurrBitmap != null) {
					mBitmapWidth = mCurrBitmap.getWidth();
					mBitmapHeight = mCurrBitmap.getHeight();
					mImageLoaded = true;
					mUri = uri;
						
					// The zoom uses the new bitmap's actual size, which may be smaller than the
					// requested bound.
					float zoomRate = getInitialZoomRate();
										
					createImageView(zoomRate);
					invalidate();

					rlImg.setVisibility(View.VISIBLE);
					rlImg.clearAnimation();
				}
			} catch (Exception e) {
			}
		}
		// Always returns true, so callers learn the real outcome from isImageLoaded.
		return true;
	}

	/**
	 * Only stored and returned here; nothing in this class reads it.
	 */
	public void setOriginRect(RectF r) {
		mRectOrigin = r;
	}

	public RectF getOriginRect() {
		return mRectOrigin;
	}

	public Boolean isImageLoaded() {
		return mImageLoaded;
	}

	public Uri getUri() {
		return mUri;
	}

}
