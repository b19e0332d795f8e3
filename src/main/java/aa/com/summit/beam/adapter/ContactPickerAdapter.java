/*
 * Backs the contact picker list with ContactSearchEntry rows, binding each through a
 * ContactPickerRowHolder kept as the view tag and attaching a ContactPickerClickListener with its
 * position. Unlike ContactMainAdapter, it reads the query length from the shared
 * ContactPickerController on each bind and picks among three labels for search-match rows. It also
 * fills a missing contactId through the BroadworksClient. An empty list yields one disabled "No
 * Contact" row.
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

import aa.com.summit.beam.controllers.ContactPickerController;
import oblafen.contacts.BroadworksClient;
import oblafen.contacts.model.ContactSearchEntry;

public class ContactPickerAdapter extends BaseAdapter {
    final ArrayList items;
    final Activity activity;

    private final ForegroundColorSpan highlightSpan;

    private LayoutInflater inflater = null;

    private int queryLength = 0;
    private ContactSearchEntry currentItem = null;

    /**
     * Singleton read on every bind for the current search text length.
     */
    final ContactPickerController displayPrefs = ContactPickerController.getInstance();

    /**
     * Used only to fill contactId for entries that arrive with 0.
     */
    private final BroadworksClient labelResolver;

    public ContactPickerAdapter(Activity activity, ArrayList items) {
        this.activity = activity;
        this.items = items;
        this.highlightSpan = new ForegroundColorSpan(this.activity.getResources().getColor(R.color.contact_picker_selected_text_color));

        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        labelResolver = new BroadworksClient(activity);
    }

    @Override
    public int getCount() {
        // Returning 1 when empty makes the list request one row, the "No Contact" placeholder.
        if (items.size() <= 0) {
            return 1;
        }
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Gives back the position, not the entry.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ContactPickerRowHolder holder = null;
        try {
            // Row views are inflated once and their children cached in a holder tag, so recycled
            // views skip the lookups.
            if (convertView == null) {
                convertView = inflater
                        .inflate(R.layout.aa_contact_picker_row, null);
                holder = new ContactPickerRowHolder();
                holder.nameText = (TextView) convertView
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
                holder = (ContactPickerRowHolder) convertView.getTag();
            }

            // The placeholder row is disabled and gets no click listener.
            if (items.size() <= 0) {
                holder.nameText.setText("No Contact");
                holder.addToContactText.setVisibility(View.INVISIBLE);
                holder.numberLabelLayout.setVisibility(View.INVISIBLE);
                convertView.setEnabled(false);
            } else {
                convertView.setEnabled(true);
                currentItem = (ContactSearchEntry) items.get(position);
                // Fetched for each row, so the highlight uses the length of the text currently
                // typed rather than a stored value.
                queryLength = displayPrefs.getSearchTextLength();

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

                if (currentItem.isSearchMatch) {
                    dNames.setSpan(highlightSpan, 0, dNames.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    holder.numberLabelLayout.setVisibility(View.INVISIBLE);
                    holder.addToContactText.setVisibility(View.VISIBLE);
                    // Label choice for a search-match row: isHighlighted wins over isSelected, and
                    // when neither is set the add-to-contacts text is used.
                    if (currentItem.isHighlighted) {
                        holder.addToContactText
                                .setText(activity
                                        .getString(R.string.contact_picker_emergency));
                    } else if (currentItem.isSelected) {
                        holder.addToContactText
                                .setText(activity
                                        .getString(R.string.contact_picker_voice_mail));
                    } else {
                        holder.addToContactText
                                .setText(activity
                                        .getString(R.string.contact_picker_add_to_contacts));
                    }
                    holder.nameText.setText(dNames);
                } else {
                    holder.numberSepText.setVisibility(View.VISIBLE);
                    holder.addToContactText.setVisibility(View.INVISIBLE);
                    holder.numberLabelLayout.setVisibility(View.VISIBLE);
                    // Only the separator is hidden when the number or label is empty; unlike in
                    // ContactMainAdapter, the number line stays visible.
                    if ((currentItem.unformattedNumber == null || currentItem.unformattedNumber.equals("")) || (currentItem.numberLabel == null	|| currentItem.numberLabel.equals(""))) {
                        holder.numberSepText.setVisibility(View.GONE);
                    }

                    if (currentItem.matchIndex != -1) {
                        // The name highlight spans queryLength characters from matchIndex, so
                        // matchIndex 0 with query length 3 on "Oliver" marks "Oli". The range must
                        // fit inside the name, or setSpan throws into the catch below.
                        dNames.setSpan(highlightSpan, currentItem.matchIndex, currentItem.matchIndex + queryLength, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    }

                    if (currentItem.matchStart != -1) {
                        // The number highlight uses the entry's own matchStart to matchEnd range.
                        numberString.setSpan(highlightSpan, currentItem.matchStart, currentItem.matchEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    }

                    // A contactId of 0 means not yet resolved; the result is written back to the
                    // entry, so later binds of the same entry skip this call.
                    if (currentItem.contactId == 0) {
                        currentItem.contactId = labelResolver.countByKey(currentItem.unformattedNumber, currentItem.displayName, currentItem.isCustom);
                    }

                    holder.nameText.setText(dNames);
                    holder.numberText.setText(numberString);
                    // The label is always set here, even when empty, as in ContactMainAdapter.
                    holder.numberLabelText.setText(currentItem.numberLabel);
                }

                // A new listener on each bind keeps the position tied to the entry the recycled
                // view now shows.
                convertView.setOnClickListener(new ContactPickerClickListener(
                        this, position));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }
}
