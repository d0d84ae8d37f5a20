/*
 * A zoomable image view that reports the masked action of each touch event to an optional listener
 * after the base class has handled it, and lets its owner set a starting zoom.
 */
package kr.co.sysavan.enaphotomerge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

public class PhotoImageView extends ImageViewTouch {
	public PhotoImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public interface OnPhotoImageTouchListener {
		void onPhotoImageTouch(int action);
	}
	
	private OnPhotoImageTouchListener mListener = null;
	
	public void setOnPhotoImageTouchListener(OnPhotoImageTouchListener l) {
		mListener = l;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = super.onTouchEvent(event);
	    int action = event.getAction();
	    // ACTION_MASK strips the pointer-index bits, so listeners can compare directly against
	    // constants such as ACTION_DOWN.
	    int pureAction = action & MotionEvent.ACTION_MASK;
	    
		if(mListener != null) {
			mListener.onPhotoImageTouch(pureAction);
		}
		
		return handled;
	}
	
	/**
	 * The given zoom becomes the zoom limit, the current zoom and the stored scale factor in one
	 * call.
	 */
	public void setInitZoom(float zoom) {
		this.setMinMaxZoom(zoom);
		this.zoomTo(zoom, 30.0f);
		this.mCurrentScaleFactor = zoom;
		this.mDoubleTapDirection = 1;
		this.invalidate();
	}
}
