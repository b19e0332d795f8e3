package aa.com.summit.beam.controllers;

import com.meldevo.beam.app.BeamApp;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Kill the service and exit this client.
 */
class RestartCancelListener implements DialogInterface.OnCancelListener {

    /** Parent we're most associated with */
    final RegistrationController monitor;

    /** Current running activity */
    final Activity activity;


    /**
     * Simple constructor.
     *
     * @param owner        our owning monitor.
     * @param active       our current running activity.
     */
    RestartCancelListener(RegistrationController owner, Activity active) {
        this.monitor = owner;
        this.activity = active;
    }


    /**
     * Handle the dialog cancellation.
     *
     * @param dialog      the dialog box being shown.
     */
    @Override
    public void onCancel(DialogInterface dialog) {

        // Kill the service and exit the app
        dialog.dismiss();
        // Cancelling the dialog, for example with back, does the same as the restart buttons: it
        // kills the service and exits.
        BeamApp.getInstance().killService(true);
        BeamApp.exitApp(activity);
    }
}
