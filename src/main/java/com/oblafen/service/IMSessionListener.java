/*
 * Reports chat sessions starting and ending as broadcasts keyed by session id. Each incoming
 * session is announced along with its group-chat flag. A state change is announced only when its
 * boolean argument is true. Message and participant callbacks do nothing.
 */
package com.oblafen.service;

import android.content.Intent;

import oblafen.im.IMParticipant;

class IMSessionListener implements oblafen.im.IMSessionListener {

	final ListenerRegistry service;

	IMSessionListener(final ListenerRegistry s) {
		service = s;
	}

	@Override
	public void onInstantMessageFailed(final String arg0, final String arg1,
			final int arg2, final String arg3) {
	}

	@Override
	public void onInstantMessageReceived(final String arg0,
			final boolean arg1, final String arg2, final String arg3,
			final byte[] arg4, final String arg5) {
	}

	@Override
	public void onInstantMessageSuccessful(final String arg0, final String arg1) {
	}

	@Override
	public void onParticipantsUpdate(final String arg0, final IMParticipant[] arg1) {
	}

	@Override
	public void onSessionStateChanged(final String sessionId, final boolean e,
			final int arg2) {
		// Only the boolean decides whether to broadcast: the int argument is ignored, and a false
		// value sends nothing.
		if (e) {
			final Intent intent = new Intent();
			intent.setAction("com.oblafen.service.im.GROUP_IM_SESSION_ENDED");
			intent.putExtra("session_id", sessionId);
			service.broadcastIntent(intent);
		}
	}

	@Override
	public void onIncomingChatSession(final String sessionId,
			final boolean isGroupChat) {
		final Intent intent = new Intent();
		intent.setAction("com.oblafen.service.im.INCOMING_IM_SESSION");
		intent.putExtra("session_id", sessionId);
		intent.putExtra("is_group_chat", isGroupChat);
		service.broadcastIntent(intent);
	}

}
