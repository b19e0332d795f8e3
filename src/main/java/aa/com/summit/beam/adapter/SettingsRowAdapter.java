/*
 * Backs a list of general settings rows built from SettingsRowItem entries and reads each row's
 * state from preferences through PreferencesController. getView binds four optional parts in
 * order: a navigation or blank icon, a switch for rows with a preference key, a chosen-value text
 * for rows with a choice key, and a check mark for rows with a check key. Later steps can hide or
 * replace the icon set by earlier ones. Switch changes go to the listener from
 * settingsController.getSettingsHelper, with the row position in the switch tag.
 */
package aa.com.summit.beam.adapter;

import aa.com.summit.beam.controllers.ProfileSettingsController;
import aa.com.summit.beam.models.SettingsRowItem;

import android.app.Activity;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.oblafen.settings.PreferencesController;
import com.pelvatix.v4b.R;

import java.util.ArrayList;

public class SettingsRowAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final Activity activity;
    private final ArrayList items;
    private final ProfileSettingsController settingsController;

    public SettingsRowAdapter(Activity activity, ArrayList items, ProfileSettingsController settingsController) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.items = items;
        this.settingsController = settingsController;
    }

    @Override
    public int getCount() {
        return getItems().size();
    }

    @Override
    public Object getItem(int position) {
        return getItems().get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        SettingsRowViewHolder viewHolder = null;

        // A null list or a position past its end yields a null view.
        if (items != null && position < items.size()) {
            SettingsRowItem rowItem = (SettingsRowItem) items.get(position);
            if (row == null) {
                int layoutId = R.layout.aa_settings_normal_row_item;
                row = inflater.inflate(layoutId, parent, false);
                viewHolder = new SettingsRowViewHolder(this);
                viewHolder.icon = (ImageView) row.findViewById(R.id.setting_image);
                viewHolder.name = (TextView) row.findViewById(R.id.setting_name);
                viewHolder.choiceText = (TextView) row.findViewById(R.id.setting_choice_text);
                viewHolder.switcher = (SwitchCompat) row.findViewById(R.id.setting_switcher);
                row.setTag(viewHolder);
            } else {
                viewHolder = (SettingsRowViewHolder) row.getTag();
            }

            // set image
            viewHolder.icon.setImageResource(0);
            String iconType = rowItem.iconType;
            viewHolder.icon.setVisibility(View.VISIBLE);
            // An empty iconType gives the forward arrow and "none" gives no image. Any other value
            // keeps the cleared image.
            if (TextUtils.isEmpty(iconType)) {
                viewHolder.icon.setImageResource(R.drawable.aa_icon_navigation_forward);
            } else if ("none".equals(iconType)) {
                viewHolder.icon.setImageResource(0);
            }

            if (rowItem.preferenceKey != null) {
                // Switch rows hide the icon. switchDefault "1" makes the default on, and any other
                // value makes it off.
                viewHolder.icon.setVisibility(View.INVISIBLE);
                String prefKey = rowItem.preferenceKey;
                boolean defValue = "1".equals(rowItem.switchDefault);
                boolean on = PreferencesController.getBooleanPreference(activity, prefKey, defValue);
                // The listener is removed before setChecked, so restoring the stored state on a
                // recycled row does not reach the settings helper as a user toggle.
                viewHolder.switcher.setOnCheckedChangeListener(null);
                viewHolder.switcher.setChecked(on);
                viewHolder.switcher.setVisibility(View.VISIBLE);
                // The position tag tells the listener which row changed.
                viewHolder.switcher.setTag(position);
                viewHolder.switcher.setOnCheckedChangeListener(settingsController.getSettingsHelper());
            } else {
                // INVISIBLE rather than GONE keeps the switch's space in the layout, so rows stay
                // aligned.
                viewHolder.switcher.setVisibility(View.INVISIBLE);
            }

            // set text
            viewHolder.name.setText(rowItem.title);

            if (rowItem.choiceKey != null) {
                // Requires choiceOptions to have an Integer string resource id at index 1, which
                // becomes the default when nothing is stored. The stored value is shown and the
                // icon hidden.
                String defValue = activity.getString((Integer) rowItem.choiceOptions.get(1));
                String value = PreferencesController.getPreference(activity, rowItem.choiceKey, defValue);
                viewHolder.choiceText.setText(value);
                viewHolder.icon.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.choiceText.setText("");
            }

            if (rowItem.checkKey != null) {
                String checkKey = rowItem.checkKey;
                String value = PreferencesController.getPreference(activity, checkKey, "");
                // && binds before ||. The row is checked when the stored value equals its title,
                // or when nothing is stored ("" default) and its title is the settings_default
                // string. So with nothing stored, only the default row gets the check mark.
                if (value.equals("") && rowItem.title.equals(activity.getString(R.string.settings_default)) ||
                        value.equals(rowItem.title)) {
                    viewHolder.icon.setImageResource(R.drawable.aa_icon_menu_done);
                    viewHolder.icon.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.icon.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            row = null;
        }

        return row;
    }

    public ArrayList getItems() {
        return items;
    }
}
