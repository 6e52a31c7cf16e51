/*
 * Provides one shared cached thread pool with numbered threads, plus a serial executor that feeds
 * tasks to that pool one at a time.
 */
package com.uc.sticker.utils;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ThreadPoolHelper {

	private static final int cpuCount = Runtime.getRuntime().availableProcessors();
	private static final int corePoolSize = cpuCount + 1;
	private static int maxPoolSize;
	static{
		// maxPoolSize follows the CPU count: 8 CPUs give 6, 4 give 5, 3 give 4, and 2 give 3.
		if (4 <= cpuCount) {
			maxPoolSize = cpuCount + 1;
			if (6 <= cpuCount) {
				maxPoolSize = 6;
			}
		}else{
			if (2 < cpuCount) {
				maxPoolSize = corePoolSize;
			}else{
				maxPoolSize = cpuCount + 1;
			}
		}
	}
		
	private static final ThreadFactory threadFactory = new NamedThreadFactory();
	public static final ExecutorService threadPoolExecutor = Executors.newCachedThreadPool(threadFactory);


	public static class SerialExecutor implements Executor {
		final ArrayDeque<Runnable> tasks = new ArrayDeque<Runnable>();
		Runnable active;

		@Override
		public synchronized void execute(final Runnable r) {
			tasks.offer(new ReleasingRunnable(this, r));
			// A task starts only when none is active; otherwise it waits in the queue in arrival
			// order.
			if (active == null) {
				scheduleNext();
			}
		}

		protected synchronized void scheduleNext() {
			// An empty queue sets active back to null, so the next execute call starts its task at
			// once.
			if ((active = tasks.poll()) != null) {
				threadPoolExecutor.execute(active);
			}
		}
	}
}
