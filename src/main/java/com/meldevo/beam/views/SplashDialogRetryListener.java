/*
 * On click, cancels the dialog and clears SplashActivity's dialog field, then stops the service
 * through BeamApp with true and exits the app from the given activity; these are the same steps
 * SplashDialogConfirmListener takes.
 */
package com.meldevo.beam.views;

import com.meldevo.beam.app.BeamApp;

import android.app.Activity;
import android.content.DialogInterface;

class SplashDialogRetryListener implements DialogInterface.OnClickListener {
    final SplashActivity splashActivity;
    final Activity activity;

    SplashDialogRetryListener(SplashActivity splashActivity, Activity activity) {
        this.splashActivity = splashActivity;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        splashActivity.dialog = null;
        // stop the service and exit the app
        BeamApp.getInstance().killService(true);
        BeamApp.exitApp(activity);
    }
}
