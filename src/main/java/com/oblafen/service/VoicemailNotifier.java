package com.oblafen.service;

import android.content.Intent;

import oblafen.voicemail.VoicemailListener;

/**
 * Turns voicemail events into a broadcast sent through the registry, carrying the unread count as
 * "number"; a count of zero or less sends nothing.
 */
class VoicemailNotifier implements VoicemailListener {

	final ListenerRegistry service;
	
	VoicemailNotifier(ListenerRegistry service) {
		this.service = service;
	}
	
	@Override
	public void onNewVoicemail(int unreadCount) {
		if (unreadCount > 0) {
			Intent voicemail = new Intent();
			voicemail.setAction("com.oblafen.service.voicemail.NEW_VOICEMAIL");
			voicemail.putExtra("number", unreadCount);
			service.broadcastIntent(voicemail);
		}
	}

}
