/*
 * Opens the contact card for one contact. On a click it turns the contact into fragment arguments
 * and queues the contact card screen with the shared home views controller.
 */
package aa.com.summit.beam.adapter;

import android.os.Bundle;
import android.view.View;

import com.meldevo.utils.Log;

import aa.com.summit.beam.home.HomeFragmentsViewsController;
import com.meldevo.beam.utils.ScreenType;
import com.meldevo.beam.views.ContactCardFragment;

import oblafen.contacts.model.ContactDetail;

class ContactCardClickListener implements View.OnClickListener {

    final ContactBusinessAdapter adapter;
    private final ContactDetail contact;

    ContactCardClickListener(ContactBusinessAdapter adapter, ContactDetail contact) {

        this.adapter = adapter;
        this.contact = contact;
    }

    @Override
    public void onClick(View v) {

	    Log.log("ContactBusinessAdapter", " onItemClick");
        // The arguments are built at click time from the contact captured when the row was bound.
        Bundle args = ContactCardFragment.createArgumentsFromData(contact);
        HomeFragmentsViewsController.getInstance().queueFragment(ScreenType.CONTACT_CARD.name(), args, true);
    }
}
