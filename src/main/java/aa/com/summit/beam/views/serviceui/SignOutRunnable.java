/*
 * Shuts the service down for sign-out. It broadcasts a shutdown intent, asks the service to shut
 * down, unbinds and stops it, then posts ServiceShutdownFinishTask to the handler. Any failure
 * along the way sets forceKill, so the finish step kills the service process.
 */
package aa.com.summit.beam.views.serviceui;

import android.content.Intent;

import com.oblafen.service.OblafenService;
import com.meldevo.utils.DelayedTask;
import com.meldevo.utils.Log;

class SignOutRunnable extends DelayedTask {
    final ServiceControlActivity activity;

    SignOutRunnable(ServiceControlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void doRun() {
        boolean forceKill = false;
        try {

            Log.logMessage("ServiceControlActivity: sending shutdown intent");
            Intent shutdown = new Intent("com.meldevo.beam.shutdown");
            activity.sendBroadcast(shutdown);

            Log.logMessage("ServiceControlActivity: invoking shutdown");
            // The inner catch lets unbinding and stopping go ahead even when the shutdown call
            // fails.
            try {
                activity.serviceApi.shutdown();
            } catch (Exception ex) {
                ex.printStackTrace();
                forceKill = true;
            }
            Log.logMessage("ServiceControlActivity: unbind from monitoring service");
            activity.unbindMonitoringService();

            Log.logMessage("ServiceControlActivity: stop service");
            Intent service = new Intent(activity.getApplicationContext(), OblafenService.class);
            service.setAction("com.oblafen.service");
            activity.stopService(service);

        } catch (Throwable ex) {
            // Because Throwable is caught, the finish task is still posted after an unexpected
            // error, so the progress dialog gets closed.
            ex.printStackTrace();
            forceKill = true;
        }
        Log.logMessage("ServiceControlActivity: shutdown complete: forceKill=", Boolean.valueOf(forceKill));
        activity.handler.post(new ServiceShutdownFinishTask(this, forceKill));
    }
}
