/*
 * Holds one video state and the time it was stored. isFresh is true for under 60 seconds; for
 * example, something stored at 1000 ms is fresh until 60999 ms.
 */
package com.meldevo.android.verizon.ims.api.service;

class CapabilityCache {
	int capability;
	long timestamp;
	private static final long MAX_CACHE_DURATION = 60000L; 
	
	public boolean isFresh(){
		long elaspedTime = System.currentTimeMillis() - timestamp;
		return elaspedTime < MAX_CACHE_DURATION;
	}
	
	public CapabilityCache(int capability) {
		super();
		this.capability = capability;
		this.timestamp = System.currentTimeMillis();
	}
}
