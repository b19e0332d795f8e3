/*
 * Plain holder for the child views of one contact search row, filled once at inflate time by
 * ContactMainAdapter and kept as the row's tag.
 */
package aa.com.summit.beam.adapter;

import android.widget.RelativeLayout;
import android.widget.TextView;

public class ContactMainRowHolder {
    public TextView displayNameText;
    public TextView addToContactText;
    public RelativeLayout numberLabelLayout;
    public TextView numberText;
    public TextView numberSepText;
    public TextView numberLabelText;
}
