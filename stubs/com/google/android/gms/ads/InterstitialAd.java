package com.google.android.gms.ads;

import android.content.Context;

import standin.StandInAds;

/** Stand-in for AdMob's InterstitialAd (see standin.StandInAds). */
public class InterstitialAd {
	private final Context mContext;
	private String mUnitId;
	private AdListener mListener = new AdListener() {
	};
	private boolean mLoaded = false;

	public InterstitialAd(Context context) {
		mContext = context;
	}

	/**
	 * Any number of calls is taken here, where AdMob's InterstitialAd throws when the unit id is
	 * set twice.
	 */
	public void setAdUnitId(String unitId) {
		mUnitId = unitId;
	}

	public void setAdListener(AdListener listener) {
		mListener = listener;
	}

	public void loadAd(AdRequest request) {
		StandInAds.answer(() -> {
			mLoaded = StandInAds.fills(mUnitId);
			if (mLoaded)
				mListener.onAdLoaded();
			else
				mListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
		});
	}

	public boolean isLoaded() {
		return mLoaded;
	}

	public void show() {
		if (mLoaded) {
			mLoaded = false;
			StandInAds.showFullScreen(mContext, () -> mListener.onAdClosed());
		}
	}
}
