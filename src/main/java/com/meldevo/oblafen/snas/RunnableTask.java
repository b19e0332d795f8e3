package com.meldevo.oblafen.snas;

/**
 * A unit of work posted to the TaskScheduler or a Handler; subclasses put the work in doRun.
 */
public abstract class RunnableTask implements Runnable {

	/**
	 * Called on whichever thread runs the task; exceptions propagate to it.
	 */
	public abstract void doRun();

	@Override
	public void run() {
		doRun();
	}
}
