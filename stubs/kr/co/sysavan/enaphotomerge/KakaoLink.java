package kr.co.sysavan.enaphotomerge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Small replacement for the KakaoLink helper (outside code): opens KakaoTalk or KakaoStory with a
 * kakaolink: / storylink: intent and says whether that app is there.
 */
public class KakaoLink {
	private static KakaoLink sLink = null;
	private final Context mContext;

	private KakaoLink(Context context) {
		mContext = context;
	}

	public static KakaoLink getLink(Context context) {
		Context app = context.getApplicationContext();
		if (sLink == null || sLink.mContext != app)
			sLink = new KakaoLink(app);
		return sLink;
	}

	public boolean isAvailableIntent() {
		return resolves(new Intent(Intent.ACTION_SEND, Uri.parse("kakaolink://sendurl")));
	}

	public boolean isAvailableStoryIntent() {
		return resolves(new Intent(Intent.ACTION_SEND, Uri.parse("storylink://posting")));
	}

	/** Sends the message and url to a KakaoTalk friend; false when KakaoTalk isn't there. */
	public boolean openKakaoLink(Activity act, String message, String url) {
		return open(act, Uri.parse("kakaolink://sendurl").buildUpon().appendQueryParameter("msg", message)
				.appendQueryParameter("url", url), "2.0");
	}

	/** Posts to KakaoStory; false when KakaoStory isn't there. */
	public boolean openStoryLink(Activity act, String post, String url) {
		return open(act, Uri.parse("storylink://posting").buildUpon().appendQueryParameter("post", post + "\n" + url), "1.0");
	}

	private boolean open(Activity act, Uri.Builder link, String apiVer) {
		String appVer = "";
		try {
			appVer = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
		} catch (Exception e) {
		}
		Intent intent = new Intent(Intent.ACTION_SEND, link.appendQueryParameter("appid", mContext.getPackageName())
				.appendQueryParameter("appver", appVer)
				.appendQueryParameter("appname", mContext.getApplicationInfo().loadLabel(mContext.getPackageManager()).toString())
				.appendQueryParameter("apiver", apiVer).build());
		if (!resolves(intent))
			return false;
		act.startActivity(intent);
		return true;
	}

	private boolean resolves(Intent intent) {
		return !mContext.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}
}
