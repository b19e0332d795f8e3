/*
 * Handles a tap on a contact picker row by reading the ContactSearchEntry at this listener's fixed
 * position in the adapter's items. For a search match, the highlighted and selected flags decide
 * whether to call the number, call voicemail, or start adding the number as a contact. An entry
 * that is not a match is added to the adapter's display preferences instead. Each call either
 * queues the in-call dialer screen or goes to the native dialer, depending on flags in the
 * argument bundle built for it.
 */
package aa.com.summit.beam.adapter;

import com.meldevo.beam.app.BeamApp;
import aa.com.summit.beam.home.HomeFragmentsViewsController;
import aa.com.summit.beam.utils.AvatarUtils;
import com.meldevo.beam.utils.ScreenType;
import com.meldevo.beam.utils.StarCodeDialer;
import com.meldevo.beam.views.DialerInCallFragment;
import com.meldevo.beam.views.PreAddToContactFragment;

import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;

import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;

import oblafen.contacts.model.ContactSearchEntry;

class ContactPickerClickListener implements View.OnClickListener {

    final ContactPickerAdapter adapter;

    /**
     * Set when the listener is created and read only when the tap happens.
     */
    private final int position;

    ContactPickerClickListener(ContactPickerAdapter adapter, int pos) {
        this.adapter = adapter;
        this.position = pos;
    }

    @Override
    public void onClick(View v) {
        Log.log(new Object[]{"ContactPickerAdapter", " onClick: position: " + position});

        final ContactSearchEntry entry = (ContactSearchEntry)adapter.items.get(position);

        if (entry != null) {
            // The highlighted flag is checked before the selected flag, so an entry with both
            // flags is dialed directly and not sent to voicemail.
            if (entry.isSearchMatch) {
                if(entry.isHighlighted){
                    Bundle bundle = DialerInCallFragment.createArguments(null, null, entry.unformattedNumber, true, false);
                    // If either flag is set in the bundle, the number goes to the native dialer
                    // instead of the in-call screen being queued.
                    if (bundle.getBoolean("EXTRA_CANNOT_MAKE_VOLTE_CALL", false) || bundle.getBoolean("DIALER_INCALL_EXTRA_EMERGENCY_NUMBER_NATIVE", false)) {
                        AvatarUtils.dialNatively(UIController.getCurrentActivity(), entry.unformattedNumber);
                    } else {
                        HomeFragmentsViewsController.getInstance().queueFragment(ScreenType.DIALER_INCALL.name(), bundle, true);
                    }
                }
                else if(entry.isSelected){
                    // The voicemail arguments are built from the current activity and from
                    // BeamApp's isNotOtt result.
                    Bundle bundle = DialerInCallFragment.createVoicemailArgs(UIController.getCurrentActivity(), BeamApp.getInstance().isNotOtt(), false);
                    if (bundle.getBoolean("EXTRA_CANNOT_MAKE_VOLTE_CALL", false) || bundle.getBoolean("DIALER_INCALL_EXTRA_EMERGENCY_NUMBER_NATIVE", false)) {
                        // Native dialing here uses the voicemail code from StarCodeDialer, not the
                        // entry's number.
                        AvatarUtils.dialNatively(UIController.getCurrentActivity(), StarCodeDialer.getVoicemailCode());
                    } else {
                        HomeFragmentsViewsController.getInstance().queueFragment(ScreenType.DIALER_INCALL.name(), bundle, true);
                    }
                }
                else {
                    // When isNotOtt is true, the system insert-or-edit contact screen opens with
                    // the phone number filled in. Otherwise the in-app pre-add screen is queued
                    // with the unformatted, formatted and normalized forms of the number.
                    if(BeamApp.getInstance().isNotOtt()){
                        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
                        intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
                        intent.putExtra(ContactsContract.Intents.Insert.PHONE, entry.unformattedNumber);
                        adapter.activity.startActivity(intent);
                    } else {
                        Bundle bundle = PreAddToContactFragment.createArguments(entry.unformattedNumber, entry.formattedNumber, entry.normalizedNumber);
                        HomeFragmentsViewsController.getInstance().queueFragment(ScreenType.PRE_ADD_TO_CONTACT.name(), bundle, true);
                    }
                }
            }
            else {
                adapter.displayPrefs.addContact(entry, false);
            }
        }
    }
}
