/*
 * On cancel, clears SplashActivity's dialog field, so the timeout tasks that test that field for
 * null can show a dialog again.
 */
package com.meldevo.beam.views;

import android.content.DialogInterface;

class SplashDialogCancelListener implements DialogInterface.OnCancelListener {
    final SplashActivity splashActivity;

    SplashDialogCancelListener(SplashActivity splashActivity) {
        this.splashActivity = splashActivity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        splashActivity.dialog = null;
    }
}
