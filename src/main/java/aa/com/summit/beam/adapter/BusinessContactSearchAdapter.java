/*
 * Shows contact search results as picker rows, with the matched part of the name and number
 * highlighted. When there are no results it shows a single disabled 'No Contact' row. getView
 * binds each ContactSearchEntry through a ContactPickerRowHolder stored on the row and attaches a
 * BusinessContactSearchClickListener. That listener later reads entries and listener from this
 * adapter to open the contact editor. The caller must set highlightLength to the length of the
 * typed query before rows are bound.
 */
package aa.com.summit.beam.adapter;

import aa.com.summit.beam.controllers.UpdateBusinessContactController;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvatix.v4b.R;

import java.util.ArrayList;

import oblafen.contacts.model.ContactSearchEntry;

/**
 * Contact Adapter for search completion
 */
public class BusinessContactSearchAdapter extends BaseAdapter {
    final Activity activity;
    final ArrayList entries;
    UpdateBusinessContactController listener;
    private LayoutInflater inflater = null;
    /**
     * One span instance shared by every row for the highlight color.
     */
    private final ForegroundColorSpan highlightSpan;
    /**
     * Number of name characters highlighted from each entry's matchIndex; it stays 0 until
     * setHighlightLength is called.
     */
    private int highlightLength = 0;
    private ContactSearchEntry currentEntry = null;


    public BusinessContactSearchAdapter(Activity activity, ArrayList entries, UpdateBusinessContactController listener) {
        this.activity = activity;
        this.entries = entries;
        this.listener = listener;
        this.highlightSpan = new ForegroundColorSpan(this.activity.getResources().getColor(R.color.contact_picker_selected_text_color));

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Reports one row when the list is empty so the 'No Contact' placeholder can be shown.
        return entries.size() <= 0 ? 1 : entries.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the entry; the click listener reads entries
        // directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setHighlightLength(int highlightLength) {
        this.highlightLength = highlightLength;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        try {
            ContactPickerRowHolder holder;

            if (convertView == null) {
                vi = inflater.inflate(R.layout.aa_contact_picker_row, null);
                holder = new ContactPickerRowHolder();

                holder.nameText = (TextView) vi.findViewById(R.id.display_name_txt);
                holder.addToContactText = (TextView) vi.findViewById(R.id.add_to_contact_txt);
                holder.numberLabelLayout = (RelativeLayout) vi.findViewById(R.id.number_label_layout);
                holder.numberText = (TextView) vi.findViewById(R.id.number_txt);
                holder.numberSepText = (TextView) vi.findViewById(R.id.number_sep_txt);
                holder.numberLabelText = (TextView) vi.findViewById(R.id.number_label_txt);

                vi.setTag(holder);
            } else {
                holder = (ContactPickerRowHolder) vi.getTag();
            }

            // Placeholder row: the number and add-to-contact views are hidden and the row is
            // disabled. The enabled state is restored below when a reused row shows a real entry.
            if (entries.size() <= 0) {
                holder.nameText.setText("No Contact");
                holder.numberLabelLayout.setVisibility(View.INVISIBLE);
                holder.addToContactText.setVisibility(View.INVISIBLE);
                vi.setEnabled(false);
            } else {
                vi.setEnabled(true);
                currentEntry = (ContactSearchEntry) entries.get(position);
                SpannableStringBuilder nameBuilder;
                SpannableStringBuilder numberBuilder;

                // A null name or number becomes an empty builder, so setSpan and setText always
                // have a target.
                if (currentEntry.displayName != null)
                    nameBuilder = new SpannableStringBuilder(currentEntry.displayName);
                else
                    nameBuilder = new SpannableStringBuilder("");
                if (currentEntry.unformattedNumber != null)
                    numberBuilder = new SpannableStringBuilder(currentEntry.unformattedNumber);
                else
                    numberBuilder = new SpannableStringBuilder("");

                holder.numberLabelLayout.setVisibility(View.VISIBLE);
                holder.addToContactText.setVisibility(View.INVISIBLE);

                // The separator and label are shown by default and hidden together when either the
                // number or its label is null or empty.
                holder.numberSepText.setVisibility(View.VISIBLE);
                // hide separator and label when the number or its label is missing
                if (currentEntry.unformattedNumber == null || currentEntry.unformattedNumber.equals("") ||
                        currentEntry.numberLabel == null || currentEntry.numberLabel.equals("")) {
                    holder.numberSepText.setVisibility(View.GONE);
                    holder.numberLabelLayout.setVisibility(View.GONE);
                }

                // A matchIndex of -1 means no name match; otherwise highlightLength characters are
                // colored, so matchIndex 2 with length 3 colors characters 2 to 4.
                if (currentEntry.matchIndex != -1) {
                    nameBuilder.setSpan(highlightSpan, currentEntry.matchIndex, currentEntry.matchIndex + highlightLength, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
                // highlight the matched part of the number
                if (currentEntry.matchStart != -1) {
                    // The number highlight uses the entry's own start and end offsets instead of
                    // highlightLength.
                    numberBuilder.setSpan(highlightSpan, currentEntry.matchStart, currentEntry.matchEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
                holder.nameText.setText(nameBuilder);
                holder.numberText.setText(numberBuilder);
                holder.numberLabelText.setText(currentEntry.numberLabel);

                // The listener keeps the position, not the entry, and looks it up again at click
                // time.
                vi.setOnClickListener(new BusinessContactSearchClickListener(this, position));
            }

        } catch (Exception ex) {
            // Any failure while binding is printed, and the view is still returned as far as it
            // was bound.
            ex.printStackTrace();
        }

        return vi;
    }
}
