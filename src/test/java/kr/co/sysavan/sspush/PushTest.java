package kr.co.sysavan.sspush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import java.util.Map;

import standin.PushServer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kr.co.sysavan.enaphotomerge.IntroActivity;
import kr.co.sysavan.enaphotomerge_googlemarket.MainApplication;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	/**
	 * Static so a single server lives across all tests; each test compares registration counts
	 * before and after rather than absolute numbers.
	 */
	static PushServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new PushServer(18089);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Waits for the registration tasks queued so far. */
	static void awaitTasks() throws Exception {
		// The executor is serial, so the latch is counted down only after every task queued before
		// it has run. The 20 s limit makes a stuck registration fail the test instead of hanging
		// it.
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(20, TimeUnit.SECONDS));
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	@Test
	public void theAppsStartRegistersItsTokenOnce() throws Exception {
		awaitTasks();
		String token = PreferenceStore.getString(app(), "device_token");
		// The newest registration must carry the stored token, the app id and the "gcm" push type.
		Map<String, String> last = server.registrations().get(server.registrations().size() - 1);
		assertEquals(token, last.get("token"));
		assertEquals("sysavan.co.kr_enaphotomerge_android_googlemarket", last.get("app_id"));
		assertEquals("gcm", last.get("push_type"));
		// A successful registration clears the dirty flag.
		assertFalse(PreferenceStore.getBoolean(app(), "dirty", true));

		int sent = server.registrations().size();
		((MainApplication) app()).registerPush();
		awaitTasks();
		assertEquals("the same token is not sent again", sent, server.registrations().size());
	}

	@Test
	public void aRefusingServerLeavesTheTokenDirty() throws Exception {
		awaitTasks();
		String url = SSPushCore.serverUrl;
		int sent = server.registrations().size();
		// Marks the token as unsent, then points the static server URL at a path the server
		// refuses.
		PreferenceStore.saveBoolean(app(), "dirty", true);
		SSPushCore.serverUrl = url.replace("/register", "/missing");
		try {
			// Called directly, so the request finishes on the test thread before the checks.
			new SSPush_GCM().registerToSSPushServer(app());
		} finally {
			// The URL is static, so it is restored even on failure to keep later tests talking to
			// the real path.
			SSPushCore.serverUrl = url;
		}
		assertTrue(PreferenceStore.getBoolean(app(), "dirty", false));
		assertEquals(sent, server.registrations().size());
	}

	@Test
	public void withNotificationsOffTheTokenIsDeleted() throws Exception {
		awaitTasks();
		String token = PreferenceStore.getString(app(), "device_token");
		// Turning notifications off makes the next registerPush delete the token.
		PreferenceStore.saveBoolean(app(), "push_noti", false);
		((MainApplication) app()).registerPush();
		awaitTasks();
		assertEquals(null, PreferenceStore.getString(app(), "device_token"));
		// After deletion the instance ID hands out a token different from the old one.
		assertFalse(token.equals(com.google.android.gms.iid.InstanceID.getInstance(app()).getToken(PreferenceStore.getString(app(), "sender_id"), "GCM")));
	}

	@Test
	public void aMessageBecomesANotificationThatOpensTheIntro() {
		SSPushService_GCM service = Robolectric.buildService(SSPushService_GCM.class).create().get();
		Intent receive = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "1").putExtra("title", "Hello").putExtra("message", "New layouts");
		// The second message has no title or text. It must not add a notification, so exactly one
		// is expected below.
		service.onStartCommand(receive, 0, 1);
		service.onStartCommand(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "1"), 0, 2);

		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Hello", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("New layouts", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("badge count", 1, n.number);
		// Tapping the notification opens IntroActivity with the message text as an extra.
		Intent opens = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(IntroActivity.class.getName(), opens.getComponent().getClassName());
		assertEquals("New layouts", opens.getStringExtra("message"));
	}

	@Test
	public void aTokenRefreshRegistersAgain() throws Exception {
		awaitTasks();
		int sent = server.registrations().size();
		// Dirty is set so the refresh below has something to send.
		PreferenceStore.saveBoolean(app(), "dirty", true);
		SSPushService_GCM.InstanceIDService service = Robolectric.buildService(SSPushService_GCM.InstanceIDService.class).create().get();
		// A token refresh delivered to the instance ID service sends one more registration and
		// clears the dirty flag.
		service.onStartCommand(new Intent("com.google.android.gms.iid.InstanceID"), 0, 1);
		awaitTasks();
		assertEquals(sent + 1, server.registrations().size());
		assertFalse(PreferenceStore.getBoolean(app(), "dirty", true));
	}
}
