package com.admixer;

import android.app.Activity;
import android.content.Context;

import standin.StandInAds;

/**
 * Stand-in for AdMixer's interstitial: shown as soon as it is received; closed is reported after
 * the ad is closed or after it failed (see standin.StandInAds).
 */
public class InterstitialAd {
	private final Context mContext;
	private AdInfo mInfo;
	private InterstitialAdListener mListener;

	public InterstitialAd(Context context) {
		mContext = context;
	}

	public void setAdInfo(AdInfo info, Activity act) {
		mInfo = info;
	}

	public void setInterstitialAdListener(InterstitialAdListener listener) {
		mListener = listener;
	}

	public void startInterstitial() {
		StandInAds.answer(() -> {
			if (StandInAds.fills(mInfo == null ? null : mInfo.axKey)) {
				mListener.onInterstitialAdReceived("admixer", this);
				StandInAds.showFullScreen(mContext, () -> mListener.onInterstitialAdClosed(this));
			} else {
				mListener.onInterstitialAdFailedToReceive(-1, "Invalid AdMixer key", this);
				mListener.onInterstitialAdClosed(this);
			}
		});
	}
}
