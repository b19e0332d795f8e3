/*
 * Run on the current activity's UI thread by showEmergencyAlert when the address is not invalid;
 * it asks the dialog fragment to apply the device name.
 */
package aa.com.summit.beam.controllers;

import com.meldevo.beam.views.ProfileSetupFragment;

class ShowEditViewRunnable implements Runnable {
    final ProfileSetupController controller;
    final ProfileSetupFragment dialog;
    ShowEditViewRunnable(ProfileSetupController c, ProfileSetupFragment d) {
        controller = c;
        dialog = d;
    }
    @Override
    public void run() {
        dialog.applyDeviceName();
    }
}
