/*
 * Plain holder grouping one container view with a text view and an image view.
 */
package aa.com.summit.beam.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ListItemViews {
 	public View container;
 	public TextView textView;
 	public ImageView imageView;
}
