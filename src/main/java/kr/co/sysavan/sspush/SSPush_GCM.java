/*
 * Implements the push provider contract using Google Cloud Messaging. initialize_sspush saves the
 * provider class name and sender ID to preferences. If Play Services is available, it then
 * registers or unregisters according to the stored notification setting. Registration and
 * unregistration run as background tasks that post to SSPushCore.serverUrl. registerToSSPushServer
 * counts its calls and periodically marks the token dirty. In debug builds it also tries to write
 * the token to external storage. It sends the token to the server while the dirty flag is set.
 */
package kr.co.sysavan.sspush;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.File;

import kr.co.sysavan.sspatcher.FileUtils;
import kr.co.sysavan.sspatcher.SSLog;

/**
 * Google Cloud Messaging
 */
public class SSPush_GCM extends Activity implements PushProvider {

    private static final String pushType = "gcm";
    static final String logTag = SSPushCore.tagPrefix + "_Google";
    public static final String DEFAULT_SENDER_ID_SYSAVAN_GCM = "1056106082753";


    /**
     * Play Services needs API level 9 or higher, so older devices are reported unavailable before
     * the library is called. Any result other than SUCCESS also counts as unavailable.
     */
    private static boolean isPlayServicesAvailable(Context context) {

        // This would fail when Build.VERSION.SDK_INT < 9
        if(Build.VERSION.SDK_INT < 9) {
            return false;
        }

        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }


    private void registerInBackground(Context context) {
        new RegisterTask(SSPush_GCM.this, context).execute(SSPushCore.serverUrl);
    }

    private void unregisterInBackground(Context context) {
        new UnregisterTask(SSPush_GCM.this, context).execute(SSPushCore.serverUrl);
    }


    @Override
    public void initialize_sspush(Context applicationContext, PushConfig pushConfig) {

        // The context is switched to the application context, which lives as long as the process,
        // before it is used for preference writes and registration.
        applicationContext = applicationContext.getApplicationContext();

        // A placeholder sender ID is replaced by the built-in default. This changes the passed-in
        // config object itself.
        if("__default__sender__id__".equals(pushConfig.gcmSenderID) ) {
            pushConfig.gcmSenderID = DEFAULT_SENDER_ID_SYSAVAN_GCM;
        }

        // Store the class name of the current push provider
        SSPushCore.setPushClassName(applicationContext, SSPush_GCM.class.getName());

        PreferenceStore.saveString(applicationContext, "sender_id", pushConfig.gcmSenderID);

        // The class name and sender ID are saved before this check, so they stay stored even when
        // Play Services is missing.
        if(!isPlayServicesAvailable(applicationContext)) {
            SSLog.e(logTag, "Google Play Service not available");
            return;
        }

        if(SSPushCore.getPushNoti(applicationContext)) {
            registerPushService(applicationContext);
        } else {
            unregisterPushService(applicationContext);
        }
    }

    @Override
    public void registerPushService(Context context) {
        if(!isPlayServicesAvailable(context)) {
            Log.i(logTag, "No valid Google Play Services APK found.");
            return;
        }
        registerInBackground(context);
    }

    @Override
    public void registerToSSPushServer(Context context) {


        // The counter defaults to -1, so the first call stores 0, and because 0 % 5 == 0 it sets
        // dirty. After that, every fifth call (5, 10, ...) sets dirty again.
        int registerCnt = PreferenceStore.getInt(context, "register_cnt2", -1) + 1;
        PreferenceStore.saveInt(context, "register_cnt2", registerCnt);
        if (registerCnt % 5 == 0) {
            PreferenceStore.saveBoolean(context, "dirty", true);
        }


        // SSLog.DEBUG일 때만 sdcard에 token값을 기록한다.
        if(SSLog.DEBUG) {
            boolean permissionGranted = false;

            // Below API 23, permissions are granted at install time, so no runtime check is
            // needed.
            if(Build.VERSION.SDK_INT < 23) {
                permissionGranted = true;
            } else {
                int permissionCheck = PackageManager.PERMISSION_DENIED;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    permissionCheck = context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                permissionGranted = (permissionCheck == PackageManager.PERMISSION_GRANTED);
            }

            // Any failure here, including a missing permission, is logged at debug level and
            // swallowed, so the server upload below still runs.
            try {
                if (!permissionGranted) {
                    throw new Exception("Permission is not granted.");
                }

                String deviceToken = PreferenceStore.getString(context, "device_token");
                File file = new File("/mnt/sdcard/devicetoken_" + pushType + ".test");
                if (FileUtils.writeTextToFile(file, deviceToken)) {
                    SSLog.i(logTag, "DeviceToken save succ");
                } else {
                    throw new Exception("FileWrite failed");
                }
            } catch (Exception e) {
                SSLog.d(logTag, "DeviceToken save fail for testing. Don't worry about this log.");
            }
        }


        // The stored device token is sent to the server under the gcm push type only while the
        // dirty flag is set.
        if(PreferenceStore.getBoolean(context, "dirty", false))
        {
            PushServerClient.sendToSSPushServer(context, pushType, "device_token");
        }
    }

    @Override
    public void unregisterPushService(Context context) {
        // Without Play Services, unregistration is skipped and only logged.
        if(!isPlayServicesAvailable(context)) {
            Log.i(logTag, "No valid Google Play Services APK found.");
            return;
        }
        unregisterInBackground(context);
    }
}
