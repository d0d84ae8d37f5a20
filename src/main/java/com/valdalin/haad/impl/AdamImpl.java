/*
 * Wraps the Daum Ad@m publisher SDK behind IHaadAd, turning its banner and interstitial callbacks
 * into HaadAdResult values for one IHaadAdListener. An interstitial runs in stages:
 * startAd_Interstitial loads the ad and reports SUCCESS_PRE_INTERSTITIAL, then onStartActivity
 * catches the SDK's interstitial activity and asks the listener to confirm, and the next onResume
 * reports SUCCESS. A banner is an AdView added to the given frame and reports through
 * onResultBanner. Errors from both kinds go through handleCommonError, and destory removes the
 * frame's views and releases the SDK objects.
 */
package com.valdalin.haad.impl;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.valdalin.haad.HaadAdResult;
import com.valdalin.haad.HaadConfig;
import com.valdalin.haad.IHaadAd;
import com.valdalin.haad.IHaadAdListener;

import java.util.HashMap;

import net.daum.adam.publisher.AdInterstitial;
import net.daum.adam.publisher.AdView;
import net.daum.adam.publisher.impl.AdError;

/**
 * ADAM AD
 *
 */
public class AdamImpl implements IHaadAd {
	
	static final String LOCALTAG = "Adam - ";
	

	/**
	 * Set only by the constructor and cleared after an interstitial error or a shown interstitial;
	 * every callback checks it for null, so once cleared this instance sends no results at all,
	 * banner results included.
	 */
	IHaadAdListener   mListener    = null;                 // 광고 콜백
	RelativeLayout    mFrame       = null;                 // 보여줄 프레임
	
	// For Banner
	AdView            mAdView      = null;                 // The Adam Multi View BANNER
	
	// For Interstitial
	AdInterstitial    mAdInterstitial = null;              // The Adam Interstitial
	/**
	 * Set only when the listener approved the interstitial activity; the next onResume takes it as
	 * proof that the ad was shown and resets it.
	 */
	boolean           mStartedInterstitialAct = false;
	
	
	public AdamImpl(IHaadAdListener listener) {
		mListener = listener;
	}
	
	@Override
	public void startAd_Interstitial(Activity act, RelativeLayout frame) {

		// Each call replaces any earlier interstitial.
		mAdInterstitial = new AdInterstitial(act);
		mAdInterstitial.setClientId(HaadConfig.ADAM_CLIENT_ID_INTERSTITUAL);	
		mAdInterstitial.setOnAdLoadedListener(new AdView.OnAdLoadedListener() {
			@Override
			public void OnAdLoaded() {
				Log.i("HaadCtrl", "Adam - OnAdLoadaed 광고가 로딩되었습니다.");
				if ( mListener != null )  {
					// Only means the ad is ready; the final SUCCESS comes later from onResume.
					mListener.onResultInterstitial(AdamImpl.this, HaadAdResult.SUCCESS_PRE_INTERSTITIAL, null);
				}
			}
		});
		
		mAdInterstitial.setOnAdFailedListener(new AdView.OnAdFailedListener() {
			@Override public void OnAdFailed(AdError error, String message) {
				Log.i("HaadCtrl", "Adam - OnAdFailed " + error.toString() + " " + message);
				// Passing true sends the result to onResultInterstitial and ends this instance's
				// reporting.
				handleCommonError(error, message, true);
			}
		});
		
		mAdInterstitial.loadAd();
	}

	
	// 공통 에러 처리
	void handleCommonError(AdError error, String message, boolean interstitial) {
		if ( mListener != null )  {
			HaadAdResult result = HaadAdResult.NO_AD;
			// No default branch, so an unlisted error keeps the NO_AD set above.
			switch (error) {
			case AD_DOWNLOAD_ERROR_PERMISSION_DENIED:
			case AD_DOWNLOAD_ERROR_UNKNOWN_CLIENTID:
				result = HaadAdResult.DEVELOP_ERROR;
				break;
			}
			HashMap<String, Object> errorMap = new HashMap<String, Object>();
			errorMap.put("arg0", error);
			errorMap.put("arg1", message);
			if ( interstitial ) {
				mListener.onResultInterstitial(this, result, errorMap);
				// After an interstitial error the listener is dropped, so this instance sends no
				// further results.
				mListener = null;
			} else {
				mListener.onResultBanner(this, result, errorMap);
			}
		}
	}
	
	
	@Override
	public void startAd_Banner(Activity act, RelativeLayout frame) {
		
		mFrame = frame;
		// Each call builds a new AdView and replaces mFrame, so the frame passed here must not be
		// null.
		mAdView = new AdView(act);
		mAdView.setClientId(HaadConfig.ADAM_CLIENT_ID_BANNER);
		mAdView.setRequestInterval(HaadConfig.ADAM_RELOAD_INTERVAL);             // 배너 재로딩 간격
		mAdView.setAnimationType(AdView.AnimationType.FLIP_HORIZONTAL);          // AdView Animation effect
		mAdView.setVisibility(View.VISIBLE);
		
		mAdView.setOnAdFailedListener(new AdView.OnAdFailedListener() {          // OnAdFailed delegate method
			@Override public void OnAdFailed(AdError error, String message) {
				Log.i("HaadCtrl", "Adam - OnAdFailed " + error.toString() + " " + message);
				handleCommonError(error, message, false);
			}
		});
		
		mAdView.setOnAdLoadedListener(new AdView.OnAdLoadedListener() {          // OnAdLoaded delegate method
			@Override public void OnAdLoaded() {
				Log.i("HaadCtrl", "Adam - OnAdLoaded ");
				// Unlike the interstitial path, a banner success keeps the listener.
				if ( mListener != null ) mListener.onResultBanner(AdamImpl.this, HaadAdResult.SUCCESS, null);
			}
		});
		
		mAdView.setOnAdClosedListener(new AdView.OnAdClosedListener() {          // OnAdClosed delegate method
			@Override public void OnAdClosed() {
				Log.i("HaadCtrl", "Adam - OnAdClosed ");
			}
		});
		
		mAdView.setOnAdWillLoadListener(new AdView.OnAdWillLoadListener() {      // OnAdWillLoad delegate method
			@Override public void OnAdWillLoad(String url) {
				Log.i("HaadCtrl", "Adam - OnAdWillLoad " + url);
			}
		});

        
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
        		RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mAdView.setLayoutParams(params);
        
        // destory later clears this frame with removeAllViews.
        mFrame.addView(mAdView);
	}

	@Override
	public boolean onStartActivity(Activity act, Intent intent) {
		boolean ret = true;
		
		// 애담에 광고를 보여주기위해 보여지는 전면 광고 액티비티가 열리려 하는지 체크
		String targetActivity = "";
		try {
			// An implicit intent has no component, so getComponent returns null; the exception is
			// swallowed and the empty name matches nothing.
			targetActivity = intent.getComponent().getClassName();
		} catch (Exception e) {
		}
		
		if ( "net.daum.adam.publisher.impl.AdInterstitialActivity".equalsIgnoreCase(targetActivity)  ) {
			// With no listener, ret stays true, so the activity starts unconfirmed and no flag is
			// set.
			if ( mListener!=null ) {
				ret = mListener.onConfirmShowInterstitial();
				if ( ret ) {
					mStartedInterstitialAct = true;     // 리줌될때 보여지면 True 안보여지면 FALSE 전달
				} else {
					// A refusal is reported as TIMEOUT_INTERSTITIAL, and the listener is kept.
					mListener.onResultInterstitial(this, HaadAdResult.TIMEOUT_INTERSTITIAL, null);
				}
			}
		}
		
		
		return ret;
	}
	
	@Override
	public void onResume(Activity act) {
		// Returning to the host after an approved interstitial activity marks the end of the ad;
		// the flag is reset first so a later resume does not report it twice.
		if ( mStartedInterstitialAct ) {
			mStartedInterstitialAct = false;
			if ( mListener!=null ) {
				mListener.onResultInterstitial(this, HaadAdResult.SUCCESS, null);
			}
			mListener = null;
		}
	}
	
	@Override
	public void onActivityResult(Activity act, int requestCode, int resultCode,
			Intent data) {
		
	}

	@Override
	public void destory() {
		if ( mFrame!=null ) {
			mFrame.removeAllViews();
			mFrame = null;
		}
		if ( mAdInterstitial != null ) {
			mAdInterstitial = null;
		}
		if ( mAdView != null) {
			mAdView.destroy();
			mAdView = null;
		}
	}

}
