/*
 * Connects the service control screen to the monitoring service. On connect it stores the stub,
 * refreshes the RCS state and starts a status poll that runs once per second. If that first
 * refresh fails, it shows a toast and signs out on a background thread. On disconnect it stops the
 * poll before dropping the stub.
 */
package aa.com.summit.beam.views.serviceui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.Toast;

import com.oblafen.service.monitoring.MonitoringStub;
import com.meldevo.utils.Log;
import com.meldevo.utils.SharedTimer;
import com.pelvatix.v4b.R;

class MonitorServiceConnection implements ServiceConnection {

    final ServiceControlActivity activity;

    MonitorServiceConnection(ServiceControlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        Log.logMessage(new Object[] { "ServiceControlActivity: onServiceConnected" });
        activity.serviceApi = MonitoringStub.asInterface(service);
        try {
            activity.refreshRcsState();
        } catch (RemoteException e) {
            Toast.makeText(activity, activity.getString(R.string.service_control_failure), Toast.LENGTH_LONG).show();
            e.printStackTrace();
            (new Thread(new SignOutRunnable(activity))).start();
        }

        // Any earlier timer is cancelled first, so a reconnect does not leave two polls running.
        // The new one fires at once and then every 1000 ms, even when the refresh above failed.
        if (activity.refreshTimer != null) {
            activity.refreshTimer.cancel();
        }
        activity.refreshTimer = new RefreshTimerTask(activity);
        SharedTimer.getTimer().schedule(activity.refreshTimer, 0L, 1000L);
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        Log.logMessage(new Object[] { "ServiceControlActivity: onServiceDisconnected" });
        activity.cancelRefreshTimer();
        activity.serviceApi = null;
    }
}
