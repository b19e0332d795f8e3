package com.meldevo.utils;

import java.util.Timer;

/**
 * The one java.util.Timer the process shares for short timeouts and periodic tasks.
 */
public final class SharedTimer {

	private static Timer timer;

	private SharedTimer() {
	}

	public static synchronized Timer getTimer() {

		if (timer == null) {
			// A daemon thread, so pending tasks do not keep the process alive.
			timer = new Timer("SharedTimer", true);
		}
		return timer;
	}
}
