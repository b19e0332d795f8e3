package android.aidl.oblafen.chat;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Network message store as served by IMessageStoreServiceBinder and used through
 * IMessageStoreServiceImpl.
 */
public interface IMessageStoreService extends IInterface {
	void deleteMessage(String messageId) throws RemoteException;

	void deleteConversation(String convId) throws RemoteException;

	/**
	 * The service keeps the listener until it is removed or a callback reports its process dead.
	 */
	void addListener(IMessageStoreListener listener) throws RemoteException;

	void removeListener(IMessageStoreListener listener) throws RemoteException;

	void startSync() throws RemoteException;
}
