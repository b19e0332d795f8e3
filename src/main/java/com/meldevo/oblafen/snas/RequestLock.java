/*
 * Wait/notify holder for one request: block waits up to 30 seconds or until unblock is called, and
 * the public fields carry the outcome.
 */
package com.meldevo.oblafen.snas;

class RequestLock {
	private static final int WAIT_TIME = 1000 * 30;	
	public boolean success;
	public int cmdId;
	public String response;

	synchronized void block() {
		try { wait(WAIT_TIME);
		} catch (InterruptedException e) {e.printStackTrace(); }
	}

	synchronized void unblock() {notify(); }
}
