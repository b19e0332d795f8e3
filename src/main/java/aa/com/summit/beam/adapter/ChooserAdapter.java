/*
 * Shows a list of labels built from string resource ids, with one text row per id. Both getItem
 * and getView turn the id into text through the context each time they are called, so the adapter
 * stores only the ids.
 */
package aa.com.summit.beam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvatix.v4b.R;

import java.util.ArrayList;

public class ChooserAdapter extends BaseAdapter {
    /**
     * Must hold Integer string resource ids, because the int casts in getItem and getView fail on
     * any other type.
     */
    private ArrayList resourceIds;
    private Context context;

    private final LayoutInflater inflater;

    public ChooserAdapter(Context context, ArrayList resourceIds) {
        this.context = context;
        this.resourceIds = resourceIds;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return resourceIds.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the label text rather than the id, so callers get a String.
        int resourceId = (int)resourceIds.get(position);

        String label = context.getString(resourceId);

        return (Object) label;

    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        DialogChooserHolder holder = null;

        // A failure such as a bad cast or a missing resource is only printed, and the row is still
        // returned without its new text.
        try {
            // if it's not recycled, initialize some attributes
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.aa_dialog_chooser_row, null);

                // creates the viewholder
                holder = new DialogChooserHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.dialog_chooser_item_name);
                // set the viewholder
                convertView.setTag(holder);
            } else {

                holder = (DialogChooserHolder) convertView.getTag();

            }

            int resourceId = (int)resourceIds.get(position);

            String label = context.getString(resourceId);

            holder.nameText.setText(label);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }
}
