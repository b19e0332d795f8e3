/*
 * Dialog click handler that closes the dialog, clears SplashActivity's dialog field, and opens the
 * system wireless settings screen from the given activity.
 */
package com.meldevo.beam.views;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class WirelessSettingsClickListener implements DialogInterface.OnClickListener {
    final SplashActivity splashActivity;
    final Activity activity;

    WirelessSettingsClickListener(SplashActivity splashActivity, Activity activity) {
        this.splashActivity = splashActivity;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        splashActivity.dialog = null;

        // Any Throwable from startActivity, such as ActivityNotFoundException when no app handles
        // the settings intent, is printed and ignored; the dialog stays closed and its field stays
        // null.
        try {
            // click yes to goto wireless setting
            Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
            activity.startActivity(intent);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }
}
