package kr.co.sysavan.sspush;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The app's entry to push: what a notification shows and opens, then initPush.
 */
public class SSPush {
	public static void setIntentClass(Context context, String className) {
		PreferenceStore.saveString(context, "intent_class", className);
	}

	public static void setAppName(Context context, String appName) {
		PreferenceStore.saveString(context, "app_name", appName);
	}

	public static void setIconResVal(Context context, int iconResId) {
		PreferenceStore.saveInt(context, "icon_res", iconResId);
	}

	public static void setBadgeEnabled(Context context, boolean enabled) {
		PreferenceStore.saveBoolean(context, "badge_enabled", enabled);
	}

	/**
	 * Reads the push server address from the manifest's sspush_server_url meta-data, then
	 * initializes the GCM provider.
	 */
	public static void initPush(Context context, String gcmSenderId, String appCmsId) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (ai.metaData != null)
				SSPushCore.serverUrl = ai.metaData.getString("sspush_server_url");
		} catch (PackageManager.NameNotFoundException e) {
		}
		PreferenceStore.saveString(context, "app_cms_id", appCmsId);
		new SSPush_GCM().initialize_sspush(context, new PushConfig(gcmSenderId, appCmsId));
	}
}
