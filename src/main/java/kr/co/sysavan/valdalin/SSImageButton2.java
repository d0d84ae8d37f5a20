/*
 * A tinted image button that changes the touch default, gives disabled no tint and instead fades a
 * disabled view to 30% alpha. On each drawable state change it resets alpha and filter and lets an
 * optional listener claim the state. Otherwise it applies its default rendering: reduced alpha
 * when disabled, and the state's tint or no filter for the other states.
 */
package kr.co.sysavan.valdalin;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

public class SSImageButton2 extends SSImageButton {

	
	public interface OnDrawableStateChanged {
		/** @return 이벤처 처리하고 true 반환. false 반환시는 디폴트로 처리함. */
		public boolean onDrawableStateChanged(SSImageButton2 b, int state);
	}
	
	/**
	 * When the listener returns true the default rendering below is skipped, but the reset of
	 * alpha and filter still applies.
	 */
	OnDrawableStateChanged mOnDrawableStateChangedListener;


	public SSImageButton2(Context context) {
		this(context, null);
	}

	public SSImageButton2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// Unless the layout gives them, touch lightens with a white overlay; disabled and selected
		// get no tint.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SSTintState, defStyle, 0);
		setTintAlongState(SSImageButton.STATE_TOUCH, a.getColor(R.styleable.SSTintState_tintTouch, 0x66ffffff));
		setTintAlongState(SSImageButton.STATE_DISABLED, a.getColor(R.styleable.SSTintState_tintDisabled, 0));
		setTintAlongState(SSImageButton.STATE_SELECTED, a.getColor(R.styleable.SSTintState_tintSelected, 0));
		a.recycle();



	}
	public SSImageButton2(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}




	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();

		// 현재 Drawable state 에 따라 표시 상태를 결정함.

		int[] states = getDrawableState();
		boolean isEnabled = false;
		boolean isPressed = false;
		boolean isSelected = false;

		for (int stat : states) {
			if (stat == android.R.attr.state_enabled)
				isEnabled = true;
			else if (stat == android.R.attr.state_pressed)
				isPressed = true;
			else if (stat == android.R.attr.state_selected)
				isSelected = true;
		}
		int state = 0;
		if (!isEnabled)
			state = SSImageButton.STATE_DISABLED;
		else {
			if (isSelected)
				state = SSImageButton.STATE_SELECTED;
			if (isPressed)
				state = SSImageButton.STATE_TOUCH;
		}
		
		boolean b = true;
		// Resets first so both the listener and the default path start from full opacity and no
		// filter; this also drops the filter the parent class just applied.
		setAlpha(255);
		setColorFilter(null);
		
		if (mOnDrawableStateChangedListener != null) {
			// 유저가 처리하겟다고 하던지..
			b = !mOnDrawableStateChangedListener.onDrawableStateChanged(this, state);
		}
		
		if (b) {
			// Default Behavior
			int color = getTintAlongState(state);
			if (state == SSImageButton.STATE_DISABLED) {
				// A disabled view is drawn at (int)(255*0.3f)=76 alpha with no tint.
				setAlpha((int)(0xff * 0.3f));
				setColorFilter(null);
			} else {
				setAlpha(0xff);
				if (color == 0) { 
					setColorFilter(null);
					
				} else
					setColorFilter(getTintAlongState(state), PorterDuff.Mode.SRC_ATOP);
			}
		}
	}


}
