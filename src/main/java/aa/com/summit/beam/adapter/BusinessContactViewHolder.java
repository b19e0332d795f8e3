/*
 * Stores the views of one business contact row so getItemView can rebind reused views without
 * looking them up again.
 */
package aa.com.summit.beam.adapter;

import android.util.SparseArray;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

class BusinessContactViewHolder {
    final BusinessContactAdapter adapter;
    RelativeLayout container;
    LinearLayout favoriteRow;
    /**
     * Keys 0 to 3, one per favorite slot, each mapped to a list of four views.
     */
    SparseArray favoriteViews;
    RelativeLayout contactRow;
    ImageView avatar;
    TextView initials;
    TextView nameText;
    ImageView favoriteIcon;

    BusinessContactViewHolder(BusinessContactAdapter adapter) {
        this.adapter = adapter;
        favoriteViews = new SparseArray();
    }
}
