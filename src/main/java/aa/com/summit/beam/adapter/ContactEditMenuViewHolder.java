package aa.com.summit.beam.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * View holder for the contact edit field menu item. This is done as in order to improve performance.
 */
public class ContactEditMenuViewHolder {

	/** Background item */
	public View background;
	/** Icon item. */
	public ImageView icon;
	/** Title item. */
	public TextView title;
	
}
