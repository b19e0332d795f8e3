/*
 * Builds the service under Robolectric and feeds its HistoryListener an unread VoIP call entry. It
 * then checks that exactly one broadcast with the history action went out, carrying the entry's
 * remote URI in its "remote_uri" extra.
 */
package com.oblafen.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import oblafen.history.HistoryEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A new entry of the stack's history (a missed call here) is announced to the app's receivers.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryListenerTest {

	@Test
	public void aNewUnreadEntryIsAnnouncedToTheApp() {
		// The created service is the context that ListenerRegistry wraps for the listener.
		OblafenService service = Robolectric.buildService(OblafenService.class).create().get();
		HistoryListener history = new HistoryListener(new ListenerRegistry(service));
		HistoryEntry missed = new HistoryEntry();
		missed.type = HistoryEntry.TYPE_VOIP_CALL;
		missed.read = false;
		missed.remoteUri = "tel:+15551234567";
		missed.remoteName = "Ann Lee";

		history.onNewHistoryEntry(missed);

		List<Intent> announced = new ArrayList<Intent>();
		// The shadow records broadcasts of any action, so only those with the history action are
		// kept. Other broadcasts then do not change the count.
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("com.oblafen.service.history.NEW_HISTORY_ENTRY".equals(sent.getAction())) {
				announced.add(sent);
			}
		}
		// A single entry must give exactly one announcement.
		assertEquals(1, announced.size());
		assertEquals("tel:+15551234567", announced.get(0).getStringExtra("remote_uri"));
	}
}
