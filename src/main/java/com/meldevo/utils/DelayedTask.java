package com.meldevo.utils;

/**
 * A unit of work handed to a thread, a Handler, the TaskScheduler or the OblafenTimer; subclasses
 * put the work in doRun.
 */
public abstract class DelayedTask implements Runnable {

	/**
	 * Runs on the caller's thread; unlike SafeRunnable, exceptions are not caught.
	 */
	public abstract void doRun();

	@Override
	public void run() {

		doRun();
	}
}
