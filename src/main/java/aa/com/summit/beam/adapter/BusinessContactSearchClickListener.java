/*
 * Opens the contact editor for a search result, looking up the row position in the adapter's
 * entries only when the row is clicked.
 */
package aa.com.summit.beam.adapter;

import android.view.View;

import com.meldevo.utils.Log;

import oblafen.contacts.BroadworksClient;
import oblafen.contacts.model.ContactCard;
import oblafen.contacts.model.ContactSearchEntry;

class BusinessContactSearchClickListener implements View.OnClickListener {
    final BusinessContactSearchAdapter adapter;
    private final int position;

    BusinessContactSearchClickListener(BusinessContactSearchAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }


    @Override
    public void onClick(View v) {

        Log.log(new Object[]{"UpdateBusinessContactSearchAdapter", " onClick: position: " + position});

        // The entry is read at click time, so it reflects the adapter's list at that moment, and a
        // null entry is ignored. Its full ContactCard is fetched by id and custom flag and passed
        // to openContactEditor.
        ContactSearchEntry searchEntry = (ContactSearchEntry) adapter.entries.get(position);
        if(searchEntry != null) {
            ContactCard card = new BroadworksClient(adapter.activity).getDetailsById(searchEntry.contactId, searchEntry.isCustom);

            adapter.listener.openContactEditor(card);
        }
    }
}
