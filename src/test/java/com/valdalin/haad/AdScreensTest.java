/*
 * Robolectric tests of the full-screen paths: the 'adlib' interstitial screen opening and closing,
 * the case with no key, the video player screen choosing its built-in player, and the TriD engine
 * loader's ready messages. The adlib tests share the adlib helper. It shows an interstitial
 * through a HaadCtrl that has no banner frame and counts listener callbacks in closed. Main-looper
 * time moves only through idleFor, so posted work and delays run without real waiting.
 */
package com.valdalin.haad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;

import com.rentanix.adlib.AdlibConfig;
import com.rentanix.adlib.AdlibInterstitialActivity;
import com.rentanix.adlib.AdlibPreInterstitialView;
import com.weldano.tad.vodplayer.activity.PlayerActivity;
import com.weldano.tad.vodplayer.activity.vod_3d.Vod3DPlayer;
import com.zenvedex.tridad.TriDLoader;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdScreensTest {
	/**
	 * Runs the main-looper tasks that fall due within the next ms milliseconds of Robolectric's
	 * paused clock.
	 */
	static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Listener callbacks seen by the current test. JUnit makes a new instance for each test, so
	 * each test starts at zero.
	 */
	int closed = 0;

	HaadCtrl adlib(Activity act, String key) throws Exception {
		// HaadConfig fields are static and outlive a single test, so test mode and the global id
		// are cleared before the JSON config supplies the key.
		HaadConfig.HAAD_TEST_MODE = false;
		HaadConfig.ADLIB_ID = "";
		// A zero reshow interval keeps the interstitial from being skipped because an earlier test
		// stored a recent success time.
		HaadCtrl c = new HaadCtrl(act, null, new JSONObject("{CPM_ORDER:['adlib'], CPM_RESHOW_MIN_INTERVAL_SEC:0, ADLIB_ID:'" + key + "'}"));
		c.setIHaadCtrlListener(() -> closed++);
		c.showCPM();
		// The 100 ms lets the provider's posted request and its result run before the caller
		// checks anything.
		idleFor(100);
		return c;
	}

	@Test
	public void adlibsInterstitialScreenOpensAndClosesBack() throws Exception {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		HaadCtrl c = adlib(act, "key");
		Intent open = shadowOf(act).getNextStartedActivity();
		assertEquals(AdlibInterstitialActivity.class.getName(), open.getComponent().getClassName());
		// A started interstitial stores its time in the 'haad' preferences, where 0 is the default
		// when nothing was stored.
		assertTrue(act.getSharedPreferences("haad", 0).getLong("last_interstitial_success_time", 0) > 0);

		// Robolectric only records the start intent, so the interstitial screen is built from that
		// intent here.
		ActivityController<AdlibInterstitialActivity> screen = Robolectric.buildActivity(AdlibInterstitialActivity.class, open).setup();
		AdlibPreInterstitialView view = AdlibConfig.getInstance().preInterstitialView;
		assertTrue(view.getParent() != null);
		assertEquals("com.rentanix.adlib.interstitial_showed", shadowOf(act.getApplication()).getBroadcastIntents().get(0).getAction());
		// Closes through the view's AndroidBridge, then gives the screen 300 ms to finish.
		view.new AndroidBridge().close();
		idleFor(300);
		assertTrue(screen.get().isFinishing());
		// The listener count is checked only after the screen has gone through pause, stop and
		// destroy.
		screen.pause().stop().destroy();
		idleFor(100);
		assertEquals(1, closed);
	}

	@Test
	public void adlibWithoutAKeyReportsNoAd() throws Exception {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		// With an empty key no interstitial screen starts, and the listener is still told once.
		adlib(act, "");
		assertEquals(null, shadowOf(act).getNextStartedActivity());
		assertEquals(1, closed);
	}

	@Test
	public void thePlayerScreenRunsTheBuiltInPlayerUnlessANewerApkIsThere() throws Exception {
		Intent intent = new Intent().putExtra("multimedia", "m1");
		Activity appCtx = Robolectric.buildActivity(Activity.class).get();
		// The stored SDK version and APK path point at a file that does not exist, so the screen
		// must keep its built-in player.
		appCtx.getSharedPreferences("tad_apk", 0).edit().putString("SdkVersion", "9.0").putString("SdkApkPath", "/missing/player.apk").commit();
		ActivityController<PlayerActivity> c = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
		// playerDelegate is private, so reflection reads which player the screen chose.
		Field player = PlayerActivity.class.getDeclaredField("playerDelegate");
		player.setAccessible(true);
		assertTrue(player.get(c.get()) instanceof Vod3DPlayer);
		c.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(c.get().isFinishing());
		c.pause().stop().destroy();
	}

	@Test
	public void theTriDEngineIsReadyLocallyAndNotWithoutItsFiles() throws Exception {
		Activity act = Robolectric.buildActivity(Activity.class).get();
		final List<Integer> told = new ArrayList<Integer>();
		// Counts each message the loader sends, whatever its contents.
		Handler h = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				told.add(1);
			}
		};
		// A local engine reports ready at once and posts one message to h, which arrives once the
		// looper runs.
		assertTrue(new TriDLoader(act, h, "1", TriDLoader.USE_LOCAL_ENGINE).ready());
		idleFor(10);
		assertEquals(1, told.size());

		TriDLoader remote = new TriDLoader(act, h, "2", TriDLoader.USE_REMOTE_REAL_ENGINE);
		assertFalse(remote.ready());
		// The remote engine's directory exists even though the engine is not ready.
		assertTrue(new File(remote.getEnginePath()).isDirectory());
		// Looper idling alone may not finish the work behind the second message. Each of up to 100
		// rounds therefore sleeps 20 ms of real time, about two seconds at most, and then runs the
		// looper tasks that are due.
		for (int i = 0; i < 100 && told.size() < 2; i++) {
			Thread.sleep(20);
			idleFor(10);
		}
		assertEquals("told after the check", 2, told.size());
	}
}
