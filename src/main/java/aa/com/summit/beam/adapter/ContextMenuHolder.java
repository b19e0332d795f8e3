/*
 * Keeps the label and phone text views of one context menu row.
 */
package aa.com.summit.beam.adapter;

import android.widget.TextView;

public class ContextMenuHolder {
    public TextView labelText;
    public TextView phoneText;
}
