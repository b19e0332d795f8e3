package com.meldevo.portal.controllers;

/**
 * Receives wifi signal strength changes.
 */
public interface SignalListener {

	/**
	 * level is one of WifiSignalStrengthManager's level constants. -1 (noSignal) is never
	 * delivered.
	 */
	public void onSignalChanged(int level);

}
