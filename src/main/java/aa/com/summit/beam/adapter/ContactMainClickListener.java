/*
 * Handles taps on a ContactMainAdapter row by reading the entry at the bound position and choosing
 * where to go. Search-match rows go to the system insert-or-edit contact screen, except when
 * displayMode is 0 and isNotOtt is false, which leads to the in-app PRE_ADD_TO_CONTACT screen.
 * Every other row opens its contact card.
 */
package aa.com.summit.beam.adapter;

import com.meldevo.beam.utils.ScreenType;
import com.meldevo.beam.views.PreAddToContactFragment;
import com.meldevo.beam.views.ContactCardFragment;
import aa.com.summit.beam.home.HomeFragmentsViewsController;
import com.meldevo.beam.app.BeamApp;

import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;

import com.meldevo.utils.Log;

import oblafen.contacts.model.ContactSearchEntry;

class ContactMainClickListener implements View.OnClickListener {
    private final int position;
    final ContactMainAdapter adapter;

    ContactMainClickListener(final ContactMainAdapter adapter, final int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(final View v) {
        Log.log(new Object[]{"ContactMainAdapter", " onClick: position: " + this.position});
        // The entry is read at click time from the adapter's list, so it reflects the list as it
        // is now, not as it was when the row was bound.
        final ContactSearchEntry contact = (ContactSearchEntry) adapter.items.get(this.position);
        if (contact != null) {
            Intent addIntent;
            if (contact.isSearchMatch) {
                // Only mode 0 checks isNotOtt; any other mode goes straight to the system editor.
                if (adapter.displayMode == 0) {
                    if (BeamApp.getInstance().isNotOtt()) {
                        // ACTION_INSERT_OR_EDIT with the contact item type starts the platform
                        // flow that lets the user add to a new or an existing contact.
                        addIntent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
                        addIntent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
                        addIntent.putExtra(ContactsContract.Intents.Insert.PHONE, contact.displayName);
                        adapter.activity.startActivity(addIntent);
                    } else {
                        // The in-app pre-add screen receives all three forms of the number:
                        // unformatted, formatted and normalized.
                        final Bundle args = PreAddToContactFragment.createArguments(contact.unformattedNumber, contact.formattedNumber, contact.normalizedNumber);
                        HomeFragmentsViewsController.getInstance().queueFragment(ScreenType.PRE_ADD_TO_CONTACT.name(), args, true);
                    }
                } else {
                    addIntent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
                    addIntent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
                    addIntent.putExtra(ContactsContract.Intents.Insert.PHONE, contact.displayName);
                    adapter.activity.startActivity(addIntent);
                }
            } else {
                final Bundle args = ContactCardFragment.createArgumentsFromEntry(contact);
                HomeFragmentsViewsController.getInstance().queueFragment(ScreenType.CONTACT_CARD.name(), args, true);
            }
        }
    }
}
