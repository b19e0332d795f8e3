/*
 * Runs the app through AppHost with a phone contacts provider holding two contacts, then opens
 * profile settings, app settings and the settings row that leads to the import screen. On that
 * screen it reads the rows, ticks the second contact, presses Done, waits for the screen to close,
 * and checks that the business store holds only that contact and its number. rows and settingsList
 * search whatever screen view returns, so they can be polled inside host.until.
 */
package aa.com.summit.beam.controllers;

import static aa.com.summit.beam.controllers.ContactCardEditJobTest.view;
import static org.junit.Assert.assertEquals;

import aa.com.summit.beam.models.SettingsRowItem;

import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.utils.ScreenType;
import com.meldevo.oblafen.stack.AppHost;
import com.meldevo.oblafen.stack.PhoneContactsProvider;
import com.meldevo.oblafen.stack.ShadowClientLicensing;
import com.pelvatix.v4b.R;

import java.util.ArrayList;
import java.util.List;

import oblafen.contacts.BroadworksClient;
import oblafen.contacts.model.ContactEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Behind the licence check, Import contacts in the app settings lists the phone's contacts (its
 * contacts provider given by the host); Done copies the ticked ones, with their numbers, into the
 * app's own store, which the business contacts page lists.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BeamApp.class, shadows = ShadowClientLicensing.class)
public class ImportContactsJobTest {

	@Test
	public void importListsThePhonesContactsAndImportsTheTickedOnes() throws Exception {
		AppHost host = AppHost.startBehindLicence();
		// The provider is filled before any screen opens, so the import list can read both
		// contacts when it loads.
		PhoneContactsProvider phone = PhoneContactsProvider.give();
		phone.addContact(7, "Bob", "Stone", "5550007777", Phone.TYPE_MOBILE);
		phone.addContact(8, "Cy", "Young", "5550008888", Phone.TYPE_WORK);

		host.front().findViewById(R.id.top_bar_profile_button).performClick();
		host.until(() -> view(ScreenType.PROFILE_SETTINGS) != null);
		view(ScreenType.PROFILE_SETTINGS).findViewById(R.id.app_settings).performClick();
		host.until(() -> settingsList(view(ScreenType.PROFILE_SETTINGS)) != null);
		ListView settings = settingsList(view(ScreenType.PROFILE_SETTINGS));
		for (int i = 0; i < settings.getAdapter().getCount(); i++) {
			// Clicks every settings row whose type field is 5, passing a row view built by the
			// adapter so the click gets a real view.
			if (((SettingsRowItem) settings.getAdapter().getItem(i)).type == 5) {
				settings.performItemClick(settings.getAdapter().getView(i, null, settings), i, i);
			}
		}

		// Both provider contacts must be bound as rows before the names are checked.
		host.until(() -> rows().size() == 2);
		assertEquals("Bob Stone", name(rows().get(0)));
		assertEquals("Cy Young", name(rows().get(1)));
		// Only Cy is ticked; Bob stays unticked and must not be copied.
		rows().get(1).findViewById(R.id.contact_row_container).performClick();
		view(ScreenType.IMPORT_CONTACTS).findViewById(R.id.done_button).performClick();

		// The import screen closing marks the end of the copy, so the store is read only after
		// that.
		host.until(() -> view(ScreenType.IMPORT_CONTACTS) == null);
		ArrayList business = new BroadworksClient(host.app).getAllContacts(false, true);
		assertEquals(1, business.size());
		ContactEntry cy = (ContactEntry) business.get(0);
		assertEquals("Cy Young", cy.displayName);
		ArrayList numbers = new BroadworksClient(host.app).getEntriesByType(cy.contactId, true);
		assertEquals("5550008888", ((ContactEntry) numbers.get(0)).number);
	}

	/** The import screen's rows, each bound by its adapter as the list shows it. */
	private static List<View> rows() {
		List<View> rows = new ArrayList<View>();
		View screen = view(ScreenType.IMPORT_CONTACTS);
		// Gives an empty list while the import screen is not shown, so polling in until sees size
		// 0 rather than a null screen.
		if (screen != null) {
			RecyclerView list = (RecyclerView) screen.findViewById(R.id.contact_list);
			RecyclerView.Adapter adapter = list.getAdapter();
			for (int i = 0; i < adapter.getItemCount(); i++) {
				// Each row is created and bound straight from the adapter rather than taken from
				// the laid-out list, so every item is returned whether or not it is on screen; the
				// views are new on each call.
				RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
				adapter.bindViewHolder(row, i);
				rows.add(row.itemView);
			}
		}
		return rows;
	}

	private static String name(View row) {
		return ((TextView) row.findViewById(R.id.contact_name)).getText().toString();
	}

	/** The settings menu's list shown in the screen. */
	private static ListView settingsList(View root) {
		// Depth-first search that returns the first visible ListView already holding an adapter,
		// passing over hidden lists and lists not yet filled.
		if (root instanceof ListView && root.getVisibility() == View.VISIBLE && ((ListView) root).getAdapter() != null) {
			return (ListView) root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			ListView found = settingsList(((ViewGroup) root).getChildAt(i));
			if (found != null) return found;
		}
		return null;
	}
}
