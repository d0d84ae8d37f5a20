package kr.co.sysavan.sspatcher;

import android.os.Handler;
import android.os.Looper;

/**
 * A task whose doInBackground runs on the given executor and whose onPostExecute runs on the main
 * looper, unless it was cancelled first.
 */
public abstract class SSAsyncTask<Params, Progress, Result> {
	public enum Status {
		PENDING, RUNNING, FINISHED
	}

	private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
	private volatile Status mStatus = Status.PENDING;
	private volatile boolean mCancelled = false;

	protected abstract Result doInBackground(Params... params);

	protected void onPostExecute(Result result) {
	}

	public final Status getStatus() {
		return mStatus;
	}

	public final boolean isCancelled() {
		return mCancelled;
	}

	/**
	 * mayInterruptIfRunning is accepted for the AsyncTask form; a running doInBackground is not
	 * interrupted, only its onPostExecute is skipped.
	 */
	public final boolean cancel(boolean mayInterruptIfRunning) {
		boolean wasDone = mStatus == Status.FINISHED || mCancelled;
		mCancelled = true;
		return !wasDone;
	}

	@SafeVarargs
	public final SSAsyncTask<Params, Progress, Result> execute(SSOneThreadExecutor executor, final Params... params) {
		if (mStatus != Status.PENDING)
			throw new IllegalStateException("Task already " + mStatus);
		mStatus = Status.RUNNING;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Result result = mCancelled ? null : doInBackground(params);
				sMainHandler.post(new Runnable() {
					@Override
					public void run() {
						mStatus = Status.FINISHED;
						if (!mCancelled)
							onPostExecute(result);
					}
				});
			}
		});
		return this;
	}
}
