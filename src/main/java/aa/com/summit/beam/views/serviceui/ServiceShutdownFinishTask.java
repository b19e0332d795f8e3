/*
 * Last step of sign-out, which SignOutRunnable posts to the activity's handler. It closes the
 * progress dialog and kills the service process when the shutdown went wrong. Then it finishes the
 * activity.
 */
package aa.com.summit.beam.views.serviceui;

import com.meldevo.beam.app.BeamApp;

import com.meldevo.utils.DelayedTask;
import com.meldevo.utils.Log;

class ServiceShutdownFinishTask extends DelayedTask {

    final SignOutRunnable parent;
    final boolean forceKill;

    ServiceShutdownFinishTask(SignOutRunnable parent, boolean forceKill) {
        this.parent = parent;
        this.forceKill = forceKill;
    }

    @Override
    public void doRun() {
        Log.logMessage("ServiceControlActivity: forceKill=", Boolean.valueOf(forceKill));
        // The progress dialog is used without a null check, so it must be set before this task
        // runs.
        parent.activity.progressDialog.cancel();
        parent.activity.progressDialog = null;

        if (forceKill) {
            parent.activity.killProcessNamed(BeamApp.getServiceProcessName(parent.activity));
        }

        parent.activity.finish();
    }
}
