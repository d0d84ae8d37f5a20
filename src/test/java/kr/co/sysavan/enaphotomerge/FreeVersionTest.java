/*
 * Tests of the free build, run under MainApplication, where Constants.fullVer is false. They cover
 * the ad banner on the main screen, layouts that unlock after a recommendation sent through a
 * kakaolink handler or a post sent through a storylink handler, purchase locks that only ask, and
 * the story-share unlock running out. install registers an activity for a link scheme so the app
 * finds a handler, and hasText searches a view tree for a label.
 */
package kr.co.sysavan.enaphotomerge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import kr.co.sysavan.enaphotomerge.dialogs.PhotoLayoutDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = MainApplication.class)
public class FreeVersionTest extends AppTest {
	/** Installs an app that takes the given link scheme, as KakaoTalk and KakaoStory do. */
	static void install(String pkg, String scheme) {
		// The component exists only in the package manager's records.
		ComponentName cn = new ComponentName(pkg, pkg + ".LinkActivity");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(cn);
		// The filter takes SEND with the given data scheme and the DEFAULT category.
		IntentFilter f = new IntentFilter(Intent.ACTION_SEND);
		f.addDataScheme(scheme);
		f.addCategory(Intent.CATEGORY_DEFAULT);
		try {
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(cn, f);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Depth-first search for a TextView whose text equals text exactly.
	 */
	static boolean hasText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (hasText(((ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}

	@Test
	public void theMainScreenShowsTheAdBanner() {
		PhotoMergeActivity a = startMain();
		assertFalse(Constants.fullVer);
		RelativeLayout ad = (RelativeLayout) a.findViewById(R.id.rl_ad);
		assertEquals(View.VISIBLE, ad.getVisibility());
		assertNotNull(a.getHaadCtrl());
		idle();
		// Once the looper has run, the banner frame holds a view whose text is AD.
		assertTrue(hasText(ad, "AD"));
	}

	@Test
	public void aKakaoTalkRecommendationUnlocksTheKatalkLockedLayouts() {
		install("com.kakao.talk", "kakaolink");
		PhotoMergeActivity a = startMain();
		// The installed kakaolink handler turns the katalk check on.
		assertTrue(KatalkChecker.isKatalkEnabled());
		cell("2c").performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.katalk_on_layout), shadowOf(ask).getMessage().toString());
		// Accepting sends a kakaolink intent, and after that the same layout can be chosen and
		// lays out two slots.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent link = shadowOf(a).getNextStartedActivity();
		assertEquals("kakaolink", link.getData().getScheme());

		chooseLayout("2c");
		assertEquals("2c", PhotoTemplateManager.inst().SelectedItem.id);
		assertEquals(2, PhotoImageLayout.ArrImages.size());
	}

	@Test
	public void purchaseLocksStayAndAskToBuy() {
		PhotoMergeActivity a = startMain();
		// Layout 2d is locked behind purchase; accepting its question starts nothing and leaves no
		// layout selected.
		cell("2d").performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.buy_app_on_layout), shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertNull("no full version target is set", shadowOf(a).getNextStartedActivity());
		assertNull(PhotoTemplateManager.inst().SelectedItem);

		chooseLayout("1a");
		// In the free build the help panel shows the purchase banner, and tapping it asks to buy.
		a.findViewById(R.id.bt_menu_help).performClick();
		View banner = a.findViewById(R.id.rl_banner);
		assertEquals(View.VISIBLE, banner.getVisibility());
		banner.performClick();
		assertEquals(a.getString(R.string.buy_app_on_help), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void aKakaoStoryPostOpensTheKatalkLocksForTheFreeDaysOnly() {
		install("com.kakao.story", "storylink");
		PhotoMergeActivity a = startMain();
		// With a storylink handler installed, the picker shows its share button.
		View share = PhotoLayoutDialog.Inflated.findViewById(R.id.bt_share_kakaostory);
		assertEquals(View.VISIBLE, share.getVisibility());
		share.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("storylink", shadowOf(a).getNextStartedActivity().getData().getScheme());
		chooseLayout("3c");
		assertEquals("3c", PhotoTemplateManager.inst().SelectedItem.id);

		// One day past the share's free period, counted back from now: (ShareFreeDay + 1) ×
		// 86,400,000 ms.
		long fourDaysAgo = System.currentTimeMillis() - (KakaoStoryChecker.ShareFreeDay + 1) * 24L * 60 * 60 * 1000;
		OptionManager.inst().setPrefString(KakaoStoryChecker.PrefSharedAt, Long.toString(fourDaysAgo));
		// Re-reading the templates with the older share time puts the katalk lock back on the
		// third row's third layout.
		PhotoTemplateManager.inst().init();
		assertTrue(PhotoTemplateManager.inst().ArrRows.get(2).arrItems.get(2).katalkLock);
	}
}
