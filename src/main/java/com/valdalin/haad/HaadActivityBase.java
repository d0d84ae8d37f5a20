/*
 * Activity base class that owns one HaadCtrl. Subclasses call initHaad to create it over a banner
 * container, and the lifecycle overrides relay resume and pause to it and destroy it.
 */
package com.valdalin.haad;

import android.app.Activity;
import android.view.Gravity;
import android.widget.RelativeLayout;

import org.json.JSONObject;

public class HaadActivityBase extends Activity {
	/**
	 * Null until initHaad runs and again after onDestroy, which is why each lifecycle relay checks
	 * it first.
	 */
	private HaadCtrl mHaadCtrl = null;

	public HaadCtrl getHaadCtrl() {
		return mHaadCtrl;
	}

	protected void initHaad(RelativeLayout layout_inner_banner,
			boolean place_banner_upside, JSONObject ad_option,
			HaadCtrl.IHaadCtrlListener listener) {
		initHaad(layout_inner_banner, null, place_banner_upside, ad_option, listener);
	}

	protected void initHaad(RelativeLayout layout_inner_banner,
			RelativeLayout layout_overlay_inter, boolean place_banner_upside,
			JSONObject ad_option,
			HaadCtrl.IHaadCtrlListener listener) {
		// Gravity pins the banner to the container's top or bottom edge, centred horizontally
		// either way.
		if (place_banner_upside) {
			layout_inner_banner.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		} else {
			layout_inner_banner.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		}
		mHaadCtrl = new HaadCtrl(this, layout_inner_banner, ad_option);
		mHaadCtrl.setIHaadCtrlListener(listener);
	}
	
    @Override
    protected void onResume() {
        super.onResume();
        if (mHaadCtrl != null) mHaadCtrl.relay_onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mHaadCtrl != null) mHaadCtrl.relay_onPause(this);
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	if (mHaadCtrl != null) {
			mHaadCtrl.destroy();
			mHaadCtrl = null;
    	}
    }
}
