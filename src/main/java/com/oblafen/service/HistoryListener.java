/*
 * Turns new history entries into broadcasts and returns whether each entry was already read.
 * Unread entries of any type go out as NEW_HISTORY_ENTRY with the entry itself attached. Read chat
 * entries go out as NEW_CHAT_ENTRY without it. Updates to existing entries are ignored.
 */
package com.oblafen.service;

import android.content.Intent;

import oblafen.history.GroupChatEntry;
import oblafen.history.HistoryEntry;

class HistoryListener implements oblafen.history.HistoryListener {

	final ListenerRegistry service;

	HistoryListener(final ListenerRegistry s) {
		service = s;
	}

	@Override
	public void onGroupChatEntryUpdated(final GroupChatEntry arg0) {
	}

	@Override
	public void onHistoryEntryUpdated(final HistoryEntry arg0) {
	}

	@Override
	public boolean onNewHistoryEntry(final HistoryEntry e) {
		if (!e.read) {
			final Intent intent = new Intent();
			intent.setAction("com.oblafen.service.history.NEW_HISTORY_ENTRY");
			intent.putExtra("entry", e);
			intent.putExtra("remote_uri", e.remoteUri);
			intent.putExtra("display_name", e.remoteName);
			if (e.content != null) {
				intent.putExtra("content", e.content);
			}
			// The numeric type is translated through ListenerRegistry.serviceTypes only when it is
			// a valid index into that array. An out-of-range type leaves the "type" extra unset
			// instead of throwing.
			if (e.type > -1 && e.type < ListenerRegistry.serviceTypes.length) {
				intent.putExtra("type",
						ListenerRegistry.serviceTypes[e.type]);
			}
			service.broadcastIntent(intent);
		}

		// This condition and the unread check above exclude each other, so one entry yields at
		// most one broadcast.
		if (e.read && e.type == HistoryEntry.TYPE_CHAT) {
			final Intent intent = new Intent();
			intent.setAction("com.oblafen.service.history.NEW_CHAT_ENTRY");
			intent.putExtra("remote_uri", e.remoteUri);
			intent.putExtra("display_name", e.remoteName);
			if (e.content != null) {
				intent.putExtra("content", e.content);
			}
			if (e.type > -1 && e.type < ListenerRegistry.serviceTypes.length) {
				intent.putExtra("type",
						ListenerRegistry.serviceTypes[e.type]);
			}
			service.broadcastIntent(intent);
		}

		// Returns the entry's read flag, so every unread entry that was just broadcast returns
		// false.
		return e.read;
	}

}
