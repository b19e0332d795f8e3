/*
 * Wraps the binder of a bound local service and forwards status queries and commands to it.
 * bindToService starts and binds the service. The system then hands the binder to
 * ServiceConnectionImpl, which passes it to onConnected. onConnected stores the binder, marks the
 * wrapper connected, tells the caller's listener and registers sdkListener, so that events from
 * the service reach that same listener. Callers must wait for that connected callback before using
 * the forwarding methods. unbind and onDisconnected drop the binder and the cached client. Most
 * getters return 0, null or false while disconnected, and every remote call wraps RemoteException
 * in an unchecked RuntimeException.
 */
package android.aidl.oblafen;

import android.aidl.nexos.IOblafenClient;
import android.aidl.nexos.IOblafenClientImpl;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.oblafen.service.OblafenService;
import com.meldevo.utils.Log;

import oblafen.OblafenClient;
import oblafen.OblafenImsSDK;
import oblafen.OblafenImsSDKListener;
import oblafen.utils.ClientVersion;

/**
 * Client-side wrapper over the bound IMS service binder. Connection state lives in oblafenService,
 * serviceConnection and internalState, all reset together on unbind or disconnect.
 */
public class OblafenImsSDKImpl implements OblafenImsSDK {
    /**
     * Used as the intent action when starting and binding, and as the whole intent in stopService,
     * where it is limited to the caller's own package.
     */
    private static String IMS_SERVICE_NAME = "com.oblafen.service";
    private static final int INTERNAL_STATE_DISCONNECTED = 0;
    private static final int INTERNAL_STATE_CONNECTED = 1;

    private IOblafenImsSDK oblafenService;
    private IOblafenClientImpl oblafenClient;
    /**
     * Package-private and replaced on each bindToService; both the inner callback classes and
     * onConnected/onDisconnected read it to reach the caller.
     */
    OblafenImsSDKListener listener;
    private ServiceConnection serviceConnection;
    private int internalState = OblafenImsSDKImpl.INTERNAL_STATE_DISCONNECTED;

    /**
     * One instance is kept for the life of the wrapper, so the object given to addListener is the
     * same object later given to removeListener.
     */
    private final ImsSDKListenerInternalImpl sdkListener = new ImsSDKListenerInternalImpl();

    /**
     * Receives callbacks from the service side and forwards each one to the current listener. A
     * callback that arrives while no listener is set is dropped silently.
     */
    private class ImsSDKListenerInternalImpl extends IOblafenImsSDKListenerStub {
        @Override
        public void onServiceShutdown() {
            if (listener != null)
                listener.onOblafenShutdown();
        }

        @Override
        public void onOblafenServiceFailure(int serviceId, int errorCode,
                String message) {

            if (listener != null)
                listener.onOblafenServiceFailure(serviceId, errorCode, message);

        }

        @Override
        public void onOblafenServiceStateChanged(int state) {

            if (listener != null)
                listener.onOblafenServiceStateChanged(state);
        }
    }

    /**
     * Bridges the system's connection callbacks to onConnected and onDisconnected, turning the raw
     * IBinder into the typed interface with asInterface.
     */
    private class ServiceConnectionImpl implements ServiceConnection {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.logMessage("OblafenImsSDKImpl: onServiceDisconnected");
            onDisconnected();
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.logMessage("OblafenImsSDKImpl: onServiceConnected");
            onConnected(IOblafenImsSDKStub.asInterface(service));
        }
    }

    /**
     * The listener is stored before binding so the later asynchronous onConnected can reach it.
     * Calling this twice first tears down the old connection, so only one ServiceConnectionImpl is
     * ever registered.
     */
    @Override
    public synchronized void bindToService(Context context,
            OblafenImsSDKListener listener) {
        this.listener = listener;

        Intent intent = new Intent(context, OblafenService.class);
        intent.setAction(IMS_SERVICE_NAME);
        // A started service keeps running after unbind until something stops it, so binding alone
        // does not control its lifetime.
        context.startService(intent);

        if (serviceConnection != null) {
            Log.logMessage("OblafenImsSDKImpl: bindToService: connection already existing");
            context.unbindService(serviceConnection);
            serviceConnection = null;
            oblafenClient = null;
            oblafenService = null;
            // unbindService does not deliver onServiceDisconnected, so reset the state here
            internalState = INTERNAL_STATE_DISCONNECTED;
        }
        serviceConnection = new ServiceConnectionImpl();
        // BIND_AUTO_CREATE creates the service if it is not running. The binder arrives later
        // through onServiceConnected, not from this call.
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * The remote listener is removed while the binder is still held, and a failure there is only
     * printed so that local teardown still happens. No onOblafenImsSDKDisconnected is sent from
     * this path.
     */
    @Override
    public synchronized void unbind(Context context) {
        Log.logMessage("OblafenImsSDKImpl: unbind");
        if (oblafenService != null) {
            try {
                oblafenService.removeListener(sdkListener);
            } catch (Throwable ignore) {
                ignore.printStackTrace();
            }
        }

        oblafenClient = null;
        oblafenService = null;

        if (serviceConnection != null) {
            context.unbindService(serviceConnection);
            serviceConnection = null;
        }
        internalState = INTERNAL_STATE_DISCONNECTED;
    }

    @Override
    public void stopService(Context context) {
        Intent intent = new Intent(IMS_SERVICE_NAME);
        intent.setPackage(context.getPackageName());
        context.stopService(intent);
    }

    /**
     * Requires a connected binder and a service state other than -1, 0 or 1; getServiceState
     * yields -1 when there is no binder. For example, state 2 passes, and the first call wraps the
     * remote client and caches it. If the remote side returns null, this returns null and the next
     * call asks again.
     */
    @Override
    public synchronized OblafenClient getOblafenClient() throws RemoteException {
        checkOblafenService();

        int state = getServiceState();
        if (state == -1
                || state == 0
                || state == 1) {
            throw new IllegalStateException("Invalid service state: " + state);
        }

        if (oblafenClient == null) {
            IOblafenClient iOblafenClient = oblafenService.getOblafenClient();

            if (iOblafenClient != null) {
                oblafenClient = new IOblafenClientImpl(iOblafenClient);
            }
        }
        return oblafenClient;
    }

    private void checkOblafenService() {
        if (oblafenService == null)
            throw new IllegalStateException("Not connected to oblafen service");
    }

    /**
     * Returns -1 without any remote call when disconnected, so callers can tell that case apart
     * from states reported by the service.
     */
    @Override
    public int getServiceState() throws RemoteException {
        int res = -1;
        if (oblafenService != null) {
            res = oblafenService.getServiceState();
        }

        Log.logMessage("OblafenImsSDKImpl: getServiceState: serviceState=", res);
        return res;
    }

    public synchronized boolean isServiceConnected() {
        return oblafenService != null;
    }

    public synchronized boolean isStubMode() throws RemoteException {
        return oblafenService.isStubMode();
    }

    /**
     * Compares against internalState, which only onConnected sets to connected and every teardown
     * path sets back to disconnected.
     */
    private boolean checkState(int state) {
        return state == internalState;
    }

    /**
     * Accepts a binder only while disconnected; a second connect without a disconnect in between
     * is logged and ignored, and the first binder stays in use. The listener is told before
     * addListener runs, so service events raised in that gap are not forwarded.
     */
    synchronized final void onConnected(IOblafenImsSDK iOblafenImsSDK) {
        try {
            if (checkState(INTERNAL_STATE_DISCONNECTED)) {
                internalState = INTERNAL_STATE_CONNECTED;
                oblafenService = iOblafenImsSDK;

                if (listener != null) {
                    try {
                        // A throwing listener is caught here so that registering sdkListener still
                        // happens.
                        listener.onOblafenImsSDKConnected(this);
                    } catch (Throwable ignore) {
                        ignore.printStackTrace();
                    }
                }

                try {
                    Log.logMessage("OblafenImsSDKImpl: onConnected: addListener");
                    oblafenService.addListener(sdkListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                Log.logMessage("OblafenImsSDKImpl: onConnected: invalid state!");
            }
        } catch (Throwable ignore) {
            ignore.printStackTrace();
        }
    }

    /**
     * Clears the binder, client and connection, and notifies the listener only if the wrapper was
     * connected. Example: after unbind has already reset the state to disconnected, a late
     * disconnect callback fires no second notification.
     */
    synchronized final void onDisconnected() {
        Log.logMessage("OblafenImsSDKImpl: onServiceDisconnected");
        oblafenClient = null;
        oblafenService = null;
        serviceConnection = null;

        if (listener != null) {
            if (!checkState(INTERNAL_STATE_DISCONNECTED))
                listener.onOblafenImsSDKDisconnected();
        }
        internalState = INTERNAL_STATE_DISCONNECTED;
    }

    /**
     * The fault getters share one pattern: 0 or null while disconnected, otherwise the remote
     * value, with RemoteException rethrown unchecked so the interface methods need not declare it.
     */
    @Override
    public int getProvisioningFaultId() {
        try {
            return oblafenService == null ? 0
                    : oblafenService.getProvisioningFaultId();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getProvisioningFaultInfo() {
        try {
            return oblafenService == null ? null
                    : oblafenService.getProvisioningFaultInfo();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public int getRegistrationFaultId() {
        try {
            return oblafenService == null ? 0
                    : oblafenService.getRegistrationFaultId();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getRegistrationFaultInfo() {
        try {
            return oblafenService == null ? null
                    : oblafenService.getRegistrationFaultInfo();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public int getStartupFaultId() {
        try {
            return oblafenService == null ? 0
                    : oblafenService.getStartupFaultId();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getStartupFaultInfo() {
        try {
            return oblafenService == null ? null
                    : oblafenService.getStartupFaultInfo();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * False while disconnected, so a missing binder reads as not provisioned rather than as an
     * error.
     */
    @Override
    public boolean isProvisioned() {
        try {
            return oblafenService == null ? false : oblafenService.isProvisioned();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean isRegistered() {
        try {
            return oblafenService == null ? false : oblafenService.isRegistered();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    public boolean isStartupComplete() {
        try {
            return oblafenService == null ? false : oblafenService
                    .isStartupComplete();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    public String getProvisioningErrorMessage() {
        try {
            return oblafenService == null ? null : oblafenService
                    .getProvisioningErrorMessage();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getProvisioningErrorTitle() {
        try {
            return oblafenService == null ? null : oblafenService
                    .getProvisioningErrorTitle();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Has no disconnected default: the call goes straight to the binder, so it needs a completed
     * onConnected first.
     */
    @Override
    public boolean isServiceReady() {
        try {
            return oblafenService.isServiceReady();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public ClientVersion getClientVersion() {
        try {
            return oblafenService != null ? oblafenService.getClientVersion()
                    : null;
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * This method and the command methods below forward their arguments unchanged to the binder
     * and need a completed connection, just as isServiceReady does.
     */
    @Override
    public void retryProvisioning(String pin) {
        try {
            oblafenService.retryProvisioning(pin);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    public void retryRegistration() {
        try {
            oblafenService.retryRegistration();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public int getProvisioningDebugErrorCode() {
        try {
            return oblafenService.getProvisioningDebugErrorCode();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public int getRegistrationDebugErrorCode() {
        try {
            return oblafenService.getRegistrationDebugErrorCode();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    public void restartProvisioningWithUrl(String url) {
        try {
            oblafenService.restartProvisioningWithUrl(url);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    public boolean triggerRegistration() {
        try {
            return oblafenService.triggerRegistration();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    public boolean triggerUnregistration() {
        try {
            return oblafenService.triggerUnregistration();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void retryProvisioningWithPinForgotten() {
        try {
            oblafenService.retryProvisioningWithPinForgotten();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void retryProvisioningWithCredentials(String username,
            String password, String url) {
        try {
            oblafenService.retryProvisioningWithCredentials(username, password,
                    url);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public int getRegistrationSipErrorCode() {
        try {
            return oblafenService.getRegistrationSipErrorCode();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getRegistrationWarning() {
        try {
            return oblafenService.getRegistrationWarning();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void retryStartup() {
        try {
            oblafenService.retryStartup();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }
}
