/*
 * Draws the outlines of a photo template's cells, whose rects use a 0–100 coordinate space scaled
 * to the target size. onDraw picks between two modes. Dialog mode shrinks white, shadowed outlines
 * to 80% and centres them, adds a lock overlay when the item is locked, and caches the drawing in
 * a bitmap built on the first draw. Merge mode calls the static drawMergeView, which also serves
 * any canvas and size and strokes with the configured border colour and width.
 * setPhotoTemplateItem must be called before the first draw, since both paths read the item's
 * rects.
 */
package kr.co.sysavan.enaphotomerge;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.View;

import kr.co.sysavan.valdalin.SSImageDrawable;
import kr.co.sysavan.valdalin.SSImageManager;

public class PhotoFrameView extends View {
	/**
	 * onDraw tests only for ModePhotoLayoutDlg, so ModeMergeView (1 << 1 = 2) or any other value
	 * selects merge drawing.
	 */
	public static int ModePhotoLayoutDlg = 1;
	public static int ModeMergeView = ModePhotoLayoutDlg << 1;
	
	private PhotoTemplateManager.PhotoTemplateItem	mItem = null;
	private int					mMode = ModePhotoLayoutDlg;
	private int					mWidth = 0;
	private int					mHeight = 0;
	
	/**
	 * Once set, bitmap creation is never retried and every dialog-mode draw paints straight onto
	 * the view's canvas.
	 */
	private boolean				mTryToCreateBmButFailed = false;

	private Bitmap				mBmPhotoLayoutDlg = null;
	private Paint				mPtPhotoLayoutDlg = new Paint();
	
	public PhotoFrameView(Context context) {
		super(context);
		this.setBackgroundColor(Color.TRANSPARENT);
	}
	
	public void setPhotoTemplateItem(PhotoTemplateManager.PhotoTemplateItem item) {
		mItem = item;
	}
	
	public void setFrameMode(int mode) {
		mMode = mode;
	}
	
	private void drawPhotoLayoutImgToCanvas(Canvas cv) {
		// Template rects are percentages, so rate = size / 100; a 400 px wide view gives wRate 4,
		// mapping x = 50 to 200 px.
		float layoutMaxVal = 100.0f;
	    float oWidth = this.getWidth();
	    float oHeight= this.getHeight();
	    if(oWidth == 0) oWidth = mWidth;
	    if(oHeight == 0) oHeight = mHeight;
	    float wRate = oWidth / layoutMaxVal;
	    float hRate = oHeight / layoutMaxVal;
	    // The stroke is a twentieth of the width, e.g. 20 px for a 400 px view.
	    float strokeSize = oWidth / 20;

	    float rate = 0.8f;
	    // Shrinking to 0.8 and offsetting by 10% of each side keeps the drawing centred: at 400
	    // px, wRate becomes 3.2 and the offset 40, so x = 50 still lands at 160 + 40 = 200.
	    PointF ptOffset = new PointF((1.0f - rate) * oWidth / 2, (1.0f - rate) * oHeight / 2);
	    wRate *= rate;
	    hRate *= rate;
	    
	    Paint pnt = new Paint();
	    pnt.setAntiAlias(true);
	    
	    pnt.setColor(Color.TRANSPARENT);
	    cv.drawPaint(pnt);
	    
	    pnt.setShadowLayer(5, 2, 2, Color.BLACK);
	    
	    pnt.setColor(Color.WHITE);
	    pnt.setStyle(Paint.Style.STROKE);
	    pnt.setStrokeWidth(strokeSize);

	    // The translation goes into the canvas matrix, so the outline path and the whole lock
	    // overlay below share the same offset.
	    Matrix m = cv.getMatrix();
	    m.preTranslate(ptOffset.x, ptOffset.y);
	    cv.setMatrix(m);
	    
	    Path p = new Path();
	    for(RectF r : mItem.arrRects) {
	    	RectF drawR = Utils.scaleRects(r, wRate, hRate);
	    	p.addRect(drawR,Path.Direction.CCW);
	    }
	    cv.drawPath(p, pnt);
	    
	    if(mItem.lock || mItem.katalkLock) {
	    	// The overlay covers the full 0–100 area with a half-transparent white wash (alpha
	    	// 128) over the outlines.
	    	RectF drawR = Utils.scaleRects(new RectF(0,0,100,100), wRate, hRate);
	    	Paint pntLock = new Paint();
	    	pntLock.setARGB(128, 255, 255, 255);
	    	cv.drawRect(drawR, pntLock);

	    	int resId = 0;
	    	// With Katalk enabled, katalkLock takes precedence and a plain lock shows the lock
	    	// icon; with it disabled, the lock icon is always used.
	    	if(KatalkChecker.isKatalkEnabled()) {
	    		if(mItem.lock && mItem.katalkLock) {
	    			resId = R.drawable.layout_btn_katalklock;
	    		}else if(mItem.katalkLock) {
	    			resId = R.drawable.layout_btn_katalklock;
	    		}else if(mItem.lock) {
	    			resId = R.drawable.layout_btn_lock;
	    		}
	    	}else {
	    		resId = R.drawable.layout_btn_lock;
	    	}
	    	SSImageDrawable sd = SSImageDrawable.createFromResource(SSImageManager.inst(), this.getResources(), resId, false, true);
	    	// The icon is centred inside the scaled area, which is in the already translated
	    	// coordinate space.
	    	float l = (drawR.width() - sd.getWidth()) / 2;
	    	float t = (drawR.height() - sd.getHeight()) / 2;
	    	pntLock.setColor(Color.TRANSPARENT);
	    	pntLock.setAlpha(192);
	    	cv.drawBitmap(sd.getBitmap(), l, t, pntLock);
	    }
	}
	
	private void onDrawPhotoLayoutDlg(Canvas canvas) {
	    // The cached bitmap is built only once, from the view size or from the last size seen in
	    // onSizeChanged.
	    if(mBmPhotoLayoutDlg == null && mTryToCreateBmButFailed == false) {
			float oWidth = this.getWidth();
			float oHeight= this.getHeight();
			
			if(oWidth == 0) oWidth = mWidth;
			if(oHeight == 0) oHeight = mHeight;
			
			int bmWidth  = (int)(oWidth);
			int bmHeight = (int)(oHeight);
			
			try {
				mBmPhotoLayoutDlg = Bitmap.createBitmap(bmWidth, bmHeight, Bitmap.Config.ARGB_4444);
			}
			catch (OutOfMemoryError e) {
				mTryToCreateBmButFailed = true;
				mBmPhotoLayoutDlg = null;
			}
			catch (Exception e) {
				mTryToCreateBmButFailed = true;
				mBmPhotoLayoutDlg = null;
			}
			
			if(mBmPhotoLayoutDlg != null) {
				Canvas cv = new Canvas(mBmPhotoLayoutDlg);
				drawPhotoLayoutImgToCanvas(cv);
			}
	    }
	    
	    if(mBmPhotoLayoutDlg != null) {
	    	canvas.drawBitmap(mBmPhotoLayoutDlg, 0, 0, mPtPhotoLayoutDlg);
	    }
	    else {
	    	drawPhotoLayoutImgToCanvas(canvas);
	    }
	}
	
	public static void drawMergeView(Canvas canvas, int w, int h, float lineScale, PhotoTemplateManager.PhotoTemplateItem tItem, Boolean toSave) {
	    // A configured border width of 0 means nothing is drawn at all.
	    float strokeSize = OptionManager.inst().getPrefInt(OptionManager.LayoutBorderWidth, OptionManager.LayoutBorderWidthDefault);
	    if(strokeSize == 0) {
	    	return;
	    }
	    
	    strokeSize *= lineScale;
	    	    
	    float layoutMaxVal = 100.0f;
	    float oWidth = w;
	    float oHeight= h;
	    float wRate = oWidth / layoutMaxVal;
	    float hRate = oHeight / layoutMaxVal;

	    Paint pnt = new Paint();
	    pnt.setAntiAlias(true);
	    
	    pnt.setColor(Color.TRANSPARENT);
	    canvas.drawPaint(pnt);
	    
	    pnt.setColor(OptionManager.inst().getColor());
	    pnt.setStyle(Paint.Style.STROKE);
	    pnt.setStrokeWidth(strokeSize);

	    // When saving, scaling pivots on the canvas centre. On screen it pivots on the display
	    // centre instead, with 64 dp added to the long side unless Constants.fullVer is set.
	    int pivotWidth = (int)oWidth / 2;
	    int pivotHeight = (int)oHeight / 2;
	    if(toSave == false) {
	    	int i_addBoderBottom = Constants.fullVer?0:(int)Utils.DPtoPx(64.0f);
	    	DisplayMetrics dm = Utils.getDisplayMetrics();
	    	int longSide = Math.max(dm.widthPixels, dm.heightPixels);
	    	int shortSide = Math.min(dm.widthPixels, dm.heightPixels);
	    	pivotWidth = shortSide / 2;
	    	pivotHeight = (longSide + i_addBoderBottom) / 2;
	    }
	    
	    Matrix m = canvas.getMatrix();
	    // Scaling by w / (w + stroke) shrinks the drawing about the pivot, e.g. 1000 px with a 10
	    // px stroke gives about 0.990.
	    m.postScale((oWidth) / (oWidth + strokeSize), (oHeight) / (oHeight + strokeSize), pivotWidth, pivotHeight);
	    canvas.setMatrix(m);

	    Path p = new Path();
	    for(RectF r : tItem.arrRects) {
	    	RectF drawR = Utils.scaleRects(r, wRate, hRate);
	    	p.addRect(drawR,Path.Direction.CCW);
	    }
	    
	    canvas.drawPath(p, pnt);
	}	
	
	private void onDrawMergeView(Canvas canvas) {
		int w = this.getWidth();
		if(w == 0) w = mWidth;
		
		int h = this.getHeight();
		if(h == 0) h = mHeight;
		
		// toSave is false here, so the on-screen pivot from the display metrics applies.
		drawMergeView(canvas, w, h, 1.0f, mItem, false);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(mMode == ModePhotoLayoutDlg) {
			onDrawPhotoLayoutDlg(canvas);
		}
		else {
			onDrawMergeView(canvas);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Only positive sizes are stored, so the fallbacks in the draw paths keep the last
		// non-zero size.
		if(w > 0) mWidth = w;
		if(h > 0) mHeight = h;
		invalidate();
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		// Forces a redraw whenever the window gains or loses focus.
		invalidate();
	}
	
	
}
