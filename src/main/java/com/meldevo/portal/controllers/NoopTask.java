/*
 * Delayed task that holds a VoiceCallHandler and does no work when run.
 */
package com.meldevo.portal.controllers;

import com.meldevo.utils.DelayedTask;

class NoopTask extends DelayedTask {
	final VoiceCallHandler controller;

	NoopTask(VoiceCallHandler _controller) {
		controller = _controller;
	}

	public void doRun() {
	}
}
