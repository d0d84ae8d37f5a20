package kr.co.sysavan.sspatcher;

import android.util.Log;

/**
 * Log wrapper of the patcher library. DEBUG is false in release builds.
 */
public class SSLog {
	public static boolean DEBUG = false;

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}
}
