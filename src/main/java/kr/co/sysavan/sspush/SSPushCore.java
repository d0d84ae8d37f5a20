package kr.co.sysavan.sspush;

import android.content.Context;

public class SSPushCore {
	public static final String tagPrefix = "SSPush";
	/**
	 * The push server's registration address; SSPush.initPush reads it from the manifest's
	 * sspush_server_url meta-data.
	 */
	public static String serverUrl = null;

	/**
	 * A new instance of the named provider class, or null when it can't be made.
	 */
	public static PushProvider getPushProvider(String className) {
		try {
			return (PushProvider) Class.forName(className).newInstance();
		} catch (Throwable e) {
			return null;
		}
	}

	public static String getPushClassName(Context context) {
		return PreferenceStore.getString(context, "push_class_name");
	}

	public static void setPushClassName(Context context, String className) {
		PreferenceStore.saveString(context, "push_class_name", className);
	}

	/**
	 * Notifications are on unless turned off.
	 */
	public static boolean getPushNoti(Context context) {
		return PreferenceStore.getBoolean(context, "push_noti", true);
	}
}
