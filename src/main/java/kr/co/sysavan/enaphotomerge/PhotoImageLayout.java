/*
 * One cell of the photo merge grid: it shows a placeholder until a photo is decoded, then hosts a
 * zoomable PhotoImageView with close and rotate buttons. PhotoBimapManager keeps each cell's photo
 * URI by index. loadPhoto stores the URI there, close and hidePhoto clear it, and a non-animated
 * initView reloads from it. The static ArrImages and CurrSelected are shared by all cells:
 * touching a loaded cell selects it and shows only its buttons. The layout owns the decoded bitmap
 * and recycles it before every reload or reset. setParentActivity must be called before the
 * placeholder is tapped.
 */
package kr.co.sysavan.enaphotomerge;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import it.sephiroth.android.library.imagezoom.utils.DecodeUtils;
import it.sephiroth.android.library.imagezoom.utils.DecodeUtilsForFile;

import java.util.ArrayList;

public class PhotoImageLayout extends RelativeLayout {
	/**
	 * changeSelectedUI walks this list to hide the buttons of each listed cell.
	 */
	static public ArrayList<PhotoImageLayout> ArrImages = new ArrayList<PhotoImageLayout>();
	static public PhotoImageLayout CurrSelected = null;

	private View				mVwRoot = null;
	/**
	 * The cell's template rect in 0–100 units; setCloseBtnMargin copies it, so it must be set
	 * before a photo loads.
	 */
	RectF	mRectOrigin = null;
	PhotoMergeActivity mParentActivity = null;
	Boolean			mImageLoaded = false;
	ImageView		ivPreImg = null;
	RelativeLayout  rlImg = null;
	View			btClose = null;
	View			btRotate = null;
	CountDownTimer	mCDTHideBtn = null;
	Uri				mUri = null;
	Bitmap			mCurrBitmap = null;
	PhotoImageView	mPiv = null;
	int				mBitmapWidth = 0;
	int				mBitmapHeight = 0;
	
	int				mIndex = -1;
	/**
	 * Rotation in degrees passed to the decoders. Each rotate tap subtracts 90 and -360 wraps to
	 * 0, so the value stays at 0, -90, -180 or -270 unless the constructor passes something else.
	 */
	int				mBitmapOrientation = 0;
	
	/**
	 * Blocks repeated rotate taps until 200 ms after loadPhoto returns.
	 */
	boolean			mDoingRotateImg = false;

	
	public PhotoImageLayout(Context context, int idx, int rotation) {
		super(context);
		// The index is set and the views inflated before initView runs, because initView uses the
		// views and posts a reload keyed by mIndex.
		setIndex(idx);
		preInit();
		
		mBitmapOrientation = rotation;
		
		initView(false, 1.0f);
	}
	
	public int getOrientation() {
		return mBitmapOrientation;
	}

	public int getIndex() {
		return mIndex;
	}
	
	public void setIndex(int i) {
		mIndex = i;
	}
	
	/**
	 * Converts the visible cell area into image pixels. The view bounds are shifted by the bitmap
	 * rect's origin and divided by its size to give fractions. For example, a 200×200 cell over a
	 * 400×200 bitmap rect at left -100 yields 0.25, 0, 0.75, 1. These are then scaled by imgW and
	 * imgH and rounded. Without a viewer the result is an empty Rect.
	 */
	public Rect getNormalizedImageRect(int imgW, int imgH) {
		Rect rect;
		if(mPiv != null) {
			RectF bitmapRect = mPiv.getBitmapRect();
			RectF visibleRect = new RectF(0,0,this.getWidth(),this.getHeight());
			visibleRect.offset(-bitmapRect.left, -bitmapRect.top);
			visibleRect.left /= bitmapRect.width();
			visibleRect.top /= bitmapRect.height();
			visibleRect.right /= bitmapRect.width();
			visibleRect.bottom /= bitmapRect.height();
			visibleRect = Utils.scaleRects(visibleRect, imgW, imgH);
			rect = new Rect(Math.round(visibleRect.left), Math.round(visibleRect.top), Math.round(visibleRect.right), Math.round(visibleRect.bottom));
		}
		else {
			rect = new Rect();
		}
		
		return rect;
	}

	private void showSelectBtnInternal(boolean show, View v) {
		// The button is re-enabled because the close button disables itself on tap; any pending
		// hide timer is cancelled, and showing fades it in over 300 ms.
		v.setEnabled(true);
		v.setVisibility(show?View.VISIBLE:View.GONE);
		v.clearAnimation();
		if(mCDTHideBtn != null) {
			mCDTHideBtn.cancel();
		}
		if(show) {
			AnimationSet as = new AnimationSet(true);
			as.addAnimation(new AlphaAnimation(0.0f, 1.0f));
			as.setDuration(300);
			v.startAnimation(as);
		}
	}
	public void showSelectBtn(Boolean show) {
		showSelectBtnInternal(show, btClose);
		showSelectBtnInternal(show, btRotate);
	}
	
	private void preInit() {
		mVwRoot = inflate(getContext(), R.layout.photo_image_layout, null);
		this.addView(mVwRoot);
		
		ivPreImg = (ImageView)mVwRoot.findViewById(R.id.iv_preimg);
		rlImg = (RelativeLayout)mVwRoot.findViewById(R.id.rl_img);
		btClose = mVwRoot.findViewById(R.id.bt_close);
		btRotate = mVwRoot.findViewById(R.id.bt_large);
		
		final PhotoImageLayout layout = this;
		
		ivPreImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mParentActivity.showPhotoSelectDialog(layout);
			}
		});
		
		btClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabling close ignores further taps during the hide animation; the animation's
				// end re-enables it.
				btClose.setEnabled(false);
				PhotoBimapManager.inst().clearBitmap(mIndex);
				initView(true, 1.0f);
			}
		});
		
		btRotate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mDoingRotateImg == false) {
					mDoingRotateImg = true;
					// Rotating re-decodes the stored URI with the new orientation rather than
					// transforming the current bitmap.
					mBitmapOrientation -= 90;
					if(mBitmapOrientation == -360) {
						mBitmapOrientation = 0;
					}
					changeImageWithRotate();
				}
			}
		});
	}
	
	
	void changeImageWithRotate() {
		PhotoBimapManager.PhotoBitmapLayoutItem pb = PhotoBimapManager.inst().getBitmap(mIndex);
		if(pb != null) {
			loadPhoto(pb.uri);
		}
	}
	
	public void setCloseBtnMargin(int m) {
		// Thin strips along the left, top and right edges of the 0–100 space test whether the cell
		// touches the template's outer border.
		RectF leftSide = new RectF(0.01f, 0.01f, 0.02f, 99.9f);
		RectF topSide = new RectF(0.01f, 0.01f, 99.9f, 0.02f);
		RectF rightSide = new RectF(99.8f, 0.01f, 99.9f, 99.9f);
		
		int leftMargin = m;
		int topMargin = m;
		int rightMargin = m;
		
		// RectF.intersect modifies its receiver, so each test works on a fresh copy of
		// mRectOrigin. Margins on inner sides are halved by integer division, e.g. 9 becomes 4.
		if(new RectF(mRectOrigin).intersect(leftSide) == false) { leftMargin /= 2; }
		if(new RectF(mRectOrigin).intersect(topSide) == false) { topMargin /= 2; }
		if(new RectF(mRectOrigin).intersect(rightSide) == false) { rightMargin /= 2; }
		
		if(btClose != null) {
			MarginLayoutParams marginParams = new MarginLayoutParams(btClose.getLayoutParams());
			marginParams.setMargins(leftMargin, topMargin, 0, 0);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
			btClose.setLayoutParams(layoutParams);
		}
		
		if(btRotate != null) {
			MarginLayoutParams marginParams = new MarginLayoutParams(btRotate.getLayoutParams());
			marginParams.setMargins(leftMargin, topMargin, rightMargin, 0);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
			// The rotate button is pinned top-right, while close keeps the default top-left
			// position with only left and top margins.
			layoutParams.addRule(ALIGN_PARENT_RIGHT, 1);
			layoutParams.addRule(ALIGN_PARENT_TOP, 1);
			btRotate.setLayoutParams(layoutParams);
		}
	}
	
	public void setParentActivity(PhotoMergeActivity act)
	{
		mParentActivity = act;
	}
	
	private void hidePhoto(float aniSpeedRate) {
		PhotoBimapManager.inst().clearBitmap(mIndex);
		
		AnimationSet as = new AnimationSet(true);
		as.addAnimation(new AlphaAnimation(1.0f, 0.0f));
		// The pivot at (0, 0) relative to itself makes the photo shrink toward its top-left corner
		// while it fades and turns -45 degrees.
		as.addAnimation(new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f));
		as.addAnimation(new RotateAnimation(0.0f, -45.0f));
		
		as.setInterpolator(AnimationUtils.loadInterpolator(getContext(), android.R.anim.accelerate_interpolator));
		// The duration scales with aniSpeedRate, e.g. 0.5 gives 200 ms.
		as.setDuration((int)(400.0f * aniSpeedRate));
		as.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// The bitmap is recycled only after the animation ends, so the fading viewer can
				// still draw it until then.
				releaseBitmap();
				rlImg.setVisibility(View.GONE);
				rlImg.removeAllViews();
				if(btClose.getVisibility() == View.VISIBLE) {
					btClose.setVisibility(View.GONE);
					btClose.setEnabled(true);
				}
				if(btRotate.getVisibility() == View.VISIBLE) {
					btRotate.setVisibility(View.GONE);
					btRotate.setEnabled(true);
				}
			}
		});
		
		rlImg.startAnimation(as);
	}
	
	public void initView(Boolean withAni, float aniSpeedRate)
	{
		this.mImageLoaded = false;
		this.mUri = null;
		mPiv = null;
		
		ivPreImg.setVisibility(View.VISIBLE);
		
		if(withAni) {
			// An animated reset also drops any rotation, so the next photo in this cell starts
			// unrotated.
			mBitmapOrientation = 0;
			hidePhoto(aniSpeedRate);
		}
		else {
			releaseBitmap();
			rlImg.setVisibility(View.GONE);
			rlImg.removeAllViews();
			btClose.setVisibility(View.GONE);
			btRotate.setVisibility(View.GONE);
			// The reload of any stored URI is posted to the current thread's looper, so it runs
			// after initView and its caller return.
			Handler h = new Handler();
			h.post(new Runnable() {
				@Override
				public void run() {
					PhotoBimapManager.PhotoBitmapLayoutItem pb = PhotoBimapManager.inst().getBitmap(mIndex);
					if(pb != null) {
						loadPhoto(pb.uri);
					}
				}
			});
		}
	}
	
	private void releaseBitmap() {
		if(mCurrBitmap != null) {
			mCurrBitmap.recycle();
			mCurrBitmap = null;
		}
	}
	
	private void changeSelectedUI() {
		// Only a loaded cell that is not already selected changes the selection; every listed
		// cell's buttons are hidden before this cell's are shown.
		if(mImageLoaded && CurrSelected != this) {
			CurrSelected = this;
			for(PhotoImageLayout pil : ArrImages) {
				pil.showSelectBtn(false);
			}
			showSelectBtn(true);
		}
	}
	
	/**
	 * Reapplies the same bitmap with a zoom recomputed from the cell's current size.
	 */
	public void refreshPhoto() {
		if(mImageLoaded && mPiv != null) {
			float zoomRate = getInitialZoomRate();
			mPiv.setImageBitmap(mCurrBitmap);
			mPiv.setInitZoom(zoomRate);
		}
	}
	
	private void createImageView(float zoomRate) {
		if(mPiv != null) {
			rlImg.removeAllViews();
		}
		
		// The grey background shows wherever the bitmap does not cover the cell, and an
		// ACTION_DOWN on the viewer selects this cell.
		PhotoImageView piv = new PhotoImageView(getContext(), null) ;
		piv.setBackgroundColor(Color.rgb(184, 185, 188));
		piv.setImageBitmap(mCurrBitmap);
		piv.setInitZoom(zoomRate);
		
		piv.setOnPhotoImageTouchListener(new PhotoImageView.OnPhotoImageTouchListener() {
			@Override
			public void onPhotoImageTouch(int action) {
				if(action == MotionEvent.ACTION_DOWN) {
					changeSelectedUI();
				}				
			}
		});
		
		rlImg.addView(piv);
		
		// Parameters are read after addView so the viewer has some to copy, then widened to fill
		// the cell.
		LayoutParams lp = new RelativeLayout.LayoutParams(piv.getLayoutParams());
		lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
		piv.setLayoutParams(lp);
		
		mPiv = piv;
	}
	
	/**
	 * Compares aspect ratios to get how much the fitted bitmap must grow to cover the cell. For
	 * example, a 200×100 cell with a 1000×1000 bitmap takes the height branch: scaledWidth = 1000
	 * × 0.1 = 100, so the zoom is 200 / 100 = 2.
	 */
	private float getInitialZoomRate() {
		float pw = this.getWidth();
		float ph = this.getHeight();
		float prate = pw / ph;
		
		float w = mBitmapWidth;
		float h = mBitmapHeight;
		float zoomRate;
		if((w/h) > prate) {
			// fit to width
			float scaledHeight = h * (pw / w);
			zoomRate = ph / (scaledHeight);
		}
		else {
			// fit to height
			float scaledWidth = w * (ph / h);
			zoomRate = pw / scaledWidth;
		}
		
		return zoomRate;
	}
	
	/**
	 * Decodes the photo and rebuilds the cell around it. On success it records the size, creates
	 * and selects the viewer, stores the URI with PhotoBimapManager, shows the buttons and applies
	 * margins. Exceptions are swallowed, a null URI changes nothing, the method always returns
	 * true, and the rotation guard is released 200 ms later on every path.
	 */
	public boolean loadPhoto(Uri uri) {
		try {
			if(uri != null) {
				mBitmapWidth = 0;
				mBitmapHeight = 0;
				releaseBitmap();
				// The old image view must not draw the recycled bitmap; the slot shows empty until
				// a decode succeeds.
				this.mImageLoaded = false;
				this.mUri = null;
				mPiv = null;
				ivPreImg.setVisibility(View.VISIBLE);
				rlImg.setVisibility(View.GONE);
				rlImg.removeAllViews();
				btClose.setVisibility(View.GONE);
				btRotate.setVisibility(View.GONE);
				
				// The decode size is twice the cell's larger side, capped by device class, e.g. a
				// 300×400 cell on a normal device gives min(800, 800) = 800.
				int maxSize = (Utils.isHighResolutionDevice())?1280:800;
				int side = Math.max(this.getWidth() * 2, this.getHeight() * 2);
				side = Math.min(maxSize, side);
				mCurrBitmap = DecodeUtils.decode(this.getContext(), uri, side, side, mBitmapOrientation);
				// If the first decoder returns null, a file-based decoder is tried with the same
				// size and orientation.
				if(mCurrBitmap == null) {
					mCurrBitmap = DecodeUtilsForFile.decode(this.getContext(), uri, side, side, mBitmapOrientation);
				}
				
				if(mCurrBitmap != null) {
					mBitmapWidth = mCurrBitmap.getWidth();
					mBitmapHeight = mCurrBitmap.getHeight();
					
					mImageLoaded = true;
					this.mUri = uri;
					
					float zoomRate = getInitialZoomRate();
					
					createImageView(zoomRate);
					changeSelectedUI();
	
					this.invalidate();
					
					PhotoBimapManager.inst().setBitmap(mIndex, uri);
				
					ivPreImg.setVisibility(View.GONE);
					rlImg.setVisibility(View.VISIBLE);
					rlImg.clearAnimation();
					btClose.setVisibility(View.VISIBLE);
					btClose.clearAnimation();
					btRotate.setVisibility(View.VISIBLE);
					btRotate.clearAnimation();
					
					// The configured layout border width doubles as the base button margin.
					int btnMargin = OptionManager.inst().getPrefInt(OptionManager.LayoutBorderWidth, OptionManager.LayoutBorderWidthDefault);
					setCloseBtnMargin(btnMargin);
				}
			}
		}
		catch (Exception e) {
		}
		
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				mDoingRotateImg = false;
			}
		}, 200);
		
		return true;
	}

	public void setOriginRect(RectF r)
	{
		mRectOrigin = r;
	}
	
	public RectF getOriginRect()
	{
		return mRectOrigin;
	}
	
	public Boolean isImageLoaded() {
		return mImageLoaded;
	}
	
	public Uri getUri() {
		return mUri;
	}
}
