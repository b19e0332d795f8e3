/*
 * Auto-dismiss task posted by DialogController.showTransferComplete. After the delay, it hides the
 * dialog through the controller, but only if the dialog fragment can still be reached through its
 * weak reference.
 */
package aa.com.summit.beam.controllers;

import java.lang.ref.WeakReference;

import com.meldevo.beam.views.DialogFragment;
import com.meldevo.utils.DelayedTask;

class DialogTimeoutTask extends DelayedTask {
    final DialogController controller;
    private WeakReference dialogRef;
    private final boolean useFragmentManager;

    public DialogTimeoutTask(final DialogController controller, final DialogFragment dialog, final boolean useFragmentManager) {
        this.controller = controller;
        this.dialogRef = new WeakReference(dialog);
        this.useFragmentManager = useFragmentManager;
    }

    @Override
    public void doRun() {
        if (dialogRef != null) {
            try {
                // A collected fragment means the dialog is already gone, so hiding is skipped.
                if ((DialogFragment) dialogRef.get() != null) {
                    controller.hideDialog(true, useFragmentManager);
                }
            } finally {
                // Dropped in finally, so a second run does nothing even if hideDialog throws.
                dialogRef = null;
            }
        }
    }
}
