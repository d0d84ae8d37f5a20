package com.google.android.gms.ads;

/** Stand-in for AdMob's AdListener (ad services are not rebuilt; see standin.StandInAds). */
public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdClosed() {
	}

	public void onAdLeftApplication() {
	}
}
