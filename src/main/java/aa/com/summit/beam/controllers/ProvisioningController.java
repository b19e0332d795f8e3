/*
 * Singleton that runs provisioning with a VMAProvisioningFacade. initProvisioning creates the
 * facade and stores the context, and it must run before the calls that use either of them.
 * startProvisioning starts the provisioning work on a low-priority thread, while subscriber checks
 * and PIN requests run as tasks started with execute. requestPin stores the number that
 * validatePin later sends with the PIN. handleError turns an error code into text from string
 * resources and shows it as a dialog on the main thread.
 */
package aa.com.summit.beam.controllers;

import com.meldevo.beam.service.MessagingService;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.meldevo.utils.DelayedTask;
import com.meldevo.utils.Log;
import com.meldevo.utils.events.EventHelper;
import com.pelvatix.v4b.R;

import oblafen.vma.provisioning.VMAProvisioningFacade;

public class ProvisioningController {

    private static ProvisioningController instance = null;
    Context context;
    VMAProvisioningFacade provisioningFacade;

    EventHelper eventHelper = new EventHelper();
    /**
     * Bound to the main looper, whichever thread creates the singleton.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * While true, startProvisioning starts no new thread; it is set when a thread is started.
     */
    boolean provisioningRunning = false;
    DelayedTask pendingTask;

    /**
     * Set by requestPin; validatePin before any requestPin passes null as the number.
     */
    private String mdn;
    /**
     * When true, isProvisioned reports false whatever the facade says.
     */
    boolean reProvisionNeeded;

    public static ProvisioningController getInstance() {
        if (instance == null) {
            instance = new ProvisioningController();
        }
        return instance;
    }

    public void initProvisioning(final Context context) {
        Log.log("VMAProvisioningController", ": initProvisioningController");
        this.context = context;
        provisioningFacade = new VMAProvisioningFacade(context);
    }

    public void resetVmaSettings() {
        Log.log("VMAProvisioningController", ": resetVmaSettings: provisioningFacade=", provisioningFacade);
        if (provisioningFacade != null) {
            provisioningFacade.resetSettings();
        }
    }

    public boolean isProvisioned() {
        // False when a re-provision is needed or initProvisioning has not created the facade yet;
        // otherwise it is the facade's answer.
        final boolean isProv = (reProvisionNeeded || provisioningFacade == null) ?
                false : provisioningFacade.isProvisioned();
        Log.log("VMAProvisioningController", ": isProvisioned: isProv=", isProv,
                ", isReProvisionNeeded=", reProvisionNeeded);
        return isProv;
    }

    public void checkVmaSubscriber() {
        Log.log("VMAProvisioningController", ": checkVmaSubscriber");
        // Uses the number stored in the facade, so initProvisioning must have run first.
        new IsVmaSubscriberTask(this, provisioningFacade.getMdn()).execute();
    }

    public boolean startProvisioning(final String mdn) {
        boolean started = false;
        Log.log("VMAProvisioningController", ": startProvisioning");
        // Returns true only when a new thread was started; it returns false when provisioning is
        // already running or isProvisioned is true.
        if (provisioningRunning) {
            Log.log("VMAProvisioningController", ": startProvisioning: provisioning is already running");
        } else if (!isProvisioned()) {
            provisioningRunning = true;
            // Provisioning runs on its own low-priority thread
            Thread provisioningThread = new Thread(
                    new ProvisioningTask(this, mdn));
            // The thread runs at the lowest priority.
            provisioningThread.setPriority(Thread.MIN_PRIORITY);
            provisioningThread.start();
            started = true;
        }
        return started;
    }

    public void requestPin(final String mdn) {
        Log.log("VMAProvisioningController", ": requestPin: mdn=", mdn);
        this.mdn = mdn;
        new PinRequestTask(this, mdn).execute();
    }

    public void validatePin(final String pin) {
        Log.log("VMAProvisioningController", ": validatePin: pin=", pin);
        new PinValidationTask(this, mdn, pin).execute();
    }

    public void handleError(final int code) {
        Log.log("VMAProvisioningController", ": handleError: code=", code);
        // The key is built from the code, for example code 5 gives vma_error_code_5. If no such
        // string exists, getStringResource returns null and the generic unknown-error text is
        // used.
        String message = getStringResource("vma_error_code_" + code);
        if (message == null) {
            message = context.getString(R.string.vma_unknown_error);
        }
        // Show the error dialog on the main thread
        new Handler(Looper.getMainLooper()).post(
                new DialogErrorTask(this, code, message));
    }

    public void checkSubscriber(final String mdn) {
        // Same as checkVmaSubscriber, but uses the given number instead of the one stored in the
        // facade.
        new IsVmaSubscriberTask(this, mdn).execute();
    }

    final void sendProvisioningBroadcast() {
        // Sent with the context stored by initProvisioning.
        final Intent intent = new Intent();
        intent.setAction(MessagingService.ACTION_START_PROV);
        context.sendBroadcast(intent);
    }

    private String getStringResource(final String name) {
        String result = null;
        try {
            final String packageName = context.getPackageName();
            // getIdentifier returns 0 for an unknown name; getString(0) then throws
            // Resources.NotFoundException, which is caught so that result stays null.
            final int id = context.getResources().getIdentifier(name, "string", packageName);
            result = context.getString(id);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

}
