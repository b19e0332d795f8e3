package com.meldevo.utils.events;

/**
 * The delay before the next retry of a failed provisioning step: it doubles with each retry, from
 * one minute up to an hour, and starts again at one minute once a step succeeds.
 */
public class EventHelper {

	static final long FIRST_RETRY_DELAY = 60 * 1000L;
	static final long MAX_RETRY_DELAY = 60 * 60 * 1000L;

	private long nextRetryDelay = FIRST_RETRY_DELAY;

	public synchronized long getRetryDelay() {

		long delay = nextRetryDelay;
		// Doubling gives 1, 2, 4, 8, 16 and 32 minutes, then 60 minutes on every call after that.
		nextRetryDelay = Math.min(nextRetryDelay * 2, MAX_RETRY_DELAY);
		return delay;
	}

	public synchronized void resetRetryDelay() {

		nextRetryDelay = FIRST_RETRY_DELAY;
	}
}
