/*
 * Server-side dispatcher for the message store service. An incoming Binder transaction is matched
 * by code, its arguments are read in the order the proxy wrote them, and the matching abstract
 * method implemented by a subclass is called. asInterface gives callers this object directly when
 * it lives in the same process, or a proxy wrapping a remote binder otherwise.
 */
package android.aidl.oblafen.chat;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IMessageStoreService$Stub extends Binder implements IMessageStoreService {
	static final String DESCRIPTOR = "android.aidl.oblafen.chat.IMessageStoreService";
	/**
	 * Codes 1 to 5 form the wire contract with IMessageStoreService$Stub$Proxy; both sides must
	 * use the same numbers.
	 */
	static final int TRANSACTION_deleteMessage = 1;
	static final int TRANSACTION_deleteConversation = 2;
	static final int TRANSACTION_addListener = 3;
	static final int TRANSACTION_removeListener = 4;
	static final int TRANSACTION_startSync = 5;

	public IMessageStoreService$Stub() {
		attachInterface(this, DESCRIPTOR);
	}

	public static IMessageStoreService asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		if (iin != null && iin instanceof IMessageStoreService) {
			return (IMessageStoreService) iin;
		}
		return new IMessageStoreService$Stub$Proxy(obj);
	}

	public IBinder asBinder() {
		return this;
	}

	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
		// Answers the framework's descriptor query so callers can check which interface the binder
		// serves.
		case INTERFACE_TRANSACTION:
			reply.writeString(DESCRIPTOR);
			return true;
		case TRANSACTION_deleteMessage: {
			data.enforceInterface(DESCRIPTOR);
			String messageId = data.readString();
			deleteMessage(messageId);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_deleteConversation: {
			data.enforceInterface(DESCRIPTOR);
			String convId = data.readString();
			deleteConversation(convId);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_addListener: {
			data.enforceInterface(DESCRIPTOR);
			// The received binder is wrapped with IMessageStoreListener$Stub.asInterface, so a
			// listener from another process arrives as a proxy whose calls go back over Binder.
			IMessageStoreListener listener = IMessageStoreListener$Stub.asInterface(data.readStrongBinder());
			addListener(listener);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_removeListener: {
			data.enforceInterface(DESCRIPTOR);
			IMessageStoreListener listener = IMessageStoreListener$Stub.asInterface(data.readStrongBinder());
			removeListener(listener);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_startSync: {
			data.enforceInterface(DESCRIPTOR);
			startSync();
			reply.writeNoException();
			return true;
		}
		}
		// Codes not handled above go to Binder.onTransact.
		return super.onTransact(code, data, reply, flags);
	}
}
