package com.fsn.cauly;

import android.app.Activity;

import standin.StandInAds;

/**
 * Stand-in for Cauly's interstitial: a chargeable ad when the app code is set, error 400 (invalid
 * app code) when it is empty (see standin.StandInAds).
 */
public class CaulyInterstitialAd {
	private CaulyAdInfo mInfo;
	private CaulyInterstitialAdListener mListener;
	private Activity mActivity;

	public void setAdInfo(CaulyAdInfo info) {
		mInfo = info;
	}

	public void setInterstialAdListener(CaulyInterstitialAdListener listener) {
		mListener = listener;
	}

	public void requestInterstitialAd(Activity act) {
		mActivity = act;
		StandInAds.answer(() -> {
			if (StandInAds.fills(mInfo == null ? null : mInfo.appCode))
				mListener.onReceiveInterstitialAd(this, true);
			else
				mListener.onFailedToReceiveInterstitialAd(this, 400, "Invalid app code");
		});
	}

	public void show() {
		StandInAds.showFullScreen(mActivity, () -> mListener.onClosedInterstitialAd(this));
	}

	public void cancel() {
	}
}
