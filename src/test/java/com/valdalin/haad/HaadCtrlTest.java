/*
 * Robolectric tests of how HaadCtrl picks and rotates ad providers. They cover how the JSON config
 * sets the banner order (locale keys, percent shares, unknown names), how a failing banner or
 * interstitial provider hands over to the next one, the reshow interval and show timeout for
 * interstitials, preloading, and the bundled test screen. Each test gets a fresh activity whose
 * content is a RelativeLayout used as the banner frame. reset first clears the static HaadConfig
 * values, so ids set by one test never reach another. The listener counts closes in closed.
 */
package com.valdalin.haad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.RelativeLayout;

import java.time.Duration;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HaadCtrlTest {
	Activity act;
	RelativeLayout frame;
	int closed = 0;

	@Before
	public void reset() {
		HaadConfig.HAAD_TEST_MODE = false;
		HaadConfig.ADMOB_TEST_MODE = false;
		HaadConfig.ADMOB_UNIT_ID_CPC = HaadConfig.ADMOB_UNIT_ID_CPM = "";
		HaadConfig.CAULY_APPCODE = null;
		// Empty ids make a provider fail unless the test's JSON gives one, and the rotation tests
		// depend on that.
		HaadConfig.ADMIXER_ID = HaadConfig.ADLIB_ID = HaadConfig.TAD_ID_CPC = HaadConfig.TAD_ID_CPM = "";
		act = Robolectric.buildActivity(Activity.class).setup().get();
		frame = new RelativeLayout(act);
		act.setContentView(frame);
	}

	/**
	 * Builds a controller on the shared activity and frame. The constructor already applies the
	 * config, such as the frame height checked below.
	 */
	HaadCtrl ctrl(String json) throws Exception {
		HaadCtrl c = new HaadCtrl(act, frame, new JSONObject(json));
		c.setIHaadCtrlListener(() -> closed++);
		return c;
	}

	static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	@Config(qualifiers = "ko-rKR")
	public void localeKeysWinAndUnknownProvidersAreDropped() throws Exception {
		// Under the ko-rKR locale the _KR keys replace the plain ones: 'Admixer ' is trimmed and
		// lowercased, 'foo' is dropped as unknown, and the margin becomes 8.
		HaadCtrl c = ctrl("{CPC_ORDER:['tad','admob'], CPC_ORDER_KR:['Admixer ','foo','admob'], CPC_HEIGHT_MARGIN:0, CPC_HEIGHT_MARGIN_KR:8}");
		assertEquals(Arrays.asList("admixer", "admob"), c.mOrderCPC);
		// The config has no CPM_RESHOW_MIN_INTERVAL_SEC, so the interval keeps its 600-second
		// default.
		assertEquals(600, c.mMinCPMreshowIntervalSecond);
		// The frame height is a tenth of the screen's longer side plus the margin; on an 800-pixel
		// side that is 80 + 8 = 88.
		int longSide = Math.max(act.getResources().getDisplayMetrics().widthPixels, act.getResources().getDisplayMetrics().heightPixels);
		assertEquals(longSide / 10 + 8, frame.getLayoutParams().height);
	}

	@Test
	public void cpcPercentOrderKeepsOnlyKnownProvidersWithAShare() throws Exception {
		// With percent ordering, cauly's 0 share and the unknown foo drop out, while AdMixer
		// matches regardless of case. The test checks membership only, not order.
		HaadCtrl c = ctrl("{CPC_PERCENT_ORDER_USE:true, CPC_PERCENT:{admob:70, cauly:0, foo:50, AdMixer:30}}");
		assertEquals(2, c.mOrderCPC.size());
		assertTrue(c.mOrderCPC.containsAll(Arrays.asList("admob", "admixer")));
	}

	@Test
	public void aFailingBannerRotatesToTheNextProvider() throws Exception {
		HaadCtrl c = ctrl("{CPC_ORDER:['tad','admob'], ADMOB_UNIT_ID_CPC:'unit'}");
		c.showCPC();
		// A second of looper time lets the 'tad' request fail and the 'admob' banner load.
		idleFor(1000);
		assertEquals(1, c.mCurrentCPCIdx);
		assertTrue(frame.getChildAt(0) instanceof com.google.android.gms.ads.AdView);
		assertEquals(1, ((com.google.android.gms.ads.AdView) frame.getChildAt(0)).getChildCount());
	}

	@Test
	public void anInterstitialIsShownClosedAndNotShownAgainWithinTheInterval() throws Exception {
		// The 'cauly' interstitial shows as a dialog, so ShadowDialog can find it.
		HaadCtrl c = ctrl("{CPM_ORDER:['cauly'], CAULY_APPCODE:'code', CPM_RESHOW_MIN_INTERVAL_SEC:600}");
		c.showCPM();
		idleFor(100);
		Dialog ad = ShadowDialog.getLatestDialog();
		assertTrue(ad.isShowing());
		assertTrue(act.getSharedPreferences("haad", 0).getLong("last_interstitial_success_time", 0) > 0);
		// Dismissing the dialog tells the listener and clears mCurCPMAd.
		ad.dismiss();
		idleFor(100);
		assertEquals(1, closed);
		assertNull(c.mCurCPMAd);

		// The success time was stored in preferences, so a new controller within 600 seconds
		// reports a close without opening a new dialog, and the latest dialog stays the first one.
		HaadCtrl restarted = ctrl("{CPM_ORDER:['cauly'], CAULY_APPCODE:'code', CPM_RESHOW_MIN_INTERVAL_SEC:600}");
		restarted.showCPM();
		idleFor(100);
		assertEquals(2, closed);
		assertTrue(ad == ShadowDialog.getLatestDialog());
	}

	@Test
	public void aPreloadSkipsAFailingProviderAndShowsWhenAsked() throws Exception {
		// 'tad' has no id and fails, so the preload moves on to 'admob' at index 1.
		HaadCtrl c = ctrl("{CPM_ORDER:['tad','admob'], ADMOB_UNIT_ID_CPM:'unit', CPM_RESHOW_MIN_INTERVAL_SEC:0}");
		// Asking before any preload shows nothing.
		c.showCPMIfPreloaded();
		idleFor(100);
		assertNull("nothing preloaded, nothing shown", ShadowDialog.getLatestDialog());
		c.preloadCPM();
		idleFor(100);
		assertTrue(c.isPreloadedCPM());
		assertEquals(1, c.mCurrentCPMIdx);
		c.showCPMIfPreloaded();
		idleFor(100);
		// Dismissing the preloaded ad uses it up, so isPreloadedCPM turns false afterwards.
		ShadowDialog.getLatestDialog().dismiss();
		idleFor(100);
		assertEquals(1, closed);
		assertFalse(c.isPreloadedCPM());
	}

	@Test
	public void pastTheShowTimeoutNoFurtherProviderIsTried() throws Exception {
		// With a zero-second show timeout, the 'admixer' failure lands after the deadline, so
		// 'cauly' is never tried even though its code is set.
		HaadCtrl c = ctrl("{CPM_ORDER:['admixer','cauly'], CAULY_APPCODE:'code', CPM_SHOW_TIMEOUT_SEC:0, CPM_RESHOW_MIN_INTERVAL_SEC:0}");
		c.showCPM();
		// The real 5 ms sleep makes sure time has passed since showCPM before the failure is
		// handled.
		Thread.sleep(5);
		idleFor(100);
		assertEquals(1, closed);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void adpostPassesTheBannerOnAndTadShowsItsInterstitial() throws Exception {
		// 'adpost' passes the banner slot on to 'admixer' at index 1, and the plain TAD_ID key
		// serves the 'tad' interstitial.
		HaadCtrl c = ctrl("{CPC_ORDER:['adpost','admixer'], ADMIXER_ID:'mixer', CPM_ORDER:['tad'], TAD_ID:'tad', CPM_RESHOW_MIN_INTERVAL_SEC:0}");
		c.showCPC();
		idleFor(1000);
		assertEquals(1, c.mCurrentCPCIdx);
		assertTrue(frame.getChildAt(0) instanceof com.admixer.AdView);
		c.showCPM();
		idleFor(100);
		ShadowDialog.getLatestDialog().dismiss();
		idleFor(100);
		assertEquals(1, closed);
	}

	@Test
	public void theTestScreenShowsABannerAndItsButtonsDriveTheInterstitial() {
		// The bundled test activity builds its own HaadCtrl and banner frame.
		com.valdalin.haad.test.TestHaadActivity t = Robolectric.buildActivity(com.valdalin.haad.test.TestHaadActivity.class).setup().get();
		idleFor(1000);
		RelativeLayout cpc = (RelativeLayout) t.findViewById(R.id.haad_test_frame_cpc);
		assertTrue(cpc.getChildAt(0) instanceof com.google.android.gms.ads.AdView);
		t.findViewById(R.id.haad_test_btn_preload).performClick();
		idleFor(100);
		assertTrue(t.getHaadCtrl().isPreloadedCPM());
		t.findViewById(R.id.haad_test_btn_showcpm_if_ready).performClick();
		idleFor(100);
		assertNotNull(ShadowDialog.getLatestDialog());
		// The run-activity button starts another instance of the test screen itself.
		t.findViewById(R.id.haad_test_btn_run_activity).performClick();
		assertEquals(com.valdalin.haad.test.TestHaadActivity.class.getName(), shadowOf(t).getNextStartedActivity().getComponent().getClassName());
	}
}
