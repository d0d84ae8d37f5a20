package com.rentanix.adlib;

import android.content.Context;
import android.webkit.WebView;

/** Stand-in for Adlib's WebView subclass. */
public class NonLeakingWebView extends WebView {
	public NonLeakingWebView(Context context) {
		super(context);
	}
}
