package kr.co.sysavan.enaphotomerge;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import kr.co.sysavan.enaphotomerge.PhotoTemplateManager.PhotoTemplateItem;
import kr.co.sysavan.enaphotomerge.PhotoTemplateManager.PhotoTemplateItemRow;
import kr.co.sysavan.enaphotomerge.dialogs.PhotoLayoutDialog;

/**
 * KakaoTalk-locked layouts: a recommendation to a KakaoTalk friend unlocks them for good.
 */
public class KatalkChecker {
	static final String PrefRecommended = "KatalkRecommended";

	/** KakaoTalk is installed; the layout picker then shows the KakaoTalk lock icon. */
	public static boolean isKatalkEnabled() {
		return KakaoLink.getLink(Utils.getApp()).isAvailableIntent();
	}

	/**
	 * Clears the item's KakaoTalk lock once the app was recommended, or while a KakaoStory post's
	 * free days last.
	 */
	public static PhotoTemplateItem checkRecommendedItem(PhotoTemplateItem item) {
		if (item.katalkLock && (OptionManager.inst().getPrefBoolean(PrefRecommended, false) || KakaoStoryChecker.isShareFreePeriod())) {
			item.katalkLock = false;
		}
		return item;
	}

	public static void sendRecommendToFriend(Activity act, PhotoTemplateItem item) {
		String url = "market://details?id=" + Constants.AppId;
		if (KakaoLink.getLink(act).openKakaoLink(act, act.getString(R.string.kakao_recommend_text), url)) {
			OptionManager.inst().setPrefBoolean(PrefRecommended, true);
			unlockLayouts();
		} else {
			Utils.Toast(R.string.katalk_not_installed);
		}
	}

	/**
	 * Applies the unlock to the loaded templates and rebuilds the layout picker, whose cells show
	 * the locks.
	 */
	static void unlockLayouts() {
		for (PhotoTemplateItemRow r : PhotoTemplateManager.inst().ArrRows) {
			for (PhotoTemplateItem i : r.arrItems) {
				checkRecommendedItem(i);
			}
		}
		View picker = PhotoLayoutDialog.Inflated;
		if (picker != null && PhotoLayoutDialog.Inst != null) {
			((ViewGroup) picker.getParent()).removeView(picker);
			PhotoLayoutDialog.Inflated = null;
			PhotoLayoutDialog.Inst.show();
		}
	}
}
