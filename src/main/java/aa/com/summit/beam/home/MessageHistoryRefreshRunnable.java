/*
 * DelayedTask that, when run, asks the MessageHistoryFragment it was given to refresh its adapter;
 * the owner is stored but not read here.
 */
package aa.com.summit.beam.home;

import com.meldevo.beam.views.MessageHistoryFragment;
import com.meldevo.utils.DelayedTask;

class MessageHistoryRefreshRunnable extends DelayedTask {

    final HomeFragmentsViewsController owner;
    final MessageHistoryFragment contentPanel;

    MessageHistoryRefreshRunnable(HomeFragmentsViewsController owner, MessageHistoryFragment contentPanel) {
        this.owner = owner;
        this.contentPanel = contentPanel;
    }

    @Override
    public void doRun() {
        contentPanel.refreshAdapter();
    }
}
