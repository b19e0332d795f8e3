/*
 * Announces incoming custom sessions as INCOMING_SESSION broadcasts; custom state changes and
 * session data are ignored.
 */
package com.oblafen.service;

import android.content.Intent;
import android.os.Bundle;

import com.meldevo.utils.Log;


class SessionListener implements oblafen.session.SessionListener {

	final ListenerRegistry service;

	SessionListener(final ListenerRegistry s) {
		service = s;
	}

	@Override
	public void onCustomSessionStateChanged(final String arg0, final int arg1) {
	}

	@Override
	public void onSessionDataReceived(final String arg0, final String arg1,
			final byte[] arg2) {
	}

	@Override
	public void onSessionReceived(final String sessionId,
			final String initiator, final String featureTag) {
		try {
			Log.log("IntentNotificationHandler:",
					" SessionServiceListenerImpl : sessionId : ", sessionId,
					" initiator=", initiator, " featureTag=", featureTag);

			final Intent intent = new Intent();
			intent.setAction("com.oblafen.service.session.INCOMING_SESSION");
			// The feature tag also serves as the Intent's MIME type, so receivers can filter on
			// it; it is repeated inside the bundle.
			intent.setType(featureTag);
			final Bundle bundle = new Bundle();
			bundle.putString("sessionId", sessionId);
			bundle.putString("featureTag", featureTag);
			bundle.putString("initiator", initiator);
			// Session details travel in a nested Bundle under the "Bundle" key rather than as
			// top-level extras, so receivers must unpack that bundle first.
			intent.putExtra("Bundle", bundle);

			service.broadcastIntent(intent);
		} catch (final Exception e) {
			// Any exception from logging, building or broadcasting is printed here and goes no
			// further.
			e.printStackTrace();
		}
	}

}
