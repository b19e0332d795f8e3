/*
 * Applies a bitrate chosen from a list dialog. The tapped index picks from the activity's static
 * bitrateValues, the value is written to the setting row and saved at once only for type-0
 * settings, and the list is redrawn.
 */
package aa.com.summit.beam.views.serviceui;

import android.content.DialogInterface;

class BitratePickListener implements DialogInterface.OnClickListener {
    final ServiceSettingsActivity activity;
    final SettingItem setting;

    BitratePickListener(final ServiceSettingsActivity activity, final SettingItem setting) {
        super();
        this.activity = activity;
        this.setting = setting;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // which must stay within bitrateValues, since the dialog rows map to it by index.
        final String s = ServiceSettingsActivity.bitrateValues[which];
        this.setting.value = s;
        activity.valueChanged = true;
        if (this.setting.type == 0) {
            activity.saveSetting(this.setting);
        }
        activity.adapter.notifyDataSetChanged();
    }
}
