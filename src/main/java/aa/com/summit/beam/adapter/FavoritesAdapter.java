/*
 * Fills a grid of favorite contacts, where each cell shows a formatted name and either a cached
 * photo, a cached initials badge or an avatar loaded on demand. When the list is empty, the grid
 * still reports one cell, and drawing that cell shows the separate empty view instead of a
 * contact. While ContactPickerController reports that a favorite is pending, cells are returned
 * without being filled. Each filled cell gets a click listener that adds its contact to the
 * picker.
 */
package aa.com.summit.beam.adapter;

import aa.com.summit.beam.controllers.ContactPickerController;
import aa.com.summit.beam.images.ImageCache;
import aa.com.summit.beam.utils.AvatarUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvatix.v4b.R;

import java.util.ArrayList;

import oblafen.contacts.model.ContactPhoneEntryCopy;

public class FavoritesAdapter extends BaseAdapter {

    private final TextView emptyView;

    /**
     * Package-private so that FavoriteGridClickListener can read the tapped entry.
     */
    final ArrayList items;

    private final LayoutInflater inflater;

    /**
     * Shared with FavoriteGridClickListener, which adds tapped favorites through it.
     */
    final aa.com.summit.beam.controllers.ContactPickerController contactManager = aa.com.summit.beam.controllers.ContactPickerController.getInstance();

    public FavoritesAdapter(Context context, ArrayList items, TextView emptyView) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        this.emptyView = emptyView;
    }

    @Override
    public int getCount() {
        // Reports one cell for an empty list so that getView still runs and can show the empty
        // view. For example, 0 items gives a count of 1, and 3 items gives 3.
        return items.size() > 0 ? items.size() : 1;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the contact at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // Builds or recycles the grid cell for a favorite contact
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        FavoriteGridHolder holder = null;

        // Exceptions are printed and the cell is returned, filled only as far as it got.
        try {
            // if it's not recycled, initialize some attributes
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.aa_contact_picker_favorite_grid_item, null);

                // creates the viewholder
                holder = new FavoriteGridHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.display_name_text);

                holder.avatarImage = (ImageView) convertView.findViewById(R.id.avatar_image);

                holder.initialsText = (TextView) convertView.findViewById(R.id.avatar_initials);

                // set the viewholder
                convertView.setTag(holder);
            } else {
                holder = (FavoriteGridHolder) convertView.getTag();
            }

            // While a favorite is pending nothing is filled, so a recycled cell keeps whatever it
            // showed before.
            if(! contactManager.isFavoritePending()) {

                // Both avatar views start hidden, and the cached-photo branch and the cached-badge
                // branch below each show exactly one of them.
                holder.initialsText.setVisibility(View.INVISIBLE);

                holder.avatarImage.setVisibility(View.INVISIBLE);

                // With no items, position 0 is the single cell counted by getCount, and it only
                // turns on the empty view.
                if(items.size() <= 0 ) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);

                    ContactPhoneEntryCopy entry = (ContactPhoneEntryCopy)items.get(position);

                    //
                    // Set the name shown under the avatar
                    //
                    final String name = AvatarUtils.formatName(entry.getDisplayNumber());
                    holder.nameText.setText(name);

                    Bitmap avatarBitmap = ImageCache.getInstance().getThumbnailById(entry.contactId, entry.isCustom);

                    Drawable initialsAvatar = ImageCache.getInstance().getBadgeDrawable(entry.displayName);

                    // When both a photo and a badge are cached, the photo is shown rather than the
                    // initials badge.
                    if(avatarBitmap == null && initialsAvatar == null) {
                        //
                        // Nothing cached yet, so load the avatar
                        //
                        ContactPickerController.getInstance().loadAvatar(entry, holder.avatarImage, holder.initialsText, true);

                    } else if(avatarBitmap != null ) {
                        holder.avatarImage.setVisibility(View.VISIBLE);
                        holder.avatarImage.setImageBitmap(avatarBitmap);
                    } else if(initialsAvatar != null){
                        holder.initialsText.setVisibility(View.VISIBLE);

                        holder.initialsText.setBackground(initialsAvatar);

                        // The initials are drawn as text on top of the badge drawable, which is
                        // set as the view's background.
                        final String initials = AvatarUtils.getInitials(entry.displayName);
                        holder.initialsText.setText(initials);
                    }

                    // A new listener is attached on every bind, so the tapped position always
                    // matches the row currently shown.
                    convertView.setOnClickListener(new FavoriteGridClickListener(this, position));

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }
}
