/*
 * Forwards a tap on a contact row's star icon to the adapter's controller, passing the entry and
 * row view captured at bind time together with the tapped icon.
 */
package aa.com.summit.beam.adapter;

import android.view.View;
import android.widget.ImageView;

import oblafen.contacts.model.BusinessContactEntry;

class FavoriteToggleListener implements View.OnClickListener {

    final ContactBusinessAdapter adapter;
    final BusinessContactEntry contact;
    final View view;

    FavoriteToggleListener(ContactBusinessAdapter adapter, BusinessContactEntry contact, View view) {

        this.adapter = adapter;
        this.contact = contact;
        this.view = view;
    }

    @Override
    public void onClick(View v) {

        adapter.controller.toggleFavorite(contact, view, (ImageView) v);
    }
}
