package aa.com.summit.beam.controllers;

import com.meldevo.beam.app.BeamApp;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Kill the service and exit this client.
 */
class DismissRestartClickListener implements DialogInterface.OnClickListener {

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
    DismissRestartClickListener(RegistrationController owner, Activity active) {
        this.monitor = owner;
        this.activity = active;
    }


    /**
     * Handle the dialog button click.
     *
     * @param dialog      the dialog box being shown.
     * @param which       the button that was clicked.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Kill the service and exit the app
        dialog.dismiss();
        // Same kill-then-exit order as RestartAppClickListener, except the dialog is dismissed
        // first.
        BeamApp.getInstance().killService(true);
        BeamApp.exitApp(activity);
    }
}
