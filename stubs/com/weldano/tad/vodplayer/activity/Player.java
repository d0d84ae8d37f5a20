package com.weldano.tad.vodplayer.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

/** Stand-in for the T ad SDK's video player interface, which PlayerActivity relays to. */
public interface Player {
	void onConfigurationChanged(Configuration newConfig);

	void onCreate(Bundle savedInstanceState);

	void onDestroy();

	boolean onKeyDown(int keyCode, KeyEvent event);

	boolean onKeyUp(int keyCode, KeyEvent event);

	void onPause();

	void onResume();

	void onStop();

	boolean onTouchEvent(MotionEvent event);

	void onUserInteraction();

	void playAd(String adId);
}
