/*
 * Turns the two ServiceListener callbacks into broadcasts, each with a fixed action and no extras.
 * Each broadcast is handed to the ListenerRegistry given at construction.
 */
package com.oblafen.service;

import android.content.Intent;

import oblafen.listener.ServiceListener;

class CabSyncListener implements ServiceListener {

	final ListenerRegistry service;

	CabSyncListener(final ListenerRegistry s) {
		service = s;
	}

	@Override
	public void notifyReady() {
		final Intent intent = new Intent("com.oblafen.service.cab.CAB_SYNC_COMPLETE");
		service.broadcastIntent(intent);
	}

	@Override
	public void notifyClosed() {
		final Intent intent = new Intent(
				"com.oblafen.service.cab.CAB_DELETE_CONFIRMATION");
		service.broadcastIntent(intent);
	}

}
