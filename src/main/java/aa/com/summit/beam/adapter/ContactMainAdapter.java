/*
 * Backs a ListView of contact search results, turning each ContactSearchEntry into a row that
 * highlights the matched part of the name or number. getView reuses rows through a
 * ContactMainRowHolder stored as the view tag. Each bound row gets a ContactMainClickListener that
 * reads items and displayMode back from this adapter when tapped. The name highlight length comes
 * from setQueryLength, so callers set it before the list redraws, and an empty list still yields
 * one disabled "No Contact" row.
 */
package aa.com.summit.beam.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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

public class ContactMainAdapter extends BaseAdapter {
    /**
     * Raw list, cast to ContactSearchEntry on read; ContactMainClickListener reads it again at tap
     * time by the position captured when the row was bound.
     */
    final ArrayList items;
    final Activity activity;
    /**
     * Read only by ContactMainClickListener, where the value 0 adds an isNotOtt check for
     * search-match rows.
     */
    int displayMode;
    private final ForegroundColorSpan highlightSpan;

    private LayoutInflater inflater = null;

    private int queryLength = 0;
    private ContactSearchEntry currentItem = null;

    public ContactMainAdapter(Activity activity, ArrayList items) {
        this.activity = activity;
        this.items = items;
        this.highlightSpan = new ForegroundColorSpan(this.activity.getResources().getColor(R.color.contact_picker_selected_text_color));

        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Returning 1 for an empty list makes the ListView ask for one row, which getView turns
        // into the "No Contact" placeholder.
        if (items.size() <= 0) {
            return 1;
        }
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the entry; code that needs the entry reads items
        // directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setQueryLength(int queryLength) {
        this.queryLength = queryLength;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ContactMainRowHolder holder = null;

        try {
            // A new row is inflated and its child views cached in a holder kept as the tag;
            // recycled rows reuse that holder, so the findViewById lookups run once per row view.
            if (convertView == null) {
                convertView = inflater
                        .inflate(R.layout.aa_contact_picker_row, null);
                holder = new ContactMainRowHolder();
                holder.displayNameText = (TextView) convertView
                        .findViewById(R.id.display_name_txt);
                holder.addToContactText = (TextView) convertView
                        .findViewById(R.id.add_to_contact_txt);
                holder.numberLabelLayout = (RelativeLayout) convertView
                        .findViewById(R.id.number_label_layout);
                holder.numberText = (TextView) convertView
                        .findViewById(R.id.number_txt);
                holder.numberSepText = (TextView) convertView
                        .findViewById(R.id.number_sep_txt);
                holder.numberLabelText = (TextView) convertView
                        .findViewById(R.id.number_label_txt);
                convertView.setTag(holder);
            } else {
                holder = (ContactMainRowHolder) convertView.getTag();
            }

            // Placeholder row: the add text and number line are hidden and the view is disabled,
            // and no click listener is attached.
            if (items.size() <= 0) {
                holder.displayNameText.setText("No Contact");
                holder.addToContactText.setVisibility(View.INVISIBLE);
                holder.numberLabelLayout.setVisibility(View.INVISIBLE);
                convertView.setEnabled(false);
            } else {
                convertView.setEnabled(true);
                currentItem = (ContactSearchEntry) items.get(position);

                SpannableStringBuilder dNames;
                if (currentItem.displayName != null) {
                    dNames =  new SpannableStringBuilder(currentItem.displayName);
                } else {
                    dNames =  new SpannableStringBuilder("");
                }

                SpannableStringBuilder numberString;
                if (currentItem.unformattedNumber != null) {
                    numberString =  new SpannableStringBuilder(currentItem.unformattedNumber);
                } else {
                    numberString =  new SpannableStringBuilder("");
                }
                // Search-match rows get the whole name highlighted and the add-to-contacts text in
                // place of the number line.
                if (currentItem.isSearchMatch) {
                    dNames.setSpan(highlightSpan, 0, dNames.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    holder.numberLabelLayout.setVisibility(View.INVISIBLE);
                    holder.addToContactText.setVisibility(View.VISIBLE);
                    holder.addToContactText.setText(activity
                            .getString(R.string.contact_picker_add_to_contacts));
                    holder.displayNameText.setText(dNames);
                } else {
                    holder.addToContactText.setVisibility(View.INVISIBLE);
                    holder.numberLabelLayout.setVisibility(View.VISIBLE);
                    holder.numberSepText.setVisibility(View.VISIBLE);

                    // With no number or no label, both the separator and the whole number line are
                    // hidden, leaving only the name.
                    if (currentItem.unformattedNumber == null || currentItem.unformattedNumber.equals("") || currentItem.numberLabel == null	|| currentItem.numberLabel.equals("")) {
                        holder.numberSepText.setVisibility(View.GONE);
                        holder.numberLabelLayout.setVisibility(View.GONE);
                    }

                    if (currentItem.matchIndex != -1) {
                        // The highlight covers queryLength characters from matchIndex: for "Anna"
                        // with matchIndex 1 and queryLength 2 the span is 1 to 3, marking "nn".
                        // The range must fit inside the name, or setSpan throws into the catch
                        // below and the row stays partly bound.
                        dNames.setSpan(highlightSpan, currentItem.matchIndex, currentItem.matchIndex + queryLength, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    }

                    if (currentItem.matchStart != -1) {
                        // The number highlight uses the entry's own matchStart to matchEnd range
                        // and does not depend on queryLength.
                        numberString.setSpan(highlightSpan, currentItem.matchStart, currentItem.matchEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    }

                    holder.displayNameText.setText(dNames);
                    holder.numberText.setText(numberString);
                    holder.numberLabelText.setText(currentItem.numberLabel);
                }

                // A fresh listener is created on each bind and captures this position, so a
                // recycled view clicks through to the entry it currently shows.
                convertView.setOnClickListener(new ContactMainClickListener(this, position));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    public void setDisplayMode(final int mode) {
        displayMode = mode;
    }
}
