package com.rentanix.adlib;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;

import standin.StandInAds;

/**
 * Stand-in for Adlib's AdlibManager (ad services are not rebuilt). With a key it builds an
 * AdlibPreInterstitialView over a plain "AD" page; once loaded it hands the view to AdlibConfig,
 * opens AdlibInterstitialActivity and sends the handler 1; the activity's closed broadcast becomes
 * 8527. Without a key the handler gets 8526.
 */
public class AdlibManager {
	static final String PAGE = "data:text/html,<html><body style='background:%23ffeb3b'><h1>AD</h1>"
			+ "<button onclick='gotoAds.close()'>Close</button><script>gotoAds.onReady();gotoAds.loadingEnd();</script></body></html>";

	private Activity mActivity;
	private Handler mHandler;
	private AdlibPreInterstitialView mView;
	private BroadcastReceiver mClosedReceiver;

	public void onCreate(Activity act) {
		mActivity = act;
	}

	public void onResume(Activity act) {
	}

	public void onPause() {
	}

	public void onDestroy(Activity act) {
		unregisterClosed();
		mHandler = null;
	}

	public void loadInterstitialAd(Activity act, Handler handler) {
		loadFullInterstitialAd(act, handler);
	}

	public void loadFullInterstitialAd(Activity act, Handler handler) {
		mActivity = act;
		mHandler = handler;
		if (!StandInAds.fills(AdlibConfig.getInstance().adlibKey)) {
			StandInAds.answer(() -> {
				if (mHandler != null)
					mHandler.sendEmptyMessage(8526);
			});
			return;
		}
		mView = new AdlibPreInterstitialView(act, PAGE, 320, 480, this);
		// The stand-in page has nothing more to load.
		StandInAds.answer(this::onPreInterstitialLoaded);
	}

	/** Called once the page has loaded; a second call for the same view does nothing. */
	public void onPreInterstitialLoaded() {
		if (mView == null || mHandler == null)
			return;
		AdlibConfig.getInstance().preInterstitialView = mView;
		mView = null;
		unregisterClosed();
		mClosedReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				unregisterClosed();
				if (mHandler != null)
					mHandler.sendMessage(mHandler.obtainMessage(8527, "adlib"));
			}
		};
		IntentFilter filter = new IntentFilter("com.rentanix.adlib.interstitial_closed");
		if (Build.VERSION.SDK_INT >= 33)
			mActivity.getApplicationContext().registerReceiver(mClosedReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			mActivity.getApplicationContext().registerReceiver(mClosedReceiver, filter);
		mActivity.startActivity(new Intent(mActivity, AdlibInterstitialActivity.class));
		mHandler.sendMessage(mHandler.obtainMessage(1, "adlib"));
	}

	private void unregisterClosed() {
		if (mClosedReceiver != null && mActivity != null)
			mActivity.getApplicationContext().unregisterReceiver(mClosedReceiver);
		mClosedReceiver = null;
	}
}
