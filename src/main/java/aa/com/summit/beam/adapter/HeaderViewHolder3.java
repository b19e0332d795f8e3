/*
 * Holds the title view of a contact card header row, looked up once by id so ContactCardAdapter
 * can set the section name on each bind.
 */
package aa.com.summit.beam.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelvatix.v4b.R;

public class HeaderViewHolder3 extends RecyclerView.ViewHolder {
    public TextView title;

    public HeaderViewHolder3(View view) {
        super(view);
        title = (TextView) view.findViewById(R.id.contact_card_header_title);
    }
}
