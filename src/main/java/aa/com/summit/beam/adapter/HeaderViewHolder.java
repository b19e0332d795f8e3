/*
 * Shows a section header's title and reports clicks on its add button, with the header's current
 * adapter position, to an AddClickListener; ContactEditAdapter sets the title on bind.
 */
package aa.com.summit.beam.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvatix.v4b.R;

public class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public TextView titleText;
    public ImageView addButton;
    public AddClickListener clickListener;

    public HeaderViewHolder(View view, AddClickListener clickListener) {
        super(view);

        this.clickListener = clickListener;

        addButton = (ImageView)view.findViewById(R.id.contact_edit_add_button);
        titleText = (TextView)view.findViewById(R.id.contact_edit_title);

        addButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Position is read at click time, so it follows inserts above the header.
        clickListener.onAddClicked(this.getAdapterPosition());
    }
}
