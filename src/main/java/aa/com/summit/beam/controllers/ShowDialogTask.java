/*
 * Queues the dialog screen through HomeFragmentsViewsController rather than showing it directly,
 * passing the arguments from DialogFragment.transferParkCompleteArgs and false.
 */
package aa.com.summit.beam.controllers;

import aa.com.summit.beam.home.HomeFragmentsViewsController;
import com.meldevo.beam.utils.ScreenType;
import com.meldevo.beam.views.DialogFragment;

import com.meldevo.utils.DelayedTask;

class ShowDialogTask extends DelayedTask {

    final DialerInCallController owner;

    ShowDialogTask(DialerInCallController DialerInCallController) {
        this.owner = DialerInCallController;
    }

    @Override
    public void doRun() {
        HomeFragmentsViewsController.getInstance().queueFragment(ScreenType.DIALOG.name(),DialogFragment.transferParkCompleteArgs(), false);
    }
}
