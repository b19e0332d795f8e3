/*
 * Settings button handler that cancels the dialog and launches the activity named by the
 * ErrorDialog's service info, exiting the app if that launch throws.
 */
package aa.com.summit.beam.controllers;

import com.meldevo.beam.app.BeamApp;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

class SettingsClickListener implements DialogInterface.OnClickListener {

    final ErrorDialog dialog;
    final Activity activity;


    SettingsClickListener(ErrorDialog dialog, Activity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogIf, int id) {
        dialogIf.cancel();
        try
        {
            Intent intent = new Intent(dialog.serviceInfo.settingsActivity);
            // Request code 101 marks this launch in the activity's onActivityResult; any exception
            // here, including one from a null serviceInfo, ends in exitApp.
            activity.startActivityForResult(intent, 101);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            BeamApp.exitApp(activity);
        }
    }

}
