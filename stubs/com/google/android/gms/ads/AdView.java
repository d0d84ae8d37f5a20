package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

import standin.StandInAds;

/** Stand-in for AdMob's banner AdView: fills with a plain "AD" view (see standin.StandInAds). */
public class AdView extends FrameLayout {
	private String mUnitId;
	private AdListener mListener = new AdListener() {
	};
	private boolean mDestroyed = false;

	public AdView(Context context) {
		super(context);
	}

	/**
	 * The size is ignored here; AdMob's AdView keeps it and needs it set before loadAd is called.
	 */
	public void setAdSize(AdSize size) {
	}

	public void setAdUnitId(String unitId) {
		mUnitId = unitId;
	}

	public void setAdListener(AdListener listener) {
		mListener = listener;
	}

	public void loadAd(AdRequest request) {
		StandInAds.answer(() -> {
			if (mDestroyed)
				return;
			if (StandInAds.fills(mUnitId)) {
				removeAllViews();
				addView(StandInAds.banner(getContext()));
				mListener.onAdLoaded();
			} else {
				mListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
			}
		});
	}

	public void resume() {
	}

	public void pause() {
	}

	public void destroy() {
		mDestroyed = true;
		removeAllViews();
	}
}
