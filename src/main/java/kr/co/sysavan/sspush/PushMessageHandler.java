package kr.co.sysavan.sspush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

/**
 * Turns a push message into a notification that opens the class set by SSPush.setIntentClass.
 */
class PushMessageHandler {
	static final String CHANNEL_ID = "sspush";
	static final int NOTIFICATION_ID = 1;

	/**
	 * Title and text come from the bundle's "title" and "message" (the app name when there is no
	 * title); a message with neither shows nothing. With badges on, the notification carries the
	 * running count of messages.
	 */
	static void onMessage(Context context, Bundle bundle) {
		String title = bundle.getString("title");
		String message = bundle.getString("message");
		if (title == null && message == null)
			return;
		String appName = PreferenceStore.getString(context, "app_name");

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder b;
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, appName == null ? CHANNEL_ID : appName, NotificationManager.IMPORTANCE_DEFAULT));
			b = new Notification.Builder(context, CHANNEL_ID);
		} else {
			b = new Notification.Builder(context);
		}

		Intent intent = new Intent();
		intent.setClassName(context, PreferenceStore.getString(context, "intent_class"));
		intent.putExtras(bundle);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		b.setSmallIcon(PreferenceStore.getInt(context, "icon_res", android.R.drawable.sym_def_app_icon))
				.setContentTitle(title != null ? title : appName)
				.setContentText(message)
				.setContentIntent(pi)
				.setAutoCancel(true);
		if (PreferenceStore.getBoolean(context, "badge_enabled", false)) {
			int count = PreferenceStore.getInt(context, "badge_count", 0) + 1;
			PreferenceStore.saveInt(context, "badge_count", count);
			b.setNumber(count);
		}
		nm.notify(NOTIFICATION_ID, b.build());
	}
}
