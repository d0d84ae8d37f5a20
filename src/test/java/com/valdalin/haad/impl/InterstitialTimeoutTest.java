/*
 * Exercises the five-second interstitial timeouts inside AdmobImpl and AdlibImpl by swapping their
 * SDK objects or listeners so that answers never arrive. The controller is a HaadCtrl subclass
 * whose onResultInterstitial records each result in order in results, so each test compares the
 * exact sequence. Main-looper time moves only through idleFor, so the 5000 ms waits cost no real
 * time.
 */
package com.valdalin.haad.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.rentanix.adlib.AdlibManager;
import com.valdalin.haad.HaadAdResult;
import com.valdalin.haad.HaadConfig;
import com.valdalin.haad.HaadCtrl;
import com.valdalin.haad.IHaadAd;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The providers' five-second interstitial timeouts, with requests whose answers never come. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialTimeoutTest {
	Activity act;
	HaadCtrl ctrl;
	final ArrayList<HaadAdResult> results = new ArrayList<HaadAdResult>();

	@Before
	public void setUp() {
		// Chained assignment turns both test modes off, and the static ids give each provider a
		// non-empty id.
		HaadConfig.HAAD_TEST_MODE = HaadConfig.ADMOB_TEST_MODE = false;
		HaadConfig.ADMOB_UNIT_ID_CPM = "unit";
		HaadConfig.ADLIB_ID = "adlib";
		act = Robolectric.buildActivity(Activity.class).setup().get();
		// The controller has no frame and no JSON config, and the override captures results in
		// place of the controller's own handling.
		ctrl = new HaadCtrl(act, null, (JSONObject) null) {
			@Override
			public void onResultInterstitial(IHaadAd ad, HaadAdResult result, HashMap<String, Object> errorMap) {
				results.add(result);
			}
		};
	}

	static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void anAdmobRequestThatTimesOutIsDroppedWithItsOverlayAndTheNextPreloadLoads() {
		AdmobImpl ad = new AdmobImpl(ctrl);
		ad.mInterstitialAd = new InterstitialAd(act);	// its answer never reaches the impl
		ad.startAd_Interstitial(act);
		ViewGroup content = (ViewGroup) act.findViewById(android.R.id.content);
		// Starting a request adds one overlay view to the activity's content.
		assertEquals(1, content.getChildCount());
		// After the full 5000 ms the timeout reports NO_AD and removes the overlay.
		idleFor(5000);
		assertEquals(Arrays.asList(HaadAdResult.NO_AD), results);
		assertEquals("the overlay is gone", 0, content.getChildCount());
		// A new preload made after the timeout still loads and reports PRELOADED_INTERSTITIAL.
		ad.preload_Interstitial(act);
		idleFor(100);
		assertEquals(Arrays.asList(HaadAdResult.NO_AD, HaadAdResult.PRELOADED_INTERSTITIAL), results);
	}

	@Test
	public void anEarlierAdmobRequestsTimeoutLeavesALaterRequestLoading() {
		AdmobImpl ad = new AdmobImpl(ctrl);
		// Timeline: this first preload starts at 0 ms, and its answer arrives within the 100 ms
		// idle.
		ad.preload_Interstitial(act);
		idleFor(100);
		// showCPM followed by startAd_Interstitial shows the preloaded ad, which is reported as
		// SUCCESS_PRE_INTERSTITIAL.
		ctrl.showCPM();
		ad.startAd_Interstitial(act);
		assertTrue(results.contains(HaadAdResult.SUCCESS_PRE_INTERSTITIAL));
		ad.mInterstitialAd.setAdListener(new AdListener() {	// the next answer never reaches the impl
		});
		// The second request starts at 100 ms, so its timeout falls at 5100 ms, while the first
		// request's falls at 5000 ms.
		ad.preload_Interstitial(act);
		// The clock is now at 5050 ms: the first timeout has passed without NO_AD because that
		// request was already answered.
		idleFor(4950);
		assertFalse("the first request's timeout has passed", results.contains(HaadAdResult.NO_AD));
		// At 5150 ms the second request's timeout has fired.
		idleFor(100);
		assertTrue(results.contains(HaadAdResult.NO_AD));
	}

	@Test
	public void anAdlibRequestWithNoAnswerIsDroppedAndANewOneStarts() {
		final ArrayList<Handler> requests = new ArrayList<Handler>();
		AdlibImpl ad = new AdlibImpl(ctrl);
		// The manager subclass keeps each request's Handler and never answers, so only the impl's
		// own timeout can end a request.
		ad.mAdlibMgr = new AdlibManager() {
			@Override
			public void loadFullInterstitialAd(Activity a, Handler h) {
				requests.add(h);	// never answers
			}
		};
		ad.startAd_Interstitial(act);
		idleFor(5000);
		assertEquals(Arrays.asList(HaadAdResult.NO_AD), results);
		// A new start after the timeout makes a second request.
		ad.startAd_Interstitial(act);
		assertEquals(2, requests.size());
		// Sends a late message through the first request's Handler after that request has already
		// timed out; results must stay at one entry.
		requests.get(0).sendEmptyMessage(1);
		idleFor(100);
		assertEquals("the dropped request's late answer is ignored", 1, results.size());
	}
}
