/*
 * Registered as a cancel listener; on cancel it clears SplashActivity's dialog field so that a
 * later timeout check can show a dialog again.
 */
package com.meldevo.beam.views;

import android.content.DialogInterface;

class SplashDialogDismissListener implements DialogInterface.OnCancelListener {
    final SplashActivity splashActivity;
    SplashDialogDismissListener(SplashActivity splashActivity) {
        this.splashActivity = splashActivity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        splashActivity.dialog = null;
    }
}
