package aa.com.summit.beam.controllers;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * Opens the device date settings when the dialog button is clicked.
 */
class DateSettingsClickListener implements DialogInterface.OnClickListener {

    /** Parent we're most associated with */
    final RegistrationController monitor;

    /** Current running activity */
    final Activity activity;


    /**
     * Simple constructor.
     *
     * @param owner        our owning monitor.
     * @param active       our current host activity.
     */
    DateSettingsClickListener(RegistrationController owner, Activity active) {

        // Save the parameters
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

        // Display the device settings dialog
        try {
            Intent intent = new Intent(android.provider.Settings.ACTION_DATE_SETTINGS);
            // 101 is the request code the activity gets back in onActivityResult. A failure to
            // start, such as no activity handling the date settings action, is caught and only
            // logged.
            activity.startActivityForResult(intent, 101);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
