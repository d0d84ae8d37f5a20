/*
 * Callbacks for an interstitial's receipt, failure and closing.
 */
package com.admixer;

/** Stand-in for AdMixer's interstitial listener. */
public interface InterstitialAdListener {
	void onInterstitialAdClosed(InterstitialAd ad);

	void onInterstitialAdFailedToReceive(int errorCode, String errorMsg, InterstitialAd ad);

	void onInterstitialAdReceived(String adapterName, InterstitialAd ad);
}
