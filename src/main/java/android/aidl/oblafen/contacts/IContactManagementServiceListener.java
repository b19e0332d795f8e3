/*
 * Declares the three callbacks the contact side receives: an avatar change for one uid, a polling
 * status int, and a request to sync the address book.
 */
package android.aidl.oblafen.contacts;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Contact management callbacks; registered with IContactManagementService.addListener.
 */
public interface IContactManagementServiceListener extends IInterface {
	void onAvatarUpdated(String uid) throws RemoteException;

	void onPollingContactsStatusChanged(int status) throws RemoteException;

	void onPerformAddressBookSync() throws RemoteException;
}
