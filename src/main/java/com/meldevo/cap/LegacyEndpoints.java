/*
 * Legacy CAP paths, chosen when Cap.ApiVersion is not "2", with one PHP script per upload type.
 */
package com.meldevo.cap;

class LegacyEndpoints implements CapEndpoints {
	@Override
	public String getStatsPath() {
		return "reportstatssender.php";
	}

	@Override
	public String getDebugPath() {
		return "postdebug.php";
	}

}
