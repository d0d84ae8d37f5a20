package com.nbpcorp.mobilead.sdk;

import android.content.Context;
import android.widget.FrameLayout;

/** Stand-in for Adpost's banner view, which the app no longer requests. */
public class MobileAdView extends FrameLayout {
	public MobileAdView(Context context) {
		super(context);
	}

	public void destroy() {
		removeAllViews();
	}
}
