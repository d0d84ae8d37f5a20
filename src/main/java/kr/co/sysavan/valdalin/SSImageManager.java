/*
 * Caches bitmaps by string key in reference-counted RefBitmap entries and frees pixel memory when
 * a tracked total grows too large. alloc creates or reuses an entry and bumps its count. release
 * lowers the count and may recycle the bitmap. loadBitmap loads synchronously through the entry's
 * IImageLoader, first freeing memory in stages: recycleOlds, then recycleNonRef, then recycleAll.
 * loadBitmapCallBack returns a ready bitmap at once, or starts one background task per entry on
 * the shared single-thread executor; that task calls loadBitmap and notifies registered
 * SSImageDrawable callbacks. The sweep methods take the manager lock before each entry lock.
 */
package kr.co.sysavan.valdalin;

import android.graphics.Bitmap;
import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import kr.co.sysavan.sspatcher.SSAsyncTask;
import kr.co.sysavan.sspatcher.SSLog;
import kr.co.sysavan.sspatcher.SSOneThreadExecutor;

public class SSImageManager {

	public static final String TAG = "SSImageManager";

	/**
	 * Created lazily by inst() on first use.
	 */
	private static SSImageManager gInst = null;

	public interface IImageLoader {
		public Bitmap OnLoad(RefBitmap ref, SSAsyncTask<Long, Long, Long> task);
	};

	/**
	 * One worker thread shared by every loading task, so background loads run one after another,
	 * at a priority two below normal.
	 */
	public static final SSOneThreadExecutor gBackLoaderThread = new SSOneThreadExecutor("SSImageManager");
	static {
		gBackLoaderThread.setThreadPriority(Thread.NORM_PRIORITY - 2);
	}

	/**
	 * One cache entry. mRefCnt starts at 1 because the caller of alloc holds the first reference,
	 * and mTime, the last access, drives recycleOlds.
	 */
	public static class RefBitmap {
		public Bitmap mBitmap = null;
		public int mRefCnt;
		public long mTime;

		public String key;

		// 로딩 시작된 타스크...
		public SSAsyncTask<Long, Long, Long> mTask = null;
		/**
		 * Weak keys let a drawable that is no longer reachable elsewhere drop out without
		 * unregistering; the values are always null.
		 */
		public WeakHashMap<SSImageDrawable, Object> mTaskCallBacks = new WeakHashMap<SSImageDrawable, Object>();

		public IImageLoader mLoader; 
		
		public Object mObject = null; // 사용자 부가 정보.

		public void refreshTime() {
			mTime = System.currentTimeMillis();
		}

		public RefBitmap(String key, IImageLoader loader) {
			this.key = key;
			mRefCnt = 1;
			mTime = System.currentTimeMillis();
			mLoader = loader;
		}

		/**
		 * Cancels an unfinished load task and recycles the bitmap, but leaves the manager's pixel
		 * count alone; SSImageManager.recycle subtracts the pixels before calling this.
		 */
		public void recycle() {
			synchronized (this) {
				if (mTask != null && mTask.getStatus() != SSAsyncTask.Status.FINISHED) {
					SSLog.d(TAG, "Task Canceled! " + key + " " + mTask.getStatus());
					mTask.cancel(true);
				}
				mTask = null;
				if (mBitmap != null && mBitmap.isRecycled() == false)
					mBitmap.recycle();
				mBitmap = null;
			}
		}

		public String toString() {
			return String.format("[%s] ref:%d", key, mRefCnt);
		}

		@Override
		protected void finalize() throws Throwable {
			synchronized (this) {
				recycle();
			}
			super.finalize();
		};
	}

	/**
	 * Guarded by the manager's own lock; entries with a zero count stay here until recycleAll or
	 * recycleNonRef removes them.
	 */
	HashMap<String, RefBitmap> mKey2Entry = new HashMap<String, SSImageManager.RefBitmap>();

	/**
	 * Default limit is 5,242,880 pixels: five 1024×1024 bitmaps (1,048,576 each) reach it.
	 */
	int mRecyclePixelLimit = 1024 * 1024 * 5;
	/**
	 * Atomic because the count changes under entry locks alone, without the manager lock,
	 * including from the worker thread.
	 */
	AtomicInteger mUsedPixels = new AtomicInteger(0);

	public static SSImageManager inst() {
		if (gInst == null)
			gInst = new SSImageManager();
		return gInst;
	}

	@Override
	protected void finalize() throws Throwable {
		recycleAll();
		super.finalize();
	}

	Handler mHandler = null;

	/**
	 * new Handler() binds to the constructing thread's Looper, so the first inst() call must come
	 * from a thread that has one.
	 */
	public SSImageManager() {
		mHandler = new Handler();
	}

	public void setRecyclePixelLimit(int pixelCnt) {
		this.mRecyclePixelLimit = pixelCnt;
	}

	public Handler getHandler() {
		return mHandler;
	}

	/**
	 * For an existing key, the count rises, the time refreshes and the loader is replaced, so the
	 * last caller's loader is used for the next load; no bitmap is loaded here.
	 */
	public RefBitmap alloc(String key, IImageLoader loader) {
		synchronized (this) {
			RefBitmap ref = mKey2Entry.get(key);
			if (ref != null) {
				synchronized (ref) {
					ref.mRefCnt++;
					ref.refreshTime();
					ref.mLoader = loader;
				}
			} else {
				SSLog.d("SSBitmapCacheManager", "Alloc :" + key);
				ref = new RefBitmap(key, loader);
				mKey2Entry.put(key, ref);
			}
			return ref;
		}
	}

	public void printDebug() {
		synchronized (this) {
			for (Map.Entry<String, RefBitmap> ent : mKey2Entry.entrySet()) {
				RefBitmap ref = ent.getValue();
				synchronized (ref) {
					SSLog.i(TAG, ref.toString());
				}
			}
		}
	}

	/**
	 * The bitmap is recycled only when the flag is set and the count lands exactly on zero; the
	 * entry itself stays in the map.
	 */
	public void release(RefBitmap ref, boolean recycleIfRefZero) {
		synchronized (ref) {
			ref.mRefCnt--;
			if (recycleIfRefZero) {
				if (ref.mRefCnt == 0) {
					recycle(ref);
				}
			}
		}
	}

	/**
	 * Recycles every live bitmap, even referenced ones, which reload on their next loadBitmap; it
	 * removes only zero-count entries and returns how many bitmaps it recycled.
	 */
	public int recycleAll() {
		int ret = 0;
		ArrayList<String> removeKeys = new ArrayList<String>();
		synchronized (this) {
			for (Map.Entry<String, RefBitmap> e : this.mKey2Entry.entrySet()) {
				final RefBitmap ref = e.getValue();
				synchronized (ref) {
					if (ref.mBitmap != null && !ref.mBitmap.isRecycled()) {
						recycle(ref);
						ret++;
					}
					if (ref.mRefCnt == 0) {
						removeKeys.add(e.getKey());
					}
				}
			}
			for (String key : removeKeys) {
				mKey2Entry.remove(key);
			}
		}
		SSLog.d(TAG, "recycleAll() - recycled cnt =" + ret + " usedPixel=" + mUsedPixels);
		return ret;
	}

	/**
	 * Affects only entries with a zero count and a non-null bitmap; these are removed even if
	 * already recycled, but only live ones are counted.
	 */
	public int recycleNonRef() {
		int ret = 0;
		ArrayList<String> removeKeys = new ArrayList<String>();
		synchronized (this) {
			for (Map.Entry<String, RefBitmap> e : this.mKey2Entry.entrySet()) {
				final RefBitmap ref = e.getValue();
				synchronized (ref) {
					if (ref.mBitmap != null && ref.mRefCnt == 0) {
						if (!ref.mBitmap.isRecycled()) {
							recycle(ref);
							ret++;
						}
						removeKeys.add(e.getKey());
					}
				}
			}
			for (String key : removeKeys)
				mKey2Entry.remove(key);
		}
		SSLog.d(TAG, "recycleNonRef() - recycled cnt =" + ret + " usedPixel=" + mUsedPixels);
		return ret;
	}

	/**
	 * Cutoff lies 80% of the way from the oldest access to the access time averaged over
	 * referenced entries, weighted by count. Example: times 1000 (1 ref) and 3000 (3 refs) give
	 * average 2500 and cutoff 2200, so the first is recycled. Entries stay in the map.
	 */
	public int recycleOlds() {
		int ret = 0;
		ArrayList<String> removeKeys = new ArrayList<String>();
		long cnt = 0;
		long sum = 0;
		long oldest = Long.MAX_VALUE;
		synchronized (this) {
			for (Map.Entry<String, RefBitmap> e : this.mKey2Entry.entrySet()) {
				final RefBitmap ref = e.getValue();
				synchronized (ref) {
					if (ref.mBitmap != null) {
						// Only referenced, live bitmaps feed the weighted average and the oldest
						// time.
						if (ref.mRefCnt > 0 && !ref.mBitmap.isRecycled()) {
							cnt += ref.mRefCnt;
							sum += ref.mTime * ref.mRefCnt;
							oldest = Math.min(oldest, ref.mTime);
						}
					}
				}
			}

			// 가장 오래된 접근부터 평균까지의 80% 지점보다 이전인 것은 해제.
			if (cnt > 0) {
				long cutoff = oldest + (sum / cnt - oldest) * 8 / 10;

				for (Map.Entry<String, RefBitmap> e : this.mKey2Entry.entrySet()) {
					final RefBitmap ref = e.getValue();
					synchronized (ref) {
						// This pass also recycles zero-count entries older than the cutoff;
						// recycle is harmless on an already-recycled bitmap because it checks
						// isRecycled first.
						if (ref.mBitmap != null && ref.mTime < cutoff) {
							recycle(ref);
							ret++;
						}
					}
				}
			}
		}
		SSLog.d(TAG, "recycleOlds() - recycled cnt =" + ret + " usedPixel=" + mUsedPixels);
		return ret;
	}

	/**
	 * Pixels are subtracted only while the bitmap is still live, so recycling the same entry twice
	 * does not subtract twice.
	 */
	protected void recycle(RefBitmap ref) {
		synchronized (ref) {
			if (ref.mBitmap != null) {
				if (!ref.mBitmap.isRecycled()) {
					mUsedPixels.addAndGet(-ref.mBitmap.getWidth() * ref.mBitmap.getHeight());
					ref.mBitmap.recycle();
				}
			}
			ref.recycle();
		}
	}

	/**
	 * Returns the cached bitmap if it is live and null if nobody references the entry; otherwise
	 * it makes up to two load attempts, and the second runs only after a thrown error and a sweep.
	 * A loader that returns null without throwing counts as success and yields null.
	 */
	public Bitmap loadBitmap(final RefBitmap ref, final SSAsyncTask<Long, Long, Long> task) {
		Bitmap ret = null;

		// Each stronger sweep runs only if the previous one freed nothing or usage is still at the
		// limit. Example: with a limit of 5,242,880 and 6,000,000 used, freeing 1,000,000 old
		// pixels leaves 5,000,000 and stops there.
		if (mUsedPixels.get() >= mRecyclePixelLimit) {
			synchronized (this) {
				// 과거 접근한 이미지들중에 백분위 80 아래 있는 것들중 삭제.
				if (recycleOlds() == 0 || mUsedPixels.get() >= mRecyclePixelLimit) {
					// 데이터 삭제하나 없음 
					// 핸들 없는 것도 없음...
					if (recycleNonRef() == 0 || mUsedPixels.get() >= mRecyclePixelLimit) {
						// 핸들을 붙잡고 있어도 할수 없이 삭제...
						recycleAll();
					}
				}
			}
		}
		for (int i = 0; i < 2; i++) {
			boolean bLoadSucc = false;
			synchronized (ref) {
				ret = ref.mBitmap;
				ref.refreshTime();
				if (ret == null || ret.isRecycled()) {
					ret = null;
					// An entry whose count already fell to zero is not worth loading.
					if (ref.mRefCnt == 0)
						return null;
				} else {
					return ret;
				}
			}
			try {
				// The loader runs outside the entry lock, so other threads can alloc or release
				// this entry meanwhile; the count is re-checked afterwards.
				ret = ref.mLoader.OnLoad(ref, task);
				bLoadSucc = true;
			} catch (OutOfMemoryError err) {
				SSLog.e(TAG, "OutofMemory", err);
			} catch (Exception e) {
				SSLog.e(TAG, "Unknown error", e);
			}

			synchronized (ref) {
				ref.mBitmap = ret;
				if (ref.mBitmap != null) {
					mUsedPixels.addAndGet(ref.mBitmap.getWidth() * ref.mBitmap.getHeight());
				}
				// 로딩 직후 이미 ref 카운트가 0 이면 집에 보내야지.
				if (ref.mRefCnt == 0 && ret != null) {
					// The count dropped to zero during the load, so the new bitmap is recycled and
					// its pixels released at once, and nothing is returned.
					recycle(ref);// 버퍼 할당된 데이터를 풀어주고
					return null;
				}
			}

			// After a failed load, the sweep runs whatever the pixel count is, to make room before
			// the retry.
			if (!bLoadSucc) {
				synchronized (this) {
					// 과거 접근한 이미지들중에 백분위 80 아래 있는 것들중 삭제.
					if (recycleOlds() == 0) {
						// 데이터 삭제하나 없음 
						// 핸들 없는 것도 없음...
						if (recycleNonRef() == 0) {
							// 핸들을 붙잡고 있어도 할수 없이 삭제...
							recycleAll();
						}
					}
				}
			} else {
				break;
			}
		}
		return ret;
	}

	// 쓰레드로 부터 로딩시도. 결과는 콜백으로 통한다. 즉시 리턴 되어야 한다. 
	public Bitmap loadBitmapCallBack(final RefBitmap ref,
			SSImageDrawable callBackDrawable) {
		Bitmap ret = null;
		// Registered drawables are not removed after notification, so each one hears about every
		// later load of this entry while it stays reachable.
		synchronized (ref) {
			// 성공한 상태일때
			if (ref.mBitmap != null && !ref.mBitmap.isRecycled()) {
				ref.refreshTime();
				ret = ref.mBitmap;
			} else {
				// 실패한 상태.
				ret = ref.mBitmap;

				// --> 콜백 걸고, 
				// 쓰레드 돌려보자.

				if (callBackDrawable != null) {  // 그림 그려야 하는 액션.
					synchronized (ref.mTaskCallBacks) {
						ref.mTaskCallBacks.put(callBackDrawable, null);
					}
				}
				// 로딩 타스크 대기중 이거나 로딩중 이면 콜백만 달아놓고 끝.
				if (ret == null || ret.isRecycled()) {
					ret = null;
					// At most one task per entry; mTask is cleared in onPostExecute or by
					// RefBitmap.recycle, which lets a later call start another.
					if (ref.mTask== null){
						ref.mTask = new SSAsyncTask<Long, Long, Long>() {

							@Override
							protected Long doInBackground(Long... params) {
								SSLog.d(TAG, "loadBitmap key="+ ref.key+ " is loading on thread");
								// bmp may be null, for a zero count or a failed load, and
								// callbacks still receive it.
								Bitmap bmp =SSImageManager.this.loadBitmap(ref, this);

								Set<SSImageDrawable> callSet = null;
								synchronized (ref.mTaskCallBacks) {
									// The key set is copied under the map lock, so callbacks run
									// without holding it and registrations during delivery cannot
									// disturb the iteration.
									callSet = new HashSet<SSImageDrawable>(
											ref.mTaskCallBacks.keySet());
								}
								for (SSImageDrawable drawable : callSet) {
									drawable.OnLoadedBitmap(bmp, true);
								}
								callSet.clear();
								return null;
							}

							
							@Override
							protected void onPostExecute(Long result) {
								super.onPostExecute(result);
								synchronized (ref) {
									ref.mTask = null;
									// 현재 등록된 콜백 들...
									Set<SSImageDrawable> callSet = null;
									synchronized (ref.mTaskCallBacks) {
										callSet = new HashSet<SSImageDrawable>(
												ref.mTaskCallBacks.keySet());
									}
									for (SSImageDrawable callback : callSet) {
										SSLog.d(TAG, "onloadedBitmap " + ref.key );
										// Passes the entry's current bitmap, which may be null if
										// the entry was recycled after the worker finished.
										callback.OnLoadedBitmap(ref.mBitmap, false);
									}
									callSet.clear();
								}
							}
						};
						// Runs on gBackLoaderThread, so this load queues behind any other entry's
						// load.
						ref.mTask.execute(gBackLoaderThread);
					}
				}
			}
		}
		return ret;
	}

}
