package aa.com.summit.beam.controllers;

import static aa.com.summit.beam.controllers.ContactCardEditJobTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.utils.ScreenType;
import com.meldevo.oblafen.stack.AppHost;
import com.meldevo.oblafen.stack.ShadowClientLicensing;
import com.pelvatix.v4b.R;

import oblafen.contacts.BroadworksClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Behind the licence check, a new business contact saved with no name and no number gets the
 * editor's "Please enter a name" dialog; its OK leaves the editor open with what was typed, and
 * nothing is saved.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BeamApp.class, shadows = ShadowClientLicensing.class)
public class UnnamedContactJobTest {

	@Test
	public void okOnTheNoNameDialogKeepsTheEditorOpen() throws Exception {
		AppHost host = AppHost.startBehindLicence();
		host.front().findViewById(R.id.top_bar_contact).performClick();
		host.until(() -> view(ScreenType.CONTACT_MAIN) != null);
		view(ScreenType.CONTACT_MAIN).findViewById(R.id.add_contact_button).performClick();
		host.until(() -> view(ScreenType.CONTACT_EDIT) != null
				&& view(ScreenType.CONTACT_EDIT).findViewById(R.id.contact_edit_company) != null);
		((TextView) view(ScreenType.CONTACT_EDIT).findViewById(R.id.contact_edit_company)).setText("Acme");

		// Only the company is filled in, so the contact has no name and no number.
		view(ScreenType.CONTACT_EDIT).findViewById(R.id.contact_edit_save_button).performClick();
		// the dialog takes taps once its entrance animation has ended
		host.until(() -> view(ScreenType.DIALOG) != null && view(ScreenType.DIALOG).findViewById(R.id.dialog_content).getScaleX() == 1f);
		// Let the dialog finish settling before its text is read.
		host.step();
		assertEquals(host.app.getString(R.string.contact_edit_save_no_name_message),
				((TextView) view(ScreenType.DIALOG).findViewById(R.id.dialog_description)).getText().toString());
		view(ScreenType.DIALOG).findViewById(R.id.dialog_ok).performClick();
		host.until(() -> view(ScreenType.DIALOG) == null);
		// Let the dismissal finish before checking that the editor is still shown.
		host.step();

		assertNotNull(view(ScreenType.CONTACT_EDIT));
		assertEquals("Acme", ((TextView) view(ScreenType.CONTACT_EDIT).findViewById(R.id.contact_edit_company)).getText().toString());
		// setUp never emptied the store here, so this relies on the app starting with none.
		assertTrue(new BroadworksClient(host.app).getAllContacts(false, true).isEmpty());
	}
}
