package com.fsn.cauly;

import android.content.Context;
import android.widget.FrameLayout;

/** Stand-in for Cauly's banner view, which the app no longer requests. */
public class CaulyAdView extends FrameLayout {
	public CaulyAdView(Context context) {
		super(context);
	}

	public void reload() {
	}

	public void destroy() {
		removeAllViews();
	}
}
