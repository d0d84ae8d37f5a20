/*
 * Queues tasks in an unbounded blocking queue that one daemon thread, started by the constructor,
 * takes and runs in order.
 */
package kr.co.sysavan.sspatcher;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * One named worker thread that runs its tasks in the order they were given.
 */
public class SSOneThreadExecutor implements Executor {
	private final LinkedBlockingQueue<Runnable> mQueue = new LinkedBlockingQueue<Runnable>();
	private final Thread mThread;

	public SSOneThreadExecutor(String name) {
		mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					try {
						// take blocks while the queue is empty. An interrupt ends the thread for
						// good. Any other throwable is logged and the loop goes on, so one failing
						// task does not stop later ones.
						mQueue.take().run();
					} catch (InterruptedException e) {
						return;
					} catch (Throwable t) {
						SSLog.e("SSOneThreadExecutor", "task failed", t);
					}
				}
			}
		}, name);
		mThread.setDaemon(true);
		mThread.start();
	}

	public void setThreadPriority(int priority) {
		mThread.setPriority(priority);
	}

	@Override
	public void execute(Runnable task) {
		mQueue.add(task);
	}
}
