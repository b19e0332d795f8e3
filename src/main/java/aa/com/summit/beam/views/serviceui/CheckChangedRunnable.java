/*
 * Deferred task that, when run, asks the service control activity to show its restart dialog.
 */
package aa.com.summit.beam.views.serviceui;

import com.meldevo.utils.DelayedTask;

class CheckChangedRunnable extends DelayedTask {
    final ServiceControlActivity activity;

    CheckChangedRunnable(ServiceControlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void doRun() {
        activity.showRestartDialog();
    }
}
