package aa.com.summit.beam.adapter;

import android.widget.RelativeLayout;
import android.widget.TextView;

/** Holder for the views of a contact picker row.
 *
 */
public class ContactPickerRowHolder {
    public TextView nameText;
    public TextView addToContactText;
    public RelativeLayout numberLabelLayout;
    public TextView numberText;
    public TextView numberSepText;
    public TextView numberLabelText;
}
