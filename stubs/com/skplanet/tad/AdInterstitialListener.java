package com.skplanet.tad;

/** Stand-in for T ad's interstitial listener. */
public interface AdInterstitialListener {
	void onAdWillLoad();

	void onAdLoaded();

	void onAdFailed(AdRequest.ErrorCode errorCode);

	void onAdPresentScreen();

	void onAdDismissScreen();

	void onAdLeaveApplication();
}
