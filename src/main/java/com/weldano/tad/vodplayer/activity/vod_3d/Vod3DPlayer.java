/*
 * A Player whose callbacks all do nothing; its key and touch handlers return false, so a hosting
 * activity that uses the return value falls back to its own default handling.
 */
package com.weldano.tad.vodplayer.activity.vod_3d;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.weldano.tad.vodplayer.activity.Player;

public class Vod3DPlayer implements Player
{
	/**
	 * Stored by the constructor but never read by any method here.
	 */
	public Activity activity;

	public Vod3DPlayer(Activity activity)
	{
		this.activity = activity;
	}

	/**
	 * Takes an ad index but, like playAd below, does nothing with it.
	 */
	public void clickAd(int adIndex)
	{

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{

	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	}

	@Override
	public void onDestroy()
	{
	}

	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event )
	{
		return false;
	}

	@Override
	public boolean onKeyUp( int keyCode, KeyEvent event )
	{
		return false;
	}

	@Override
	public void onPause()
	{

	}

	@Override
	public void onResume()
	{

	}

	@Override
	public void onStop()
	{

	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return false;
	}

	@Override
	public void onUserInteraction()
	{

	}

	@Override
	public void playAd( String adId )
	{

	}
}
