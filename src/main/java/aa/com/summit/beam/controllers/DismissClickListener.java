package aa.com.summit.beam.controllers;

import android.content.DialogInterface;

/**
 * Dismiss the dialog and let the monitor handle the dismissal.
 */
class DismissClickListener implements DialogInterface.OnClickListener {

    /** Parent we're most associated with */
    final RegistrationController monitor;


    /**
     * Simple constructor.
     *
     * @param owner        our owning monitor.
     */
    DismissClickListener(RegistrationController owner) {
        this.monitor = owner;
    }


    /**
     * Handle the dialog button click.
     *
     * @param dialog      the dialog box being shown.
     * @param which       the button that was clicked.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Dismiss the dialog and notify the monitor
        dialog.dismiss();
        // The dialog is dismissed first, so the monitor's handler runs with the dialog already
        // closed.
        monitor.handleDialogDismissed();
    }
}
