/*
 * Callbacks for banner receipt, failure and landing screens.
 */
package com.fsn.cauly;

/** Stand-in for Cauly's banner listener. */
public interface CaulyAdViewListener {
	void onReceiveAd(CaulyAdView adView, boolean isChargeableAd);

	void onFailedToReceiveAd(CaulyAdView adView, int errorCode, String errorMsg);

	void onShowLandingScreen(CaulyAdView adView);

	void onCloseLandingScreen(CaulyAdView adView);
}
