package com.weldano.tad.sdk.apk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Hashtable;

/**
 * Stand-in for the T ad SDK's record of an updated player APK, kept in the "tad_apk" preferences
 * under the ApkKeys names.
 */
public class ApkVersionChecker {
	/** Version of the built-in player. */
	static final String BUILT_IN_VERSION = "3.0.0";
	private static final ApkVersionChecker sInst = new ApkVersionChecker();

	public static ApkVersionChecker getInstance() {
		return sInst;
	}

	/** The recorded APK's version and path, or null when none is recorded. */
	public Hashtable<String, String> loadApkInfo(Context context) {
		SharedPreferences pref = context.getSharedPreferences("tad_apk", Context.MODE_PRIVATE);
		String path = pref.getString(ApkKeys.SdkApkPath.toString(), null);
		String version = pref.getString(ApkKeys.SdkVersion.toString(), null);
		if (path == null || version == null)
			return null;
		Hashtable<String, String> ht = new Hashtable<String, String>();
		ht.put(ApkKeys.SdkApkPath.toString(), path);
		ht.put(ApkKeys.SdkVersion.toString(), version);
		return ht;
	}

	/** True when the given version is not newer than the built-in player. */
	public boolean isUpToDate(Context context, String version) {
		String[] a = version.split("\\."), b = BUILT_IN_VERSION.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? Integer.parseInt(a[i].trim()) : 0;
			int y = i < b.length ? Integer.parseInt(b[i].trim()) : 0;
			if (x != y)
				return x < y;
		}
		return true;
	}
}
