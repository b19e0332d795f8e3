/*
 * Caches the child views of one contact list row for ContactPersonalAdapter; favoriteItemViews
 * maps slot index 0 to 3 to a list of that slot's layout, avatar image, initials and name views.
 */
package aa.com.summit.beam.adapter;

import android.util.SparseArray;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

class ContactSectionViewHolder {
    final ContactPersonalAdapter adapter;

    RelativeLayout container;
    LinearLayout favoriteRowContainer;
    SparseArray favoriteItemViews;
    RelativeLayout contactRowContainer;
    ImageView avatarImage;
    TextView avatarInitials;
    TextView contactName;
    ImageView favoriteIcon;

    ContactSectionViewHolder(final ContactPersonalAdapter adapter) {
        this.adapter = adapter;
        this.favoriteItemViews = new SparseArray();
    }
}
