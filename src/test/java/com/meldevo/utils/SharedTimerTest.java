/*
 * Checks that SharedTimer.getTimer hands out one shared timer. A RepeatableTask on a 20 ms period
 * runs until it cancels itself on its third tick. A TimerTask cancelled before its 100 ms delay
 * never runs.
 */
package com.meldevo.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;

public class SharedTimerTest {

	@Test
	public void oneTimerRunsRepeatedTasksAndSkipsCancelledOnes() throws Exception {
		// Each call returns the same instance.
		assertSame(SharedTimer.getTimer(), SharedTimer.getTimer());

		final CountDownLatch ticks = new CountDownLatch(3);
		SharedTimer.getTimer().schedule(new RepeatableTask() {
			@Override
			public void run() {
				ticks.countDown();
				// Once the third tick is counted, the task cancels itself so it stops running on
				// the shared timer.
				if (ticks.getCount() == 0) {
					cancel();
				}
			}
		}, 0, 20);
		final AtomicBoolean cancelledRan = new AtomicBoolean();
		TimerTask cancelled = new TimerTask() {
			@Override
			public void run() {
				cancelledRan.set(true);
			}
		};
		SharedTimer.getTimer().schedule(cancelled, 100);
		cancelled.cancel();

		assertTrue(ticks.await(5, TimeUnit.SECONDS));
		// Waits well past the 100 ms delay, so a run of the cancelled task would have shown by
		// now.
		Thread.sleep(200);
		assertFalse(cancelledRan.get());
	}
}
