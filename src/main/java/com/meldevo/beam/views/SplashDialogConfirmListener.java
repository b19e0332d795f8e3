/*
 * Handles the confirm button: it cancels the dialog, clears SplashActivity's dialog reference,
 * then stops the service through BeamApp and exits the app from the given activity. The reference
 * is cleared before the exit, so the field does not keep a closed dialog.
 */
package com.meldevo.beam.views;

import com.meldevo.beam.app.BeamApp;

import android.app.Activity;
import android.content.DialogInterface;

class SplashDialogConfirmListener implements DialogInterface.OnClickListener {
    final SplashActivity splashActivity;
    final Activity activity;

    SplashDialogConfirmListener(SplashActivity splashActivity, Activity activity) {
        this.splashActivity = splashActivity;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        splashActivity.dialog = null;
        // confirmed to kill the app
        BeamApp.getInstance().killService(true);
        BeamApp.exitApp(activity);
    }
}
