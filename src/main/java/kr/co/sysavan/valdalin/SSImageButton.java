/*
 * An image view that tints its drawable by view state. Four tint colors, one per state constant,
 * are kept in an array. On each drawable state change it picks a state and applies that color as a
 * SRC_ATOP color filter, or clears the filter when the color is 0. Layout attributes can override
 * each default, and changing a color applies the tint again at once.
 */
package kr.co.sysavan.valdalin;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

/** Extend the SSImageView. TintAlongState 기능이 추가됨.<br>
 * 각 상태에 따른 Tint 색상을 <I><b>Color Resource ID</I></b> 로 지정.<br>
 * 0이 지정된경우는 Tint를 사용하지 않음.
 */
public class SSImageButton extends SSImageView {

	public static final int STATE_NORMAL = 0;	/** 일반상태 */
	public static final int STATE_TOUCH = 1;	/** 터치중 */
	public static final int STATE_DISABLED = 2;	/** 비활성상태 */
	public static final int STATE_SELECTED = 3;	/** 선택된 상태 */
	
	/**
	 * Indexed by the STATE_ constants; normal and selected default to 0, meaning no tint.
	 */
	int[] mArrTintColor = new int[] {0, 0x66000000, 0xaaa0a0a0, 0,};
	/**
	 * The last color applied, so the filter is set again only when the color changes.
	 */
	int prevTintColor = 0;

	public SSImageButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public SSImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (attrs != null) {
			// Each attribute falls back to the array's current default when the layout omits it.
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SSTintState, defStyle, 0);
			setTintAlongState(STATE_NORMAL, a.getColor(R.styleable.SSTintState_tintNormal, getTintAlongState(STATE_NORMAL)));
			setTintAlongState(STATE_TOUCH, a.getColor(R.styleable.SSTintState_tintTouch, getTintAlongState(STATE_TOUCH)));
			setTintAlongState(STATE_DISABLED, a.getColor(R.styleable.SSTintState_tintDisabled, getTintAlongState(STATE_DISABLED)));
			setTintAlongState(STATE_SELECTED, a.getColor(R.styleable.SSTintState_tintSelected, getTintAlongState(STATE_SELECTED)));
			a.recycle();
		}
	}
	public SSImageButton(Context context) {
		super(context);

	}
	
	public int getTintAlongState(int state) {
		return mArrTintColor[state];
	}
	public void setTintAlongState(int state, int color) {
		mArrTintColor[state] =color;
		drawableStateChanged();
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		
		// 현재 Drawable state 에 따라 tint 상태를 결정함.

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
		// Disabled takes precedence; when enabled, pressed overrides selected because it is
		// checked last, so pressed and selected gives STATE_TOUCH.
		int state = 0;
		if (!isEnabled)
			state = STATE_DISABLED;
		else {
			if (isSelected)
				state = STATE_SELECTED;
			if (isPressed)
				state = STATE_TOUCH;
		}
		
		int color = getTintAlongState(state);
		if (prevTintColor != color) {
			if (color == 0) { // 0이 넘어오면 필터날림.
				setColorFilter(null);

			} else
				setColorFilter(getTintAlongState(state), PorterDuff.Mode.SRC_ATOP);
		}
		prevTintColor = color;

		
	}
	

}
