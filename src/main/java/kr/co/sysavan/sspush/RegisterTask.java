package kr.co.sysavan.sspush;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.iid.InstanceID;

import kr.co.sysavan.sspatcher.SSLog;

/**
 * Gets the Instance ID token for the stored sender id off the main thread, stores it as
 * "device_token" ("dirty" when it changed) and has the provider register it.
 */
class RegisterTask extends AsyncTask<String, Void, Void> {
	private final PushProvider mProvider;
	private final Context mContext;

	RegisterTask(PushProvider provider, Context context) {
		mProvider = provider;
		mContext = context.getApplicationContext();
	}

	@Override
	protected Void doInBackground(String... urls) {
		try {
			String token = InstanceID.getInstance(mContext).getToken(PreferenceStore.getString(mContext, "sender_id"), "GCM");
			if (!token.equals(PreferenceStore.getString(mContext, "device_token"))) {
				PreferenceStore.saveString(mContext, "device_token", token);
				PreferenceStore.saveBoolean(mContext, "dirty", true);
			}
			mProvider.registerToSSPushServer(mContext);
		} catch (Exception e) {
			SSLog.e(SSPushCore.tagPrefix, "register failed", e);
		}
		return null;
	}
}
