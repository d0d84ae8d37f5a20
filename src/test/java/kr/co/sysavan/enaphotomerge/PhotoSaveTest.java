package kr.co.sysavan.enaphotomerge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoSaveTest extends AppTest {
	/**
	 * Main activity started in setup; every test clicks its save button.
	 */
	PhotoMergeActivity a;
	/**
	 * Folder where saved collages and the share file are expected, built from external storage
	 * plus the app title string.
	 */
	File dir;

	@Before
	public void twoPhotoCollage() throws Exception {
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		a = startMain();
		// Quality 0 keeps the saved image at 640×640, which the pixel checks in the save test rely
		// on.
		OptionManager.inst().setPrefInt(OptionManager.OptionImageQuality, 0);
		chooseLayout("2a");
		dir = new File(Environment.getExternalStorageDirectory(), "endorandstudio/enaphotomerge/" + a.getString(R.string.app_title));
		// Only slot 0 gets a photo here, so a test that loads nothing more leaves slot 1 empty.
		PhotoImageLayout.ArrImages.get(0).loadPhoto(Uri.fromFile(writeJpeg(new File(a.getCacheDir(), "red.jpg"), 200, 200, Color.RED)));
		idle();
	}

	/**
	 * Compares only the red, green and blue bytes, ignoring alpha, and allows each to be 40 off
	 * because JPEG shifts colours. For example, expected 0xFF0000 and actual 0xE81008 pass, since
	 * the channel differences are 23, 16 and 8.
	 */
	static void assertColor(int expected, int actual) {
		for (int shift : new int[] { 16, 8, 0 })
			assertEquals("colour " + Integer.toHexString(actual), (expected >> shift) & 0xff, (actual >> shift) & 0xff, 40);
	}

	@Test
	public void anEmptySlotIsAskedAboutFirst() {
		// Slot 1 is still empty, so saving shows the incomplete-collage question instead of the
		// save menu.
		a.findViewById(R.id.bt_menu_save).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.save_photo_uncomplete), shadowOf(ask).getMessage().toString());
	}

	@Test
	public void theCollageIsSavedWithEachPhotoInItsRectAndTheFrameOver() throws Exception {
		PhotoImageLayout.ArrImages.get(1).loadPhoto(Uri.fromFile(writeJpeg(new File(a.getCacheDir(), "blue.jpg"), 200, 200, Color.BLUE)));
		idle();
		a.findViewById(R.id.bt_menu_save).performClick();
		// Item 0 of the save menu saves to storage; success shows the save_photo toast.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(a.getString(R.string.save_photo), ShadowToast.getTextOfLatestToast());

		// Matches "pic" plus 14 digits plus ".jpg", which leaves out pic_to_send.jpg from sharing.
		File[] saved = dir.listFiles((d, n) -> n.matches("pic\\d{14}\\.jpg"));
		assertEquals(1, saved.length);
		Bitmap bm = BitmapFactory.decodeFile(saved[0].getAbsolutePath());
		// Quality 0 on a small screen: half of 1280, square at ratio 1:1.
		assertEquals(640, bm.getWidth());
		assertEquals(640, bm.getHeight());
		// Sample points sit at the centres of the left and right halves, on the middle divider,
		// and 2 px in from the left edge. The divider and the edge must show the first layout
		// colour, meaning the frame is drawn over the photos.
		assertColor(Color.RED, bm.getPixel(160, 320));
		assertColor(Color.BLUE, bm.getPixel(480, 320));
		assertColor(OptionManager.LayoutColorTable[0], bm.getPixel(320, 320));
		assertColor(OptionManager.LayoutColorTable[0], bm.getPixel(2, 320));
	}

	/**
	 * Builds a fake resolvable activity for a package, named "<pkg>.SendActivity", with a fixed
	 * label so the chooser's list can be compared by text.
	 */
	static ResolveInfo sendTarget(String pkg, String label) {
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = pkg;
		ri.activityInfo.name = pkg + ".SendActivity";
		ri.activityInfo.applicationInfo = new ApplicationInfo();
		ri.activityInfo.applicationInfo.packageName = pkg;
		ri.nonLocalizedLabel = label;
		return ri;
	}

	@Test
	public void shareListsKnownAppsFirstLeavesItselfOutAndSendsToTheChosenApp() throws Exception {
		Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg");
		// Three send targets are registered for image/jpeg, one of them this app's own package, so
		// the chooser's filtering and ordering can be seen.
		for (ResolveInfo ri : Arrays.asList(sendTarget("com.example.viewer", "Viewer"), sendTarget(RuntimeEnvironment.getApplication().getPackageName(), "Self"),
				sendTarget("com.kakao.talk", "KakaoTalk")))
			shadowOf(a.getPackageManager()).addResolveInfoForIntent(send, ri);
		PhotoImageLayout.ArrImages.get(1).loadPhoto(Uri.fromFile(writeJpeg(new File(a.getCacheDir(), "blue.jpg"), 200, 200, Color.BLUE)));
		idle();

		a.findViewById(R.id.bt_menu_save).performClick();
		// Item 1 of the save menu is share, which opens the app chooser.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		// Two entries, not three, because the app's own package is left out. KakaoTalk comes first
		// even though it was registered last.
		assertEquals(2, choose.getListView().getAdapter().getCount());
		assertEquals("KakaoTalk", choose.getListView().getAdapter().getItem(0).toString());
		assertEquals("Viewer", choose.getListView().getAdapter().getItem(1).toString());
		shadowOf(choose).clickOnItem(1);

		Intent sent = null;
		// The chosen app's intent shows up only after background work, so this polls up to 100 ×
		// 50 ms = 5 s and idles the main looper each time.
		for (int i = 0; i < 100 && sent == null; i++) {
			Thread.sleep(50);
			idle();
			sent = shadowOf(a).getNextStartedActivity();
		}
		assertNotNull(sent);
		assertEquals("com.example.viewer", sent.getComponent().getPackageName());
		assertEquals("com.example.viewer.SendActivity", sent.getComponent().getClassName());
		Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
		// The image is sent as a media content URI, while the file itself is written to
		// pic_to_send.jpg in the save folder.
		assertTrue(stream.toString().startsWith("content://media/"));
		assertTrue(new File(dir, "pic_to_send.jpg").isFile());
	}
}
