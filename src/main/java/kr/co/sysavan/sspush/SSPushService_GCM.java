/*
 * Receives Google Cloud Messaging callbacks. Incoming messages with a non-empty bundle are passed
 * to PushMessageHandler with the application context. Token refreshes re-run registration only
 * when the stored push provider class is SSPush_GCM.
 */
package kr.co.sysavan.sspush;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;
import com.google.android.gms.iid.InstanceIDListenerService;

import kr.co.sysavan.sspatcher.SSLog;

public class SSPushService_GCM extends GcmListenerService {
    static final String serviceTag = SSPushCore.tagPrefix + "_Service_Google";

    @Override
    public void onMessageReceived(String from, Bundle bundle) {
        if(!bundle.isEmpty()) {
            PushMessageHandler.onMessage(getApplicationContext(), bundle);
        }
    }

    public static class InstanceIDService extends InstanceIDListenerService {
        @Override
        public void onTokenRefresh() {
            SSLog.d(SSPushService_GCM.serviceTag, "onTokentRefresh()");

            // Fetch updated Instance ID token and notify our app's server of any changes (if applicable).
            Context context = this;
            PushProvider pushProvider = SSPushCore.getPushProvider(SSPushCore.getPushClassName(context));
            // Checking the exact class stops a token refresh from re-registering through GCM when
            // a different provider is configured.
            if(pushProvider != null && pushProvider.getClass().equals(SSPush_GCM.class)) {
                pushProvider.registerPushService(context);
            }
        }
    }
}
