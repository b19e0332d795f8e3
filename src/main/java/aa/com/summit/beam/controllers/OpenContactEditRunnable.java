/*
 * Replaces the pre-add screen with the contact editor for one contact card. The controller posts
 * this after a 400 millisecond delay. Nothing happens while the controller's filter is null.
 */
package aa.com.summit.beam.controllers;

import aa.com.summit.beam.home.HomeFragmentsViewsController;
import com.meldevo.beam.utils.ScreenType;
import com.meldevo.beam.views.ContactEditFragment;

import android.os.Bundle;

import oblafen.contacts.model.ContactCard;

class OpenContactEditRunnable implements Runnable {
	final UpdateBusinessContactController controller;
	final ContactCard contact;
	
	OpenContactEditRunnable(UpdateBusinessContactController c, ContactCard cc) {
		controller = c;
		contact = cc;
	}

	@Override
	public void run() {
		if(controller.filter!=null) {
			HomeFragmentsViewsController.getInstance().hideFragment(ScreenType.PRE_ADD_TO_CONTACT.name(), false);
			
			// The editor's arguments carry the controller's current filter together with the card.
			Bundle contactEditfragmentBundle = ContactEditFragment.newArguments(controller.filter, contact);
			
			HomeFragmentsViewsController.getInstance().queueFragment(ScreenType.CONTACT_EDIT.name(),contactEditfragmentBundle, true);
		}
	}
}
