/*
 * Timer task that holds the VoiceCallHandler it was built with; run does nothing.
 */
package com.meldevo.portal.controllers;

import java.util.TimerTask;

class IdleTimerTask extends TimerTask {
	final VoiceCallHandler controller;

	IdleTimerTask(VoiceCallHandler _controller) {
		controller = _controller;
	}

	public void run() {
	}
}
