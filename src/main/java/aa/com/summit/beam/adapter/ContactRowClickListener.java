/*
 * Toggles one import contact's flag when its row is tapped. It first clears the presenter's
 * select-all state so that the flag alone decides the checkbox, then asks the adapter to rebind
 * that position.
 */
package aa.com.summit.beam.adapter;

import android.view.View;

import com.meldevo.utils.Log;
import oblafen.contacts.model.ContactFlaggedEntry;

class ContactRowClickListener implements View.OnClickListener {

    final ImportContactsAdapter owner;

    private final ContactFlaggedEntry contact;

    private final int position;

    ContactRowClickListener(ImportContactsAdapter owner, ContactFlaggedEntry contact, int position) {
        this.owner = owner;
        this.contact = contact;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        Log.log(new Object[]{"ImportContactsAdapter", " onItemClick"});
        owner.selectionManager.setAllSelected(false, false);
        if (contact.isFlagged) {
            contact.isFlagged = false;
        } else {
            contact.isFlagged = true;
        }
        // Rebinding is what redraws the checkbox from the new flag; the click itself changes no
        // view.
        owner.notifyItemChanged(position);
    }
}
