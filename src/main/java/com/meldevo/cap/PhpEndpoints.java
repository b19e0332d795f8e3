/*
 * CAP paths for Cap.ApiVersion "2", routed through index.php by the r query parameter.
 */
package com.meldevo.cap;

class PhpEndpoints implements CapEndpoints {
	@Override
	public String getStatsPath() {
		return "index.php?r=post/stat";
	}

	@Override
	public String getDebugPath() {
		return "index.php?r=post/debug";
	}

}
