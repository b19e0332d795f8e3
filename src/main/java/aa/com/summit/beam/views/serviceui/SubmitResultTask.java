/*
 * UI-thread step after the upload. It closes the progress dialog, then shows the error dialog if
 * the HttpStatsPoster upload failed and the success dialog otherwise.
 */
package aa.com.summit.beam.views.serviceui;

import com.meldevo.utils.DelayedTask;

class SubmitResultTask extends DelayedTask {
    final SubmitLogTask parent;
    final boolean showFailure;

    SubmitResultTask(SubmitLogTask parent, boolean hasCapFailed) {
        this.parent = parent;
        this.showFailure = hasCapFailed;
    }

    @Override
    public void doRun() {
        parent.activity.progressDialog.cancel();
        if (showFailure) {
            parent.activity.showErrorDialog();
        } else {
            parent.activity.showSuccessDialog();
        }
    }
}
