package com.meldevo.android.verizon.ims.api.service;

import com.meldevo.utils.Log;

/**
 * One pending "put the foreground call on hold" step: the thread placing or answering a call
 * waits in await() until notifyHoldComplete is given this session id, or until the hold timeout
 * of the configuration has passed. Either way it then leaves the service's pending list.
 */
public class HoldActionMutex {

	/**
	 * Must be set before notifyHoldComplete can match anything; while it is null, every
	 * notification is ignored.
	 */
	String sessionId;

	private final TelephonyServiceVerizon telephonyService;
	private boolean isHoldComplete;

	HoldActionMutex(TelephonyServiceVerizon telephonyService) {
		this.telephonyService = telephonyService;
	}

	public void await() {
		long timeout = telephonyService.getConfigurationVerizon().getTimeOutHoldCall();
		// The deadline is fixed once, so an early wake-up only shortens the next wait. Example: a
		// 3000 ms timeout woken after 1000 ms without completion waits at most 2000 ms more. A
		// timeout of 0 or less does not wait at all, which also keeps wait(0) from blocking
		// forever.
		long end = System.currentTimeMillis() + timeout;
		try {
			synchronized (this) {
				long left = timeout;
				while (!isHoldComplete && left > 0) {
					wait(left);
					left = end - System.currentTimeMillis();
				}
			}
		} catch (InterruptedException e) {
			// The interrupt is restored for the caller, and the wait ends early.
			Thread.currentThread().interrupt();
		} finally {
			Log.log("HoldActionMutex: await: sessionId=", sessionId, ", isHoldComplete=", isHoldComplete);
			// Runs on every exit, including timeout and interrupt. notifyHoldComplete may already
			// have removed this action.
			telephonyService.removeHoldAction(this);
		}
	}

	public void notifyHoldComplete(String sessionId) {
		if (this.sessionId != null && this.sessionId.equals(sessionId)) {
			synchronized (this) {
				isHoldComplete = true;
				notifyAll();
			}
			telephonyService.removeHoldAction(this);
		}
	}
}
