/*
 * On AsyncTask's background thread, deletes the GCM token for the stored sender_id, then clears
 * device_token.
 */
package kr.co.sysavan.sspush;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.iid.InstanceID;

import kr.co.sysavan.sspatcher.SSLog;

/**
 * Deletes the Instance ID token off the main thread and forgets the stored one.
 */
class UnregisterTask extends AsyncTask<String, Void, Void> {
	private final Context mContext;

	UnregisterTask(PushProvider provider, Context context) {
		mContext = context.getApplicationContext();
	}

	@Override
	protected Void doInBackground(String... urls) {
		try {
			// device_token is cleared only after deleteToken returns. If deleteToken throws, the
			// error is logged and the stored token keeps its value.
			InstanceID.getInstance(mContext).deleteToken(PreferenceStore.getString(mContext, "sender_id"), "GCM");
			PreferenceStore.saveString(mContext, "device_token", null);
		} catch (Exception e) {
			SSLog.e(SSPushCore.tagPrefix, "unregister failed", e);
		}
		return null;
	}
}
