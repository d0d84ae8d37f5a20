package kr.co.sysavan.valdalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {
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
		SSImageManager.RefBitmap r = mgr.alloc("k", tenByTen);
		assertSame(r, mgr.alloc("k", tenByTen));
		assertEquals(2, r.mRefCnt);
		Bitmap b = mgr.loadBitmap(r, null);
		assertSame(b, mgr.loadBitmap(r, null));
		assertEquals(1, loads.get());
		mgr.release(r, true);
		assertFalse(b.isRecycled());
		mgr.release(r, true);
		assertTrue(b.isRecycled());
	}

	@Test
	public void loadingPastThePixelBudgetRecyclesWhatNobodyHolds() {
		mgr.setRecyclePixelLimit(150);
		SSImageManager.RefBitmap a = mgr.alloc("a", tenByTen);
		Bitmap ba = mgr.loadBitmap(a, null);
		mgr.release(a, false);
		Bitmap bb = mgr.loadBitmap(mgr.alloc("b", tenByTen), null);
		mgr.loadBitmap(mgr.alloc("c", tenByTen), null);
		assertTrue(ba.isRecycled());
		assertFalse(bb.isRecycled());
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
		assertNull(d.getBitmap());
		for (int i = 0; i < 200 && invalidated.get() == 0; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, invalidated.get());
		assertEquals("SSImageManager", loaderThread.get());
		assertEquals(10, d.getBitmap().getWidth());
		assertEquals(1, loads.get());
	}
}
