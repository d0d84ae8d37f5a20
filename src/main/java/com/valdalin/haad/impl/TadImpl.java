/*
 * Adapts an AdInterstitial to the IHaadAd contract, turning its listener callbacks into
 * HaadAdResult values sent to a HaadCtrl. startAd_Interstitial configures and loads the ad. A
 * loaded ad is shown at once and reported as SUCCESS_PRE_INTERSTITIAL, and its dismissal later
 * reports SUCCESS. Banner and preload requests are answered with failures straight away, and
 * destory releases the interstitial. Every callback checks mListener first, so once it is cleared
 * nothing more is reported.
 */
package com.valdalin.haad.impl;

import android.app.Activity;
import android.util.Log;
import android.widget.RelativeLayout;

import com.valdalin.haad.HaadAdResult;
import com.valdalin.haad.HaadConfig;
import com.valdalin.haad.HaadCtrl;
import com.valdalin.haad.IHaadAd;
import com.skplanet.tad.AdInterstitial;
import com.skplanet.tad.AdInterstitialListener;
import com.skplanet.tad.AdRequest;

import java.util.HashMap;

public class TadImpl implements IHaadAd {
	static final String LOCALTAG = "TAd - ";
	
	HaadCtrl mListener;
	RelativeLayout mFrame;
	AdInterstitial mViewAdInterstitial;
	
	public TadImpl(HaadCtrl listener) {
		mListener = listener;
	}
	
	/**
	 * Callbacks come from the ad library; onAdLeaveApplication, onAdPresentScreen and onAdWillLoad
	 * report nothing.
	 */
	AdInterstitialListener mInterstitialListener = new AdInterstitialListener() {

		@Override
		public void onAdDismissScreen() {
			Log.i("HaadCtrl", LOCALTAG + " onAdDismissScreen() ");
			if (mListener != null)
				mListener.onResultInterstitial(TadImpl.this, HaadAdResult.SUCCESS, null);
		}

		@Override
		public void onAdFailed(AdRequest.ErrorCode errorCode) {
			Log.i("HaadCtrl", LOCALTAG + " onAdFailed() " + errorCode.name());
			if (mListener != null) {
				// Network and internal errors map to SERVER_ERROR, an invalid request maps to
				// DEVELOP_ERROR and any other code maps to NO_AD; the raw code name travels under
				// "arg0".
				HaadAdResult eResult = HaadAdResult.NO_AD;
					switch (errorCode) {
					case NETWORK_ERROR: eResult = HaadAdResult.SERVER_ERROR; break;
					case INTERNAL_ERROR: eResult = HaadAdResult.SERVER_ERROR; break;
					case INVALID_REQUEST: eResult = HaadAdResult.DEVELOP_ERROR; break;
					default: eResult = HaadAdResult.NO_AD; break;
				}

				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("arg0", errorCode.name());
				mListener.onResultInterstitial(TadImpl.this, eResult, map);
			}
		}

		@Override
		public void onAdLeaveApplication() {
		}

		@Override
		public void onAdLoaded() {
			Log.i("HaadCtrl", LOCALTAG + " onAdLoaded() ");
			if (mListener != null) {
				// A load callback that arrives after destory has cleared the interstitial, or for
				// an ad that is not ready, is reported as UNKNOWN_ERROR and nothing is shown.
				if (mViewAdInterstitial == null || mViewAdInterstitial.isReady() == false) {
					mListener.onResultInterstitial(TadImpl.this, HaadAdResult.UNKNOWN_ERROR, null);
				}else{
					try{
						mViewAdInterstitial.showAd();
						mListener.onResultInterstitial(TadImpl.this, HaadAdResult.SUCCESS_PRE_INTERSTITIAL, null);
					}catch(Exception e) {
						Log.e("HaadCtrl", LOCALTAG + "showAd() error", e);
						mListener.onResultInterstitial(TadImpl.this, HaadAdResult.UNKNOWN_ERROR, null);
					}
				}
			}
		}
		
		@Override
		public void onAdPresentScreen() {
		}

		@Override
		public void onAdWillLoad() {
		}
		
	};
	
	@Override
	public void startAd_Interstitial(Activity act) {
		mViewAdInterstitial = new AdInterstitial(act);
		mViewAdInterstitial.setClientId(HaadConfig.TAD_ID_CPM);
		mViewAdInterstitial.setSlotNo(3); //interstitial hard coding
		mViewAdInterstitial.setTestMode(HaadConfig.HAAD_TEST_MODE);
		mViewAdInterstitial.setListener(mInterstitialListener);
		mViewAdInterstitial.setAutoCloseWhenNoInteraction(false);
		mViewAdInterstitial.setAutoCloseAfterLeaveApplication(false);

		try {
			// An exception thrown here is only logged; results otherwise arrive through the
			// listener callbacks.
			mViewAdInterstitial.loadAd(null);
		} catch (Exception e) {
			Log.e("HaadCtrl", "", e);
		}
	}

	@Override
	public void startAd_Banner(Activity act, RelativeLayout frame) {
		if (mListener != null) {
			// The answer is posted to the controller's handler, so it arrives after this call
			// returns instead of inside it.
			mListener.getHandler().post(new Runnable() {
				@Override
				public void run() {
					if (mListener != null) {
						HaadAdResult eResult = HaadAdResult.NO_AD;

						HashMap<String, Object> errorMap = new HashMap<String, Object>();
						errorMap.put("errorcode", "No supported more. Use Admixer");
						mListener.onResultBanner(TadImpl.this, eResult, errorMap);
						// After this, every mListener check in the class fails, so later
						// interstitial results from this instance are dropped too.
						mListener = null;
					}
				}
			});
		}
	}
	
	@Override
	public void destory() {
		if (mFrame != null) {
			mFrame.removeAllViews();
			mFrame = null;
		}
		
		if (mViewAdInterstitial != null) {
			mViewAdInterstitial.destroyAd();
			mViewAdInterstitial = null;
		}
		
	}

	@Override
	public void onResume(Activity act) {
	}

	@Override
	public void onPause(Activity act) {
	}

	@Override
	public void preload_Interstitial(Activity act) {
		// Preloading is not supported; the failure is reported synchronously, inside this call.
		if (mListener != null) {
			mListener.onResultInterstitial(this, HaadAdResult.PRELOAD_INTERSTITIAL_FAILED, null);
		}
	}

}
