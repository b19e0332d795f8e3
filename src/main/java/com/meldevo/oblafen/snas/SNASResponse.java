/*
 * Plain holder for a result flag, a provisioning URL and a reason string.
 */
package com.meldevo.oblafen.snas;

class SNASResponse {
	static final String USER_NOT_PROVISIONNED = "userNotProvisioned";
	boolean result;
	String  provUrl;
	String  reason;
}
