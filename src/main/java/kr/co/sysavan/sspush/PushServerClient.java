package kr.co.sysavan.sspush;

import android.content.Context;
import android.net.Uri;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import kr.co.sysavan.sspatcher.SSLog;

/**
 * Sends the stored token to the push server at SSPushCore.serverUrl.
 */
class PushServerClient {
	/**
	 * POSTs the app's CMS id, package, push type and the token stored under tokenKey. On success
	 * "dirty" is cleared; otherwise it stays set for the next start.
	 */
	static boolean sendToSSPushServer(Context context, String pushType, String tokenKey) {
		String body = new Uri.Builder()
				.appendQueryParameter("app_id", String.valueOf(PreferenceStore.getString(context, "app_cms_id")))
				.appendQueryParameter("package", context.getPackageName())
				.appendQueryParameter("push_type", pushType)
				.appendQueryParameter("token", String.valueOf(PreferenceStore.getString(context, tokenKey)))
				.build().getEncodedQuery();
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(SSPushCore.serverUrl).openConnection();
			c.setConnectTimeout(10000);
			c.setReadTimeout(10000);
			c.setDoOutput(true);
			c.setRequestMethod("POST");
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = c.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			int code = c.getResponseCode();
			c.disconnect();
			if (code == HttpURLConnection.HTTP_OK) {
				PreferenceStore.saveBoolean(context, "dirty", false);
				return true;
			}
			SSLog.e(SSPushCore.tagPrefix, "push server answered " + code);
		} catch (Exception e) {
			SSLog.e(SSPushCore.tagPrefix, "push server unreachable", e);
		}
		return false;
	}
}
