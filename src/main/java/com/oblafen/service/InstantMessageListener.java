/*
 * Forwards received instant messages, one kind of failed send, and voicemail indicators as
 * broadcasts. For a received message, the value returned by the registry's stripParameters becomes
 * the Intent type, and the full content type is kept as an extra. Disposition notifications and
 * stored-message callbacks are ignored.
 */
package com.oblafen.service;

import android.content.Intent;

import com.meldevo.utils.Log;

import java.util.Map;

import oblafen.im.IMListener;

class InstantMessageListener implements IMListener {

	final ListenerRegistry service;

	InstantMessageListener(final ListenerRegistry s) {
		service = s;
	}

	@Override
	public void onDispositionNotification(final String arg0, final String arg1,
			final String arg2, final int arg3) {
	}

	@Override
	public void onInstantMessageReceived(final String messageId, final String contactUri,
			final String displayName, final byte[] data, final String contentType,
			final Map mapData) {
		Log.logMessage("IntentNoficationHandler: onInstantMessageReceived: contentType=",
				contentType);

		final Intent intent = new Intent();
		intent.setAction("com.oblafen.service.im.INCOMING_IM_MESSAGE");
		// The Intent type takes part in Intent filter matching. The original content type string,
		// unchanged, still travels in "content_type".
		intent.setType(service.stripParameters(contentType));
		intent.putExtra("remote_uri", contactUri);
		intent.putExtra("content_type", contentType);
		// A null payload or display name is left out rather than stored, so receivers must handle
		// the missing extra. The message id and map are not forwarded at all.
		if (data != null) {
			intent.putExtra("data", data);
		}
		if (displayName != null) {
			intent.putExtra("display_name", displayName);
		}
		service.broadcastIntent(intent);
	}

	@Override
	public void onInstantMessageSentConfirmation(final String messageId,
			final boolean successful, final int errorCode, final String errorMessage) {
		// Only a failure with error code -10 is broadcast. Successes and all other error codes are
		// dropped.
		if (!successful && errorCode == -10) {
			final Intent intent = new Intent();
			intent.setAction("com.oblafen.service.im.ACTION_OUTGOING_IM_FAILED");
			intent.putExtra("errorCode", errorCode);
			intent.putExtra("messageId", messageId);
			service.broadcastIntent(intent);
		}
	}

	@Override
	public void onMessageStored(final String arg0, final String arg1, final String arg2) {
	}

	@Override
	public void onPendingVoicemailIndicator(final int vmIndicator, final String remoteUri) {
		final Intent intent = new Intent();
		intent.setAction("com.oblafen.service.im.INCOMING_VOICEMAIL_INDICATOR");
		intent.putExtra("count", vmIndicator);
		intent.putExtra("info", remoteUri);
		service.broadcastIntent(intent);
	}

}
