/*
 * Adapts the Adlib library to IHaadAd and supports only interstitials, so banner and preload
 * requests are answered with NO_AD or PRELOAD_INTERSTITIAL_FAILED. An interstitial request lazily
 * creates one AdlibManager bound to the first activity and loads an ad with a fresh Handler. That
 * Handler's messages race a 5000 ms timeout posted on HaadCtrl's handler. Whichever comes first
 * clears the pending flag and reports, and the other is then ignored.
 */
package com.valdalin.haad.impl;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.RelativeLayout;

import com.valdalin.haad.HaadAdResult;
import com.valdalin.haad.HaadConfig;
import com.valdalin.haad.HaadCtrl;
import com.valdalin.haad.IHaadAd;
import com.rentanix.adlib.AdlibConfig;
import com.rentanix.adlib.AdlibManager;

import java.util.HashMap;

public class AdlibImpl implements IHaadAd {

	static final String LOCALTAG = "Adlib - ";

	HaadCtrl mListener;
	Activity mActivity = null;
	boolean mProcessingInterstitial = false;
	AdlibManager mAdlibMgr = null;
	Handler mAdlibHandler = null;	// the pending request's; messages to an older one are ignored

	public AdlibImpl(HaadCtrl listener) {
		mListener = listener;
	}

	protected void initCommon(Activity act) {
		// The manager is created once and tied to the activity of the first call; later calls
		// reuse it even from another activity, and destory uses that stored activity.
		if (mAdlibMgr == null) {
			mAdlibMgr = new AdlibManager();
			mAdlibMgr.onCreate(act);
			mActivity = act;
		}
		// The key is set again on every request from the current HaadConfig value.
		AdlibConfig.getInstance().setAdlibKey(HaadConfig.ADLIB_ID);
	}

	@Override
	public void preload_Interstitial(Activity act) {
		if (mListener != null) {
            mListener.onResultInterstitial(this, HaadAdResult.PRELOAD_INTERSTITIAL_FAILED, null);  //preloadUnsupported
		}
	}

	@Override
	public void startAd_Interstitial(Activity act) {
		initCommon(act);
		// mProcessingInterstitial blocks a second request while one is pending. Each handler
		// branch, the load-failure path and the timeout clear it.
		if (mListener != null && mAdlibMgr != null && !mProcessingInterstitial) {
			mProcessingInterstitial = true;

			// Created on the calling thread, which must have a Looper, so its messages are handled
			// on that thread.
			final Handler adlibHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (this != mAdlibHandler) return;
					try {
						// Adlib message codes: 1 received, 8526 receive failed, 8527 closed
						switch (msg.what) {
						case 1:
							Log.d("HaadCtrl", LOCALTAG + "onReceiveAd " + (String) msg.obj);
							mProcessingInterstitial = false;
							// Receipt reports SUCCESS_PRE_INTERSTITIAL and ends the pending state;
							// the later close message reports SUCCESS.
							if (mListener != null) mListener.onResultInterstitial(AdlibImpl.this, HaadAdResult.SUCCESS_PRE_INTERSTITIAL, null);
							break;
						case 8526:
							Log.d("HaadCtrl", LOCALTAG + "onFailedToReceiveAd");
							mProcessingInterstitial = false;
							if (mListener != null) mListener.onResultInterstitial(AdlibImpl.this, HaadAdResult.NO_AD, null);
							break;
						case 8527:
							Log.d("HaadCtrl", LOCALTAG + "onClosedAd " + (String) msg.obj);
							mProcessingInterstitial = false;
							if (mListener != null) mListener.onResultInterstitial(AdlibImpl.this, HaadAdResult.SUCCESS, null);
							break;
						default:
							break;
						}
					} catch (Exception e) {
						Log.e("HaadCtrl", LOCALTAG + " error", e);
					}
				}
			};

			mAdlibHandler = adlibHandler;
			// If no handler message has cleared the flag within 5000 ms, NO_AD is reported, the
			// request is dropped and a new one may start.
			if (mListener != null) mListener.getHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// The identity check keeps an earlier request's timeout from ending a newer
					// request that is still pending.
					if (mAdlibMgr != null && mProcessingInterstitial && mListener != null && mAdlibHandler == adlibHandler) {
						mProcessingInterstitial = false;
						mAdlibHandler = null;
						mListener.onResultInterstitial(AdlibImpl.this, HaadAdResult.NO_AD, null);
					}
				}
			}, 5000);


			try {
				if (HaadConfig.ADLIB_USE_DLG_CPM) {
					mAdlibMgr.loadInterstitialAd(act, adlibHandler);
				} else {
					mAdlibMgr.loadFullInterstitialAd(act, adlibHandler);  // full screen
				}
			} catch (Throwable e) {
				Log.e("HaadCtrl", LOCALTAG + "loadInterstitialAd", e);
				mProcessingInterstitial = false;
				if (mListener != null) mListener.onResultInterstitial(this, HaadAdResult.NO_AD, null);
			}
		}
	}

	@Override
	public void startAd_Banner(Activity act, RelativeLayout frame) {
		// The banner request is answered on HaadCtrl's handler with NO_AD, and then the listener
		// is cleared, so later requests on this instance call nothing back.
		if (mListener != null) mListener.getHandler().post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					HaadAdResult result = HaadAdResult.NO_AD;
					HashMap<String, Object> errorMap = new HashMap<String, Object>();
					errorMap.put("errorcode", "No supported more. Use Admixer");
					mListener.onResultBanner(AdlibImpl.this, result, errorMap);
					mListener = null;
				}
			}
		});
	}
	
	@Override
	public void destory() {
		// Clearing the flag and the manager turns any pending timeout into a no-op, since the
		// timeout requires a non-null manager.
		mProcessingInterstitial = false;
		if (mAdlibMgr != null) mAdlibMgr.onDestroy(mActivity);
		mAdlibMgr=null;
		mActivity = null;
	}

	@Override
	public void onResume(Activity act) {
        if (mAdlibMgr != null) mAdlibMgr.onResume(act);
	}

	@Override
	public void onPause(Activity act) {
		if (mAdlibMgr != null) mAdlibMgr.onPause();
	}

	
}
