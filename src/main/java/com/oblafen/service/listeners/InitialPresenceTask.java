/*
 * Publishes the initial presence through the current singleton, logging any failure.
 */
package com.oblafen.service.listeners;

import com.meldevo.utils.DelayedTask;
import com.meldevo.utils.Log;

import oblafen.OblafenException;

/**
 * publishes the initial presence
 */
class InitialPresenceTask extends DelayedTask {

	@Override
	public void doRun() {
		// After shutdown this is null and the resulting exception is caught below.
		final ClientSession controller = ClientSession.getInstance();
		try {
			Log.log("OblafenController: InitialPubAndSubTask: publishInitialPresence");
			controller.prepareInitialPresence();
			controller.publishInitialPresence();
		} catch (Exception e) {
            Log.logExceptionDetails(e, "InitialPubAndSubTask: FAILED TO PUBLISH PRESENCE");
		}
	}
}
