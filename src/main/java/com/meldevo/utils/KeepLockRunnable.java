/*
 * Runs on its own thread while the owner OblafenTimer holds a partial wake lock. It executes the
 * earliest uncanceled task whenever it is due within 200 ms and sleeps in 200 ms steps while it is
 * due within 3 s; it stops when no task is left or the earliest is further away. It then re-arms
 * the owner's alarm and holds the lock 2 s longer. Finally it clears keepLockActive, releases the
 * lock and lets the owner start a new runner.
 */
package com.meldevo.utils;

import java.util.Date;

class KeepLockRunnable extends DelayedTask {

	boolean cancelled = false;
	final OblafenTimer owner;

	KeepLockRunnable(OblafenTimer owner) {

		this.owner = owner;
	}

	@Override
	public void doRun() {

		try {
			try {

				synchronized (owner.taskLock) {

					owner.keepLockActive = true;
				}

				for (;;) {

					final OblafenTimerTask firstTask = owner.findFirstTask();
					Log.log("OblafenTimer: KeepLockRunnable: firstTask=", firstTask);

					if (null == firstTask) {

						break;
					}

					final long currentTime = System.currentTimeMillis();
					if (firstTask.timestampToExecute < (currentTime + 200)) {

						// next timer task is due within 200 milliseconds, execute it
						Log.log("OblafenTimer: KeepLockRunnable: execute task");
						firstTask.execute();

					} else if(firstTask.timestampToExecute < (currentTime + 3000)) {
						Log.log("OblafenTimer: KeepLockRunnable: sleep");

						// next timer task is due within 3 seconds, keep the wake lock and sleep
						try { Thread.sleep(200); } catch(Exception e) { e.printStackTrace(); }

					} else {
						// next timer task is far ahead
						Log.log("OblafenTimer: KeepLockRunnable: task is too far ahead, ignore (next task execution time: ",
								owner.timeFormat.format(new Date(firstTask.timestampToExecute)), ")");
						break;
					}
				}

				owner.setAlarm();

				owner.keepLockActive = false;
				
			} catch (Exception e) {

				e.printStackTrace();
				// Returning still runs the finally block, so the lock is released on failure too.
				return;
			}
			
			try {
				
				Thread.sleep(2000);
				
			} catch (Exception e) {}

		} finally {
			
			owner.keepLockActive = false;
			owner.releasePowerLock();
			owner.onKeepLockFinished();
			Log.logMessage("OblafenTimer: KeepLockRunnable: terminated");
		}
	}
}
