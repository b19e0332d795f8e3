package com.meldevo.portal.controllers;

import java.util.TimerTask;

/**
 * Delayed follow-up of a diverted video call: posts the same task to the UI thread that the
 * undelayed path runs there directly.
 */
class DivertHangupTask extends TimerTask {
	final VoiceCallHandler controller;

	DivertHangupTask(VoiceCallHandler _controller) {
		controller = _controller;
	}

	@Override
	public void run() {
		// A TimerTask runs on the timer thread; posting moves the work to the UI thread.
		UIController.getHandler().post(new NoopTask(controller));
	}
}
