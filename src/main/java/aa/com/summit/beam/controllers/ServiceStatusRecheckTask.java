package aa.com.summit.beam.controllers;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.app.QuickServiceInitializer;

import com.meldevo.portal.controllers.UIController;

import com.meldevo.beam.views.BeamToasts;

import oblafen.OblafenImsSDK;

/**
 * Rechecks the service registration state after the initial check
 * found a problem. If the service is still registering and the fault
 * id is none of the excluded ones, a toast is shown and all pending
 * tasks of the monitor are removed.
 */
class ServiceStatusRecheckTask implements Runnable {

    /** Parent checker posting this task */
    final ServiceStatusCheckTask parent;

    /** Our current application context */
    final BeamApp app;


    /**
     * Simple constructor.
     *
     * @param parent   our parent check task.
     * @param app      the current application instance.
     */
    ServiceStatusRecheckTask(ServiceStatusCheckTask parent, BeamApp app) {
        this.parent = parent;
        // Later checks use the app instance captured when the first check posted this task, not a
        // fresh getInstance call.
        this.app = app;
    }

    /**
     * Fulfills the checking as advertised in the class header.
     */
    @Override
    public void run() {

        // Perform all the test logic in one place
        try {
            OblafenImsSDK sdk = null;
            QuickServiceInitializer connector = app.getServiceConnector();
            if (connector != null) {
                sdk = connector.getImsSdk();
            }
            if (sdk != null) {
                // The state and fault-id conditions are the same as in ServiceStatusCheckTask, and
                // the two must stay in step.
                if (sdk.getServiceState() != 4) {
                    if (sdk.getServiceState() == 3) {
                        if ((sdk.getRegistrationFaultId() != 36) &&
                            (sdk.getRegistrationFaultId() != 38) &&
                            (sdk.getRegistrationFaultId() != 6) &&
                            (sdk.getRegistrationFaultId() != 39) &&
                            (sdk.getRegistrationFaultId() != 35) &&
                            (UIController.getCurrentActivity() != null)) {
                            // Shows the delay toast rather than the timeout one, and schedules
                            // nothing further. Clearing the handler also drops any other task
                            // pending on the monitor.
                            BeamToasts.showSignInDelayToast(UIController.getCurrentActivity());

                            // Halt all remaining tasks
                            parent.monitor.handler.removeCallbacksAndMessages(null);

                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Failures are only logged, and no further check follows.
            ex.printStackTrace();
        }
    }
}
