/*
 * Saves the text typed into an edit dialog. With a service connection the trimmed input becomes
 * the setting's value and is saved for type-0 settings. It is then copied into the adapter row at
 * position, and for the RCS_SERVICE_ENABLED key it also updates the activity's rcsEnabled flag
 * before the list redraws.
 */
package aa.com.summit.beam.views.serviceui;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.pelvatix.v4b.R;

class EditSaveListener implements DialogInterface.OnClickListener {
    final ServiceSettingsActivity activity;
    final EditText input;
    final SettingItem setting;
    final int position;

    EditSaveListener(final ServiceSettingsActivity activity, final EditText input, final SettingItem setting, final int position) {
        super();
        this.activity = activity;
        this.input = input;
        this.setting = setting;
        this.position = position;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        try {
            if (activity.monitoring == null) {
                Toast.makeText(activity, activity.getString(R.string.service_settings_no_conn), Toast.LENGTH_LONG).show();
            }
            else {
                // Trimmed, so surrounding spaces are never stored; a blank field stores an empty
                // string.
                final String trim = this.input.getText().toString().trim();
                this.setting.value = trim;
                activity.valueChanged = true;
                if (this.setting.type == 0) {
                    activity.saveSetting(this.setting);
                }
                // The adapter row is written separately from setting, so position must index the
                // row this dialog was opened for.
                activity.adapter.getItem(this.position).value = trim;
                if (this.setting.key.equals("RCS_SERVICE_ENABLED")) {
                    // Case-sensitive: only "true" enables, and any other text, even "True", sets
                    // rcsEnabled to false.
                    activity.rcsEnabled = this.setting.value.equals("true");
                }
                activity.adapter.notifyDataSetChanged();
            }
        }
        catch (Exception ex) {
            // Any failure is only logged, and updates made before it stay in place.
            ex.printStackTrace();
        }
    }
}
