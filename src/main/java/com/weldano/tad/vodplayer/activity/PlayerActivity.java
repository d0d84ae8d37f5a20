/*
 * Hosts video playback by choosing one player implementation and forwarding every lifecycle, key
 * and touch callback to it. The choice is made once in onCreate: when no APK info exists, or the
 * recorded SDK version counts as up to date, the built-in player is used. Otherwise the activity
 * tries to load a player from the separate APK with DexClassLoader. If that fails, it falls back
 * to the built-in player. apkUsed decides the route for each callback: when true, calls go by
 * reflection to apkPlayer and playerDelegate stays null; when false, they go to playerDelegate.
 */
package com.weldano.tad.vodplayer.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.weldano.tad.sdk.Logger;
import com.weldano.tad.sdk.apk.ApkKeys;
import com.weldano.tad.sdk.apk.ApkVersionChecker;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;

public class PlayerActivity extends Activity
{
	/* 플레이어 APK 클래스 */
	Class apkClass;

	/* 플레이어 APK */
	Object apkPlayer;

	/* APK Video Player 사용 여부 */
	private boolean apkUsed;

	/* 기본 내장 비디오 플레이어 */
	private Player playerDelegate = null;

	/* vod 컨테츠 ID */
	private static String multimediaId = null;

	/**
	 * 기본 플레이어 생성
	 */
	private Player loadBuiltInPlayer()
	{
		// Reads the static multimediaId, not a parameter, so onCreate must set it first.
		return PlayerSelector.createPlayer( multimediaId, this );
	}

	/**
	 * 플레이어 선택 로직
	 */
	private Player selectPlayer( String multimediaId )
	{
		Player player = null;

		// A null table means no APK info is recorded, so the built-in player is used.
		Hashtable ht = ApkVersionChecker.getInstance().loadApkInfo(PlayerActivity.this);
		boolean no_update_apk = ( ht == null );
		if ( !no_update_apk )
		{
			// The flag is reused here, so a true result from isUpToDate still means "use the
			// built-in player".
			no_update_apk = ApkVersionChecker.getInstance().isUpToDate(this, (String) ht.get(ApkKeys.SdkVersion.toString()));
		}

		if ( no_update_apk )
		{
			// 내장 플레이어 구동
			player = loadBuiltInPlayer();
		}
		else
			player = updateVersionAndLoad( ht );

		return player;
	}

	/**
	 * 갱신된 APK 플레이어 로드, 실패 시 내장 플레이어 생성
	 *
	 * @param ht
	 *            광고 SDK의 환경 설정값 테이블.
	 */
	private Player updateVersionAndLoad(Hashtable ht)
	{
		Player player = null;

		// The optimized dex output goes in a per-version folder, <cache dir>/<SdkVersion value>,
		// so each version gets its own directory.
		String apkPath = (String) ht.get(ApkKeys.SdkApkPath.toString());
		String optimizeDirectory = getCacheDir().getAbsolutePath() + "/" + ht.get(ApkKeys.SdkVersion.toString());

		File file = new File( optimizeDirectory );
		if ( !file.exists() )
		{
			// DexClassLoader writes optimized code into this directory, so it must exist before
			// loading.
			file.mkdirs();
		}

		file = new File( apkPath );
		if ( file.exists() )
		{
			// apkUsed becomes true only when the APK file exists and the factory returned a
			// player.
			if (loadApkPlayer(apkPath, optimizeDirectory, new Class[]{ Activity.class }, new Object[]{ this }))
				apkUsed = true;
		}

		// The built-in player is the fallback for a missing APK or a failed load; after a
		// successful load, null is returned and playerDelegate stays null.
		if (!apkUsed) {
			// 내장 플레이어 구동
			player = loadBuiltInPlayer();
		}

		return player;
	}

	/**
	 * 분리 APK 메소드 호출.
	 */
	private Object invokeApkMethod( String methodString, Class[] classes, Object[] arguments )
	{
		Object methodReturn = null;

		try
		{
			// getDeclaredMethod only finds methods declared on the player's own runtime class, not
			// inherited ones. Any reflection failure is logged and null is returned.
			Method method = apkClass.getDeclaredMethod( methodString, classes );
			if ( method != null )
			{
				methodReturn = method.invoke( this.apkPlayer, arguments );
				Logger.verbose( "</--new-->" + methodString );
			}
		}
		catch ( SecurityException e )
		{
			Logger.error( e.getMessage(), e );
		}
		catch ( NoSuchMethodException e )
		{
			Logger.error( e.getMessage(), e );
		}
		catch ( IllegalArgumentException e )
		{
			Logger.error( e.getMessage(), e );
		}
		catch ( IllegalAccessException e )
		{
			Logger.error( e.getMessage(), e );
		}
		catch ( InvocationTargetException e )
		{
			Logger.error( e.getMessage(), e );
		}

		return methodReturn;
	}

	/**
	 * APK 로드 및 실행
	 */
	private boolean loadApkPlayer(String apkPath, String optimizeDirectory, Class[] constructorArgTypes, Object[] constructorArgs)
	{
		ClassLoader parent = ClassLoader.getSystemClassLoader();
		DexClassLoader loader = new DexClassLoader( apkPath, optimizeDirectory, null, parent );

		try
		{
			// Loads the factory by its fixed class name, builds it with its no-argument
			// constructor and asks getPlayer for a player bound to the static multimediaId and
			// this activity.
			Class factoryClass = loader.loadClass("com.weldano.tad.vodplayer.activity.PlayerFactory");
			Object playerFactory = factoryClass.getConstructor(new Class[]{}).newInstance();

			Method method = factoryClass.getDeclaredMethod("getPlayer", String.class, Activity.class);
			apkPlayer = method.invoke(playerFactory, multimediaId, this);

			// Later reflective callbacks look up methods on this runtime class.
			apkClass = apkPlayer.getClass();

			return true;
		}
		catch ( Throwable e )
		{
			// Every failure, including class loading errors, reports false so that the caller
			// falls back to the built-in player.
			return false;
		}
	}

	@Override
	public boolean dispatchKeyEvent( KeyEvent event )
	{
		// 뒤로 가기인지 검사한다.
		if ( event.getKeyCode() == KeyEvent.KEYCODE_BACK )
		{
			// 그렇다면 종료 처리한다.
			finish();
		}

		return super.dispatchKeyEvent( event );
	}

	@Override
	public void onConfigurationChanged( Configuration newConfig )
	{
		if ( apkUsed )
			invokeApkMethod("onConfigurationChanged", new Class[] { Configuration.class }, new Object[] { newConfig });
		else
			playerDelegate.onConfigurationChanged( newConfig );

		super.onConfigurationChanged( newConfig );
	}

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		// Must be set before selectPlayer, because both player loaders read this static field.
		multimediaId = getIntent().getStringExtra( "multimedia" );

		playerDelegate = selectPlayer( multimediaId );

		if (apkUsed)
			invokeApkMethod("onCreate", new Class[] { Bundle.class }, new Object[] { savedInstanceState });
		else
			playerDelegate.onCreate( savedInstanceState );
	}

	@Override
	protected void onDestroy()
	{
		if ( apkUsed )
			invokeApkMethod("onDestroy", new Class[] {}, new Object[] {});
		else
			playerDelegate.onDestroy();

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event )
	{
		Object methodReturn = null;
		boolean handled = false;

		if ( apkUsed )
		{
			methodReturn = invokeApkMethod("onKeyDown", new Class[] { int.class, KeyEvent.class }, new Object[] { keyCode, event });
			// The reflective return is turned into text: Boolean.TRUE gives "true" and counts as
			// handled, while a null from a failed call gives "null" and counts as not handled.
			handled = Boolean.valueOf( String.valueOf( methodReturn ) ).booleanValue();
		}
		else
			handled = playerDelegate.onKeyDown( keyCode, event );

		// Unhandled keys fall through to the default Activity handling.
		return !(handled) ? super.onKeyDown( keyCode, event) : handled;
	}

	@Override
	public boolean onKeyUp( int keyCode, KeyEvent event)
	{
		Object methodReturn = null;
		boolean handled = false;

		if (apkUsed)
		{
			methodReturn = invokeApkMethod("onKeyUp", new Class[] { int.class, KeyEvent.class }, new Object[] { keyCode, event });
			handled = Boolean.valueOf( String.valueOf( methodReturn ) ).booleanValue();
		}
		else
			handled = playerDelegate.onKeyUp( keyCode, event );

		return !(handled) ? super.onKeyUp( keyCode,
				event) : handled;
	}

	@Override
	protected void onPause()
	{
		if ( apkUsed )
			invokeApkMethod( "onPause", new Class[] {}, new Object[] {} );
		else
			playerDelegate.onPause();

		super.onPause();
	}

	@Override
	protected void onResume()
	{
		// super.onResume runs before the player resumes, while pause, stop and destroy notify the
		// player before calling super.
		super.onResume();

		if ( apkUsed )
			invokeApkMethod( "onResume", new Class[] {}, new Object[] {} );
		else
			playerDelegate.onResume();
	}

	@Override
	protected void onStop()
	{
		if ( apkUsed )
			invokeApkMethod( "onStop", new Class[] {}, new Object[] {} );
		else
			playerDelegate.onStop();

		super.onStop();
	}

	@Override
	public boolean onTouchEvent( MotionEvent event )
	{
		boolean handled = false;

		if ( apkUsed )
		{
			Object methodReturn = invokeApkMethod("onTouchEvent", new Class[] { MotionEvent.class }, new Object[] { event });
			handled = Boolean.valueOf( String.valueOf( methodReturn ) ).booleanValue();
		}
		else
			handled = playerDelegate.onTouchEvent( event );

		// Uses the same rule as the key handlers: only an unhandled touch reaches Activity's
		// default handling.
		return !(handled) ? super.onTouchEvent( event ) : handled;
	}

	@Override
	public void onUserInteraction()
	{
		if ( apkUsed )
			invokeApkMethod("onUserInteraction", new Class[] {}, new Object[] {});
		else
			playerDelegate.onUserInteraction();

		super.onUserInteraction();
	}
}
