/*
 * Drives a real ContactEditFragment inside a Robolectric FragmentActivity, picks types in the grid
 * and the row spinners as a user would, presses save, and reads the result back through
 * BroadworksClient. Both tests follow the same order: attach with commitNow, idle the main looper
 * after each UI step so posted work settles, poll the store until the save lands, then assert on
 * what was stored. The second test also opens the saved card in a new editor to check that the
 * stored type maps back to the same spinner choice.
 */
package aa.com.summit.beam.controllers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.meldevo.beam.views.ContactEditFragment;
import com.pelvatix.v4b.R;

import java.util.ArrayList;

import oblafen.contacts.BroadworksClient;
import oblafen.contacts.model.ContactCard;
import oblafen.contacts.model.ContactEntry;
import oblafen.contacts.model.EventContact;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The in-app editor's phone types are the app's own codes 1-5 (direct line, main line, mobile,
 * home, fax): a number picked as mobile shows as mobile in its row and is saved with the mobile
 * label, which the contact card shows. An event's picked type is saved and shown again the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactEditPhoneTypeTest {

	/**
	 * Reads and clears the app's contact store; a new client is made for each test in setUp.
	 */
	private BroadworksClient contacts;

	@Before
	public void setUp() {
		contacts = new BroadworksClient(RuntimeEnvironment.getApplication());
		// the store is a process-wide singleton that outlives each test's application
		for (Object entry : contacts.getAllContacts(false, true)) {
			// Every listed contact is removed by id, so get(0) in the tests can only be the
			// contact that test saved.
			contacts.clearById(((ContactEntry) entry).contactId);
		}
	}

	@Test
	public void aNumberPickedAsMobileShowsAndIsSavedAsMobile() throws Exception {
		FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
		ContactEditFragment editor = ContactEditFragment.newInstance(ContactEditFragment.newArguments("5550001111", null));
		// commitNow attaches the fragment synchronously, so getView on the next line already
		// returns the inflated layout rather than null.
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, editor).commitNow();
		View root = editor.getView();

		// the number waits for its type: Mobile in the work types (direct line, main line, mobile, fax)
		GridView workTypes = (GridView) root.findViewById(R.id.contact_add_phone_work_field_grid_view);
		// Position and id are both 2: with direct line at 0 and main line at 1, mobile sits at 2.
		workTypes.performItemClick(null, 2, 2);
		// Runs the work the click posted to the main thread, so the phone row is in the list
		// before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();

		RecyclerView list = (RecyclerView) root.findViewById(R.id.contact_edit_list);
		// Adapter position 2 is expected to be the new phone row; the lookup gives null for a row
		// that is not laid out, which would fail the test before any assertion.
		RecyclerView.ViewHolder phoneRow = list.findViewHolderForAdapterPosition(2);
		Spinner label = (Spinner) phoneRow.itemView.findViewById(R.id.contact_edit_label_spinner);
		assertEquals("mobile", String.valueOf(label.getSelectedItem()));

		root.findViewById(R.id.contact_edit_save_button).performClick();
		// Saving may finish after performClick returns, so the store is polled every 10 ms, up to
		// 500 times (about 5 seconds), and the loop stops as soon as a contact appears.
		for (int wait = 0; wait < 500 && contacts.getAllContacts(false, true).isEmpty(); wait++) {
			Thread.sleep(10);
		}
		ContactEntry saved = (ContactEntry) contacts.getAllContacts(false, true).get(0);
		// The single number is expected at index 0 of the contact's number rows.
		ArrayList numbers = contacts.getEntriesByType(saved.contactId, true);
		assertEquals("5550001111", ((ContactEntry) numbers.get(0)).number);
		assertEquals("mobile", ((ContactEntry) numbers.get(0)).label);
	}

	@Test
	public void anEventPickedAsAnniversaryIsSavedAndEditedAsAnniversary() throws Exception {
		FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
		ContactEditFragment editor = ContactEditFragment.newInstance(ContactEditFragment.newArguments("5550002222", null));
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, editor).commitNow();
		View root = editor.getView();
		((GridView) root.findViewById(R.id.contact_add_phone_work_field_grid_view)).performItemClick(null, 2, 2);
		shadowOf(Looper.getMainLooper()).idle();

		// the personal header's + offers an event, whose row takes the date and its type
		RecyclerView list = (RecyclerView) root.findViewById(R.id.contact_edit_list);
		// Scrolling first lays out row 3, the personal header below the phone row, so
		// findViewHolderForAdapterPosition can return its holder.
		list.scrollToPosition(3);
		shadowOf(Looper.getMainLooper()).idle();
		list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.contact_edit_add_button).performClick();
		GridView fields = (GridView) root.findViewById(R.id.contact_edit_field_grid_view);
		// Position 5 of the field menu is taken to be the event entry; ContactEventJobTest looks
		// up ContactFieldType.EVENT instead of relying on a fixed position.
		fields.performItemClick(null, 5, 5);
		list.scrollToPosition(4);
		shadowOf(Looper.getMainLooper()).idle();
		// The new event row is expected at position 4, just under the header it was added from.
		View eventRow = list.findViewHolderForAdapterPosition(4).itemView;
		((TextView) eventRow.findViewById(R.id.contact_edit_phone_edit_text)).setText("1990-05-17");
		((Spinner) eventRow.findViewById(R.id.contact_edit_label_spinner)).setSelection(1);
		// Settles the text and spinner changes before save; spinner index 1 is the choice the
		// assertions below expect to be stored as TYPE_ANNIVERSARY.
		shadowOf(Looper.getMainLooper()).idle();

		root.findViewById(R.id.contact_edit_save_button).performClick();
		// Same polling as the first test, but capped at 200 tries, about 2 seconds.
		for (int wait = 0; wait < 200 && contacts.getAllContacts(false, true).isEmpty(); wait++) {
			Thread.sleep(10);
		}
		ContactCard saved = contacts.getDetailsById(((ContactEntry) contacts.getAllContacts(false, true).get(0)).contactId, true);
		// The event was the last field added, so it is read from the end of the card's entries.
		EventContact event = (EventContact) saved.getEntries().get(saved.getEntries().size() - 1);
		assertEquals("1990-05-17", event.startDate);
		assertEquals(ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY, event.type);

		// Opens the stored card in a second editor; replace swaps out the first editor in the same
		// container.
		ContactEditFragment again = ContactEditFragment.newInstance(ContactEditFragment.newEditArguments(saved));
		activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, again).commitNow();
		shadowOf(Looper.getMainLooper()).idle();
		RecyclerView shown = (RecyclerView) again.getView().findViewById(R.id.contact_edit_list);
		shown.scrollToPosition(4);
		shadowOf(Looper.getMainLooper()).idle();
		// Row 4 again holds the event, as it did in the editor it was created in; its spinner must
		// map the stored type back to the anniversary choice.
		Spinner type = (Spinner) shown.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.contact_edit_label_spinner);
		assertEquals("anniversary", String.valueOf(type.getSelectedItem()));
	}
}
