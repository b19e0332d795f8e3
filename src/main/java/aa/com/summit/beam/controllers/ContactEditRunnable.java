/*
 * Deferred step that opens the contact editor: when run, it reads the owner's business contact at
 * that moment rather than at creation, and queues the contact edit screen only when that number is
 * set.
 */
package aa.com.summit.beam.controllers;

import android.os.Bundle;

import aa.com.summit.beam.home.HomeFragmentsViewsController;
import com.meldevo.beam.utils.ScreenType;
import com.meldevo.beam.views.ContactEditFragment;

/**
 * Runnable that opens the contact editor for the business contact
 *
 */
class ContactEditRunnable implements Runnable {
	final ContactActions owner;
	
	ContactEditRunnable(ContactActions owner) {
		this.owner = owner;
	}
	 
    @Override
    public void run() {
    	if (owner.businessContact != null) {
            Bundle extras = ContactEditFragment.newArguments(owner.businessContact, null);
            HomeFragmentsViewsController.getInstance().queueFragment(ScreenType.CONTACT_EDIT.name(), extras, true);
    	}
    }
}
