/*
 * ImageView variant with its own default tints for touch, disabled and selected, and a different
 * state handler. Each state change resets alpha and filter, lets an optional listener take over,
 * and otherwise applies the default look. By default, disabled shows at alpha 76 with no filter,
 * and other states are fully opaque with their tint or none.
 */
package kr.co.sysavan.valdalin;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

public class TintStateImageView2 extends TintStateImageView {
	public TintStateImageView2(Context context) {
		this(context, null);
	}

	public TintStateImageView2(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TintStateImageView2(Context context, AttributeSet attrs, int defStyle) {
		// The parent constructor has already read XML into the array; reading again with new
		// defaults replaces the parent's defaults for three states while keeping any values the
		// layout gives.
		super(context, attrs, defStyle);
		
		// default, unless the layout gives them
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SSTintState, defStyle, 0);
		setTintAlongState(STATE_TOUCH, a.getColor(R.styleable.SSTintState_tintTouch, 0x66ffffff));
		setTintAlongState(STATE_DISABLED, a.getColor(R.styleable.SSTintState_tintDisabled, 0));
		setTintAlongState(STATE_SELECTED, a.getColor(R.styleable.SSTintState_tintSelected, 0));
		a.recycle();

	}

	/**
	 * viewState is one of the STATE_ constants, chosen with the same precedence as the parent.
	 */
	public interface OnDrawableStateChanged {
		// true 를 반환하면 기본 tint 처리를 하지 않음.
		boolean onDrawableStateChanged(TintStateImageView2 view, int viewState);
	}

	OnDrawableStateChanged mOnDrawableStateChangedListener;

	public void setOnDrawableStateChangedListener(
			OnDrawableStateChanged listener) {
		mOnDrawableStateChangedListener = listener;
	}

	@Override
	protected void drawableStateChanged() {
		// The parent handler runs first and may set a filter; the reset below overrides whatever
		// it applied.
		super.drawableStateChanged();

		int[] states = getDrawableState();
		boolean hasEnable = false, hasPress = false, hasSelect = false;
		for (int stat : states) {
			if (stat == android.R.attr.state_enabled)
				hasEnable = true;
			else if (stat == android.R.attr.state_pressed)
				hasPress = true;
			else if (stat == android.R.attr.state_selected)
				hasSelect = true;
		}

		int state;
		int color;
		if (!hasEnable) {
			state = STATE_DISABLED;
		} else if (hasPress) {
			state = STATE_TOUCH;
		} else if (hasSelect)
			state = STATE_SELECTED;
		else
			state = STATE_NORMAL;

		// ! 상태 처리 되돌리기.
		setAlpha(0xff);
		setColorFilter(null);

		boolean processDefault = true;
		if (mOnDrawableStateChangedListener != null) {
			if (mOnDrawableStateChangedListener.onDrawableStateChanged(this,
					state))
				processDefault = false;
			else
				processDefault = true;
		}
		if (processDefault) {

			// 默认处理逻辑。。。
			color = getTintAlongState(state);
			if (state == STATE_DISABLED) {
				// 76 of 255 is about 30% opacity, with no tint.
				setAlpha(76);
				setColorFilter(null);
			} else {
				setAlpha(0xff);

				if (color == 0)
					setColorFilter(null);
				else
					setColorFilter(getTintAlongState(state), PorterDuff.Mode.SRC_ATOP);
			}

		}

	}
}
