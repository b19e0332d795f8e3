/*
 * List adapter that draws each SettingItem as a row with a name and a value. The name is the
 * item's title or key. The value comes from the item, except for the network row, which takes it
 * from the activity's network name list. Positions are looked up by case-insensitive key, not by
 * object identity.
 */
package aa.com.summit.beam.views.serviceui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelvatix.v4b.R;

import java.util.List;

class SettingsRowAdapter extends ArrayAdapter<SettingItem> {

    final ServiceSettingsActivity activity;

    @Override
    public int getPosition(SettingItem item) {
        // Overridden so a lookup matches by key, which lets a new SettingItem with the same key
        // find an existing row.
        return findPosition(item);
    }

    /** Create an adapter for the list of items */
    public SettingsRowAdapter(ServiceSettingsActivity activity, Context context, int textViewResourceId,
            List<SettingItem> objects) {
        super(context, textViewResourceId, objects);
        this.activity = activity;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // A recycled row is reused as it is; a new row is inflated only when convertView is null.
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.aa_service_settings_row, null);
        }

        SettingItem entry = getItem(position);

        TextView keyField = ((TextView) rowView.findViewById(R.id.settings_row_key));
        keyField.setText(entry.getDisplayName());

        String text;
        // For the "Network Config" row, the shown text is the activity's network name at
        // networkIndex, not the stored value.
        if ("Network Config".equals(entry.key)) {
            text = (String) activity.networkNames.get(activity.networkIndex);
        } else {
            text = entry.value;
        }

        // The text falls back from value to summary and then to an empty string. For example, a
        // row with a null value and summary "x" shows "x".
        if (text == null) {
            text = entry.summary;
        }
        if (text == null) {
            text = "";
        }

        TextView valueField = ((TextView) rowView.findViewById(R.id.settings_row_value));
        valueField.setText(text);
        return rowView;
    }

    /** Find the position of the given key in the dataset, or return -1 if not found */
    public int findPosition(SettingItem item) {
        int count = getCount();
        int index = -1;
        boolean found = false;
        if (item != null) {
            // Stops at the first match. Null items are skipped, and a null argument yields -1.
            for (int i = 0; i < count && !found; i++) {
                SettingItem curItem = getItem(i);
                // sameKeyAs lowercases both keys, so "IMS_USERNAME" and "ims_username" match.
                if (curItem != null && curItem.sameKeyAs(item)) {
                    found = true;
                    index = i;
                }
            }
        }
        return index;
    }
}
