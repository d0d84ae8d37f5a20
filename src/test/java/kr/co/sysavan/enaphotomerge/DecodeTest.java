/*
 * Tests photo decoding: EXIF rotation and down-sampling in DecodeUtils, orientation read from the
 * media store in DecodeUtilsForFile, square thumbnails, and the image rectangle a zoomed and
 * panned slot shows. The decoding tests all use turnedPhoto, whose red half shows which way the
 * image was turned. Native graphics mode gives real pixels, so the tests can read colours back.
 */
package kr.co.sysavan.enaphotomerge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.MotionEvent;

import it.sephiroth.android.library.imagezoom.utils.DecodeUtils;
import it.sephiroth.android.library.imagezoom.utils.DecodeUtilsForFile;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DecodeTest extends AppTest {
	/** 400x200: left half red, right half blue, EXIF saying turn 90 degrees. */
	static File turnedPhoto() throws Exception {
		// Written to the app's cache directory; each call overwrites the same file.
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "turned.jpg");
		Bitmap bm = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
		bm.eraseColor(Color.BLUE);
		for (int x = 0; x < 200; x++)
			for (int y = 0; y < 200; y++)
				bm.setPixel(x, y, Color.RED);
		FileOutputStream out = new FileOutputStream(f);
		bm.compress(Bitmap.CompressFormat.JPEG, 95, out);
		out.close();
		ExifInterface exif = new ExifInterface(f.getAbsolutePath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		// The orientation tag is added after the JPEG is written, so the stored pixels stay
		// unturned.
		exif.saveAttributes();
		return f;
	}

	@Test
	public void aPhotoDecodesTurnedByItsExifAndSampledDown() throws Exception {
		// Turned, the 400x200 photo is 200x400, and fitting it into 100x100 halves it to 50x100.
		Bitmap bm = DecodeUtils.decode(RuntimeEnvironment.getApplication(), Uri.fromFile(turnedPhoto()), 100, 100, 0);
		assertEquals(50, bm.getWidth());
		assertEquals(100, bm.getHeight());
		// Turned clockwise, the left half comes to the top.
		PhotoSaveTest.assertColor(Color.RED, bm.getPixel(25, 10));
		PhotoSaveTest.assertColor(Color.BLUE, bm.getPixel(25, 90));
	}

	@Test
	public void aScannedPhotoDecodesTurnedByTheMediaStoresOrientation() throws Exception {
		MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		// The provider's scan_file call returns the scanned file's Uri in the EXTRA_STREAM extra.
		Uri uri = media.call("scan_file", turnedPhoto().getAbsolutePath(), null).getParcelable(Intent.EXTRA_STREAM);
		Bitmap bm = DecodeUtilsForFile.decode(RuntimeEnvironment.getApplication(), uri, 100, 100, 0);
		// A height twice the width shows the photo was turned; the exact size is not checked here.
		assertEquals(bm.getWidth() * 2, bm.getHeight());
		PhotoSaveTest.assertColor(Color.RED, bm.getPixel(bm.getWidth() / 2, 5));
		PhotoSaveTest.assertColor(Color.BLUE, bm.getPixel(bm.getWidth() / 2, bm.getHeight() - 5));
	}

	@Test
	public void aThumbnailIsASquareOfTheTurnedPhoto() throws Exception {
		File f = turnedPhoto();
		Bitmap bm = DecodeUtilsForFile.decodeThumbFile(f.getAbsolutePath(), f.getAbsolutePath());
		// The thumbnail is 192 pixels square, and at y 10 it shows the red half, which the turn
		// brought to the top.
		assertEquals(192, bm.getWidth());
		assertEquals(192, bm.getHeight());
		PhotoSaveTest.assertColor(Color.RED, bm.getPixel(96, 10));
	}

	@Test
	public void theVisiblePartOfAZoomedAndPannedPhotoMapsToItsImageRect() throws Exception {
		startMain();
		// Layout 1a gives one square slot.
		chooseLayout("1a");
		PhotoImageLayout slot = PhotoImageLayout.ArrImages.get(0);
		File f = writeJpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "wide.jpg"), 400, 200, Color.GREEN);
		slot.loadPhoto(Uri.fromFile(f));
		idleFor(100);
		int side = slot.getWidth();
		assertEquals(side, slot.getHeight());
		// The photo covers the square slot: its middle half of the width shows.
		assertEquals(new Rect(100, 0, 300, 200), slot.getNormalizedImageRect(400, 200));

		PhotoImageView piv = slot.mPiv;
		// A drag from the slot's centre by an eighth of its width.
		float c = side / 2f, step = side / 8f;
		piv.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, c, c));
		piv.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, c + step, c));
		piv.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, c + step, c));
		Rect r = slot.getNormalizedImageRect(400, 200);
		// Dragged right by an eighth of the slot: the view moves left over the photo by a sixteenth of it.
		assertEquals(75, r.left);
		assertEquals(275, r.right);
		assertTrue(slot.isImageLoaded());
	}
}
