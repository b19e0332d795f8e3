/*
 * Service endpoint that takes binder calls through IGuestAccountService$Stub and hands them to a
 * ReferManager. It wraps each remote listener so that results travel back over binder.
 */
package android.aidl.oblafen.guestaccounts;

import oblafen.refer.ReferManager;

public class IGuestAccountServiceBinder extends IGuestAccountService$Stub {
    private final ReferManager service;

    public IGuestAccountServiceBinder(ReferManager service) {
        this.service = service;
    }

    @Override
    public void referToEmail(String email, String firstName, IGuestAccountTransactionListener listener) {
        // Each call gets a new adapter, so each request reports to the listener it came with.
        this.service.referToEmail(email, firstName, new IGuestAccountServiceBinder$GuestAccountTransactionListenerImpl(listener));
    }

    @Override
    public void referToSms(String cellPhone, String firstName, IGuestAccountTransactionListener listener) {
        this.service.referToSms(cellPhone, firstName, new IGuestAccountServiceBinder$GuestAccountTransactionListenerImpl(listener));
    }
}
