/*
 * DelayedTask that, when run, asks the CallHistoryFragment it was given to refresh its adapter.
 */
package aa.com.summit.beam.home;

import com.meldevo.beam.views.CallHistoryFragment;
import com.meldevo.utils.DelayedTask;

class HistoryRefreshRunnable extends DelayedTask {

    final HomeFragmentsViewsController owner;
    final CallHistoryFragment panel;

    HistoryRefreshRunnable(HomeFragmentsViewsController owner, CallHistoryFragment panel) {
        this.owner = owner;
        this.panel = panel;
    }

    @Override
    public void doRun() {
        panel.refreshAdapter();
    }
}
