package aa.com.summit.beam.controllers;

import com.meldevo.beam.app.BeamApp;

import android.app.Activity;

import com.meldevo.utils.DelayedTask;

/**
 * Task that retries provisioning; if that fails, the service is
 * killed and the app exits.
 */
class RetryProvisioningTask extends DelayedTask {

    /** Parent we're most associated with */
    final RegistrationController monitor;

    /** Current running activity */
    final Activity activity;


    /**
     * Simple constructor.
     *
     * @param owner        our owning monitor.
     * @param active       our current host activity.
     */
    RetryProvisioningTask(RegistrationController owner, Activity active) {
        this.monitor = owner;
        this.activity = active;
    }

    /**
     * Kick off provisioning again.
     */
    @Override
    public void doRun() {

        // Retry provisioning
        try {
            // A null connector or SDK throws here and lands in the catch. That case is handled the
            // same as a failed retry: the service is killed and the app exits.
            BeamApp.getInstance().getServiceConnector().getImsSdk().retryProvisioning(null);
        } catch (Exception ex) {
            ex.printStackTrace();

            // Kill the service and exit the app
            BeamApp.getInstance().killService(true);
            BeamApp.exitApp(activity);
        }
    }
}
