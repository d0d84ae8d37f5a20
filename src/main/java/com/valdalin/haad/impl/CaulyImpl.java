/*
 * Connects the Cauly SDK's interstitial to the IHaadAd contract. Banners and preloading are not
 * offered, and each is answered with a failure result. startAd_Interstitial builds ad settings
 * from HaadConfig and requests an interstitial with this object as its listener. The SDK callbacks
 * then show, cancel or report the ad, honouring the controller's interstitial timeout. Most final
 * outcomes set mListener to null, so later callbacks on the same instance report nothing.
 */
package com.valdalin.haad.impl;

import android.app.Activity;
import android.util.Log;
import android.widget.RelativeLayout;

import com.fsn.cauly.CaulyAdInfo;
import com.fsn.cauly.CaulyAdInfoBuilder;
import com.fsn.cauly.CaulyAdView;
import com.fsn.cauly.CaulyAdViewListener;
import com.fsn.cauly.CaulyInterstitialAd;
import com.fsn.cauly.CaulyInterstitialAdListener;
import com.valdalin.haad.HaadAdResult;
import com.valdalin.haad.HaadConfig;
import com.valdalin.haad.HaadCtrl;
import com.valdalin.haad.IHaadAd;

import java.util.HashMap;

public class CaulyImpl implements CaulyAdViewListener, CaulyInterstitialAdListener, IHaadAd
{
	static final String LOCALTAG = "Cauly - ";
	
	final int CAULY_CHARGEABLE_AD = 0;
	final int CAULY_NON_CHARGEABLE_AD = 100;
	final int CAULY_INTERSTITIAL_NO_FILLED_AD = 200;
	final int CAULY_INVALID_APPCODE = 400;
	final int CAULY_SERVER_CONNECTION_ERROR = 500;
	final int CAULY_INTERSTITIAL_NOT_PERMITED = -200;
	final int CAULY_SDK_ERROR = -100;

	
	HaadCtrl mListener;
	RelativeLayout mFrame;
	CaulyAdView mViewBannerAd;
	CaulyAdInfo mAdInfo;
	boolean mIsInterstitial = false;
	
	public CaulyImpl(HaadCtrl listener)
	{
		mListener = listener;
	}
	
	@Override
	public void startAd_Interstitial(final Activity act) {
		mIsInterstitial = true;
		
		// The settings are built anew on each call and kept in mAdInfo until destory clears them.
		mAdInfo = new CaulyAdInfoBuilder(HaadConfig.CAULY_APPCODE)	// Cauly-Appcode
		 	.age(HaadConfig.CAULY_AGE)					// target age
		 	.effect( "None" )						// animation effect
		 	.allowcall(false)			// disallow phone calls
		 	.dynamicReloadInterval(true)		// ad refresh setting
		 	.gps("off")							// gps off
		 	.threadPriority(3)					// priority of the SDK's internal thread
			.build();
		
		//Interstitial Ad Object
		CaulyInterstitialAd interstitial = new CaulyInterstitialAd();
		interstitial.setAdInfo(mAdInfo);
		interstitial.setInterstialAdListener(this);
		
		//Load Interstitial Ad
		interstitial.requestInterstitialAd(act);
	}

	/**
	 * Posting delays the NO_AD report until this call returns, and the listener is dropped
	 * afterwards.
	 */
	@Override
	public void startAd_Banner(final Activity act, RelativeLayout frame) {
		
		// disabled for Cauly
		if(mListener != null)
		{
			// report the result later on the handler
			mListener.getHandler().post(new Runnable() {
				
				@Override
				public void run() {
					if(mListener != null)
					{
						HaadAdResult result = HaadAdResult.NO_AD;
						HashMap<String, Object> errorMap = new HashMap<String, Object>();
						errorMap.put("errorcode", "No supported more. Use Admixer");
						
						mListener.onResultBanner(CaulyImpl.this, result, errorMap);
						mListener = null;
					}
				}
			});
		}
	}


	@Override
	public void onResume(Activity act) {
	}

	@Override
	public void onPause(Activity act) {
	}

	@Override
	public void destory() {
		if(mFrame != null)
		{
			mFrame.removeAllViews();
			mFrame = null;
		}
		
		if(mViewBannerAd != null)
		{
			mViewBannerAd.destroy();
			mViewBannerAd = null;
		}
		
		mAdInfo = null;
	}
	
	@Override
	public void onReceiveAd(final CaulyAdView adView, final boolean isChargeableAd) {
		// Test mode accepts non-chargeable ads. Outside it, a non-chargeable banner is reported as
		// NO_AD and the listener is dropped.
		if(isChargeableAd || HaadConfig.HAAD_TEST_MODE)
		{
			if(mListener != null)
				mListener.onResultBanner(CaulyImpl.this, HaadAdResult.SUCCESS, null);
		}
		else
		{
			Log.i("HaadCtrl", LOCALTAG + " Non ChargableAd()");
			
			if(mListener != null)
			{
				HaadAdResult result = HaadAdResult.NO_AD;
				HashMap<String, Object> errorMap = new HashMap<String, Object>();
				errorMap.put("errorcode", "Non chargableAd");
				
				mListener.onResultBanner(CaulyImpl.this, result, errorMap);
				mListener = null;
			}
		}
	}
	
	@Override
	public void onReceiveInterstitialAd(CaulyInterstitialAd ad, boolean isChargeableAd) {
		
		// With no listener the ad is cancelled. A non-chargeable ad outside test mode is cancelled
		// and reported as NO_AD. A chargeable ad is shown after SUCCESS_PRE_INTERSTITIAL, keeping
		// the listener so the close can be reported, or it is cancelled with TIMEOUT_INTERSTITIAL
		// once the controller has timed out.
		if(mListener != null)
		{
			if (isChargeableAd || HaadConfig.HAAD_TEST_MODE) 
			{
				if(mListener.isTimeoutInterstitial() == false)
				{
					mListener.onResultInterstitial(CaulyImpl.this, HaadAdResult.SUCCESS_PRE_INTERSTITIAL, null);
					ad.show();
				}
				else	//	timeout
				{
					ad.cancel();
					mListener.onResultInterstitial(CaulyImpl.this, HaadAdResult.TIMEOUT_INTERSTITIAL, null);
					mListener = null;
				}
			}
			else 
			{
				ad.cancel();
				mListener.onResultInterstitial(CaulyImpl.this, HaadAdResult.NO_AD, null);
				mListener = null;
			}
		}
		else
			ad.cancel();
	}
	
	@Override
	public void onFailedToReceiveAd(CaulyAdView adView, int errorCode, String errorMsg) {
		Log.i("HaadCtrl", LOCALTAG + " onFailedToReceiveAd(" + errorMsg +") errorcode: " + errorCode);
		
		// The message is sent under "errormsg" and the numeric code under "errorcode", as an
		// Integer.
		if(mListener != null)
		{
			HaadAdResult result = HaadAdResult.NO_AD;
			HashMap<String, Object> errorMap = new HashMap<String, Object>();
			errorMap.put("errormsg", errorMsg);
			errorMap.put("errorcode", errorCode);
			
			mListener.onResultBanner(CaulyImpl.this, result, errorMap);
			mListener = null;
		}
	}
	
	@Override
	public void onFailedToReceiveInterstitialAd(CaulyInterstitialAd adView, int errorCode, String errorMsg) {
		Log.i("HaadCtrl", LOCALTAG + " onFailedToReceiveInterstitialAd(" + errorMsg +") errorcode: " + errorCode);
		
		if(mListener != null)
		{
			HaadAdResult result = HaadAdResult.NO_AD;
			HashMap<String, Object> errorMap = new HashMap<String, Object>();
			errorMap.put("errormsg", errorMsg);
			errorMap.put("errorcode", errorCode);
			
			mListener.onResultInterstitial(CaulyImpl.this, result, errorMap);
			mListener = null;
		}
	}
	
	@Override
	public void onClosedInterstitialAd(CaulyInterstitialAd ad) {
		Log.i("HaadCtrl", LOCALTAG + " onClosedInterstitialAd()");
		
		// Closing is the interstitial's final result. The listener is cleared whether or not one
		// was set.
		if(mListener != null)
		{
			mListener.onResultInterstitial(CaulyImpl.this, HaadAdResult.SUCCESS, null);
			
		}
		mListener = null;
	}
	
	@Override
	public void onShowLandingScreen(CaulyAdView adView) {
	}

	@Override
	public void onCloseLandingScreen(CaulyAdView adView) {
		if(mListener != null)
		{
			if(mViewBannerAd != null)		//	reload so the banner shows again
			{
				mViewBannerAd.reload();
			}

		}
	}

	/**
	 * The listener is kept here, so a later startAd_Interstitial can still report through it.
	 */
	@Override
	public void preload_Interstitial(final Activity act) {
		if(mListener != null)
		{
			mListener.onResultInterstitial(CaulyImpl.this, HaadAdResult.PRELOAD_INTERSTITIAL_FAILED, null);
		}
	}

	@Override
	public void onLeaveInterstitialAd(CaulyInterstitialAd ad) {
		// Only logged; leaving the app is not reported to the controller.
		Log.i("HaadCtrl", LOCALTAG + " onLeaveInterstitialAd()");
		
	}
}
