/*
 * Declares the two binder refer calls, by email or by phone number, and each reports its outcome
 * to a listener callback.
 */
package android.aidl.oblafen.guestaccounts;

import android.os.IInterface;
import android.os.RemoteException;

public interface IGuestAccountService extends IInterface {

    void referToEmail(String email, String firstName, IGuestAccountTransactionListener listener) throws RemoteException;

    void referToSms(String cellPhone, String firstName, IGuestAccountTransactionListener listener) throws RemoteException;
}
