/*
 * Handles a tap in the business list's favorite popup. It maps the row to a phone number, closes
 * the popup, marks the entry starred and turns its icon on. It then asks the controller to set the
 * favorite remotely for that number. menuItems and phoneNumbers are parallel lists from
 * showFavoritePopup.
 */
package com.meldevo.beam.views;

import aa.com.summit.beam.models.ContactHeader2;

import android.support.v7.widget.ListPopupWindow;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.meldevo.utils.Log;
import com.pelvatix.v4b.R;

import java.util.ArrayList;

import oblafen.contacts.model.BusinessContactEntry;

class FavoriteItemClickListener implements AdapterView.OnItemClickListener {
    private final BusinessContactEntry entry;
    private final ListPopupWindow popupWindow;
    private final ArrayList<ContactHeader2> menuItems;
    private final ArrayList<String> phoneNumbers;
    private final ImageView favoriteIcon;
    final ContactBusinessFragment fragment;

    public FavoriteItemClickListener(ContactBusinessFragment fragment,
            BusinessContactEntry entry,
            ArrayList<String> phoneNumbers,
            ArrayList<ContactHeader2> menuItems,
            ImageView favoriteIcon,
            ListPopupWindow popupWindow) {
        this.fragment = fragment;
        this.entry = entry;
        this.menuItems = menuItems;
        this.phoneNumbers = phoneNumbers;
        this.favoriteIcon = favoriteIcon;
        this.popupWindow = popupWindow;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // decrement because of header view
        position--;
        // Row 0 is the unselectable title, so with two numbers, rows 1 and 2 become indices 0 and
        // 1 after the decrement.
        Log.log("ContactBusinessFragment", ": onFavoriteItemClick: position=", Integer.valueOf(
                position));
        if (menuItems.size() > position) {
            String phoneNumber = phoneNumbers.get(position);
            // Dismissing runs PopupDismissListener3 before the remote call, which hides the
            // overlay and clears the fragment's popup field.
            popupWindow.dismiss();
            entry.starred = true;
            favoriteIcon.setImageResource(R.drawable.aa_icon_contact_favorite_on);
            fragment.contactLoader.setFavoriteRemote(entry, phoneNumber, true);
        }
    }
}
