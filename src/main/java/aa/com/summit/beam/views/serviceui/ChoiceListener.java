/*
 * Handles a pick from a single-choice dialog over the given items. With a service connection the
 * chosen item becomes the setting's value, is saved for type-0 settings, and the list redraws;
 * without one, only a toast is shown.
 */
package aa.com.summit.beam.views.serviceui;

import android.content.DialogInterface;
import android.widget.Toast;

import com.pelvatix.v4b.R;

class ChoiceListener implements DialogInterface.OnClickListener {
    final ServiceSettingsActivity activity;
    final SettingItem setting;
    final String[] items;

    ChoiceListener(final ServiceSettingsActivity activity, final SettingItem setting, final String[] items) {
        super();
        this.activity = activity;
        this.setting = setting;
        this.items = items;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Set before the connection check, so the activity counts as changed and needing a restart
        // even when the pick is refused.
        activity.valueChanged = true;
        activity.needsRestart = true;
        if (activity.monitoring == null) {
            Toast.makeText(activity, activity.getString(R.string.service_settings_no_conn), Toast.LENGTH_LONG).show();
        }
        else {
            // which indexes the items array given at construction, so that array must match the
            // dialog's rows.
            this.setting.value = this.items[which];
            activity.valueChanged = true;
            // saveSetting runs only for settings of type 0.
            if (this.setting.type == 0) {
                activity.saveSetting(this.setting);
            }
            activity.adapter.notifyDataSetChanged();
        }
    }
}
