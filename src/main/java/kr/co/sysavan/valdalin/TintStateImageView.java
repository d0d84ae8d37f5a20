/*
 * ImageView that tints its image by drawable state, with disabled taking precedence over pressed,
 * then selected, then normal. The color for each state sits in an array indexed by the STATE_
 * constants, filled from defaults, then XML, then setters. Each setter re-evaluates at once. The
 * color filter is touched only when the chosen color differs from the last one, and a zero color
 * clears it.
 */
package kr.co.sysavan.valdalin;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TintStateImageView extends ImageView {
	public static final int
		STATE_NORMAL = 0,
		STATE_TOUCH = 1,
		STATE_DISABLED = 2,
		STATE_SELECTED = 3;

	/**
	 * Indexed by the four STATE_ constants only; any other index is outside the array.
	 */
	int mArrTintColor[] = {0x00000000,0x66000000,0xAAA0A0A0,0x00000000}; // light grey
	/**
	 * Starts at 0, so a first state whose color is 0 leaves the filter untouched.
	 */
	int prevTintColor = 0;
	
	public TintStateImageView(Context context) {
		this(context, null);
	}

	public TintStateImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public TintStateImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (attrs!=null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SSTintState, defStyle, 0);
			// An absent attribute keeps the current color.
			setTintAlongState(STATE_NORMAL, a.getColor(R.styleable.SSTintState_tintNormal, getTintAlongState(STATE_NORMAL)));
			setTintAlongState(STATE_TOUCH, a.getColor(R.styleable.SSTintState_tintTouch, getTintAlongState(STATE_TOUCH)));
			setTintAlongState(STATE_DISABLED, a.getColor(R.styleable.SSTintState_tintDisabled, getTintAlongState(STATE_DISABLED)));
			setTintAlongState(STATE_SELECTED, a.getColor(R.styleable.SSTintState_tintSelected, getTintAlongState(STATE_SELECTED)));
			a.recycle();
		}
	}
	
	public int getTintAlongState(int state) {
		return mArrTintColor[state];
	}
	
	public void setTintAlongState(int state, int color) {
		mArrTintColor[state] = color;
		// Re-running the state logic shows a new color immediately instead of at the next state
		// change.
		drawableStateChanged();
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		int []states = getDrawableState();
		boolean hasEnable = false, hasPress = false, hasSelect = false;
		for (int stat:states){
			if (stat == android.R.attr.state_enabled)
				hasEnable = true;
			else if (stat == android.R.attr.state_pressed)
				hasPress = true;
			else if (stat == android.R.attr.state_selected)
				hasSelect = true;
		}
		
		int color;
		int state;
		if (!hasEnable) {
			color = getTintAlongState(state = STATE_DISABLED);
		}
		else if (hasPress) {
			color = getTintAlongState(state = STATE_TOUCH);
		}
		else if (hasSelect)
			color = getTintAlongState(state = STATE_SELECTED);
		else
			color = getTintAlongState(state = STATE_NORMAL);
		
		// 색이 바뀔때만 effect 처리. 
		if (prevTintColor != color) {
			// A zero color clears the filter; otherwise SRC_ATOP paints the color over the image's
			// opaque pixels only.
			if (color == 0)
				clearColorFilter();
			else
				setColorFilter(getTintAlongState(state), PorterDuff.Mode.SRC_ATOP);
		}
		
		prevTintColor = color;
	}
}
