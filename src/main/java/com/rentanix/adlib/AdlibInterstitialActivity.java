/*
 * Shows a shared, pre-built interstitial view full screen in portrait and closes itself on a
 * timer, or when the view reports failure or closing. onCreate installs a handler on the view,
 * attaches the view and broadcasts a shown action. Both the timeout and the handler go through
 * closeAfterDelay, which finishes the activity 200 ms later. onPause sends a closed broadcast only
 * once the activity is finishing.
 */
package com.rentanix.adlib;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class AdlibInterstitialActivity extends Activity {
	
	/**
	 * Timeout in milliseconds, taken from the "sec" extra; for example, the default of 30 gives
	 * 30000.
	 */
	protected long timeoutMillis;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView is called, so this runs first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		timeoutMillis = getIntent().getIntExtra("sec", 30) * 1000;
		
		// The view comes from the AdlibConfig singleton and is not created here, so each creation
		// of this activity replaces its handler.
		final AdlibPreInterstitialView interstitialView = AdlibConfig.getInstance().preInterstitialView;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		
		interstitialView.setHandler(new InterstitialViewHandler() {

			@Override
			public void onShow() {
			}

			@Override
			public void onFail() {
				try {
					AdlibInterstitialActivity.this.closeAfterDelay();
				} catch (Exception e) {
				}
			}

			@Override
			public void onExpanded() {
			}

			@Override
			public void onCollapsed() {
			}

			@Override
			public void onClosed() {
				try {
					AdlibInterstitialActivity.this.closeAfterDelay();
				} catch (Exception e) {
				}
			}  

		});
		
		setContentView(interstitialView, params);
		interstitialView.notifyShown();
		this.sendBroadcast(new Intent("com.rentanix.adlib.interstitial_showed"));
		
		// close the interstitial automatically once the timeout elapses
		new Handler().postDelayed(new Runnable() {
			public final void run() {
				try {
					AdlibInterstitialActivity.this.closeAfterDelay();
				} catch (Exception e) {
				}
			}
		}, timeoutMillis);
	}
	
	@Override
	protected void onPause() {
		// A pause caused by another activity covering this one does not count as closing; only a
		// finishing pause sends the closed broadcast, whichever path led to finish.
		if(isFinishing()) {
			this.sendBroadcast(new Intent("com.rentanix.adlib.interstitial_closed"));
		}
		
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	protected final void closeAfterDelay() {
		new Handler().postDelayed(new Runnable() {
			public final void run() {
				AdlibInterstitialActivity.this.finish();
			}
		}, 200L);
	}
	
}
