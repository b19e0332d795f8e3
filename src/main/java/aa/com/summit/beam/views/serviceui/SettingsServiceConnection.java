/*
 * Links the service settings screen to the monitoring service. Connecting stores the stub and
 * loads the settings. Disconnecting clears both the stub and the loaded items.
 */
package aa.com.summit.beam.views.serviceui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.oblafen.service.monitoring.MonitoringStub;

class SettingsServiceConnection implements ServiceConnection {

    final ServiceSettingsActivity activity;

    SettingsServiceConnection(ServiceSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName component, IBinder binder) {
        activity.monitoring = MonitoringStub.asInterface(binder);
        activity.loadSettings();
    }

    @Override
    public void onServiceDisconnected(ComponentName component) {
        activity.monitoring = null;
        activity.settingItems = null;
    }
}
