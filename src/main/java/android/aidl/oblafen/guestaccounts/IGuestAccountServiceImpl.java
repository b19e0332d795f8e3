/*
 * Client-side ReferManager that forwards each refer request to an IGuestAccountService. It wraps
 * the caller's ReferListener in a callback binder that the service can reach. Binder failures are
 * rethrown as unchecked RuntimeException. The lifecycle hooks do nothing, and terminate drops the
 * service reference.
 */
package android.aidl.oblafen.guestaccounts;

import android.os.RemoteException;

import oblafen.OblafenClient;
import oblafen.refer.ReferManager;
import oblafen.refer.ReferListener;

public class IGuestAccountServiceImpl implements ReferManager {
    /**
     * Set by the constructor and cleared by terminate.
     */
    private IGuestAccountService iService;

    public IGuestAccountServiceImpl(IGuestAccountService iService) {
        this.iService = iService;
    }

    @Override
    public void referToEmail(String email, String firstName, ReferListener listener) {
        try {
            // The wrapper is a Binder, so the service can call it back across processes.
            this.iService.referToEmail(email, firstName, new IGuestAccountServiceImpl$IGuestAccountTransactionListenerImpl(listener));
        } catch (RemoteException e) {
            e.printStackTrace();
            // Wrapped so that the RemoteException can leave a method that declares no checked
            // exceptions.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void referToSms(String cellPhone, String firstName, ReferListener listener) {
        try {
            this.iService.referToSms(cellPhone, firstName, new IGuestAccountServiceImpl$IGuestAccountTransactionListenerImpl(listener));
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getName() {
        return "guestaccounts";
    }

    @Override
    public void onInit(OblafenClient client) {
    }

    @Override
    public void onProvisioned() {
    }

    @Override
    public void onSignIn() {
    }

    @Override
    public void onSignOut() {
    }

    @Override
    public void onConnectionStateChanged(int newState) {
    }

    public int getState() {
        return 4;
    }

    @Override
    public void terminate() {
        this.iService = null;
    }
}
