/*
 * Publishes a ProvisioningController over the IProvisioningManager binder interface and relays the
 * controller's events to remote IProvisioningListener objects. The constructor registers this
 * object as the controller's callback. Each callback copies the listener list under the lock, then
 * calls every listener outside it. Most request methods catch exceptions from the controller,
 * print them and return false or null. The SMS provisioning calls have no handler, so their
 * exceptions reach the caller. Listeners can be added or removed at any time, including during
 * dispatch.
 */
package android.aidl.oblafen.provisioning;

import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import oblafen.OblafenException;
import oblafen.provisioning.ProvisioningDevice;
import oblafen.provisioning.ProvisioningCallback;
import oblafen.provisioning.ProvisioningController;

public class IProvisionMangerBinder extends IProvisioningManager$Stub implements ProvisioningCallback {

    /**
     * Every request is forwarded to this controller, which is also the source of the callbacks
     * below.
     */
    private final ProvisioningController manager;
    /**
     * Registered remote listeners. Every access in this class goes through a synchronized method,
     * so this object's monitor guards the list.
     */
    List listeners = new ArrayList<>();

    public IProvisionMangerBinder(ProvisioningController controller) {
        this.manager = controller;
        // Registering here means controller events can arrive before any remote listener is added;
        // such events meet an empty snapshot and reach no one.
        controller.addListener(this);
    }

    @Override
    public synchronized void addListener(IProvisioningListener listener) {
        // contains uses equals, so adding the same listener twice leaves one entry, and it is
        // notified once per event.
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    @Override
    public synchronized void removeListener(IProvisioningListener listener) {
        // Removing a listener that is not registered leaves the list unchanged.
        listeners.remove(listener);
    }

    /**
     * Unlike the other controller calls, only OblafenException is caught here; any other exception
     * reaches the binder caller.
     */
    @Override
    public void startDiscovery() {
        try {
            manager.startDiscovery();
        } catch (OblafenException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stopDiscovery() {
        try {
            manager.stopDiscovery();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isDiscoveryOngoing() {
        // Stays false if the controller throws, so a failure looks the same as no discovery
        // running.
        boolean discovering = false;
        try {
            discovering = manager.isDiscoveryOngoing();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return discovering;
    }

    @Override
    public List getDevicesInRange() {
        // Stays null if the controller throws, so callers must handle null as well as the
        // controller's own result.
        List devices = null;
        try {
            devices = manager.getDevicesInRange();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return devices;
    }

    @Override
    public void startProvisioning(ProvisioningDevice device) {
        try {
            manager.startProvisioning(device);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startListening() {
        try {
            manager.startListening();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stopListening() {
        try {
            manager.stopListening();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public ProvisioningDevice getProvisioningRequest() {
        // Null both when the controller throws and when it returns null itself.
        ProvisioningDevice device = null;
        try {

            device = manager.getProvisioningRequest();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return device;
    }

    @Override
    public void acceptProvisioningRequest(ProvisioningDevice device) {
        try {

            manager.acceptProvisioningRequest(device);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void rejectProvisioningRequest(ProvisioningDevice device) {
        try {

            manager.rejectProvisioningRequest(device);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Copies the list under the lock so callbacks can iterate without holding it while remote
     * calls run. With two listeners the array has length 2, and toArray fills it in place.
     */
    private synchronized IProvisioningListener[] getListeners() {
        IProvisioningListener[] l = new IProvisioningListener[listeners.size()];
        return (IProvisioningListener[]) listeners.toArray(l);
    }


    @Override
    public int getSMSProvisioningStep() {
        // Neither this nor the other SMS methods below has a try block, so controller exceptions
        // propagate to the binder caller.
        return manager.getSMSProvisioningStep();
    }

    @Override
    public String[] getCountyNames() {
        return manager.getCountyNames();
    }

    @Override
    public String[] getCountryCodes() {
        return manager.getCountryCodes();
    }

    @Override
    public void supplySMSProvisioningNumber(String country, String phoneNumber) {
        manager.supplySMSProvisioningNumber(country, phoneNumber);
    }

    @Override
    public int supplySMSProvisioningOTP(String otp) {
        return manager.supplySMSProvisioningOTP(otp);
    }

    @Override
    public void onDeviceFound() {
        // A RemoteException from one listener, such as one whose process has died, is printed and
        // the loop goes on to the next. The failing listener stays registered.
        for (IProvisioningListener l : getListeners()) {
            try {
                l.onDeviceFound();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onProvisioningComplete() {
        for (IProvisioningListener l : getListeners()) {
            try {
                l.onProvisioningComplete();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onProvisioningFailed(int errorCode) {
        // The error code is passed unchanged to each listener.
        for (IProvisioningListener l : getListeners()) {
            try {
                l.onProvisioningFailed(errorCode);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onProvisioningRequestReceived(ProvisioningDevice provisioningDevice) {
        for (IProvisioningListener l : getListeners()) {
            try {
                // The same device object is handed to every listener in turn.
                l.onProvisioningRequestReceived(provisioningDevice);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onProvisioningRequestCanceled(ProvisioningDevice provisioningDevice) {
        for (IProvisioningListener l : getListeners()) {
            try {
                l.onProvisioningRequestCanceled(provisioningDevice);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSMSProvisioningStepChanged(int step) {
        for (IProvisioningListener l : getListeners()) {
            try {
                // The step value is relayed as received from the controller.
                l.onSMSProvisioningStepChanged(step);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean isListening() {
        boolean listening = false;
        try {
            // Stays false if the controller throws, so a failure reads as not listening.
            listening = manager.isListening();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listening;
    }
}
