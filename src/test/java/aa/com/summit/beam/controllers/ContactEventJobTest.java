/*
 * Runs the whole app through AppHost: from the top bar to the contacts page, then a new contact
 * editor, a typed name, an event row added from the personal header's field menu, and save. Each
 * step waits with host.until for the next screen or view to exist, and screens are read through
 * ContactCardEditJobTest.view by ScreenType. Success is judged only by the store holding exactly
 * one contact with the typed name.
 */
package aa.com.summit.beam.controllers;

import static aa.com.summit.beam.controllers.ContactCardEditJobTest.view;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.TextView;

import aa.com.summit.beam.models.ContactFieldType;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.utils.ScreenType;
import com.meldevo.oblafen.stack.AppHost;
import com.meldevo.oblafen.stack.ShadowClientLicensing;
import com.pelvatix.v4b.R;

import java.util.ArrayList;

import oblafen.contacts.BroadworksClient;
import oblafen.contacts.model.ContactEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Behind the licence check, a new business contact with a name and an event row left without a
 * date is saved: the dateless event is left out and the contact is stored.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BeamApp.class, shadows = ShadowClientLicensing.class)
public class ContactEventJobTest {

	@Test
	public void aContactWithAnEventLeftWithoutADateIsSaved() throws Exception {
		AppHost host = AppHost.startBehindLicence();
		host.front().findViewById(R.id.top_bar_contact).performClick();
		// Waits for the contacts page to exist before its add button is looked up.
		host.until(() -> view(ScreenType.CONTACT_MAIN) != null);
		view(ScreenType.CONTACT_MAIN).findViewById(R.id.add_contact_button).performClick();
		// The editor screen alone is not enough: its name field must also be inflated before text
		// is set on it.
		host.until(() -> view(ScreenType.CONTACT_EDIT) != null
				&& view(ScreenType.CONTACT_EDIT).findViewById(R.id.contact_edit_full_name) != null);
		((TextView) view(ScreenType.CONTACT_EDIT).findViewById(R.id.contact_edit_full_name)).setText("Eve Park");

		// the personal header's add button, then Event in the field menu
		RecyclerView list = (RecyclerView) view(ScreenType.CONTACT_EDIT).findViewById(R.id.contact_edit_list);
		// With no phone number typed in, the personal header sits at adapter position 2.
		list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.contact_edit_add_button).performClick();
		GridView fields = (GridView) view(ScreenType.CONTACT_EDIT).findViewById(R.id.contact_edit_field_grid_view);
		// The menu is scanned for ContactFieldType.EVENT by identity, so the test does not depend
		// on where Event sits in the grid.
		for (int i = 0; i < fields.getAdapter().getCount(); i++) {
			if (fields.getAdapter().getItem(i) == ContactFieldType.EVENT) {
				fields.performItemClick(null, i, i);
			}
		}
		host.step();

		view(ScreenType.CONTACT_EDIT).findViewById(R.id.contact_edit_save_button).performClick();

		// New BroadworksClient instances read the same store; the wait ends once exactly one
		// contact is stored, showing that the dateless event did not block the save.
		host.until(() -> new BroadworksClient(host.app).getAllContacts(false, true).size() == 1);
		ArrayList saved = new BroadworksClient(host.app).getAllContacts(false, true);
		assertEquals("Eve Park", ((ContactEntry) saved.get(0)).displayName);
	}
}
