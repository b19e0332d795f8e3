/*
 * Backs a list of call forwarding settings rows built from SettingsRowItem entries. getView
 * inflates or recycles a row through ForwardRowViewHolder. It then fills the icon view with the
 * edit icon, nothing, or, for rows with a preference key, an on or off image. The state for that
 * image comes from ProfileSettingsController for three forwarding types. The SwitchCompat is
 * hidden on every bind, so on and off state appears only as a drawable. The forward-to row's title
 * also gets the current forwarding number appended.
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

import com.pelvatix.v4b.R;

import java.util.ArrayList;

public class SettingsForwardAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final Activity activity;
    /**
     * Elements are cast to SettingsRowItem in getView, so any other element type fails there.
     */
    private final ArrayList items;
    private final ProfileSettingsController settingsController;

    public SettingsForwardAdapter(Activity activity, ArrayList items, ProfileSettingsController settingsController) {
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
        // Every position reports id 0.
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        ForwardRowViewHolder viewHolder = null;

        // A null list or a position past its end yields a null view.
        if (items != null && position < items.size()) {
            SettingsRowItem rowItem = (SettingsRowItem) items.get(position);
            if (row == null) {
                int layoutId = R.layout.aa_settings_normal_row_item;
                row = inflater.inflate(layoutId, parent, false);
                viewHolder = new ForwardRowViewHolder(this);
                viewHolder.switcher = (SwitchCompat) row.findViewById(R.id.setting_switcher);
                viewHolder.icon = (ImageView) row.findViewById(R.id.setting_image);
                viewHolder.name = (TextView) row.findViewById(R.id.setting_name);
                viewHolder.choiceText = (TextView) row.findViewById(R.id.setting_choice_text);
                row.setTag(viewHolder);
            } else {
                viewHolder = (ForwardRowViewHolder) row.getTag();
            }

            // set image
            viewHolder.switcher.setVisibility(View.GONE);
            // Clearing the image first stops a recycled row from showing its old icon when
            // iconType is neither "edit" nor "none".
            viewHolder.icon.setImageResource(0);
            String iconType = rowItem.iconType;
            viewHolder.icon.setVisibility(View.VISIBLE);
            if ("edit".equals(iconType)) {
                viewHolder.icon.setImageResource(R.drawable.aa_icon_menu_edit);
            } else if ("none".equals(iconType)) {
                viewHolder.icon.setImageResource(0);
            }

            // A preference key replaces any icon with an on or off image. A key other than the
            // three below leaves isEnabled false, so it shows the off image. For example,
            // "call_forwarding_busy" asks isCallForwardingTypeEnabled("forwardBusy").
            if (rowItem.preferenceKey != null) {
                String key = rowItem.preferenceKey;
                boolean isEnabled = false;

                if ("call_forwarding_always".equals(key)) {
                    if (settingsController.isCallForwardingTypeEnabled("forwardImmediate")) {
                        isEnabled = true;
                    }
                } else if ("call_forwarding_busy".equals(key)) {
                    if (settingsController.isCallForwardingTypeEnabled("forwardBusy")) {
                        isEnabled = true;
                    }
                } else if ("call_forwarding_no_answer".equals(key)) {
                    if (settingsController.isCallForwardingTypeEnabled("forwardNoAns")) {
                        isEnabled = true;
                    }
                }

                if (isEnabled) {
                    viewHolder.icon.setImageResource(R.drawable.aa_and_switch_on);
                } else {
                    viewHolder.icon.setImageResource(R.drawable.aa_and_switch_off);
                }

                viewHolder.icon.setVisibility(View.VISIBLE);
            }
            // set text
            if (activity.getString(R.string.settings_forward_to).equals(rowItem.title)) {
                String forwardingNumber = settingsController.getCallForwardingNumber(null);
                if (!TextUtils.isEmpty(forwardingNumber)) {
                    viewHolder.name.setText(rowItem.title + " " + forwardingNumber);
                } else {
                    viewHolder.name.setText(rowItem.title);
                }
            } else {
                viewHolder.name.setText(rowItem.title);
            }
            //choice text
            viewHolder.choiceText.setText("");
        } else {
            row = null;
        }
        return row;
    }

    public ArrayList getItems() {
        return items;
    }
}
