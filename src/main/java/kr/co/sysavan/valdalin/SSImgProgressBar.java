/*
 * Custom View drawing a horizontal progress bar from six bitmap images: three for the empty track
 * and three for the filled part. At each side, a cap is scaled to the view height with its aspect
 * ratio kept, and the middle image stretches between the caps. The filled set is clipped to the
 * progress fraction of the width. Images, max and progress come from XML attributes; setMax and
 * setProgress redraw.
 */
package kr.co.sysavan.valdalin;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

public class SSImgProgressBar extends View {

	/**
	 * The _el, _em, _er images draw the track at left, middle and right; the _f images take the
	 * same positions for the filled part.
	 */
	BitmapDrawable mImg_el;
	BitmapDrawable mImg_em;
	BitmapDrawable mImg_er;
	BitmapDrawable mImg_fl;
	BitmapDrawable mImg_fm;
	BitmapDrawable mImg_fr;
	int mMax = 1;
	int mProgress = 0;

	Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);

	/**
	 * Leaves every image null, so onDraw draws no bitmaps.
	 */
	public SSImgProgressBar(Context context) {
		super(context);
	}

	public SSImgProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SSImgProgressBar, defStyle, 0);

		// Each drawable must be a BitmapDrawable or the cast throws.
		mImg_el = (BitmapDrawable) a.getDrawable(R.styleable.SSImgProgressBar_progressDrawable_el);
		mImg_em = (BitmapDrawable) a.getDrawable(R.styleable.SSImgProgressBar_progressDrawable_em);
		mImg_er = (BitmapDrawable) a.getDrawable(R.styleable.SSImgProgressBar_progressDrawable_er);

		mImg_fl = (BitmapDrawable) a.getDrawable(R.styleable.SSImgProgressBar_progressDrawable_fl);
		mImg_fm = (BitmapDrawable) a.getDrawable(R.styleable.SSImgProgressBar_progressDrawable_fm);
		mImg_fr = (BitmapDrawable) a.getDrawable(R.styleable.SSImgProgressBar_progressDrawable_fr);

		mMax = a.getInt(R.styleable.SSImgProgressBar_android_max, 1);
		mProgress = a.getInt(R.styleable.SSImgProgressBar_android_progress, 0);
		a.recycle();
	}

	public SSImgProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Scales the bitmap width to the view height, keeping the aspect ratio: a 20×40 bitmap in a
	 * 60-pixel-high view gives 20*60/40 = 30; null gives 0.
	 */
	protected int getResizedWidth(BitmapDrawable img) {
		return img == null ? 0 : (img.getBitmap().getWidth() * getHeight() / img.getBitmap().getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();

		int el_w = getResizedWidth(mImg_el);
		int er_w = getResizedWidth(mImg_er);

		int fl_w = getResizedWidth(mImg_fl);
		int fr_w = getResizedWidth(mImg_fr);

		if (mImg_el != null) {
			canvas.drawBitmap(mImg_el.getBitmap(), null, new Rect(0, 0, el_w, h), mPaint);
		}
		if (mImg_em != null) {
			canvas.drawBitmap(mImg_em.getBitmap(), null, new Rect(el_w, 0, w - er_w, h), mPaint);
		}
		if (mImg_er != null) {
			canvas.drawBitmap(mImg_er.getBitmap(), null, new Rect(w - er_w, 0, w, h), mPaint);
		}

		// Saving and restoring keeps the progress clip from affecting anything drawn after this
		// view.
		canvas.save();
		// Clip width is w*progress/max in integer arithmetic, e.g. 300*25/100 = 75; a max of zero
		// or less clips everything away.
		canvas.clipRect(new Rect(0, 0, mMax > 0 ? (w * mProgress / mMax) : 0, h));

		if (mImg_fl != null) {
			canvas.drawBitmap(mImg_fl.getBitmap(), null, new Rect(0, 0, fl_w, h), mPaint);
		}
		if (mImg_fm != null) {
			canvas.drawBitmap(mImg_fm.getBitmap(), null, new Rect(fl_w, 0, w - fr_w, h), mPaint);
		}
		if (mImg_fr != null) {
			canvas.drawBitmap(mImg_fr.getBitmap(), null, new Rect(w - fr_w, 0, w, h), mPaint);
		}
		canvas.restore();

	}

	public void setMax(int maxval) {
		mMax = maxval;
		invalidate();
	}

	/**
	 * Not clamped; a value above max clips beyond the width, which simply shows the full bar.
	 */
	public void setProgress(int val) {
		mProgress = val;
		invalidate();
	}

	public int getMax() {
		return mMax;
	}

}
