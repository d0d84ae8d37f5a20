/*
 * Holds the Application handed over at start; setApplication must run before DPtoPx or getString,
 * which both read it.
 */
package kr.co.sysavan.ssutils;

import android.app.Application;

/**
 * Application-wide helpers; the app's start hands over the Application.
 */
public class SSUtils {
	private static Application mApp = null;

	public static void setApplication(Application app) {
		mApp = app;
	}

	public static Application getApp() {
		return mApp;
	}

	public static float DPtoPx(float dp) {
		// Example: density 2.0 turns 48dp into 96px.
		return mApp.getResources().getDisplayMetrics().density * dp;
	}

	public static String getString(int resId) {
		return mApp.getString(resId);
	}
}
