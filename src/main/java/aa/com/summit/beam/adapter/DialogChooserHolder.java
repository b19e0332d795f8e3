/*
 * Keeps the single name text view of one chooser row.
 */
package aa.com.summit.beam.adapter;

import android.widget.TextView;

public class DialogChooserHolder {
    public TextView nameText;
}
