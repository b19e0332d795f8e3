/*
 * Runs one status poll on the activity's handler for each timer tick.
 */
package aa.com.summit.beam.views.serviceui;

import android.os.RemoteException;

import com.meldevo.utils.DelayedTask;
import com.meldevo.utils.Log;

class ServiceStatusRefreshTask extends DelayedTask {
    final RefreshTimerTask timerTask;

    ServiceStatusRefreshTask(RefreshTimerTask timerTask) {
        this.timerTask = timerTask;
    }

    @Override
    public void doRun() {
        Log.logMessage(new Object[] { "ServiceControlActivity: RefreshServiceStatusTask: run" });
        try {
            timerTask.activity.refreshStatus();
        } catch (RemoteException rex) {
            if (timerTask.activity.refreshTimer != null) {
                timerTask.activity.refreshTimer.cancel();
                timerTask.activity.refreshTimer = null;
            }
        }
    }
}
