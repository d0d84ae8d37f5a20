/*
 * Wraps the Google Mobile Ads SDK's interstitial and banner ads behind IHaadAd and reports each
 * outcome to the HaadCtrl listener as a HaadAdResult. preload_Interstitial creates the
 * interstitial when none exists, starts its load and posts a 5-second timeout on the controller's
 * handler. startAd_Interstitial either shows an ad that is already loaded or sets a pending show
 * and covers the screen with a progress overlay until a load callback arrives. One inner listener
 * class serves both ad objects and tells them apart by comparing the object it holds with the
 * current fields. The banner is placed in a frame supplied by the caller, paused and resumed
 * through onPause and onResume, and destroyed in destory.
 */
package com.valdalin.haad.impl;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.valdalin.haad.HaadAdResult;
import com.valdalin.haad.HaadConfig;
import com.valdalin.haad.HaadCtrl;
import com.valdalin.haad.IHaadAd;

import java.util.HashMap;

/**
 * AdMob backend. Interstitial state: mIsLoading is true from loadAd until onAdLoaded, a failure, the
 * timeout or showInterstitial. mIsLoadingComplete is true from onAdLoaded until the ad is shown or fails.
 * mIsPendingShow means startAd_Interstitial is waiting for the load.
 */
public class AdmobImpl implements IHaadAd {

	static final String LOCALTAG = "AdMob - ";
	InterstitialAd mInterstitialAd;
	AdView mBannerAd;
	RelativeLayout mFrame;
	HaadCtrl mListener;
	boolean mIsLoading = false;		// interstitial Ad
	boolean mIsLoadingComplete = false;
	boolean mIsPendingShow = false;
	int mRequestNo = 0;		// the interstitial request a timeout belongs to
	RelativeLayout mProgressDlgView = null;
	
	/**
	 * showProgress draws its overlay only when both this flag and HaadConfig.ADMOB_USE_PROGRESSDLG
	 * are true.
	 */
	public static boolean ShowLoadingProgressDlg = true;
	
	/**
	 * The listener may be null: every report checks it first, and the timeout is only posted when
	 * it is set.
	 */
	public AdmobImpl(HaadCtrl listener) {
		mListener = listener;
	}
	
	@Override
	public void preload_Interstitial(final Activity act) {
		// Returning here keeps a second loadAd and a second timeout from being issued while one
		// request is still loading.
		if(mIsLoading)
		{
			Log.d("HaadCtrl", LOCALTAG + "preload() : already it is loading now");
			return;
		}
		
		// The ad object is reused until the timeout or destory drops it. A new one gets its own
		// listener, so callbacks from a dropped object no longer match mInterstitialAd and change
		// no interstitial state.
		if(mInterstitialAd == null)
		{
			mInterstitialAd = new InterstitialAd(act);
			mInterstitialAd.setAdUnitId(HaadConfig.ADMOB_UNIT_ID_CPM);
			mInterstitialAd.setAdListener(new AdmobAdListener(mInterstitialAd));
		}
		
		// An ad that has loaded but not yet been shown is kept, and no new request is made.
		if(mIsLoadingComplete == false)
		{
			AdRequest.Builder builder = new AdRequest.Builder();
			// Test mode registers the emulator, plus the configured device when ADMOB_TEST_DEVICE
			// is not empty.
			if(HaadConfig.HAAD_TEST_MODE || HaadConfig.ADMOB_TEST_MODE)
			{
				builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
				if(TextUtils.isEmpty(HaadConfig.ADMOB_TEST_DEVICE))
					Log.e("HaadCtrl", LOCALTAG + "HaadConfig.ADMOB_TEST_DEVICE is empty!");
				else
					builder.addTestDevice(HaadConfig.ADMOB_TEST_DEVICE);
			}
			
			// give up the interstitial if it is still loading after the timeout
			if(mListener != null)
			{
				// Posted before loadAd. After 5 s (5 * 1000 ms) it acts only if this request is
				// still loading, so a finished load or a later request is left alone.
				final int requestNo = ++mRequestNo;
				mListener.getHandler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						// Example: the first preload posts requestNo 1 and fails; a second preload
						// within 5 s makes mRequestNo 2. The first runnable then sees 1 != 2 and
						// does nothing.
						if(requestNo == mRequestNo && mInterstitialAd != null && mIsLoading)
						{
							// With the reference cleared, the next preload builds a fresh
							// InterstitialAd. Clearing the pending show and the overlay ends the
							// wait in startAd_Interstitial.
							mInterstitialAd = null; //  leave this interstitial
							mIsLoading = false;
							mIsPendingShow = false;
							hideProgress();
							mListener.onResultInterstitial(AdmobImpl.this, HaadAdResult.NO_AD, null);
						}
					}
				}, 5 * 1000);		//	check after 5 second
			}
			
			mInterstitialAd.loadAd(builder.build());
			mIsLoading = true;
		}
		else
		{
			Log.d("HaadCtrl", LOCALTAG + "preload() : already loaded.");
		}
	}
	
	/**
	 * Removes any existing overlay first, so at most one is attached. Then it adds a full-screen
	 * layer with a centred spinner to the activity's content view. If anything throws, the field
	 * is left null, so hideProgress has nothing to remove.
	 */
	void showProgress(Activity act)
	{
		hideProgress();
		if(HaadConfig.ADMOB_USE_PROGRESSDLG && ShowLoadingProgressDlg)
		{
			try
			{
				ViewGroup vg = (ViewGroup) act.getWindow().getDecorView().findViewById(android.R.id.content);
				if(vg != null)
				{
					// init all view
					mProgressDlgView = new RelativeLayout(act);
					mProgressDlgView.setBackgroundColor(0x80000000);	// alpha 50% black
					mProgressDlgView.setClickable(true);	//	disable touch event
					
					ProgressBar pb = new ProgressBar(act, null, android.R.attr.progressBarStyleLarge);
					pb.setIndeterminate(true);
					pb.setVisibility(View.VISIBLE);
					
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.CENTER_IN_PARENT);
					
					mProgressDlgView.addView(pb, params);
					
					// add views
					vg.addView(mProgressDlgView, 
							ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
				}
			}
			catch(Exception e)
			{
				Log.e("HaadCtrl", LOCALTAG, e);
				mProgressDlgView = null;
			}
		}
	}
	
	/**
	 * Detaches the overlay from its parent. The finally clears the field even if removal throws,
	 * so a broken view is not retried. With no overlay attached it does nothing.
	 */
	void hideProgress()
	{
		if(mProgressDlgView != null)
		{
			try
			{
				((ViewGroup)mProgressDlgView.getParent()).removeView(mProgressDlgView);
			}
			catch(Exception e)
			{
				Log.e("HaadCtrl", LOCALTAG, e);
			}
			finally
			{
				mProgressDlgView = null;
			}
		}
	}
	
	@Override
	public void startAd_Interstitial(final Activity act) {
		preload_Interstitial(act);
		// The ad is shown at once only if its load has finished and the SDK reports it loaded.
		// Otherwise the show waits: onAdLoaded performs it, while onAdFailedToLoad or the timeout
		// ends it, and each of these removes the overlay.
		if(mIsLoading == false && mIsLoadingComplete && mInterstitialAd.isLoaded())
		{
			showInterstitial();
		}
		else
		{
			mIsPendingShow = true;
			showProgress(act);
		}
	}

	/**
	 * Asks the controller whether the interstitial wait has timed out. If not, it reports
	 * SUCCESS_PRE_INTERSTITIAL before showing the ad; if so, it reports TIMEOUT_INTERSTITIAL and
	 * shows nothing. The flags are cleared in every case, so the next preload issues a new
	 * request.
	 */
	void showInterstitial()
	{
		if(mListener != null)
		{
			if(mListener.isTimeoutInterstitial() == false)
			{
				mListener.onResultInterstitial(this, 
					HaadAdResult.SUCCESS_PRE_INTERSTITIAL, null);
				if(mInterstitialAd != null)
					mInterstitialAd.show();
			}
			else	//	timeout
			{
				mListener.onResultInterstitial(this, HaadAdResult.TIMEOUT_INTERSTITIAL, null);
			}
		}
		
		mIsLoadingComplete = false;
		mIsLoading = false;
		mIsPendingShow = false;
	}
	
	@Override
	public void startAd_Banner(Activity act, RelativeLayout frame) {
		// Builds a smart banner for the CPC unit and adds it to the frame, which is kept for
		// destory. It uses the same test-device rules as the interstitial. The result arrives
		// through AdmobAdListener as onResultBanner.
		mBannerAd = new AdView(act);
		mBannerAd.setAdSize(AdSize.SMART_BANNER);
		mBannerAd.setAdUnitId(HaadConfig.ADMOB_UNIT_ID_CPC);
		mBannerAd.setAdListener(new AdmobAdListener(mBannerAd));
		
		mFrame = frame;
		mFrame.addView(mBannerAd);
		
		AdRequest.Builder builder = new AdRequest.Builder();
		if(HaadConfig.HAAD_TEST_MODE || HaadConfig.ADMOB_TEST_MODE)
		{
			builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
			if(TextUtils.isEmpty(HaadConfig.ADMOB_TEST_DEVICE))
				Log.e("HaadCtrl", LOCALTAG + "HaadConfig.ADMOB_TEST_DEVICE is empty!");
			else
				builder.addTestDevice(HaadConfig.ADMOB_TEST_DEVICE);
		}

		AdRequest adRequest = builder.build();
		// Request an ad
		mBannerAd.loadAd(adRequest);
	}

	@Override
	public void onResume(Activity act) {
		// Only the banner is paused and resumed; the interstitial has no lifecycle calls here.
		if (mBannerAd != null) {
          mBannerAd.resume();
        }
	}

	@Override
	public void onPause(Activity act) {
		if (mBannerAd != null) {
          mBannerAd.pause();
        }
	}

	@Override
	public void destory() {
		// Removes the overlay, drops the interstitial reference, empties the frame and destroys
		// the banner.
		hideProgress();
		if(mInterstitialAd != null)
		{
			mInterstitialAd = null;
		}
		if(mFrame != null)
		{
			mFrame.removeAllViews();
			mFrame = null;
		}
		if(mBannerAd != null)
		{
			mBannerAd.destroy();
			mBannerAd = null;
		}
	}
	
	/**
	 * One instance is bound to each ad object. Identity checks against the current fields decide
	 * whether a callback belongs to the interstitial, the banner or an object that was dropped.
	 */
	class AdmobAdListener extends AdListener
	{
		Object mAdObject = null;
		
		public AdmobAdListener(Object adObject)
		{
			mAdObject = adObject;
		}
		
		@Override
		public void onAdLoaded() {
			
			Log.i("HaadCtrl", LOCALTAG + "onAdLoaded ");
			
			if(mInterstitialAd == mAdObject)
			{
				mIsLoading = false;
				mIsLoadingComplete = true;
				
				if(mIsPendingShow)	//	already start show
				{
					hideProgress();
					showInterstitial();
				}
				else if(mListener != null)
				{
					// When no show is waiting, the controller learns the ad is ready, so a later
					// startAd_Interstitial can show it at once.
					mListener.onResultInterstitial(AdmobImpl.this, HaadAdResult.PRELOADED_INTERSTITIAL, null);
				}
			}
			else if(mBannerAd == mAdObject)
			{
				if(mListener != null)
					mListener.onResultBanner(AdmobImpl.this, HaadAdResult.SUCCESS, null);
			}
		}
		
		@Override
		public void onAdFailedToLoad(int errorCode) {
			
			Log.i("HaadCtrl", LOCALTAG + "onAdFailedToLoad errorcode:" + errorCode);
			
			// The overlay is removed on every failure, banner failures included.
			hideProgress();
			if(mListener != null)
			{
				HaadAdResult result = HaadAdResult.NO_AD;
				HashMap<String, Object> errorMap = new HashMap<String, Object>();
				
				// The SDK error code is stored under "arg1". The same map is sent for both ad
				// kinds.
				errorMap.put("arg1", errorCode);
				
				if(mAdObject == mInterstitialAd)
				{
					// Example: a failure while startAd_Interstitial waits reports NO_AD, while a
					// failure during a plain preload reports PRELOAD_INTERSTITIAL_FAILED.
					if(mIsPendingShow == false)		//	not waiting to show, so only the preload failed
						result = HaadAdResult.PRELOAD_INTERSTITIAL_FAILED;
					mIsPendingShow = false;
					
					mIsLoading = false;
					mIsLoadingComplete = false;
					mListener.onResultInterstitial(AdmobImpl.this, result, errorMap);
				}
				else if(mAdObject == mBannerAd)
				{
					mListener.onResultBanner(AdmobImpl.this, result, errorMap);
				}
			}
		}
		
		@Override
		public void onAdClosed() {
			Log.i("HaadCtrl", LOCALTAG + "onAdClosed");
		
			// Only the interstitial's close is its final result; a banner's closed overlay is not.
			if(mListener != null && mAdObject == mInterstitialAd)
			{
				mListener.onResultInterstitial(AdmobImpl.this, HaadAdResult.SUCCESS, null);
			}
		}
		
		@Override
		public void onAdLeftApplication() {
			Log.i("HaadCtrl", LOCALTAG + "onAdLeftApplication");
		}
	}
}
