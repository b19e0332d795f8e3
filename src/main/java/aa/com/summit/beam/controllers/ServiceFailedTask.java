/*
 * Stores an error code and message so RegistrationController.onServiceFailed can be called later
 * from a DelayedTask run; doRun logs and forwards both values unchanged.
 */
package aa.com.summit.beam.controllers;

import com.meldevo.utils.DelayedTask;
import com.meldevo.utils.Log;

class ServiceFailedTask extends DelayedTask {

    final RegistrationController controller;
    private final int errorCode;
    private final String errorMessage;

    ServiceFailedTask(RegistrationController controller, int errorCode, String errorMessage) {
        this.controller = controller;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }


    @Override
    public void doRun() {
        Log.log("RegistrationController", ": TriggerOnServiceFailedTask");
        controller.onServiceFailed(errorCode, errorMessage);
    }

}
