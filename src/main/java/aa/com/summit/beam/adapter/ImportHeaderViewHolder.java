package aa.com.summit.beam.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelvatix.v4b.R;

/**
 * ViewHolder class is for the letter headers of the import contacts list
 */
class ImportHeaderViewHolder extends RecyclerView.ViewHolder {
    public TextView headerTitle;
    final ImportContactsAdapter owner;

    /**
     * Only the title view is bound, and it receives the text from headerLetter.
     */
    public ImportHeaderViewHolder(ImportContactsAdapter adapter, View view) {
        super(view);
        owner = adapter;
        headerTitle = (TextView) view.findViewById(R.id.contact_list_header_title);
    }

}
