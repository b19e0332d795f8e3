/*
 * Client-side callback binder: the remote service calls onReferSent on it, and it passes the
 * result to a local ReferListener.
 */
package android.aidl.oblafen.guestaccounts;

import oblafen.refer.ReferListener;

class IGuestAccountServiceImpl$IGuestAccountTransactionListenerImpl extends IGuestAccountTransactionListener$Stub {
    private final ReferListener listener;

    IGuestAccountServiceImpl$IGuestAccountTransactionListenerImpl(ReferListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReferSent(boolean success, String error) {
        try {
            this.listener.onReferSent(success, error);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
