package com.meldevo.utils;

import java.util.TimerTask;

/**
 * A task run by OblafenTimer at its timestamp, once, or again every period while period is above
 * zero.
 */
public abstract class OblafenTimerTask extends TimerTask {

	/**
	 * Volatile, so a cancel made on another thread is seen by the timer thread.
	 */
	volatile boolean isCanceled;
	long timestampToExecute;
	private OblafenTimer timer;
	private long period;

	final void init(OblafenTimer timer, long timestampToExecute, long delay, long period) {

		this.timer = timer;
		this.timestampToExecute = timestampToExecute;
		this.period = period;
		isCanceled = false;
	}

	/**
	 * Moves a periodic task to its next time, or takes a one-shot task off the timer, then runs it.
	 */
	final void execute() {

		// The period is added to the planned time, not to now, so one late run does not shift the
		// runs after it.
		if (period > 0) {
			timestampToExecute += period;
		} else {
			timer.cancelTask(this);
		}
		run();
	}
}
