/*
 * When run, shows a connection timeout dialog on SplashActivity: the Wi-Fi dialog if Wi-Fi is
 * connected, otherwise the CDMA 1xRTT dialog if that link is up, and no dialog if neither is. A
 * non-null dialog field means a dialog is already open and suppresses the call.
 */
package com.meldevo.beam.views;

import android.app.Activity;

import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.DelayedTask;

class SignInCheckRunnable extends DelayedTask {
    final SplashActivity splashActivity;
    final Activity activity;
    SignInCheckRunnable(SplashActivity splashActivity, Activity activity) {
        this.splashActivity = splashActivity;
        this.activity = activity;
    }

    @Override
    public void doRun() {
        if (UIController.isWifiConnected(activity)) {
            if (splashActivity.dialog == null) {
                splashActivity.showWifiTimeoutDialog();
            }
        } else if (UIController.isConnectedToCdma1xRtt(activity)) {
            if (splashActivity.dialog == null) {
                splashActivity.showCdmaTimeoutDialog();
            }
        }
    }
}
