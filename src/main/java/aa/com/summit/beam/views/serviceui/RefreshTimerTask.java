/*
 * Timer tick that runs on the timer's thread and posts a status refresh to the activity's handler,
 * where the refresh itself runs.
 */
package aa.com.summit.beam.views.serviceui;

import java.util.TimerTask;

class RefreshTimerTask extends TimerTask {
    final ServiceControlActivity activity;

    RefreshTimerTask(ServiceControlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.handler.post(new ServiceStatusRefreshTask(this));
    }
}
