/*
 * Fills a context menu list with ContactHeader2 entries and shows each one as its label followed
 * by a colon, next to its value. The row at the index given to the constructor is drawn in bold,
 * and every other row is drawn in normal weight. Each row is recycled through a ContextMenuHolder
 * kept as the view's tag.
 */
package aa.com.summit.beam.adapter;

import aa.com.summit.beam.models.ContactHeader2;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelvatix.v4b.R;

import java.util.ArrayList;

public class ContactContextMenuAdapter extends ArrayAdapter {

    /**
     * Expected to hold ContactHeader2 objects, and the same list is also passed to the
     * ArrayAdapter superclass.
     */
    private final ArrayList items;
    /**
     * Because this field is final, the bold row stays the same for the whole life of the adapter.
     */
    private final int selectedIndex;
    private final Context context;

    private final LayoutInflater inflater;

    public ContactContextMenuAdapter(Context context, int resourceId, ArrayList items, int selectedIndex) {
        super(context, resourceId, items);

        this.context = context;

        this.selectedIndex = selectedIndex;

        this.items = items;

        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }



    public ContactHeader2 getContactItem(int position) {
        return (ContactHeader2) items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return getContactItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ContextMenuHolder holder = null;

        // Errors are printed and the row is still returned, bound only as far as it got.
        try {
            // if it's not recycled, initialize some attributes
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.aa_contact_context_menu_item, null);

                // creates the viewholder
                holder = new ContextMenuHolder();
                holder.labelText = (TextView) convertView.findViewById(R.id.label_name);
                holder.phoneText = (TextView) convertView.findViewById(R.id.phone_number);
                // set the viewholder
                convertView.setTag(holder);
            } else {
                holder = (ContextMenuHolder) convertView.getTag();
            }


            // The typeface is set in both branches, so a recycled row that was bold goes back to
            // normal.
            if (position != selectedIndex) {
                holder.labelText.setTypeface(null, Typeface.NORMAL);
            } else {
                holder.labelText.setTypeface(null, Typeface.BOLD);
            }

            final ContactHeader2 header = (ContactHeader2) items.get(position);

            // For example, a header whose label is Mobile shows "Mobile:" in the label view, and
            // its value appears in the phone view.
            holder.labelText.setText(header.label + ":");

            holder.phoneText.setText(header.value);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;

   }
}
