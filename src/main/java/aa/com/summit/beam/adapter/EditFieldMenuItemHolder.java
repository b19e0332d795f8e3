/*
 * Holds the icon, title and background views of one field menu row.
 */
package aa.com.summit.beam.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class EditFieldMenuItemHolder {
    public ImageView icon;
    public TextView title;
    public View background;

}
