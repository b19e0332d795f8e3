/*
 * Click handler bound to one ContactDetail. It loads the full ContactCard by id and custom flag
 * through a BroadworksClient built from the adapter's context, then passes the card to the
 * adapter's controller to open the editor.
 */
package aa.com.summit.beam.adapter;

import android.view.View;

import com.meldevo.utils.Log;

import oblafen.contacts.BroadworksClient;
import oblafen.contacts.model.ContactCard;
import oblafen.contacts.model.ContactDetail;

/**
 * Opens the contact editor for the clicked contact.
 */

class BusinessContactClickListener implements View.OnClickListener {
    final BusinessContactAdapter adapter;
    private final ContactDetail item;

    BusinessContactClickListener(BusinessContactAdapter adapter, ContactDetail item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {

        Log.log(new Object[]{"UpdateBusinessContactAdapter", " onItemClick"});
        ContactCard card = new BroadworksClient(adapter.context).getDetailsById(item.contactId, item.isCustom);

        adapter.listener.openContactEditor(card);

    }
}
