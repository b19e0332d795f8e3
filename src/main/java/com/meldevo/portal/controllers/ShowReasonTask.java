/*
 * Delayed task that shows a codec error toast for a message id, with the session's response reason
 * as detail.
 */
package com.meldevo.portal.controllers;

import com.meldevo.beam.views.BeamToasts;

import com.meldevo.utils.DelayedTask;

import oblafen.mmtel.MMtelSession;

class ShowReasonTask extends DelayedTask {
	final VoiceCallHandler controller;
	final MMtelSession session;

	final int messageId;

	ShowReasonTask(VoiceCallHandler _controller, MMtelSession _session, int _messageId) {
		controller = _controller;
		session = _session;
		messageId = _messageId;
	}

	public void doRun() {
		// The reason is read when the task runs, not when it is built; a null or empty reason
		// shows nothing.
		final String reason = session.getResponseReason();
		if (reason == null || reason.isEmpty())
			return;

		BeamToasts.showCodecErrorDetail(UIController.getAppContext(), messageId, reason);
	}
}
