package it.sephiroth.android.library.imagezoom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Stand-in for the imagezoom library's ImageViewTouch (Maven Central's builds lack these members).
 * Draws its bitmap through a matrix: zoom 1 fits the bitmap inside the view, pinch zooms between
 * the limits set by setMinMaxZoom, a drag pans inside the view and a double tap zooms in or back.
 */
public class ImageViewTouch extends ImageView {
	protected float mCurrentScaleFactor = 1f;
	protected int mDoubleTapDirection = 1;
	private float mMinZoom = 1f;
	private float mMaxZoom = 3f;
	private float mLeft, mTop;
	private ValueAnimator mAnimator;
	private final ScaleGestureDetector mScaleDetector;
	private final GestureDetector mGestureDetector;

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				scaleAt(mCurrentScaleFactor * d.getScaleFactor(), d.getFocusX(), d.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				mLeft -= dx;
				mTop -= dy;
				place();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				float target = mMinZoom;
				if (mDoubleTapDirection == 1) {
					target = Math.min(mMaxZoom, mCurrentScaleFactor * 2);
					if (target >= mMaxZoom)
						mDoubleTapDirection = -1;
				} else {
					mDoubleTapDirection = 1;
				}
				zoomTo(target, 200f);
				return true;
			}
		});
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		mLeft = mTop = Float.NaN;
		place();
	}

	/** The given zoom is the least; the most is three times it. */
	public void setMinMaxZoom(float minZoom) {
		mMinZoom = minZoom;
		mMaxZoom = minZoom * 3;
	}

	public void zoomTo(float scale, float durationMs) {
		if (mAnimator != null)
			mAnimator.cancel();
		mAnimator = ValueAnimator.ofFloat(mCurrentScaleFactor, scale);
		mAnimator.setDuration((long) durationMs);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator a) {
				scaleAt((Float) a.getAnimatedValue(), getWidth() / 2f, getHeight() / 2f);
			}
		});
		mAnimator.start();
	}

	/** The bitmap's rectangle in view coordinates. */
	public RectF getBitmapRect() {
		float s = baseScale() * mCurrentScaleFactor;
		Bitmap bm = getBitmap();
		return bm == null ? new RectF() : new RectF(mLeft, mTop, mLeft + bm.getWidth() * s, mTop + bm.getHeight() * s);
	}

	private Bitmap getBitmap() {
		return getDrawable() instanceof android.graphics.drawable.BitmapDrawable
				? ((android.graphics.drawable.BitmapDrawable) getDrawable()).getBitmap() : null;
	}

	/** Scale at which the whole bitmap fits inside the view. */
	private float baseScale() {
		Bitmap bm = getBitmap();
		if (bm == null || getWidth() == 0 || getHeight() == 0)
			return 0;
		return Math.min((float) getWidth() / bm.getWidth(), (float) getHeight() / bm.getHeight());
	}

	/** Scales so that the point under (fx, fy) stays where it is. */
	private void scaleAt(float scale, float fx, float fy) {
		scale = Math.max(mMinZoom, Math.min(mMaxZoom, scale));
		RectF r = getBitmapRect();
		if (r.width() > 0 && !Float.isNaN(mLeft)) {
			float k = scale / mCurrentScaleFactor;
			mLeft = fx - (fx - mLeft) * k;
			mTop = fy - (fy - mTop) * k;
		}
		mCurrentScaleFactor = scale;
		place();
	}

	/** Keeps the bitmap over the view where it is larger, centred where it is smaller. */
	private void place() {
		float s = baseScale() * mCurrentScaleFactor;
		Bitmap bm = getBitmap();
		if (bm == null || s <= 0 || Float.isNaN(s))
			return;
		float w = bm.getWidth() * s, h = bm.getHeight() * s;
		mLeft = w <= getWidth() || Float.isNaN(mLeft) ? (getWidth() - w) / 2 : Math.min(0, Math.max(getWidth() - w, mLeft));
		mTop = h <= getHeight() || Float.isNaN(mTop) ? (getHeight() - h) / 2 : Math.min(0, Math.max(getHeight() - h, mTop));
		Matrix m = new Matrix();
		m.setScale(s, s);
		m.postTranslate(mLeft, mTop);
		setImageMatrix(m);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mLeft = mTop = Float.NaN;
		place();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		if (!mScaleDetector.isInProgress())
			mGestureDetector.onTouchEvent(event);
		return true;
	}
}
