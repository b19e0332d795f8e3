/*
 * Server-side adapter that presents a remote binder callback as a ReferListener, so ReferManager
 * results go back to the caller.
 */
package android.aidl.oblafen.guestaccounts;

import android.os.RemoteException;

import oblafen.refer.ReferListener;

class IGuestAccountServiceBinder$GuestAccountTransactionListenerImpl implements ReferListener {
    private final IGuestAccountTransactionListener iListener;

    IGuestAccountServiceBinder$GuestAccountTransactionListenerImpl(IGuestAccountTransactionListener iListener) {
        this.iListener = iListener;
    }

    @Override
    public void onReferSent(boolean success, String error) {
        try {
            this.iListener.onReferSent(success, error);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
