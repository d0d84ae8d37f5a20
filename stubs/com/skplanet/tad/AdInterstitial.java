/*
 * Reports load results and the full-screen dialog to the listener through StandInAds; slot,
 * test-mode and auto-close setters and the request do nothing here, unlike T ad's, which apply
 * them.
 */
package com.skplanet.tad;

import android.app.Activity;
import android.app.Dialog;

import standin.StandInAds;

/**
 * Stand-in for T ad's interstitial: loads when the client id is set, fails with INVALID_REQUEST
 * when it is empty (see standin.StandInAds).
 */
public class AdInterstitial {
	private final Activity mActivity;
	private String mClientId;
	private AdInterstitialListener mListener;
	private boolean mReady = false;
	private Dialog mDialog;

	public AdInterstitial(Activity act) {
		mActivity = act;
	}

	public void setClientId(String clientId) {
		mClientId = clientId;
	}

	public void setSlotNo(int slotNo) {
	}

	public void setTestMode(boolean testMode) {
	}

	public void setListener(AdInterstitialListener listener) {
		mListener = listener;
	}

	public void setAutoCloseWhenNoInteraction(boolean autoClose) {
	}

	public void setAutoCloseAfterLeaveApplication(boolean autoClose) {
	}

	public void loadAd(AdRequest request) {
		mListener.onAdWillLoad();
		StandInAds.answer(() -> {
			if (mListener == null)
				return;
			mReady = StandInAds.fills(mClientId);
			if (mReady)
				mListener.onAdLoaded();
			else
				mListener.onAdFailed(AdRequest.ErrorCode.INVALID_REQUEST);
		});
	}

	public boolean isReady() {
		return mReady;
	}

	public void showAd() {
		mReady = false;
		mDialog = StandInAds.showFullScreen(mActivity, () -> {
			if (mListener != null)
				mListener.onAdDismissScreen();
		});
		mListener.onAdPresentScreen();
	}

	public void destroyAd() {
		mListener = null;
		if (mDialog != null)
			mDialog.dismiss();
	}
}
