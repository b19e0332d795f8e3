package com.meldevo.utils;

/**
 * A Runnable whose failure is logged instead of reaching the thread that runs it (the UI thread,
 * the scheduler's worker).
 */
public abstract class SafeRunnable implements Runnable {

	public abstract void doRun();

	@Override
	public final void run() {

		try {
			doRun();
		} catch (Throwable t) {
			// Throwable also catches Errors, and run is final, so subclasses cannot bypass the
			// logging.
			Log.logException(t, "SafeRunnable: ", getClass().getSimpleName(), " failed");
		}
	}
}
