/*
 * Handles a pick from a list of autoconfiguration URLs. The tapped index selects an entry of the
 * activity's autoconfigUrls. That URL is pushed to the monitoring service when one is connected,
 * then stored on the setting row, and the activity is flagged as changed and needing a restart.
 */
package aa.com.summit.beam.views.serviceui;

import android.content.DialogInterface;
import android.os.RemoteException;

class AutoconfigPickListener implements DialogInterface.OnClickListener {
    final ServiceSettingsActivity activity;
    final SettingItem setting;

    AutoconfigPickListener(final ServiceSettingsActivity activity, final SettingItem setting) {
        super();
        this.activity = activity;
        this.setting = setting;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        try {
            // which is the tapped row index, so the dialog's list must match autoconfigUrls in
            // order and length.
            final String s = activity.autoconfigUrls[which];
            // With no connection the URL is still kept locally; a RemoteException from setSetting
            // skips every local update below.
            if (activity.monitoring != null) {
                activity.monitoring.setSetting("RCSe.Autoconfig.URL", s);
            }
            this.setting.value = s;
            activity.valueChanged = true;
            activity.adapter.notifyDataSetChanged();
            activity.needsRestart = true;
        }
        catch (RemoteException ex) {
            ex.printStackTrace();
        }
    }
}
