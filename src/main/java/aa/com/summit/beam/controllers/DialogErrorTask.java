/*
 * Main-thread task that queues the home screen's dialog fragment with the error code and text;
 * ProvisioningController.handleError builds the text and posts this task.
 */
package aa.com.summit.beam.controllers;

import aa.com.summit.beam.home.HomeFragmentsViewsController;
import com.meldevo.beam.utils.ScreenType;
import com.meldevo.beam.views.DialogFragment;

import com.meldevo.utils.DelayedTask;

class DialogErrorTask extends DelayedTask {
    final ProvisioningController controller;
    final int errorCode;
    final String errorMessage;

    DialogErrorTask(final ProvisioningController controller, final int errorCode,
                    final String errorMessage) {
        this.controller = controller;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public void doRun() {
        // Queued through HomeFragmentsViewsController, so the error dialog always appears in the
        // home container and never on the splash-screen stack.
        HomeFragmentsViewsController.getInstance().queueFragment(ScreenType.DIALOG.name(),
                DialogFragment.vmaErrorArgs(errorCode, errorMessage), true);
    }
}
