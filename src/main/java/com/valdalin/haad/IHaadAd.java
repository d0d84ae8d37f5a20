/*
 * Contract the ad implementations fulfil so HaadCtrl can start banners and interstitials and relay
 * lifecycle events to them.
 */
package com.valdalin.haad;

import android.app.Activity;
import android.widget.RelativeLayout;

public interface IHaadAd {

	void startAd_Banner(Activity act, RelativeLayout layout_banner);

	void startAd_Interstitial(Activity act);

	void preload_Interstitial(Activity act);

	void onResume(Activity act);

	void onPause(Activity act);
	
	void destory();

}
