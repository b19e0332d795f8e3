package aa.com.summit.beam.controllers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.Spinner;

import com.meldevo.beam.views.ContactEditFragment;
import com.pelvatix.v4b.R;

import java.util.ArrayList;

import oblafen.contacts.BroadworksClient;
import oblafen.contacts.model.ContactEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The in-app editor's phone types are the app's own codes 1-5 (direct line, main line, mobile,
 * home, fax): a number picked as mobile shows as mobile in its row and is saved with the mobile
 * label, which the contact card shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactEditPhoneTypeTest {

	private BroadworksClient contacts;

	@Before
	public void setUp() {
		contacts = new BroadworksClient(RuntimeEnvironment.getApplication());
		// the store is a process-wide singleton that outlives each test's application
		for (Object entry : contacts.getAllContacts(false, true)) {
			contacts.clearById(((ContactEntry) entry).contactId);
		}
	}

	@Test
	public void aNumberPickedAsMobileShowsAndIsSavedAsMobile() throws Exception {
		FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
		ContactEditFragment editor = ContactEditFragment.newInstance(ContactEditFragment.newArguments("5550001111", null));
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, editor).commitNow();
		View root = editor.getView();

		// the number waits for its type: Mobile in the work types (direct line, main line, mobile, fax)
		GridView workTypes = (GridView) root.findViewById(R.id.contact_add_phone_work_field_grid_view);
		workTypes.performItemClick(null, 2, 2);
		shadowOf(Looper.getMainLooper()).idle();

		RecyclerView list = (RecyclerView) root.findViewById(R.id.contact_edit_list);
		RecyclerView.ViewHolder phoneRow = list.findViewHolderForAdapterPosition(2);
		Spinner label = (Spinner) phoneRow.itemView.findViewById(R.id.contact_edit_label_spinner);
		assertEquals("mobile", String.valueOf(label.getSelectedItem()));

		root.findViewById(R.id.contact_edit_save_button).performClick();
		for (int wait = 0; wait < 500 && contacts.getAllContacts(false, true).isEmpty(); wait++) {
			Thread.sleep(10);
		}
		ContactEntry saved = (ContactEntry) contacts.getAllContacts(false, true).get(0);
		ArrayList numbers = contacts.getEntriesByType(saved.contactId, true);
		assertEquals("5550001111", ((ContactEntry) numbers.get(0)).number);
		assertEquals("mobile", ((ContactEntry) numbers.get(0)).label);
	}
}
