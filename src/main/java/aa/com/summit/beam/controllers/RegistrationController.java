package aa.com.summit.beam.controllers;

import android.os.Handler;
import android.os.Looper;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;

import oblafen.OblafenImsSDK;

/**
 * Watches the sign-in of the service: a failure is shown as an error dialog, or brings the
 * provisioning screen back, and dismissing a dialog reconnects to the service.
 */
public class RegistrationController {

    /** Runs the status checks and dialogs on the main thread. */
    final Handler handler = new Handler(Looper.getMainLooper());

    String getString(int resId) {
        return UIController.getAppContext().getString(resId);
    }

    /** Connects to the service again. */
    void reload() {
        Log.log("RegistrationController", ": reload");
        BeamApp.getInstance().connectToService(true);
    }

    void handleDialogDismissed() {
        Log.log("RegistrationController", ": handleDialogDismissed");
        // Posted so the reconnect runs after the dismissal's current main-thread work.
        handler.post(new ReloadTask(this));
    }

    /**
     * The provisioning screen the splash shows, or is still sliding out, is replaced by a new one.
     */
    public void showProvisioning(boolean pinProvisioning) {
        Log.log("RegistrationController", ": showProvisioning");
        handler.post(new ProvisioningDialogTask(this, pinProvisioning));
    }

    /**
     * A failure of the service, shown by onServiceFailed when the task runs on the main thread.
     */
    public void triggerOnServiceFailed(int errorCode, String errorMessage) {
        // May be called from any thread. The dialog is built and shown on the main thread.
        handler.post(new ServiceFailedTask(this, errorCode, errorMessage));
    }

    /**
     * The fault text with Exit; a provisioning failure adds Retry, which provisions again.
     */
    void onServiceFailed(int errorCode, String errorMessage) {
        Log.log("RegistrationController", ": onServiceFailed: errorCode=", errorCode, ", errorMessage=", errorMessage);
        ErrorDialog dialog = new ErrorDialog(this, errorMessage);
        OblafenImsSDK sdk = BeamApp.getInstance().getServiceConnector().getImsSdk();
        // Only the SDK's provisioning fault gets the other mode. With no SDK, every failure keeps
        // the default.
        if (sdk != null && sdk.getProvisioningFaultId() == errorCode) {
            dialog.negativeMode = 3;
        }
        // Posted rather than shown at once, so it runs after the main-thread work queued before
        // it.
        handler.post(dialog);
    }
}
