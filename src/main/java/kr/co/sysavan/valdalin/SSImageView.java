/*
 * Image view that adds nothing to ImageView: each of its three constructors passes its arguments
 * straight to the matching super constructor.
 */
package kr.co.sysavan.valdalin;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Base image view of the SS controls.
 */
public class SSImageView extends ImageView {
	public SSImageView(Context context) {
		super(context);
	}

	public SSImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SSImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
