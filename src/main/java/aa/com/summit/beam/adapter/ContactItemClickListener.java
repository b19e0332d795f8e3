/*
 * Opens the contact card for one contact: on click it logs the event, builds fragment arguments
 * from the stored ContactDetail and queues the CONTACT_CARD screen on the shared home fragment
 * controller.
 */
package aa.com.summit.beam.adapter;

import android.os.Bundle;
import android.view.View;

import com.meldevo.utils.Log;

import aa.com.summit.beam.home.HomeFragmentsViewsController;
import com.meldevo.beam.utils.ScreenType;
import com.meldevo.beam.views.ContactCardFragment;
import oblafen.contacts.model.ContactDetail;

class ContactItemClickListener implements View.OnClickListener {
    final ContactPersonalAdapter adapter;
    private final ContactDetail detail;

    ContactItemClickListener(final ContactPersonalAdapter adapter, final ContactDetail detail) {
        this.adapter = adapter;
        this.detail = detail;
    }

    @Override
    public void onClick(View view) {
        Log.log(new Object[]{"ContactPersonalAdapter", " onItemClick"});
        final Bundle args = ContactCardFragment.createArgumentsFromData(detail);
        // Plain contact rows and favorite grid slots both use this listener, so either path
        // reaches the same card screen.
        HomeFragmentsViewsController.getInstance().queueFragment(ScreenType.CONTACT_CARD.name(), args, true);
    }
}
