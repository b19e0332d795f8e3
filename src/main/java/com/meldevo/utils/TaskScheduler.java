package com.meldevo.utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks off the calling thread, one at a time, in order, on one worker thread, now or after a
 * delay. The worker is made by init (or by the first task) and stopped by release.
 */
public final class TaskScheduler {

	private static ScheduledExecutorService executor;

	private TaskScheduler() {
	}

	public static synchronized void init() {

		if (executor == null) {
			executor = Executors.newSingleThreadScheduledExecutor(task -> new Thread(task, "TaskScheduler"));
		}
	}

	public static synchronized void release() {

		if (executor != null) {
			// shutdownNow drops queued tasks and interrupts the running one; the next schedule
			// creates a new worker.
			executor.shutdownNow();
			executor = null;
		}
	}

	public static synchronized boolean isReady() {

		return executor != null;
	}

	public static void schedule(Runnable task) {

		schedule(task, 0);
	}

	/**
	 * Negative delays run as soon as possible, after the tasks already due.
	 */
	public static synchronized void schedule(final Runnable task, long delayMillis) {

		// init comes first, so scheduling after release starts a new worker instead of failing.
		init();
		// A failing task is logged, so that it doesn't stop the worker for the tasks after it.
		executor.schedule(new SafeRunnable() {
			@Override
			public void doRun() {
				task.run();
			}
		}, Math.max(0, delayMillis), TimeUnit.MILLISECONDS);
	}

	/**
	 * The callers pass a second number before the delay (0, or 1 for a few); every task runs on the
	 * same worker, so it makes no difference to when the task runs.
	 */
	public static void schedule(Runnable task, int unused, long delayMillis) {

		schedule(task, delayMillis);
	}
}
