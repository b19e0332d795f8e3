/*
 * Callback for service failures (code, subcode, message) and state changes.
 */
package com.oblafen.service;

public interface OblafenServiceCallback {
	void onOblafenServiceFailure(int errCode, int errSubCode, String errMsg);
	void onOblafenServiceStateChanged(int newState);
}
