/*
 * Adapts the AdMixer library to IHaadAd. Banners are added as an AdView to the caller's container,
 * interstitials are started as an InterstitialAd, and the library's listener callbacks become
 * HaadAdResult reports to the owning HaadCtrl. Both request kinds first run initCommon, which
 * copies the configured network app codes into the shared AdMixerManager once per process.
 * Interstitials report SUCCESS_PRE_INTERSTITIAL on receipt and their final SUCCESS or NO_AD only
 * when the ad closes, while preloading is reported as failed at once.
 */
package com.valdalin.haad.impl;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RelativeLayout;

import com.admixer.AdInfo;
import com.admixer.AdMixerManager;
import com.admixer.AdView;
import com.admixer.AdViewListener;
import com.admixer.InterstitialAd;
import com.admixer.InterstitialAdListener;
import com.valdalin.haad.HaadAdResult;
import com.valdalin.haad.HaadConfig;
import com.valdalin.haad.HaadCtrl;
import com.valdalin.haad.IHaadAd;

import java.util.HashMap;

public class AdMixerImpl implements IHaadAd, AdViewListener, InterstitialAdListener {

	static final String LOCALTAG = "AdMixer - ";
	/**
	 * Static, so the default app codes are pushed only on the first request in the process, and
	 * HaadConfig changes made later are not forwarded.
	 */
	static boolean sInitializedDefaultAppCode = false;

	HaadCtrl mListener;
	RelativeLayout mFrame = null;
	AdView mAdView = null;
	InterstitialAd mAdInterstitialView = null;
	/**
	 * Set on receipt and cleared on failure, then read when the interstitial closes to choose
	 * SUCCESS or NO_AD.
	 */
	boolean mSuccessInterstitial = false;

	public AdMixerImpl(HaadCtrl listener) {
		mListener = listener;
	}

	protected void initCommon() {
		AdMixerManager mgr = AdMixerManager.getInstance();
		// If the manager is null the flag stays false, so a later request retries; each code is
		// passed only if non-empty.
		if (mgr != null && !sInitializedDefaultAppCode) {
			sInitializedDefaultAppCode = true;

			if (!TextUtils.isEmpty(HaadConfig.ADMOB_UNIT_ID_CPC)) {
				mgr.setAdapterDefaultAppCode("admob", HaadConfig.ADMOB_UNIT_ID_CPC);
			}
			if (!TextUtils.isEmpty(HaadConfig.TAD_ID_CPC)) {
				mgr.setAdapterDefaultAppCode("tad", HaadConfig.TAD_ID_CPC);
			}
			if (!TextUtils.isEmpty(HaadConfig.CAULY_APPCODE)) {
				mgr.setAdapterDefaultAppCode("cauly", HaadConfig.CAULY_APPCODE);
			}
			if (!TextUtils.isEmpty(HaadConfig.ADPOST_CHANNEL_ID)) {
				mgr.setAdapterDefaultAppCode("adpost", HaadConfig.ADPOST_CHANNEL_ID);
			}
		}
	}

	@Override
	public void startAd_Interstitial(Activity act) {
		initCommon();
		if (mListener != null) {
			AdInfo adinfo = new AdInfo(HaadConfig.ADMIXER_ID);
			adinfo.setTestMode(HaadConfig.HAAD_TEST_MODE); // true to test
			adinfo.setThreadPriority(3);

			mAdInterstitialView = new InterstitialAd(act);
			mAdInterstitialView.setAdInfo(adinfo, act);
			mAdInterstitialView.setInterstitialAdListener(this);
			mAdInterstitialView.startInterstitial();
		}
	}

	@Override
	public void startAd_Banner(Activity act, RelativeLayout frame) {
		initCommon();
		// The frame is kept so destory can remove the banner view from it.
		mFrame = frame;
		if (mListener != null) {
			AdInfo adinfo = new AdInfo(HaadConfig.ADMIXER_ID);
			adinfo.setTestMode(HaadConfig.HAAD_TEST_MODE); // true to test
			adinfo.setThreadPriority(3);

			mAdView = new AdView(act);
			mAdView.setAdInfo(adinfo, act);
			mAdView.setAdViewListener(this);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			mFrame.addView(mAdView, params);
		}
	}

	@Override
	public void destory() {
		// Removes every child of the container, not only the AdView added here.
		if (mFrame != null) {
			mFrame.removeAllViews();
			mFrame = null;
		}
		if (mAdView != null) {
			mAdView = null;
		}
		if (mAdInterstitialView != null) {
			mAdInterstitialView = null;
		}
	}

	// /////////////////////////////////////////////////////////
	// AdViewListener
	// /////////////////////////////////////////////////////////

	@Override
	public void onClickedAd(String adapterName, AdView adView) {
	}

	@Override
	public void onReceivedAd(String adapterName, AdView adView) {
		Log.i("HaadCtrl", LOCALTAG + "onReceiveAd - " + adapterName);
		// Reported each time the library delivers an ad to the banner view.
		if (mListener != null) mListener.onResultBanner(this, HaadAdResult.SUCCESS, null);
	}

	@Override
	public void onFailedToReceiveAd(int errorCode, String errorMsg, AdView adView) {
		Log.i("HaadCtrl", LOCALTAG + "onFailedToReceiveAd - errorcode:" + errorCode + " " + errorMsg);
		// Every receive failure maps to NO_AD, and the library's code and message go into the
		// error map as strings under errorcode and errormsg.
		HaadAdResult result = HaadAdResult.NO_AD;
		HashMap<String, Object> errorMap = new HashMap<String, Object>();
		errorMap.put("errorcode", "" + errorCode);
		errorMap.put("errormsg", "" + errorMsg);
		if (mListener != null) mListener.onResultBanner(this, result, errorMap);
	}
	
	@Override
	public void onResume(Activity act) {
		// Resume and pause affect only the banner view; the interstitial is not touched.
		if (mAdView != null) {
			mAdView.resume();
		}
	}

	@Override
	public void onPause(Activity act) {
		if (mAdView != null) {
			mAdView.pause();
		}
	}

	// /////////////////////////////////////////////////////////
	// InterstitialAdListener
	// /////////////////////////////////////////////////////////

	@Override
	public void onInterstitialAdClosed(InterstitialAd adView) {
		Log.i("HaadCtrl", LOCALTAG + "onInterstitialAdClosed - " + mListener);
		if (mListener != null) {
			// The close callback carries the final outcome: SUCCESS if an ad had been received,
			// otherwise NO_AD.
			if (mSuccessInterstitial) {
				mListener.onResultInterstitial(this, HaadAdResult.SUCCESS, null);
			} else {
				mListener.onResultInterstitial(this, HaadAdResult.NO_AD, null);
			}
		}
	}

	@Override
	public void onInterstitialAdFailedToReceive(int errorcode, String errormsg, InterstitialAd adView) {
		Log.i("HaadCtrl", LOCALTAG + "onInterstitialAdFailedToReceive - " + mListener);
		// Failure only clears the flag here, and no result is sent from this callback.
		mSuccessInterstitial = false;
	}

	@Override
	public void onInterstitialAdReceived(String adapterName, InterstitialAd adView) {
		Log.i("HaadCtrl", LOCALTAG + "onInterstitialAdReceived - " + mListener);
		if (mListener != null) {
			// Tells the controller an ad is ready before it is shown; the flag set next decides
			// the result reported on close.
			mListener.onResultInterstitial(this, HaadAdResult.SUCCESS_PRE_INTERSTITIAL, null);
		}
		mSuccessInterstitial = true;
	}

	@Override
	public void preload_Interstitial(Activity act) {
		if (mListener != null) mListener.onResultInterstitial(this, HaadAdResult.PRELOAD_INTERSTITIAL_FAILED, null);  //preloadUnsupported
	}

}
