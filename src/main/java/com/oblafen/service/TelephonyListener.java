/*
 * Turns telephony state changes into broadcasts. On every change it first checks for a ringing
 * call. If there is one, it announces it according to the config's nativePhoneMode: either to the
 * native phone as an IMS incoming-call Intent, or as an incoming voice or video call broadcast. It
 * then broadcasts the raw new state. All other telephony callbacks are empty.
 */
package com.oblafen.service;

import android.content.Intent;

import com.oblafen.service.listeners.ClientSession;
import com.meldevo.utils.Log;

import oblafen.mmtel.MMtelSession;
import oblafen.telephony.DialogInfo;
import oblafen.telephony.TelephonyService;
import oblafen.telephony.TelephonyServiceListener;

/**
 * This listener can be notified asynchronously by OBLAFEN platform, for
 * notification on Telephony and call state.
 */
class TelephonyListener implements TelephonyServiceListener {

	final ListenerRegistry service;

	TelephonyListener(final ListenerRegistry s) {
		service = s;
	}

	@Override
	public void onCallDiverted(final String arg0, final String arg1, final String arg2) {
	}

	@Override
	public void onRemoteCallStateChanged() {
	}

	@Override
	public void onCallReplaced() {
	}

	@Override
	public void onDialogSubscribeEvent(final DialogInfo[] arg0) {
	}

	@Override
	public void onConfCallEvent(final String arg0, final int arg1, final String arg2,
			final String arg3) {
	}

	@Override
	public void onRttReceivedEvent(final String arg0, final String arg1) {
	}

	@Override
	public void onDialStringResult(final boolean arg0, final String arg1) {
	}

	@Override
	public void onTelephonyStateChanged(final int newState) {
		Log.log("IntentNotificationHandler :", " TelephonyServiceListenerImpl : newState : ", newState);
		// while a call is ringing, announce the incoming call first
		final TelephonyService telephonyService = ClientSession.getInstance().getTelephonyService();
		// This lookup is outside the try, so an exception from it ends the method before the state
		// broadcast is sent.
		if (telephonyService.isCallRinging()) {
			try {
				final Intent intent = new Intent();

				final TelephonyService ts = (TelephonyService) service.getOblafenInstance().getService("telephony");
				final MMtelSession mmtelSession = ts.getRingingCall();
				final String remoteURI = mmtelSession.getRemoteURI();
				final String remoteName = mmtelSession.getRemoteDisplayName();
				final int mediaType = mmtelSession.getVideoMediaType();

				// In native phone mode the call goes out through broadcastWithoutPermission and
				// the app-level incoming-call broadcast is skipped. The session id is placed in
				// both extras.
				if (service.service.getConfig().nativePhoneMode) {
					Log.logMessage("IntentNotificationHandler: onTelephonyStateChanged: will be handle by the native phone");
					Intent imsIntent = new Intent("com.android.phone.IMS_INCOMING_CALL");
					imsIntent.putExtra("android:sipCallID", mmtelSession.getSessionId());
					imsIntent.putExtra("android:sipOfferSD",  mmtelSession.getSessionId());
					service.broadcastWithoutPermission(imsIntent);
				} else {	
					// Media type 0 is reported as a voice call, and any other value is treated as
					// video.
					if (mediaType == 0) {
						intent.setAction("com.oblafen.service.mmtel.INCOMING_VOICE_CALL");
					} else {
						intent.setAction("com.oblafen.service.mmtel.INCOMING_VIDEO_CALL");
					}			
					intent.putExtra("remote_uri", remoteURI);
					if (remoteName != null) {
						intent.putExtra("remote_name", remoteName);
					}				
					service.broadcastIntent(intent);
				}
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}

		// Sent after the ringing branch, even when that branch threw, so receivers get any
		// incoming-call Intent before this state change.
		final Intent intent = new Intent();
		intent.setAction("com.oblafen.service.mmtel.call.state.changed");
		intent.putExtra("new_state", newState);
		service.broadcastIntent(intent);
	}

}
