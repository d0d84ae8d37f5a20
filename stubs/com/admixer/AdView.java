package com.admixer;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import standin.StandInAds;

/**
 * Stand-in for AdMixer's banner view: it asks for an ad once it is on screen and fills with a
 * plain "AD" view when the AdMixer key is set (see standin.StandInAds).
 */
public class AdView extends FrameLayout {
	private AdInfo mInfo;
	private AdViewListener mListener;

	public AdView(Context context) {
		super(context);
	}

	public void setAdInfo(AdInfo info, Activity act) {
		mInfo = info;
	}

	public void setAdViewListener(AdViewListener listener) {
		mListener = listener;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		StandInAds.answer(() -> {
			if (mListener == null || getParent() == null)
				return;
			if (StandInAds.fills(mInfo == null ? null : mInfo.axKey)) {
				removeAllViews();
				addView(StandInAds.banner(getContext()));
				mListener.onReceivedAd("admixer", this);
			} else {
				mListener.onFailedToReceiveAd(-1, "Invalid AdMixer key", this);
			}
		});
	}

	public void resume() {
	}

	public void pause() {
	}
}
