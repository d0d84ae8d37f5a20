/*
 * Checks that StringRes.getStrings returns the Japanese or Korean text set under those locale
 * qualifiers and falls back to English text for French.
 */
package kr.co.sysavan.sspatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class StringResTest {
	@Test
	@Config(qualifiers = "ja")
	public void japaneseLocaleGetsJapaneseTexts() {
		Context c = RuntimeEnvironment.getApplication();
		assertTrue(StringRes.getStrings(c) instanceof StringRes_ja);
	}

	@Test
	@Config(qualifiers = "ko")
	public void koreanLocaleGetsKoreanTexts() {
		Context c = RuntimeEnvironment.getApplication();
		assertTrue(StringRes.getStrings(c) instanceof StringRes_ko);
	}

	@Test
	@Config(qualifiers = "fr")
	public void otherLocalesGetTheEnglishDefault() {
		Context c = RuntimeEnvironment.getApplication();
		// The French case goes by the returned text, "Cancel", rather than by class, since no
		// French set is expected.
		assertEquals("Cancel", StringRes.getStrings(c).dlg_cancel());
	}
}
