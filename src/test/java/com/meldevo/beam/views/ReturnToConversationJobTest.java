package com.meldevo.beam.views;

import static org.junit.Assert.assertEquals;

import aa.com.summit.beam.controllers.MessageController;
import aa.com.summit.beam.home.SettingsManager;

import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.utils.ScreenType;
import com.meldevo.oblafen.stack.AppHost;
import com.meldevo.oblafen.stack.ShadowClientLicensing;
import com.pelvatix.v4b.R;

import oblafen.contacts.model.PhoneContact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The user leaves an open conversation (its state is saved) and comes back to it: "add to contact"
 * in its menu then still adds the conversation's contact.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BeamApp.class, shadows = ShadowClientLicensing.class)
public class ReturnToConversationJobTest {

	private static final String OTHER = "5550102";

	@Test
	public void addToContactAfterComingBackAddsTheContact() throws Exception {
		AppHost host = AppHost.startBehindLicence();
		PhoneContact contact = new PhoneContact();
		// Both number fields hold OTHER, so the check below passes whichever of them the
		// conversation passes on.
		contact.normalizedNumber = OTHER;
		contact.unformattedNumber = OTHER;
		host.open(HomeActivity.createConversationIntent(host.app, MessageFragment.createOneToOneBundle(contact, ""), false));
		// Waits for both the view and the loaded messages, so the state is saved from a fully
		// opened conversation.
		host.until(() -> messageScreen() != null && messageScreen().getView() != null
				&& MessageController.getInstance().isMessagesLoaded());

		// The user leaves the app, which saves the screen's state, and comes back.
		host.leave();
		host.step();
		host.comeBack();
		host.step();

		// The user taps "add to contact" in the conversation's menu.
		Toolbar toolbar = (Toolbar) messageScreen().getView().findViewById(R.id.tool_bar_area);
		toolbar.getMenu().performIdentifierAction(R.id.message_menu_add_to_contact, 0);
		// The app's own screen for it opens with the contact's number.
		host.until(() -> SettingsManager.getInstance().findFragment(ScreenType.PRE_ADD_TO_CONTACT.name()) != null);
		// The number arrives under this argument key of the add-to-contact fragment.
		assertEquals(OTHER, SettingsManager.getInstance().findFragment(ScreenType.PRE_ADD_TO_CONTACT.name()).getArguments()
				.getString("PRE_ADD_NORMALIZED_NUMBER_EXTRA"));
	}

	/**
	 * Null until the message screen has been added; the waits poll it.
	 */
	private static Fragment messageScreen() {
		return SettingsManager.getInstance().findFragment(ScreenType.MESSAGE.name());
	}
}
