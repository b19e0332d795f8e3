/*
 * Stores a contact with one work phone number in the app's own contacts, then saves an incoming
 * call from that number to the call history. The test waits until the history tab's top row shows
 * the contact's name, then clicks that row and waits for the in-call fragment. The two helpers
 * find the tab and its top row again from the front activity on each call, so every poll of
 * host.until sees the current views.
 */
package com.meldevo.beam.views;

import static org.junit.Assert.assertNull;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.oblafen.stack.AppHost;
import com.meldevo.oblafen.stack.ShadowClientLicensing;
import com.oblafen.service.listeners.ClientSession;
import com.pelvatix.v4b.R;

import java.util.ArrayList;

import oblafen.contacts.BroadworksClient;
import oblafen.contacts.model.ContactDetail;
import oblafen.contacts.model.ContactType;
import oblafen.contacts.model.HeaderType;
import oblafen.contacts.model.PhoneContact;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Behind the licence check, a tap on a call in HomeActivity's call-history tab from a contact in
 * the app's contacts calls the contact back: the in-call screen opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BeamApp.class, shadows = ShadowClientLicensing.class)
public class CallBackFromHistoryJobTest {

	@Test
	public void tappingTheCallOfAKnownContactPlacesTheCall() throws Exception {
		AppHost host = AppHost.startBehindLicence();
		// The contact is built as a list of field entries: a root entry carrying the names, then a
		// phone entry, both under the work header.
		ContactDetail root = new ContactDetail();
		root.contactType = ContactType.CONTACT_ROOT_TYPE;
		root.headerType = HeaderType.HEADER_WORK;
		root.firstName = "Cid";
		root.lastName = "Moss";
		root.displayName = "Cid Moss";
		PhoneContact phone = new PhoneContact();
		phone.contactType = ContactType.CONTACT_PHONE_TYPE;
		phone.headerType = HeaderType.HEADER_WORK;
		phone.unformattedNumber = "+15553019876";
		phone.numberType = 2;
		ArrayList fields = new ArrayList();
		fields.add(root);
		fields.add(phone);
		// stored in the app's own contacts as the contact editor's save task stores a new contact
		BroadworksClient store = new BroadworksClient(host.app);
		// The contact id is whatever deleteStale(true) returns. It is set before updateEntry, so
		// the stored entry carries it.
		root.contactId = store.deleteStale(true);
		root.isCustom = true;
		store.updateEntry(root, fields, true);
		// The history service is looked up by name on the client that ClientSession holds and is
		// cast to its concrete type.
		HistoryService history = (HistoryService) ClientSession.getClient().getService("history");
		HistoryEntry call = new HistoryEntry("", HistoryEntry.TYPE_VOIP_CALL);
		call.remoteUri = "sip:+15553019876@ims.example.net";
		call.remoteName = "Cid Moss";
		call.outgoing = false;
		call.read = true;
		call.timestamp = System.currentTimeMillis();
		call.content2 = "42";
		history.saveCallLogToNativeAdressBook(call);
		// The order matters: top() dereferences the tab's view, so callTab must be non-null first,
		// and the row must be bound before its name view is read.
		host.until(() -> callTab(host) != null && top(host) != null
				&& "Cid Moss".equals(((TextView) top(host).itemView.findViewById(R.id.name_text)).getText().toString()));
		FragmentActivity home = (FragmentActivity) host.front();
		// Proves no in-call screen exists before the click, so the later wait shows that the click
		// opened it.
		assertNull(home.getSupportFragmentManager().findFragmentByTag("DIALER_INCALL"));

		// Calls the fragment's click handler directly with the top row's view and position 0, not
		// by a touch event.
		callTab(host).onListItemClick(top(host).itemView, 0);

		host.until(() -> home.getSupportFragmentManager().findFragmentByTag("DIALER_INCALL") != null);
	}

	private static CallHistoryFragment callTab(AppHost host) {
		// Returns the first CallHistoryFragment that has a view; a tab whose view is not created
		// yet is skipped, and null means none qualifies.
		for (Fragment tab : ((FragmentActivity) host.front()).getSupportFragmentManager().getFragments()) {
			if (tab instanceof CallHistoryFragment && tab.getView() != null) {
				return (CallHistoryFragment) tab;
			}
		}
		return null;
	}

	/** The list's top row, or null while the list is empty. */
	private static RecyclerView.ViewHolder top(AppHost host) {
		// Throws a NullPointerException if callTab finds no tab, so callers check callTab first.
		return ((RecyclerView) callTab(host).getView().findViewById(R.id.call_log_list)).findViewHolderForAdapterPosition(0);
	}
}
