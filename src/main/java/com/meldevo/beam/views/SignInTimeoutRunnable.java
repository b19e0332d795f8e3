/*
 * Runs when sign-in times out and picks a dialog by connection type: on Wi-Fi it shows
 * SplashActivity's Wi-Fi timeout dialog, on a CDMA 1xRTT link it shows the CDMA dialog, and
 * otherwise it does nothing. Each dialog is shown only while the shared dialog field is null, and
 * the CDMA path logs the current dialog before that check.
 */
package com.meldevo.beam.views;

import android.app.Activity;

import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.DelayedTask;
import com.meldevo.utils.Log;

class SignInTimeoutRunnable extends DelayedTask {
    final SplashActivity splashActivity;
    final Activity activity;
    SignInTimeoutRunnable(SplashActivity splashActivity, Activity activity) {
        this.splashActivity = splashActivity;
        this.activity = activity;
    }

    @Override
    public void doRun() {
        Log.logMessage("SplashActivity", " : onSignInTimeout: run");
        if (UIController.isWifiConnected(activity)) {
            if (splashActivity.dialog == null) {
                splashActivity.showWifiTimeoutDialog();
            }
        } else if (UIController.isConnectedToCdma1xRtt(activity)) {
            Log.logMessage("SplashActivity", ": onSignInTimeout: wifiConnectivityWarningDialog=",
                    splashActivity.dialog);
            if (splashActivity.dialog == null) {
                splashActivity.showCdmaTimeoutDialog();
            }
        }
    }
}
