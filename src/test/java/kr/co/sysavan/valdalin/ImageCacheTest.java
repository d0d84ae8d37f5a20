/*
 * Tests SSImageManager's keyed, reference-counted bitmap cache and SSImageDrawable on top of it.
 * The shared loader counts its calls, records which thread ran it and returns a 10×10 bitmap, that
 * is 100 pixels. The tests use these to show sharing by key, recycling on last release, recycling
 * past a pixel budget with age taken into account, and a null result when the last holder leaves
 * during a load. The last two tests cover resource sampling and a load run on the manager's own
 * thread that calls the drawable back.
 */
package kr.co.sysavan.valdalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {
	/**
	 * A new manager per test instance keeps entries and counters from leaking between tests.
	 */
	final SSImageManager mgr = new SSImageManager();
	final AtomicInteger loads = new AtomicInteger();
	final AtomicReference<String> loaderThread = new AtomicReference<String>();
	final SSImageManager.IImageLoader tenByTen = (ref, task) -> {
		loads.incrementAndGet();
		loaderThread.set(Thread.currentThread().getName());
		return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
	};

	@Test
	public void anEntryIsSharedByKeyAndRecycledWhenItsLastHolderLeaves() {
		// Allocating the same key twice returns the same entry with its count at 2.
		SSImageManager.RefBitmap r = mgr.alloc("k", tenByTen);
		assertSame(r, mgr.alloc("k", tenByTen));
		assertEquals(2, r.mRefCnt);
		Bitmap b = mgr.loadBitmap(r, null);
		// The second loadBitmap returns the loaded bitmap without calling the loader again.
		assertSame(b, mgr.loadBitmap(r, null));
		assertEquals(1, loads.get());
		// With recycle set to true, the first release only drops the count; the second, reaching
		// 0, recycles the bitmap.
		mgr.release(r, true);
		assertFalse(b.isRecycled());
		mgr.release(r, true);
		assertTrue(b.isRecycled());
	}

	@Test
	public void loadingPastThePixelBudgetRecyclesWhatNobodyHolds() {
		// A 150-pixel budget holds one 100-pixel bitmap but not two.
		mgr.setRecyclePixelLimit(150);
		SSImageManager.RefBitmap a = mgr.alloc("a", tenByTen);
		Bitmap ba = mgr.loadBitmap(a, null);
		// Releasing with false keeps the bitmap loaded but leaves "a" held by nobody, making it
		// the candidate once the budget is passed.
		mgr.release(a, false);
		Bitmap bb = mgr.loadBitmap(mgr.alloc("b", tenByTen), null);
		mgr.loadBitmap(mgr.alloc("c", tenByTen), null);
		assertTrue(ba.isRecycled());
		assertFalse(bb.isRecycled());
	}

	@Test
	public void pastTheBudgetTheLongestUnusedBitmapGoesBeforeARecentOne() {
		mgr.setRecyclePixelLimit(150);
		SSImageManager.RefBitmap old = mgr.alloc("old", tenByTen);
		Bitmap bo = mgr.loadBitmap(old, null);
		// Moves the entry's time stamp back one minute. Both old and recent are still held, so age
		// alone decides which is recycled.
		old.mTime -= 60000;
		Bitmap br = mgr.loadBitmap(mgr.alloc("recent", tenByTen), null);
		mgr.loadBitmap(mgr.alloc("new", tenByTen), null);
		assertTrue(bo.isRecycled());
		assertFalse(br.isRecycled());
	}

	@Test
	public void aLoadWhoseLastHolderLeftMeanwhileHandsOutNoBitmap() {
		SSImageManager.RefBitmap r = mgr.alloc("left", (ref, task) -> {
			// The loader drops the only reference while the load runs, so loadBitmap must hand
			// back null.
			mgr.release(ref, false);
			return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		});
		assertNull(mgr.loadBitmap(r, null));
	}

	@Test
	@Config(qualifiers = "xhdpi")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aSampledResourceHasTheScreensIntrinsicSize() {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int id = kr.co.sysavan.enaphotomerge.R.drawable.ic_launcher;
		SSImageDrawable whole = SSImageDrawable.createFromResource(mgr, res, id, false, false);
		// The sampled drawable reports the same intrinsic width as the whole one, which equals the
		// full bitmap's width at xhdpi.
		SSImageDrawable sampled = SSImageDrawable.createFromResource(mgr, res, id, false, false, 1, false, "@1");
		assertEquals(whole.getBitmap().getWidth(), whole.getIntrinsicWidth());
		assertEquals(whole.getIntrinsicWidth(), sampled.getIntrinsicWidth());
	}

	@Test
	public void aBackThreadLoadRunsOnTheLoaderThreadAndCallsTheDrawableBack() throws Exception {
		SSImageDrawable d = new SSImageDrawable(mgr, mgr.alloc("bg", tenByTen), true, true);
		final AtomicInteger invalidated = new AtomicInteger();
		d.setCallback(new Drawable.Callback() {
			public void invalidateDrawable(Drawable who) {
				invalidated.incrementAndGet();
			}

			public void scheduleDrawable(Drawable who, Runnable what, long when) {
			}

			public void unscheduleDrawable(Drawable who, Runnable what) {
			}
		});
		// Right after construction the bitmap is not ready; the load runs on the manager's thread.
		assertNull(d.getBitmap());
		// Polls up to 200 × 10 ms = 2 s, idling the main looper each time so a callback posted
		// there can run.
		for (int i = 0; i < 200 && invalidated.get() == 0; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Exactly one invalidate and one loader call, run on the thread named "SSImageManager".
		assertEquals(1, invalidated.get());
		assertEquals("SSImageManager", loaderThread.get());
		assertEquals(10, d.getBitmap().getWidth());
		assertEquals(1, loads.get());
	}
}
