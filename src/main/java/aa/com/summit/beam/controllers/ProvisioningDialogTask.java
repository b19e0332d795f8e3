package aa.com.summit.beam.controllers;

import android.os.Bundle;

import com.meldevo.utils.DelayedTask;

import aa.com.summit.beam.home.SplashScreenController;

import aa.com.summit.beam.utils.ModalKey;
import com.meldevo.beam.views.ProvisioningFragment;

/**
 * Task that dismisses any current provisioning screen and shows
 * it again with new arguments.
 */
class ProvisioningDialogTask extends DelayedTask {

    /** Parent we're most associated with */
    final RegistrationController monitor;

    /** Flag passed to the provisioning screen's arguments */
    final boolean enabled;


    /**
     * Simple constructor.
     *
     * @param owner        our owning monitor.
     * @param canDismiss   flag passed to the provisioning screen.
     */
    ProvisioningDialogTask(RegistrationController owner, boolean canDismiss) {

        // Save the parameters
        this.monitor = owner;
        this.enabled = canDismiss;
    }

    /**
     * Make the dialog visible.
     */
    @Override
    public void doRun() {

        // Dismiss the current screen, then show it with the new arguments
        SplashScreenController.getInstance().dismissScreen(ModalKey.PROVISIONING.name(), false);
        // dismissScreen and showFragment use the same PROVISIONING key, so the fragment shown is
        // built from these arguments rather than left as before.
        Bundle arguments = ProvisioningFragment.createArguments(enabled);
        SplashScreenController.getInstance().showFragment(ModalKey.PROVISIONING.name(), arguments, true);
    }
}
