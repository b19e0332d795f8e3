/*
 * Adapts a remote IProvisioningManager binder interface to the ProvisioningController API used by
 * the rest of the client. The constructor registers one ProvisioningListenerImp with the remote
 * service; that listener calls back into getListeners() to reach the callbacks kept in the local
 * list. Nearly every other public method forwards a single call to iservice and converts
 * RemoteException into an unchecked RuntimeException, while startDiscovery raises OblafenException
 * instead. terminate() sets iservice to null and empties the list, so no forwarding method may be
 * called after it, because each one dereferences iservice.
 */
package android.aidl.oblafen.provisioning;

import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import oblafen.OblafenClient;
import oblafen.OblafenException;
import oblafen.provisioning.ProvisioningCallback;
import oblafen.provisioning.ProvisioningController;
import oblafen.provisioning.ProvisioningDevice;

public class IProvisioningManagerImp implements ProvisioningController {

    /**
     * Remote provisioning service; assigned in the constructor and cleared only by terminate().
     */
    private IProvisioningManager iservice;
    /**
     * Guarded by this object's monitor in addListener, removeListener and getListeners, because
     * events are dispatched from binder threads while callers register from their own threads.
     */
    private final List listeners = new ArrayList(2);

    public IProvisioningManagerImp(IProvisioningManager imanager) {
        super();
        iservice = imanager;
        // The field initializer for listeners has already run at this point, so an event that
        // arrives before the constructor returns sees an empty list rather than null.
        try {
            iservice.addListener(new IProvisioningManagerImp$ProvisioningListenerImp(this));
        } catch (RemoteException e) {
            e.printStackTrace();
            // If registration fails, construction fails as well, so no instance exists without its
            // remote listener.
            throw new RuntimeException(e);
        }
    }

    public synchronized void addListener(ProvisioningCallback callback) {
        // Duplicates are rejected by equals, so a callback added twice is stored once and gets
        // each event only once.
        if (!listeners.contains(callback))
            listeners.add(callback);
    }

    public synchronized void removeListener(ProvisioningCallback callback) {
        // Removing a callback that was never added leaves the list unchanged.
        listeners.remove(callback);
    }

    /**
     * Unlike the other forwarding methods, a remote failure here surfaces as a checked
     * OblafenException with code -1 rather than a RuntimeException.
     */
    public void startDiscovery() throws OblafenException {
        try {
            iservice.startDiscovery();
        } catch (RemoteException re) {
            re.printStackTrace();
            OblafenException exc = new OblafenException(-1);
            throw exc;
        }
    }

    public void stopDiscovery() {
        try {
            iservice.stopDiscovery();
        } catch (RemoteException re) {
            re.printStackTrace();
            throw new RuntimeException(re);
        }
    }

    public boolean isDiscoveryOngoing() {
        try {
            return iservice.isDiscoveryOngoing();
        } catch (RemoteException re) {
            re.printStackTrace();
            throw new RuntimeException(re);
        }
    }

    public List getDevicesInRange() {
        try {
            return iservice.getDevicesInRange();
        } catch (RemoteException re) {
            re.printStackTrace();
            throw new RuntimeException(re);
        }
    }

    public void startProvisioning(ProvisioningDevice provDevice){
        try {
            iservice.startProvisioning(provDevice);
        } catch (RemoteException re) {
            re.printStackTrace();
            throw new RuntimeException(re);
        }
    }

    public void startListening() {
        try {
            iservice.startListening();
        } catch (RemoteException re) {
            re.printStackTrace();
            throw new RuntimeException(re);
        }
    }

    public void stopListening() {
        try {
            iservice.stopListening();
        } catch (RemoteException re) {
            re.printStackTrace();
            throw new RuntimeException(re);
        }
    }

    public boolean isListening() {
        try {
            return iservice.isListening();
        } catch (RemoteException re) {
            re.printStackTrace();
            throw new RuntimeException(re);
        }
    }

    public ProvisioningDevice getProvisioningRequest() {
        try {
            return iservice.getProvisioningRequest();
        } catch (RemoteException re) {
            re.printStackTrace();
            throw new RuntimeException(re);
        }
    }

    public void acceptProvisioningRequest(ProvisioningDevice provDevice) {
        try {
            iservice.acceptProvisioningRequest(provDevice);
        } catch (RemoteException re) {
            re.printStackTrace();
            throw new RuntimeException(re);
        }
    }

    public void rejectProvisioningRequest(ProvisioningDevice provDevice){
        try {
            iservice.rejectProvisioningRequest(provDevice);
        } catch (RemoteException re) {
            re.printStackTrace();
            throw new RuntimeException(re);
        }
    }

    /**
     * Copies the list under the lock into an array sized exactly to it, so toArray fills and
     * returns that same array; with two callbacks the result has length 2 and no trailing null.
     */
    final synchronized ProvisioningCallback[] getListeners() {
        ProvisioningCallback[] callbacks = new ProvisioningCallback[listeners.size()];
        return (ProvisioningCallback[]) listeners.toArray(callbacks);
    }

    public int getSMSProvisioningStep() {
        try {
            return iservice.getSMSProvisioningStep();
        } catch (RemoteException re) {
            re.printStackTrace();
            // This method and the country and SMS methods below throw a RuntimeException without
            // the RemoteException as its cause, so the original failure appears only in the
            // printed stack trace.
            throw new RuntimeException();
        }
    }

    public String[] getCountyNames() {
        try {
            return iservice.getCountyNames();
        } catch (RemoteException re) {
            re.printStackTrace();
            throw new RuntimeException();
        }
    }

    public String[] getCountryCodes() {
        try {
            return iservice.getCountryCodes();
        } catch (RemoteException re) {
            re.printStackTrace();
            throw new RuntimeException();
        }
    }

    public void supplySMSProvisioningNumber(String countryCode, String phoneNum) {
        try {
            iservice.supplySMSProvisioningNumber(countryCode, phoneNum);
        } catch (RemoteException re) {
            re.printStackTrace();
            throw new RuntimeException();
        }
    }

    public int supplySMSProvisioningOTP(String otp) {
        try {
            return iservice.supplySMSProvisioningOTP(otp);
        } catch (RemoteException re) {
            re.printStackTrace();
            throw new RuntimeException();
        }
    }

    @Override
    public String getName() {
        return "ProvisioningManager";
    }

    public int getState() {
        // Returns the constant 4 no matter which sign-in, connection or provisioning events have
        // been delivered.
        return 4;
    }

    /**
     * This hook and the four after it have empty bodies, so these lifecycle notifications leave
     * this object's state unchanged.
     */
    public void onSignOut() {

    }

    public void onSignIn() {
    }

    public void onConnectionStateChanged(int state) {
    }

    public void onProvisioned() {
    }

    public void onInit(OblafenClient oblafenClient) {
    }

    /**
     * The list is cleared along with the service reference, so the remote listener, if it still
     * fires, reaches no callbacks.
     */
    public void terminate() {
        iservice = null;
        listeners.clear();
    }

}
