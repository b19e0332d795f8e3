/*
 * Positive-button handler for ErrorDialog: it cancels the shown dialog, may stop the service, then
 * always exits the app from the given activity.
 */
package aa.com.summit.beam.controllers;

import com.meldevo.beam.app.BeamApp;

import android.app.Activity;
import android.content.DialogInterface;

class DialogExitListener implements DialogInterface.OnClickListener {

    final ErrorDialog dialog;
    final Activity activity;

    DialogExitListener(ErrorDialog dialog, Activity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
        // The service is killed only when the ErrorDialog was set to show an exit button, and its
        // clearSession flag is passed along.
        if (this.dialog.showExitButton) {
            BeamApp.getInstance().killService(this.dialog.clearSession);

        }
        BeamApp.exitApp(activity);
    }

}
