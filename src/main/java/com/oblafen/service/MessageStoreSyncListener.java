/*
 * Broadcasts SYNC_COMPLETE, with no extras, when a message store sync finishes; the sync start and
 * sync failure callbacks send nothing.
 */
package com.oblafen.service;

import android.content.Intent;

import oblafen.chat.MessageStoreListener;

class MessageStoreSyncListener implements MessageStoreListener {

	final ListenerRegistry service;

	MessageStoreSyncListener(final ListenerRegistry s) {
		service = s;
	}

	@Override
	public void onSyncCompleted() {
		final Intent intent = new Intent("com.oblafen.service.im.SYNC_COMPLETE");
		service.broadcastIntent(intent);

	}

	@Override
	public void onSyncFailed(final int arg0, final String arg1) {
	}

	@Override
	public void onSyncStarted() {
	}
}
