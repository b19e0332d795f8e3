/*
 * Drives the app end to end under Robolectric with the licence shadow in place. It stores two
 * contacts through the editor's save task, taps the contacts button and waits until the business
 * page lists them. listed reads names straight from that page's adapter, so the test checks the
 * bound rows rather than what happens to be laid out on screen.
 */
package aa.com.summit.beam.controllers;

import static org.junit.Assert.assertEquals;

import aa.com.summit.beam.adapter.ContactBusinessAdapter;
import aa.com.summit.beam.home.SettingsManager;

import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.utils.ScreenType;
import com.meldevo.beam.views.ContactBusinessFragment;
import com.meldevo.oblafen.stack.AppHost;
import com.meldevo.oblafen.stack.ShadowClientLicensing;
import com.pelvatix.v4b.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oblafen.contacts.model.ContactDetail;
import oblafen.contacts.model.ContactType;
import oblafen.contacts.model.HeaderType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Behind the licence check, the contacts button opens the contacts screen on its business page,
 * which lists the contacts saved in the app's own store (as the in-app editor saves them).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BeamApp.class, shadows = ShadowClientLicensing.class)
public class BusinessContactsJobTest {

	@Test
	public void theBusinessPageListsTheSavedBusinessContacts() throws Exception {
		AppHost host = AppHost.startBehindLicence();
		// Zoe is saved before Ann so that the assertion below shows the list is ordered by name,
		// not by the order of saving.
		save(host, "Zoe", "Park");
		save(host, "Ann", "Lee");

		host.front().findViewById(R.id.top_bar_contact).performClick();

		// The contacts screen and its pages come up over several host steps; until keeps stepping
		// until both rows are listed.
		host.until(() -> listed().size() == 2);
		assertEquals(Arrays.asList("Ann Lee", "Zoe Park"), listed());
	}

	/** A new contact as the editor's save task stores it. */
	private static void save(AppHost host, String first, String last) {
		ContactDetail root = new ContactDetail();
		// Builds the single root field, with the work header, in the shape the editor's save task
		// takes. The display name is first + " " + last, e.g. "Ann" and "Lee" give "Ann Lee",
		// which is the text the list row must show.
		root.contactType = ContactType.CONTACT_ROOT_TYPE;
		root.headerType = HeaderType.HEADER_WORK;
		root.firstName = first;
		root.lastName = last;
		root.displayName = first + " " + last;
		ArrayList fields = new ArrayList();
		fields.add(root);
		new ContactSaveTask(new ContactEditController(null, null), host.app, true, fields).saveContact();
	}

	/** The names in the business page's list, top to bottom. */
	private static List<String> listed() {
		List<String> names = new ArrayList<String>();
		Fragment main = SettingsManager.getInstance().findFragment(ScreenType.CONTACT_MAIN.name());
		// While the contacts screen is missing or not attached, an empty list is returned, so
		// until keeps polling instead of failing.
		if (main == null || !main.isAdded()) return names;
		for (Fragment page : main.getChildFragmentManager().getFragments()) {
			if (page instanceof ContactBusinessFragment && page.getView() != null) {
				ListView list = (ListView) page.getView().findViewById(R.id.contact_list);
				ContactBusinessAdapter adapter = (ContactBusinessAdapter) list.getAdapter();
				for (int i = 0; i < adapter.getCount(); i++) {
					// Section header rows are skipped so only contact names are collected. Each
					// row is bound fresh with a null convertView.
					if (!adapter.isSectionHeader(i)) {
						TextView name = (TextView) adapter.getView(i, null, list).findViewById(R.id.contact_name);
						names.add(name.getText().toString());
					}
				}
			}
		}
		return names;
	}
}
