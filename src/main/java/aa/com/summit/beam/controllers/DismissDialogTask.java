package aa.com.summit.beam.controllers;

import com.meldevo.utils.DelayedTask;

/**
 * Task that dismisses the owner's progress dialog, if one is
 * still showing.
 */
class DismissDialogTask extends DelayedTask {

    /** Our owning controller */
    final AudioAttachmentController owner;


    /**
     * Simple constructor.
     *
     * @param owner  the owning controller.
     */
    DismissDialogTask(AudioAttachmentController owner) {

        // Save the controller fields
        this.owner = owner;
    }

    /**
     * Dismiss the dialog if it's still active.
     */
    @Override
    public void doRun() {

        // Dismiss the progress dialog if it still remains active
        if (owner.progressDialog != null) {
            // Clearing the field after dismissing it makes any later run of this task do nothing.
            owner.progressDialog.dismiss();
            owner.progressDialog = null;
        }
    }
}
