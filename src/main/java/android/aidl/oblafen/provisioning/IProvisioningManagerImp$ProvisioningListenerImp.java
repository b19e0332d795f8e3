/*
 * Receives provisioning events from the remote service as a binder listener stub and relays each
 * one to every ProvisioningCallback registered on the owning IProvisioningManagerImp. Each method
 * asks the manager for a fresh array of callbacks and loops over that array. The lock is not held
 * during the loop, so a callback can add or remove listeners without deadlocking, and the change
 * applies from the next event. Each delivery is wrapped separately, so an exception from one
 * callback is printed and the remaining callbacks still get the event.
 */
package android.aidl.oblafen.provisioning;

import oblafen.provisioning.ProvisioningCallback;
import oblafen.provisioning.ProvisioningDevice;

class IProvisioningManagerImp$ProvisioningListenerImp extends IProvisioningListener$Stub {
    /**
     * Set once at construction; its listener list is read again on every event, so callbacks
     * registered after this listener was handed to the service are still reached.
     */
    final IProvisioningManagerImp manager;

    IProvisioningManagerImp$ProvisioningListenerImp(IProvisioningManagerImp manager) {
        super();
        this.manager = manager;
    }

    @Override
    public void onDeviceFound() {
        // An empty listener list yields a zero-length array, so an event that arrives before any
        // addListener call is silently dropped.
        for (ProvisioningCallback listener : manager.getListeners()) {
            // The try sits inside the loop, not around it, so with three callbacks where the first
            // throws, the second and third are still called.
            try {
                listener.onDeviceFound();
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }
    }

    @Override
    public void onProvisioningComplete() {
        for (ProvisioningCallback listener : manager.getListeners()) {
            try {
                listener.onProvisioningComplete();
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }
    }

    @Override
    public void onProvisioningFailed(int type) {
        for (ProvisioningCallback listener : manager.getListeners()) {
            try {
                listener.onProvisioningFailed(type);
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }
    }

    @Override
    public void onProvisioningRequestReceived(ProvisioningDevice device) {
        for (ProvisioningCallback listener : manager.getListeners()) {
            try {
                listener.onProvisioningRequestReceived(device);
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }
    }

    @Override
    public void onProvisioningRequestCanceled(ProvisioningDevice device) {
        for (ProvisioningCallback listener : manager.getListeners()) {
            try {
                listener.onProvisioningRequestCanceled(device);
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }
    }

    @Override
    public void onSMSProvisioningStepChanged(int nextStep) {
        for (ProvisioningCallback listener : manager.getListeners()) {
            try {
                listener.onSMSProvisioningStepChanged(nextStep);
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }
    }
}
