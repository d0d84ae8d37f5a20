package com.rentanix.adlib;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Stand-in for Adlib's handler of the interstitial view's events. Message 10 (the page's close)
 * becomes onClosed.
 */
public abstract class InterstitialViewHandler extends Handler {
	public InterstitialViewHandler() {
		super(Looper.getMainLooper());
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 10)
			onClosed();
	}

	public abstract void onShow();

	public abstract void onFail();

	public abstract void onExpanded();

	public abstract void onCollapsed();

	public abstract void onClosed();
}
