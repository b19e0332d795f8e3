/*
 * Finds the views of one import contact row once, when the holder is created, so
 * ImportContactsAdapter can set the name, avatar image or initials, and checkbox on each bind
 * without new lookups. At bind time the row container gets a ContactRowClickListener and the
 * checkbox gets a SelectCheckListener.
 */
package aa.com.summit.beam.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvatix.v4b.R;

/**
 * ViewHolder class is used for the content of each row:contact cards
 */
class ImportContactViewHolder extends RecyclerView.ViewHolder {
    RelativeLayout container;
    RelativeLayout contactRow;
    ImageView avatarImage;
    TextView avatarInitials;
    TextView contactName;
    CheckBox selectCheckBox;
    final ImportContactsAdapter owner;

    public ImportContactViewHolder(ImportContactsAdapter adapter, View view) {
        super(view);
        owner = adapter;
        container = (RelativeLayout) view.findViewById(R.id.container);
        contactRow = (RelativeLayout) view.findViewById(R.id.contact_row_container);
        avatarImage = (ImageView) view.findViewById(R.id.avatar_contact_image);
        avatarInitials = (TextView) view.findViewById(R.id.avatar_contact_initials);
        contactName = (TextView) view.findViewById(R.id.contact_name);
        selectCheckBox = (CheckBox) view.findViewById(R.id.select_checkbox);
    }
}
