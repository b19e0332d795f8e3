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
		if (!e.isNew) {
			final Intent intent = new Intent();
			intent.setAction("com.oblafen.service.history.NEW_HISTORY_ENTRY");
			intent.putExtra("entry", e);
			intent.putExtra("remote_uri", e.number);
			intent.putExtra("display_name", e.displayName);
			if (e.conversationId != null) {
				intent.putExtra("content", e.conversationId);
			}
			if (e.type > -1 && e.type < ListenerRegistry.serviceTypes.length) {
				intent.putExtra("type",
						ListenerRegistry.serviceTypes[e.type]);
			}
			service.broadcastIntent(intent);
		}

		if (!e.isNew && e.type == HistoryEntry.TYPE_CHAT) {
			final Intent intent = new Intent();
			intent.setAction("com.oblafen.service.history.NEW_CHAT_ENTRY");
			intent.putExtra("remote_uri", e.number);
			intent.putExtra("display_name", e.displayName);
			if (e.conversationId != null) {
				intent.putExtra("content", e.conversationId);
			}
			if (e.type > -1 && e.type < ListenerRegistry.serviceTypes.length) {
				intent.putExtra("type",
						ListenerRegistry.serviceTypes[e.type]);
			}
			service.broadcastIntent(intent);
		}

		return e.isSeen;
	}

}
