/*
 * Walks two contacts through the contact card's Edit button under Robolectric, with the licence
 * and client shadows installed. A phone contact seeded in the fake contacts provider must produce
 * an ACTION_EDIT intent for the system editor and no in-app edit screen. A business contact saved
 * through ContactSaveTask must open the in-app edit screen showing its full name and start no
 * activity. view and row look up shown screens and list rows through SettingsManager and return
 * null while these are absent, which lets host.until poll on them.
 */
package aa.com.summit.beam.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import aa.com.summit.beam.home.SettingsManager;
import aa.com.summit.beam.viewhelper.SectionedBaseAdapter;

import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.utils.ScreenType;
import com.meldevo.beam.views.ContactBusinessFragment;
import com.meldevo.beam.views.ContactPersonalFragment;
import com.meldevo.oblafen.stack.AppHost;
import com.meldevo.oblafen.stack.PhoneContactsProvider;
import com.meldevo.oblafen.stack.NativeStack;
import com.meldevo.oblafen.stack.ShadowClientLicensing;
import com.meldevo.oblafen.stack.ShadowOblafenClientImpl;
import com.pelvatix.v4b.R;

import java.util.ArrayList;

import oblafen.contacts.model.ContactDetail;
import oblafen.contacts.model.ContactType;
import oblafen.contacts.model.HeaderType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Behind the licence check, Edit on a contact's card: a phone contact (from the phone's contacts
 * provider, the host's part) is handed to the system's contact editor, a business contact (the
 * app's own store) opens the in-app editor with its name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BeamApp.class, shadows = {ShadowClientLicensing.class, ShadowOblafenClientImpl.class})
public class ContactCardEditJobTest {

	@Test
	public void aPhoneContactIsEditedInTheSystemEditorAndABusinessContactInTheApp() throws Exception {
		AppHost host = AppHost.startBehindLicence();
		// the stack's format of a number for the card's capability discovery
		NativeStack.answer("nativeFormatUriFromPhoneNumberForCapabilitiesPolling", "tel:+15550007777");
		PhoneContactsProvider.give().addContact(7, "Bob", "Stone", "5550007777", Phone.TYPE_MOBILE);
		ContactDetail ann = new ContactDetail();
		ann.contactType = ContactType.CONTACT_ROOT_TYPE;
		ann.headerType = HeaderType.HEADER_WORK;
		ann.firstName = "Ann";
		ann.lastName = "Lee";
		ann.displayName = "Ann Lee";
		ArrayList fields = new ArrayList();
		fields.add(ann);
		new ContactSaveTask(new ContactEditController(null, null), host.app, true, fields).saveContact();

		host.front().findViewById(R.id.top_bar_contact).performClick();
		host.until(() -> view(ScreenType.CONTACT_MAIN) != null);
		((TabLayout) view(ScreenType.CONTACT_MAIN).findViewById(R.id.contacts_tab_layout)).getTabAt(1).select();
		// Tab 1 holds the personal page, which lists provider contacts; Bob's row appears once
		// that page has loaded them.
		host.until(() -> row(ContactPersonalFragment.class, "Bob Stone") != null);
		row(ContactPersonalFragment.class, "Bob Stone").findViewById(R.id.contact_row_container).performClick();
		host.until(() -> view(ScreenType.CONTACT_CARD) != null);
		// Drops the activities started so far, so the next started activity read below is the one
		// the Edit tap launched.
		shadowOf(host.app).clearNextStartedActivities();
		view(ScreenType.CONTACT_CARD).findViewById(R.id.contact_card_edit_button).performClick();

		// The expected intent is ACTION_EDIT on the contact's content URI with the contact item
		// MIME type.
		Intent edit = shadowOf(host.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, edit.getAction());
		assertEquals(Uri.parse("content://com.android.contacts/contacts/7"), edit.getData());
		assertEquals(ContactsContract.Contacts.CONTENT_ITEM_TYPE, edit.getType());
		// One more step lets queued work run, so the null check shows that no in-app edit screen
		// follows the system editor.
		host.step();
		assertNull(view(ScreenType.CONTACT_EDIT));

		// The card is closed and tab 0, the business page, is selected; the wait then needs both
		// the card gone and Ann's row present.
		view(ScreenType.CONTACT_CARD).findViewById(R.id.contact_card_close_button).performClick();
		((TabLayout) view(ScreenType.CONTACT_MAIN).findViewById(R.id.contacts_tab_layout)).getTabAt(0).select();
		host.until(() -> view(ScreenType.CONTACT_CARD) == null && row(ContactBusinessFragment.class, "Ann Lee") != null);
		row(ContactBusinessFragment.class, "Ann Lee").findViewById(R.id.contact_row_container).performClick();
		host.until(() -> view(ScreenType.CONTACT_CARD) != null);
		view(ScreenType.CONTACT_CARD).findViewById(R.id.contact_card_edit_button).performClick();

		// Waits for the edit screen and for its name field, since the field can be missing while
		// the screen's view is still being built.
		host.until(() -> view(ScreenType.CONTACT_EDIT) != null
				&& view(ScreenType.CONTACT_EDIT).findViewById(R.id.contact_edit_full_name) != null);
		assertEquals("Ann Lee", ((TextView) view(ScreenType.CONTACT_EDIT).findViewById(R.id.contact_edit_full_name)).getText().toString());
		// The earlier edit intent was already consumed by getNextStartedActivity, so null here
		// means editing Ann started no activity.
		assertNull(shadowOf(host.app).getNextStartedActivity());
	}

	/** The screen's view while it is shown, else null. */
	static View view(ScreenType screen) {
		Fragment fragment = SettingsManager.getInstance().findFragment(screen.name());
		// The fragment must be added and visible, so a screen that is attached but hidden returns
		// null just as a missing one does.
		return fragment != null && fragment.isAdded() && fragment.isVisible() ? fragment.getView() : null;
	}

	/** The row of the contacts page's list that shows the name, else null. */
	static View row(Class<? extends Fragment> page, String name) {
		Fragment main = SettingsManager.getInstance().findFragment(ScreenType.CONTACT_MAIN.name());
		// Null while the contacts screen is not attached, so until keeps waiting.
		if (main == null || !main.isAdded()) return null;
		for (Fragment shown : main.getChildFragmentManager().getFragments()) {
			// Only pages of the requested class whose view has been built are searched. Either
			// page's adapter is read through the shared sectioned base type.
			if (page.isInstance(shown) && shown.getView() != null) {
				ListView list = (ListView) shown.getView().findViewById(R.id.contact_list);
				SectionedBaseAdapter adapter = (SectionedBaseAdapter) list.getAdapter();
				for (int i = 0; i < adapter.getCount(); i++) {
					// Header rows are skipped. Each other row is bound fresh with no recycled view
					// and matched on its exact name text.
					View row = adapter.isSectionHeader(i) ? null : adapter.getView(i, null, list);
					if (row != null && name.equals(((TextView) row.findViewById(R.id.contact_name)).getText().toString())) {
						return row;
					}
				}
			}
		}
		// No matching row on any page gives null.
		return null;
	}
}
