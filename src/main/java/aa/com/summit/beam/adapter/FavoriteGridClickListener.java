/*
 * Responds to a tap on a favorite grid cell. It reads the PhoneContact at its fixed position from
 * the adapter's items and adds it to the contact picker through the adapter's
 * ContactPickerController, passing false as the second argument. A null entry is ignored.
 */
package aa.com.summit.beam.adapter;

import android.view.View;

import com.meldevo.utils.Log;

import oblafen.contacts.model.PhoneContact;

class FavoriteGridClickListener implements View.OnClickListener {

    final FavoritesAdapter adapter;

    private final int position;

    FavoriteGridClickListener(FavoritesAdapter adapter, int pos) {
        this.adapter = adapter;
        this.position = pos;
    }

    /**
     *
     * Adds the tapped favorite to the contact picker.
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        Log.log(new Object[]{"ContactPickerFavoriteAdapter", " onClick: position: " + position});

        final PhoneContact entry = (PhoneContact) adapter.items.get(position);

        if (entry != null ) {
            adapter.contactManager.addContact(entry, false);
        }

    }
}
