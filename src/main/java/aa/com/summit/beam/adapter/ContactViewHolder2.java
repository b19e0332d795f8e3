package aa.com.summit.beam.adapter;

import android.util.SparseArray;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * View holder for the contacts list item. This is done as in order to improve performance.
 */
class ContactViewHolder2 {

    /**
     * Holds the adapter so listeners can reach its controller.
     */
    final ContactBusinessAdapter adapter;

    /** Item container. */
    RelativeLayout container;
    /** Favorite row. */
    LinearLayout favoriteRow;
    /** Contact row. */
    RelativeLayout contactRow;
	/** Avatar item. */
	ImageView avatarImage;
	/**
	 * Initials text shown over a badge drawable when no photo bitmap is cached.
	 */
	TextView avatarInitials;
    /** Name field. */
    TextView nameText;
    /** Favorite item. */
    ImageView favoriteIcon;
    /** Sparse array with the favorite.*/
    SparseArray favoriteItems;

    ContactViewHolder2(ContactBusinessAdapter adapter) {

        this.adapter = adapter;
        favoriteItems = new SparseArray();
    }
}
