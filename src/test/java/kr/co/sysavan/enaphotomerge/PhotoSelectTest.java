package kr.co.sysavan.enaphotomerge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ViewFlipper;

import java.io.File;

import kr.co.sysavan.enaphotomerge.dialogs.GalleryDialog;
import kr.co.sysavan.enaphotomerge.dialogs.SubMenuDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoSelectTest extends AppTest {
	MediaStoreProvider media;
	File older, newer, trip;

	@Before
	public void photos() throws Exception {
		// The provider is kept so the setup can call it directly to register the test files.
		media = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		File ext = Environment.getExternalStorageDirectory();
		older = writeJpeg(new File(ext, "DCIM/Camera/older.jpg"), 64, 48, 0xFFFF0000);
		// Dates the older photo 1,000,000 ms after the epoch so the newer one sorts ahead of it in
		// its folder.
		older.setLastModified(1000000);
		newer = writeJpeg(new File(ext, "DCIM/Camera/newer.jpg"), 64, 48, 0xFF00FF00);
		trip = writeJpeg(new File(ext, "Pictures/Trip/trip.jpg"), 64, 48, 0xFF0000FF);
		// Without this scan step the gallery would list none of the files written above.
		for (File f : new File[] { older, newer, trip })
			media.call("scan_file", f.getAbsolutePath(), null);
	}

	@Test
	public void aGalleryPhotoLandsInTheTappedSlotAndBackStepsToFolders() {
		PhotoMergeActivity a = startMain();
		chooseLayout("2a");
		PhotoImageLayout slot = PhotoImageLayout.ArrImages.get(1);
		slot.findViewById(R.id.iv_preimg).performClick();
		assertTrue(SubMenuDialog.currSelectedDlg instanceof GalleryDialog);
		GridView folders = (GridView) a.findViewById(R.id.gv_folder);
		// Two folders, DCIM/Camera and Pictures/Trip, hold the three photos.
		assertEquals(2, folders.getAdapter().getCount());
		folders.performItemClick(null, 0, 0);
		ViewFlipper flipper = (ViewFlipper) a.findViewById(R.id.vf_layout);
		// Tapping a folder flips to child 1, the photo grid. Back then returns to the folder grid
		// while the gallery dialog stays open.
		assertEquals(1, flipper.getDisplayedChild());
		a.onBackPressed();
		assertEquals(0, flipper.getDisplayedChild());
		assertTrue(SubMenuDialog.currSelectedDlg instanceof GalleryDialog);

		folders.performItemClick(null, 0, 0);
		GridView photos = (GridView) a.findViewById(R.id.gv_photo);
		// Position 0 of the first folder must be newer.jpg, as the assertion below states.
		photos.performItemClick(null, 0, 0);
		idle();
		assertTrue(slot.isImageLoaded());
		assertEquals("newest first", Uri.fromFile(newer), slot.getUri());
		assertFalse(PhotoImageLayout.ArrImages.get(0).isImageLoaded());
		// Picking a photo closes the gallery dialog and fills only the tapped slot.
		assertNull(SubMenuDialog.currSelectedDlg);
	}

	@Test
	public void withTheGalleryOffThePickersResultLandsInTheSlot() {
		// The option manager needs the application before the preference can be written, which
		// must happen before the activity starts and reads it.
		OptionManager.inst().setApplication(org.robolectric.RuntimeEnvironment.getApplication());
		OptionManager.inst().setPrefBoolean(OptionManager.OptionUseInAppGallery, false);
		PhotoMergeActivity a = startMain();
		chooseLayout("1a");
		PhotoImageLayout slot = PhotoImageLayout.ArrImages.get(0);
		slot.findViewById(R.id.iv_preimg).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// An arbitrary media row id; the slot only needs to accept and keep the returned URI.
		Uri picked = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "3");
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		idle();
		assertTrue(slot.isImageLoaded());
		assertEquals(picked, slot.getUri());
	}

	@Test
	public void rotateTurnsThePhotoAndCloseEmptiesTheSlot() {
		PhotoMergeActivity a = startMain();
		chooseLayout("1a");
		PhotoImageLayout slot = PhotoImageLayout.ArrImages.get(0);
		slot.loadPhoto(Uri.fromFile(trip));
		// trip.jpg is 64×48. The rotate button turns it by -90 degrees, so the bitmap becomes
		// 48×64.
		assertEquals(64, slot.mCurrBitmap.getWidth());
		slot.findViewById(R.id.bt_large).performClick();
		assertEquals(-90, slot.getOrientation());
		assertEquals(48, slot.mCurrBitmap.getWidth());
		assertEquals(64, slot.mCurrBitmap.getHeight());

		// Lets pending animations and posted work finish before the next button press.
		idleFor(300);
		slot.findViewById(R.id.bt_close).performClick();
		idleFor(500);
		assertFalse(slot.isImageLoaded());
		// Closing empties the slot, frees the slot's bitmap in the bitmap manager and resets the
		// orientation to 0.
		assertNull(PhotoBimapManager.inst().getBitmap(0));
		assertEquals(0, slot.getOrientation());

		slot.loadPhoto(Uri.fromFile(trip));
		idleFor(300);
		// Deleting the file makes the next rotate fail to re-read it. The slot must then drop the
		// photo, clear its image views and show the placeholder again.
		trip.delete();
		slot.findViewById(R.id.bt_large).performClick();
		assertFalse("a photo that can no longer be read leaves the slot empty", slot.isImageLoaded());
		assertEquals(0, slot.rlImg.getChildCount());
		assertEquals(android.view.View.VISIBLE, slot.findViewById(R.id.iv_preimg).getVisibility());
	}
}
