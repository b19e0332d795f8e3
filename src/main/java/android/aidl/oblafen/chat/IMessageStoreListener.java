/*
 * Three sync callbacks a listener receives; each may throw RemoteException because calls can cross
 * processes through the stub and proxy.
 */
package android.aidl.oblafen.chat;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Message store sync callbacks; registered with IMessageStoreService.addListener.
 */
public interface IMessageStoreListener extends IInterface {
	void onSyncStarted() throws RemoteException;

	void onSyncCompleted() throws RemoteException;

	void onSyncFailed(int key, String description) throws RemoteException;
}
