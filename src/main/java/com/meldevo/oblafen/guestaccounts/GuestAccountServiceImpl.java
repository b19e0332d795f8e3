/*
 * Refers guest accounts by email or SMS through native code, logging each request and wrapping the
 * caller's listener before handing it over. The native side is set up in the constructor and torn
 * down only in finalize, since the lifecycle hooks, terminate included, do nothing.
 */
package com.meldevo.oblafen.guestaccounts;

import com.meldevo.oblafen.InternalService;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.utils.Log;

import oblafen.OblafenClient;
import oblafen.refer.ReferListener;
import oblafen.refer.ReferManager;

/**
 * The service used to refer guest accounts.
 */
public class GuestAccountServiceImpl extends InternalService implements ReferManager {
    /**
     * No Java line here touches it; only native code uses it.
     */
    private long peer;

    private native void nativeInitialize(OblafenClientImpl client);

    private native void nativeFinalize();

    private native void nativeReferToEmail(String useraccount, String displayName, ReferListener listener);

    private native void nativeReferToSms(String smsNumber, String displayName, ReferListener listener);

    public GuestAccountServiceImpl(OblafenClientImpl client) {
        super(client);
        nativeInitialize(client);
    }

    protected void finalize() {
        nativeFinalize();
    }

    public void onProvisioned() { }

    public void onSignIn() { }

    public void onSignOut() {  }

    public void terminate() { }

    public void onConnectionStateChanged(int state) { }

    public String getName() { return "guestaccounts"; }

	public void onInit(OblafenClient oblafenClient) { }

    public void referToEmail(String useraccount, String displayName, ReferListener listener) {
        Log.logMessage("GuestAccountServiceAcme: referToEmail: email=", useraccount, ", displayName=", displayName);
        // The wrapper, not the caller's listener, reaches native code, so listener exceptions stay
        // out of the native callback.
        nativeReferToEmail(useraccount, displayName, new TransactionListenerWrapper(listener));
    }

    public void referToSms(String smsNumber, String displayName, ReferListener listener) {
        Log.logMessage("GuestAccountServiceAcme: referToSms: smsNumber=", smsNumber, ", displayName=", displayName);
        nativeReferToSms(smsNumber, displayName, new TransactionListenerWrapper(listener));
    }

    /**
     * Only onReferSent is forwarded; it logs first, then delegates.
     */
    static class TransactionListenerWrapper implements ReferListener
    {
        private final ReferListener listener;

        TransactionListenerWrapper(ReferListener listener) {
            this.listener = listener;
        }

        /**
         * Called when a refer request has been sent
         */
        public void onReferSent(boolean success, String message) {
        try {
          Log.logMessage("GuestAccountServiceAcme: onReferSent");
          // Any Throwable is caught and printed: a null listener raises a NullPointerException
          // here, which is printed and not rethrown.
          listener.onReferSent(success, message);
        }
        catch (Throwable t) { t.printStackTrace(); }
      }

    }
}
