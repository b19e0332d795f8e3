/*
 * Holds the container and five text views of one contact row, so a recycled row can be filled
 * again without looking them up.
 */
package aa.com.summit.beam.adapter;

import android.widget.RelativeLayout;
import android.widget.TextView;

public class ContactRowHolder {
    public RelativeLayout container;
    public TextView displayName;
    public TextView typeLabel;
    public TextView phoneNumber;
    public TextView statusText;
    public TextView actionText;
}
