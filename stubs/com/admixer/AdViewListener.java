package com.admixer;

/** Stand-in for AdMixer's banner listener. */
public interface AdViewListener {
	void onClickedAd(String adapterName, AdView adView);

	void onReceivedAd(String adapterName, AdView adView);

	void onFailedToReceiveAd(int errorCode, String errorMsg, AdView adView);
}
