/*
 * Checks that TaskScheduler runs tasks in order of their delays and keeps going after a task that
 * throws. Also checks that release drops tasks not yet run. The list ran records task names in run
 * order from the scheduler's thread. tearDown releases the scheduler after each test.
 */
package com.meldevo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

public class TaskSchedulerTest {

	private final List<String> ran = new CopyOnWriteArrayList<>();

	private DelayedTask task(final String name, final CountDownLatch done) {
		return new DelayedTask() {
			@Override
			public void doRun() {
				ran.add(name);
				if (done != null) {
					done.countDown();
				}
			}
		};
	}

	@After
	public void tearDown() {
		TaskScheduler.release();
	}

	@Test
	public void runsTasksByDelayAndGoesOnAfterAFailingOne() throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		TaskScheduler.init();
		TaskScheduler.schedule(task("late", done), 0, 150);
		// This task throws. The expected list holds only the other two names, so the later tasks
		// must still run after it.
		TaskScheduler.schedule(new DelayedTask() {
			@Override
			public void doRun() {
				throw new IllegalStateException("boom");
			}
		});
		TaskScheduler.schedule(task("early", null), 20);

		// Only "late" counts down, so once it has run both named tasks should be in the list.
		assertTrue(done.await(5, TimeUnit.SECONDS));
		assertEquals(List.of("early", "late"), ran);
	}

	@Test
	public void releaseDropsPendingTasks() throws Exception {
		// There is no init call here. The assertion below expects scheduling alone to leave the
		// scheduler ready.
		TaskScheduler.schedule(task("dropped", null), 200);
		assertTrue(TaskScheduler.isReady());

		TaskScheduler.release();
		// Sleeps twice the 200 ms delay, so the dropped task would have run by now had release
		// kept it.
		Thread.sleep(400);

		assertFalse(TaskScheduler.isReady());
		assertTrue(ran.isEmpty());
	}
}
