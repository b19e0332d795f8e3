/*
 * Delayed task that hangs up the controller's foreground call, if any.
 */
package com.oblafen.service.listeners;

import com.meldevo.utils.DelayedTask;

class HangUpForegroundCallTask extends DelayedTask {
	ClientSession controller;
	@Override
	public void doRun() {
		controller.hangUpCall(controller.getForegroundCall3());
	}
}
