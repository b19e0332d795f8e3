/*
 * Handles taps on a group member row's call and message buttons. It reads the row's ContactEntry
 * from the owning GroupMembersAdapter at the position fixed when the listener was built. It then
 * picks the member PhoneContact whose normalized number equals the entry's subtitle and dispatches
 * on the tapped view's id through HomeFragmentsViewsController.
 */
package aa.com.summit.beam.adapter;

import android.os.Bundle;
import android.view.View;

import aa.com.summit.beam.utils.AvatarUtils;
import com.meldevo.beam.utils.ScreenType;
import com.meldevo.beam.views.DialerInCallFragment;
import com.meldevo.beam.views.MessageFragment;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;
import com.pelvatix.v4b.R;
import aa.com.summit.beam.home.HomeFragmentsViewsController;
import oblafen.contacts.model.PhoneContact;
import oblafen.model.ContactEntry;

import java.util.ArrayList;

/**
 * Handle the click event on a member contact's call or message button. The call button queues the in-call
 * screen, the message button hides the group member and message screens and queues a one-to-one message screen.
 */
class ContactButtonClickListener implements View.OnClickListener {

    final GroupMembersAdapter owner;

    private final int position;

    ContactButtonClickListener(GroupMembersAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        Log.log(new Object[]{owner.logTag, ": onClick"});
        final ContactEntry contact = (ContactEntry) owner.members.get(position);
        // Stays null when no member's number matches, and is then passed as null to
        // createArguments or createOneToOneBundle.
        PhoneContact phoneContact = null;
        // the last member whose number matches the entry's subtitle wins
        for (PhoneContact mem : (ArrayList<PhoneContact>) contact.getMembers()) {
            // Each member's normalizedNumber must be non-null, since equals is called on it.
            if (mem.normalizedNumber.equals(contact.subtitle)) {
                phoneContact = mem;
            }
        }

        if (id == R.id.contact_call_button) {
            Bundle args = DialerInCallFragment.createArguments(
                    phoneContact, null, null, true, false);
            // When the built arguments flag that a VoLTE call cannot be made, the in-call screen
            // is not queued and the subtitle number goes to the native dialer instead.
            if (!args.getBoolean("EXTRA_CANNOT_MAKE_VOLTE_CALL", false)) {
                HomeFragmentsViewsController.getInstance().queueFragment(ScreenType.DIALER_INCALL.name(), args, true);
            } else {
                AvatarUtils.dialNatively(UIController.getAppContext(), contact.subtitle);
            }
        } else if (id == R.id.contact_message_button) {
            // The group member list and the current message screen are both hidden before the
            // one-to-one MESSAGE screen is queued.
            HomeFragmentsViewsController.getInstance().hideFragment(ScreenType.GROUP_MESSAGE_MEMBERS.name(), false);
            HomeFragmentsViewsController.getInstance().hideFragment(ScreenType.MESSAGE.name(), false);
            final Bundle extras = MessageFragment.createOneToOneBundle(phoneContact, null);
            HomeFragmentsViewsController.getInstance().queueFragment(ScreenType.MESSAGE.name(), extras, true);
        }
    }

}
