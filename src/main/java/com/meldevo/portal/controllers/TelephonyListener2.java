package com.meldevo.portal.controllers;

/**
 * Foreground callback of a screen; the base activities call it from onResume.
 */
public interface TelephonyListener2
{
	/**
	 * Runs on the UI thread each time the screen returns to the foreground.
	 */
	public void onForeground();
}
