package aa.com.summit.beam.controllers;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.app.QuickServiceInitializer;

import com.meldevo.portal.controllers.UIController;

import com.meldevo.beam.views.BeamToasts;

import oblafen.OblafenImsSDK;

/**
 * Checks the service registration state. If the service is still
 * registering and the fault id is none of the excluded ones, a
 * toast is shown and a recheck is scheduled one minute later.
 */
class ServiceStatusCheckTask implements Runnable {

    /** Our owning registration controller */
    final RegistrationController monitor;


    /**
     * Simple constructor.
     *
     * @param owner        the owning monitor.
     */
    ServiceStatusCheckTask(RegistrationController owner) {
        this.monitor = owner;
    }

    /**
     * Fulfills the checking as advertised in the class header.
     */
    @Override
    public void run() {

        // Perform all the test logic in one place
        try {
            BeamApp beam = BeamApp.getInstance();
            OblafenImsSDK sdk = null;
            QuickServiceInitializer connector = beam.getServiceConnector();
            // Either the connector or its SDK may be null. In that case nothing is shown and
            // nothing is scheduled.
            if (connector != null) {
                sdk = connector.getImsSdk();
            }
            if (sdk != null) {
                // Only service state 3 goes further; state 4 and every other value end the check.
                if (sdk.getServiceState() != 4) {
                    if (sdk.getServiceState() == 3) {
                        // Fault ids 36, 38, 6, 39 and 35 suppress the toast, as does having no
                        // current activity. ServiceStatusRecheckTask uses the same list, so keep
                        // the two in step.
                        if ((sdk.getRegistrationFaultId() != 36) &&
                            (sdk.getRegistrationFaultId() != 38) &&
                            (sdk.getRegistrationFaultId() != 6) &&
                            (sdk.getRegistrationFaultId() != 39) &&
                            (sdk.getRegistrationFaultId() != 35) &&
                            (UIController.getCurrentActivity() != null)) {
                            BeamToasts.showSignInTimeoutToast(UIController.getCurrentActivity());

                            // Make sure all existing pending tasks are removed from the handler
                            monitor.handler.removeCallbacksAndMessages(null);

                            // Schedule a recheck in one minute
                            ServiceStatusRecheckTask task = new ServiceStatusRecheckTask(this, beam);
                            // 60000 ms is one minute. The removeCallbacksAndMessages(null) call
                            // above clears every task pending on the monitor's handler, not only
                            // rechecks, so this recheck is the only one left.
                            monitor.handler.postDelayed(task, 60000);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // An exception thrown before the post leaves no recheck scheduled, and it is only
            // logged.
            ex.printStackTrace();
        }
    }
}
