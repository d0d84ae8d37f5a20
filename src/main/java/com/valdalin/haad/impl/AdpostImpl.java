/*
 * Implements IHaadAd for the AdPost backend, which now only reports failure. Both interstitial
 * calls answer the controller at once with failure results. The banner call posts a NO_AD result
 * with an explanatory message on the controller's handler and then drops the listener. onReceive
 * maps SDK result codes to banner results.
 */
package com.valdalin.haad.impl;

import android.app.Activity;
import android.util.Log;
import android.widget.RelativeLayout;

import com.valdalin.haad.HaadAdResult;
import com.valdalin.haad.HaadCtrl;
import com.valdalin.haad.IHaadAd;
import com.nbpcorp.mobilead.sdk.MobileAdListener;
import com.nbpcorp.mobilead.sdk.MobileAdView;

import java.util.HashMap;

public class AdpostImpl implements IHaadAd, MobileAdListener
{
	static final String LOCALTAG = "Adpost - ";
	
	/**
	 * onReceive treats both of these codes as success, so 104 (waiting for approval) also reports
	 * SUCCESS.
	 */
	static final int ERROR_SUCCESS = 0;
	static final int ERROR_WAIT_FOR_APPROVAL = 104;
	
	RelativeLayout mFrame = null;
	MobileAdView mAdView = null;
	HaadCtrl mListener;
	boolean mStartedInterstitialAct = false;
	
	public AdpostImpl(HaadCtrl listener)
	{
		mListener = listener;
	}
	
	/**
	 * Reports synchronously, from inside the call.
	 */
	@Override
	public void preload_Interstitial(final Activity act) {
		// not supported
		if(mListener != null)
		{
			mListener.onResultInterstitial(AdpostImpl.this, HaadAdResult.PRELOAD_INTERSTITIAL_FAILED, null);
		}
	}
	
	@Override
	public void startAd_Interstitial(final Activity act) {
		// not supported
		if(mListener != null)
		{
			mListener.onResultInterstitial(AdpostImpl.this, HaadAdResult.NO_AD, null);
		}
	}

	/**
	 * Posting delays the callback until after startAd_Banner has returned to its caller.
	 */
	@Override
	public void startAd_Banner(final Activity act, RelativeLayout frame) {
		
		// disabled for AdPost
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
						
						mListener.onResultBanner(AdpostImpl.this, result, errorMap);
						// Once the listener is cleared, this object reports nothing more,
						// onReceive included.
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
		if(mAdView != null)
		{
			mAdView.destroy();
			mAdView = null;
		}
	}
	
	@Override
	public void onReceive(int errorCode) {
		Log.i("HaadCtrl", LOCALTAG + "onReceive - " + errorCode);
		
		// Example mappings: 4 or 5 gives DEVELOP_ERROR, 103 gives NO_AD, and any other failing
		// code, such as 200, gives SERVER_ERROR. The code is sent as a string under "errorcode".
		if(errorCode != ERROR_SUCCESS && errorCode != ERROR_WAIT_FOR_APPROVAL)
		{
			HaadAdResult result = HaadAdResult.NO_AD;
			switch(errorCode)
			{
			case 5:
			case 4:
				result = HaadAdResult.DEVELOP_ERROR;
				break;
			case 103:
				result = HaadAdResult.NO_AD;
				break;
			default:
				result = HaadAdResult.SERVER_ERROR;
				break;
			}
			
			HashMap<String, Object> errorMap = new HashMap<String, Object>();
			errorMap.put("errorcode", "" + errorCode);
			
			if(mListener != null)
			{
				mListener.onResultBanner(AdpostImpl.this, result, errorMap);
			}
		}
		else
		{
			if(mListener != null)
			{
				mListener.onResultBanner(AdpostImpl.this, HaadAdResult.SUCCESS, null);
			}
		}
	}

}
