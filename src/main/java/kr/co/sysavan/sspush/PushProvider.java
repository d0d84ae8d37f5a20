package kr.co.sysavan.sspush;

import android.content.Context;

/**
 * A push service behind SSPush (SSPush_GCM is the one this app uses).
 */
public interface PushProvider {
	void initialize_sspush(Context applicationContext, PushConfig pushConfig);

	void registerPushService(Context context);

	void registerToSSPushServer(Context context);

	void unregisterPushService(Context context);
}
