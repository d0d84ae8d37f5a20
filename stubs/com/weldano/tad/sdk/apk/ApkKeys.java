package com.weldano.tad.sdk.apk;

/** Stand-in for the T ad SDK's keys of a recorded player APK. */
public enum ApkKeys {
	SdkVersion, SdkApkPath
}
