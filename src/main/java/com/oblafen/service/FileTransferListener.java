/*
 * Broadcasts file-transfer events through the ListenerRegistry. Incoming sessions are announced
 * directly. A successful completion is looked up in the client's "ft2" service to choose between
 * the outgoing and incoming completion actions, and both carry the transfer id under "session_id".
 * Failure, progress, state-change and location callbacks are ignored.
 */
package com.oblafen.service;

import android.content.Intent;

import com.oblafen.service.listeners.ClientSession;
import com.meldevo.utils.Log;

import oblafen.OblafenClient;
import oblafen.ft2.FileTransferInfo;
import oblafen.ft2.FileTransferSerializedService;
import oblafen.ft2.LocationShareInfo;

class FileTransferListener implements oblafen.ft2.FileTransferListener {

	final ListenerRegistry service;

	FileTransferListener(final ListenerRegistry s) {
		service = s;
	}

	@Override
	public void onFileTransferComplete(final String ftId,
			final boolean isSucessful, final int errorCode) {
		try {
			Log.log("IntentNotificationHandler : onFileTransferComplete ftId=",
					ftId, ", isSucessful=", isSucessful, ", errorCode=",
					errorCode);
			// A failed completion produces no broadcast; its error code reaches only the log.
			if (isSucessful) {
				// Without an active client the transfer's direction cannot be looked up, so
				// nothing is sent.
				final OblafenClient oblafenClient = ClientSession.getClient();
				if (oblafenClient != null) {
					final FileTransferSerializedService ft = (FileTransferSerializedService) oblafenClient
							.getService("ft2");
					// Any Exception from the service lookup, the cast or reading the transfer info
					// is caught below and only printed, so none escapes to the caller.
					final FileTransferInfo fti = ft.getFileTransferInfo(ftId);
					if (fti.isOutgoing) {
						final Intent intent = new Intent();
						intent.setAction("com.oblafen.service.im.OUTGOING_FT_COMPLETED");
						intent.putExtra("session_id", ftId);
						service.broadcastIntent(intent);
					} else {
						final Intent intent = new Intent();
						intent.setAction("com.oblafen.service.im.INCOMING_FT_COMPLETED");
						intent.putExtra("session_id", ftId);
						service.broadcastIntent(intent);
					}
				}
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFileTransferFailed(final String arg0) {
	}

	@Override
	public void onFileTransferProgress(final String arg0, final double arg1) {
	}

	@Override
	public void onFileTransferStateChanged(final String arg0) {
	}

	@Override
	public void onIncomingFileTransfer(final String sessionId) {
		final Intent intent = new Intent();
		intent.setAction("com.oblafen.service.im.INCOMING_FT_SESSION");
		intent.putExtra("session_id", sessionId);
		service.broadcastIntent(intent);
	}

	@Override
	public void onLocationPullReceived(final String arg0, final String arg1) {
	}

	@Override
	public void onLocationShareReceived(final LocationShareInfo arg0) {
	}

}
