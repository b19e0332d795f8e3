/*
 * Holds one contact row's icon, number text and call button for reuse.
 */
package aa.com.summit.beam.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public class ContactViewHolder {
    public ImageView phoneIcon;
    public TextView phoneNumber;
    public ImageView callButton;
}
