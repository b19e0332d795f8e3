package com.meldevo.beam.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.oblafen.stack.AppHost;
import com.meldevo.oblafen.stack.ShadowClientLicensing;
import com.oblafen.service.listeners.ClientSession;

import java.util.List;

import oblafen.history.HistoryEntry;
import oblafen.history.HistoryService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The launcher badge behind the licence check, in OTT mode (no phone IMS API here), where the call
 * history is the app's own store: a missed call that the service stores there brings the badge to
 * the count of new missed calls.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BeamApp.class, shadows = ShadowClientLicensing.class)
public class MissedCallBadgeJobTest {

	/**
	 * lastBadgeCount looks for broadcasts with this action.
	 */
	private static final String BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

	@Test
	public void missedCallStoredInOttModeUpdatesTheBadge() throws Exception {
		AppHost host = AppHost.startBehindLicence();
		assertTrue(BeamApp.isOttMode(host.app));
		host.bindable(V4BService.class);
		// Waits for the badge at zero first, so the 1 below comes from the stored missed call and
		// not from start-up.
		host.until(() -> lastBadgeCount(host) == 0);

		// What the service stores when the stack ends an incoming call that was not answered.
		HistoryEntry missed = new HistoryEntry();
		missed.remoteUri = "sip:+15551230001@ims.example.net";
		missed.remoteName = "Ann";
		missed.type = HistoryEntry.TYPE_VOIP_CALL;
		missed.outgoing = false;
		missed.timestamp = System.currentTimeMillis();
		missed.content2 = "0";
		missed.extra |= 4;
		missed.read = false;
		HistoryService history = (HistoryService) ClientSession.getClient().getService("history");
		history.saveCallLogToNativeAdressBook(missed);

		host.until(() -> lastBadgeCount(host) == 1);
	}

	/** The count of the last badge update broadcast, or -1 if none was sent. */
	private static int lastBadgeCount(AppHost host) {
		List<Intent> sent = shadowOf(host.app).getBroadcastIntents();
		// Scans from the newest broadcast, so an earlier badge update with another count does not
		// answer.
		for (int i = sent.size() - 1; i >= 0; i--) {
			if (BADGE_COUNT_UPDATE.equals(sent.get(i).getAction())) {
				return sent.get(i).getIntExtra("badge_count", -1);
			}
		}
		// -1 while no update has been sent, so a wait for 0 or 1 keeps waiting.
		return -1;
	}
}
