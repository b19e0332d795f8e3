/*
 * Delayed task that, when run, shows a codec error toast for the stored message id in the
 * application context.
 */
package com.meldevo.portal.controllers;

import com.meldevo.beam.views.BeamToasts;

import com.meldevo.utils.DelayedTask;

class ShowMessageTask extends DelayedTask {
	final VoiceCallHandler controller;
	final int messageId;

	ShowMessageTask(VoiceCallHandler _controller, int _messageId) {
		controller = _controller;
		messageId = _messageId;
	}

	public void doRun() {
		BeamToasts.showCodecError(UIController.getAppContext(), messageId);
	}
}
