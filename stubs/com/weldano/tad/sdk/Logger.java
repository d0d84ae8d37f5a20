package com.weldano.tad.sdk;

import android.util.Log;

/** Stand-in for the T ad SDK's Logger. */
public class Logger {
	static final String TAG = "TAd";

	public static void verbose(String msg) {
		Log.v(TAG, msg);
	}

	public static void error(String msg, Throwable tr) {
		Log.e(TAG, msg, tr);
	}
}
