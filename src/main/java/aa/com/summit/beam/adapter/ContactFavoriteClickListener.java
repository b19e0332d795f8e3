/*
 * Click listener for a contact row's favorite star: it remembers the contact and its row view, and
 * on tap asks the adapter's controller to toggle that contact's favorite state.
 */
package aa.com.summit.beam.adapter;

import android.view.View;
import android.widget.ImageView;

import oblafen.contacts.model.BusinessContactEntry;

class ContactFavoriteClickListener implements View.OnClickListener {
    final View itemView;
    final BusinessContactEntry contact;
    final ContactPersonalAdapter adapter;

    ContactFavoriteClickListener(final ContactPersonalAdapter adapter, final BusinessContactEntry contact, final View item) {
        this.adapter = adapter;
        this.contact = contact;
        this.itemView = item;
    }

    @Override
    public void onClick(final View v) {
        // The cast holds because getItemView attaches this listener to the favoriteIcon ImageView.
        adapter.contactListManager.toggleFavorite(contact, itemView, (ImageView)v);
    }
}
