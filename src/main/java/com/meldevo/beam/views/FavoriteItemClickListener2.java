/*
 * Handles a tap in the phone-number popup shown for a contact card. It maps the tapped row to a
 * phone number, closes the popup, marks the card as starred, switches the favorite icon on and
 * tells the presenter to set that number as a favorite.
 */
package com.meldevo.beam.views;

import android.support.v7.widget.ListPopupWindow;
import android.view.View;
import android.widget.AdapterView;

import com.meldevo.utils.Log;
import com.pelvatix.v4b.R;

import java.util.ArrayList;

class FavoriteItemClickListener2 implements AdapterView.OnItemClickListener {

    final ContactCardFragment fragment;
    private final ListPopupWindow popupWindow;
    private final ArrayList favoriteEntries;
    private final ArrayList phoneNumbers;

    public FavoriteItemClickListener2(ContactCardFragment fragment, ArrayList phoneNumbers, ArrayList favoriteEntries, ListPopupWindow popupWindow) {
        this.fragment = fragment;
        this.favoriteEntries = favoriteEntries;
        this.phoneNumbers = phoneNumbers;
        this.popupWindow = popupWindow;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int index, long id) {

        // The list's first row holds no number, so tapping row 1 gives position 0 and the first
        // phone number.
        int position = index - 1;
        Log.log("ContactCardFragment", ": onFavoriteItemClick: position=", position);

        if (favoriteEntries.size() > position) {
            String s = (String) phoneNumbers.get(position);
            popupWindow.dismiss();
            // The local card is starred right away, so the fragment's state and icon match before
            // the presenter call.
            fragment.presenter.getContactCard().getDetail().starred = true;
            fragment.favoriteButton.setImageResource(R.drawable.aa_contact_card_favorite_on);
            fragment.presenter.setFavorite(s, true);
        }


    }

}
