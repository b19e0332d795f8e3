/*
 * Handles a tap on a contact row's call button by building in-call arguments and then either
 * queuing the in-call screen or dialing the number natively. It reads the owning adapter's grouped
 * flag, source entry and item list directly, so it relies on package access to ContactListAdapter.
 */
package aa.com.summit.beam.adapter;

import aa.com.summit.beam.home.HomeFragmentsViewsController;
import aa.com.summit.beam.utils.AvatarUtils;
import com.meldevo.beam.utils.ScreenType;
import com.meldevo.beam.views.DialerInCallFragment;
import com.meldevo.portal.controllers.UIController;

import android.os.Bundle;
import android.view.View;

import oblafen.contacts.model.PhoneContact;

class ContactCallClickListener implements View.OnClickListener {

    /**
     * Index into adapter.items, fixed when the row was bound.
     */
    private final int position;
    final ContactListAdapter adapter;

    ContactCallClickListener(ContactListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        Bundle args;
        // An ungrouped adapter holds only a placeholder item, so the number comes from the source
        // entry's subtitle instead of the list.
        if (!adapter.grouped) {    	            	
            args = DialerInCallFragment.createArguments(null, null, adapter.source.subtitle, true, false);
            // If either flag is set in the returned arguments, the call goes to the native dialer
            // instead of the in-call screen.
            if (!args.getBoolean("EXTRA_CANNOT_MAKE_VOLTE_CALL", false) && !args.getBoolean("DIALER_INCALL_EXTRA_EMERGENCY_NUMBER_NATIVE", false)) {
                HomeFragmentsViewsController.getInstance().queueFragment(ScreenType.DIALER_INCALL.name(), args, true);
            } else {
                AvatarUtils.dialNatively(UIController.getCurrentActivity(), adapter.source.subtitle);
            }
        } else {
            PhoneContact contact = adapter.items.get(position);
            // A null member has no else branch, so tapping its button does nothing.
            if (contact != null) {
                args = DialerInCallFragment.createArguments(contact, null, null, true, false);
                if (!args.getBoolean("EXTRA_CANNOT_MAKE_VOLTE_CALL", false) && !args.getBoolean("DIALER_INCALL_EXTRA_EMERGENCY_NUMBER_NATIVE", false)) {
                    HomeFragmentsViewsController.getInstance().queueFragment(ScreenType.DIALER_INCALL.name(), args, true);
                } else {
                    AvatarUtils.dialNatively(UIController.getCurrentActivity(), contact.unformattedNumber);
                }
            }
        }
    }
}
