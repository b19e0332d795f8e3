package aa.com.summit.beam.views.serviceui;

import android.content.DialogInterface;
import android.os.RemoteException;

/**
 * `which` indexes `activity.autoconfigUrls`.
 */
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
            final String s = activity.autoconfigUrls[which];
            // The URL goes to the service only when connected; the local value changes either way.
            if (activity.service != null) {
                activity.service.setConfig("RCSe.Autoconfig.URL", s);
            }
            this.setting.value = s;
            activity.settingsChanged = true;
            activity.adapter.notifyDataSetChanged();
            activity.configChanged = true;
        }
        catch (RemoteException ex) {
            ex.printStackTrace();
        }
    }
}
