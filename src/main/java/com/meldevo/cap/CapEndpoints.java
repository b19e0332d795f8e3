/*
 * Relative CAP paths for stats and debug uploads, appended to a base URL.
 */
package com.meldevo.cap;

public interface CapEndpoints {
	public String getStatsPath();

	public String getDebugPath();
}
