/*
 * Stores the time of a successful KakaoStory post and tells whether the free window since then
 * still runs. post must save that time before KatalkChecker.unlockLayouts, which reads it through
 * checkRecommendedItem.
 */
package kr.co.sysavan.enaphotomerge;

import android.app.Activity;

/**
 * A KakaoStory post of the app opens the KakaoTalk-locked layouts for ShareFreeDay days.
 */
public class KakaoStoryChecker {
	public static int ShareFreeDay = 3;
	static final String PrefSharedAt = "KakaoStorySharedAt";

	/** KakaoStory is installed. */
	public static boolean isStoryEnabled() {
		return KakaoLink.getLink(Utils.getApp()).isAvailableStoryIntent();
	}

	static boolean isShareFreePeriod() {
		long sharedAt = Long.parseLong(OptionManager.inst().getPrefString(PrefSharedAt, "0"));
		// The default "0" means never posted and fails the first test. With 3 days the window is
		// 259,200,000 ms, and the 24L keeps the product in long.
		return sharedAt > 0 && System.currentTimeMillis() - sharedAt < ShareFreeDay * 24L * 60 * 60 * 1000;
	}

	public static void post(Activity act) {
		String url = "market://details?id=" + Constants.AppId;
		if (KakaoLink.getLink(act).openStoryLink(act, act.getString(R.string.kakao_recommend_text), url)) {
			OptionManager.inst().setPrefString(PrefSharedAt, Long.toString(System.currentTimeMillis()));
			KatalkChecker.unlockLayouts();
		}
	}
}
