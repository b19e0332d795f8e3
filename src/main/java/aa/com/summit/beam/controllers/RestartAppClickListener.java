package aa.com.summit.beam.controllers;

import com.meldevo.beam.app.BeamApp;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Kill the service and exit this client.
 */
class RestartAppClickListener implements DialogInterface.OnClickListener {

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
    RestartAppClickListener(RegistrationController owner, Activity active) {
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
        BeamApp.getInstance().killService(true);
        // killService(true) runs before exitApp closes the client from the given activity. Unlike
        // DismissRestartClickListener, this listener does not dismiss the dialog.
        BeamApp.exitApp(activity);
    }
}
