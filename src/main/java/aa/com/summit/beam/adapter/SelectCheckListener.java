/*
 * Copies a contact checkbox's new checked state into the entry's flag, after first clearing the
 * presenter's select-all state.
 */
package aa.com.summit.beam.adapter;

import android.view.View;
import android.widget.CheckBox;

import oblafen.contacts.model.ContactFlaggedEntry;

class SelectCheckListener implements View.OnClickListener {

    final ImportContactsAdapter owner;

    private final ContactFlaggedEntry contact;

    SelectCheckListener(ImportContactsAdapter owner, ContactFlaggedEntry contact) {
        this.owner = owner;
        this.contact = contact;
    }

    @Override
    public void onClick(View v) {
        // Once select-all is cleared, other rows drawn as checked because of select-all show only
        // their own flags when rebound.
        owner.selectionManager.setAllSelected(false, false);
        if (((CheckBox) v).isChecked()) {
            contact.isFlagged = true;
        } else {
            contact.isFlagged = false;
        }
    }
}
