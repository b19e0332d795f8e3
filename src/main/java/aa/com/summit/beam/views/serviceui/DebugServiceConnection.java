/*
 * Binds the debug settings screen to the monitoring service. On connect it stores the service stub
 * on the activity and sets the PCAP checkbox from the service's setting. On disconnect it clears
 * the stub.
 */
package aa.com.summit.beam.views.serviceui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.CheckBoxPreference;

import com.oblafen.service.monitoring.MonitoringStub;
import com.meldevo.utils.Log;

class DebugServiceConnection implements ServiceConnection {

    final SettingsDebugActivity activity;

    DebugServiceConnection(final SettingsDebugActivity settingsDebugActivity) {
        this.activity = settingsDebugActivity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        Log.log(activity.tag, ": onServiceConnected");
        activity.monitoring = MonitoringStub.asInterface(binder);
        // Syncs the PCAP checkbox with the service's oblafen_record_pcap_trace setting.
        CheckBoxPreference pCAPCheckBox = (CheckBoxPreference) activity
                .findPreference("USER_PREF_TOGGLE_PCAP_KEY");
        try {
            // equalsIgnoreCase treats "TRUE" and "true" alike and returns false for a null value,
            // so a missing setting leaves the box unchecked.
            if ("true".equalsIgnoreCase(activity.monitoring
                    .getSettingValue("oblafen_record_pcap_trace"))) {
                pCAPCheckBox.setChecked(true);
            } else {
                pCAPCheckBox.setChecked(false);
            }
        } catch (RemoteException e1) {
            // On a remote failure the checkbox keeps whatever state it had before.
            e1.printStackTrace();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.log(activity.tag, ": onServiceDisconnected");
        // The field stays null until the service connects again.
        activity.monitoring = null;
    }
}
