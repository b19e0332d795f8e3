/*
 * Base class for a history listener that receives calls over Binder. The constructor attaches the
 * object under DESCRIPTOR, asInterface chooses between the local object and a proxy, and
 * onTransact decodes each transaction code into one of the three abstract callbacks. The wire
 * layout here must mirror the proxy's exactly.
 */
package android.aidl.oblafen.history;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import oblafen.history.GroupChatEntry;
import oblafen.history.HistoryEntry;

public abstract class IHistoryServiceListener$Stub extends Binder implements IHistoryServiceListener {
	static final String DESCRIPTOR = "android.aidl.oblafen.history.IHistoryServiceListener";
	/**
	 * These transaction codes are shared with the proxy. Changing one side without the other
	 * routes calls to the wrong method.
	 */
	static final int TRANSACTION_onNewHistoryEntry = 1;
	static final int TRANSACTION_onHistoryEntryUpdated = 2;
	static final int TRANSACTION_onGroupChatEntryUpdated = 3;

	public IHistoryServiceListener$Stub() {
		attachInterface(this, DESCRIPTOR);
	}

	public static IHistoryServiceListener asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		if (iin != null && iin instanceof IHistoryServiceListener) {
			return (IHistoryServiceListener) iin;
		}
		return new IHistoryServiceListener$Stub$Proxy(obj);
	}

	public IBinder asBinder() {
		return this;
	}

	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
		case INTERFACE_TRANSACTION:
			reply.writeString(DESCRIPTOR);
			return true;
		case TRANSACTION_onNewHistoryEntry: {
			// Rejects a parcel whose token differs from DESCRIPTOR before reading the entry.
			data.enforceInterface(DESCRIPTOR);
			// A zero flag means the caller sent null, so the callback receives null rather than an
			// empty entry.
			HistoryEntry entry = data.readInt() != 0 ? (HistoryEntry) HistoryEntry.CREATOR.createFromParcel(data) : null;
			boolean result = onNewHistoryEntry(entry);
			reply.writeNoException();
			// The boolean answer goes back as 1 or 0 after the no-exception marker, which is the
			// order the proxy reads it in.
			reply.writeInt(result ? 1 : 0);
			return true;
		}
		case TRANSACTION_onHistoryEntryUpdated: {
			data.enforceInterface(DESCRIPTOR);
			HistoryEntry entry = data.readInt() != 0 ? (HistoryEntry) HistoryEntry.CREATOR.createFromParcel(data) : null;
			onHistoryEntryUpdated(entry);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onGroupChatEntryUpdated: {
			data.enforceInterface(DESCRIPTOR);
			GroupChatEntry entry = data.readInt() != 0 ? (GroupChatEntry) GroupChatEntry.CREATOR.createFromParcel(data) : null;
			onGroupChatEntryUpdated(entry);
			reply.writeNoException();
			return true;
		}
		}
		// Any other code is left to Binder's default handling.
		return super.onTransact(code, data, reply, flags);
	}
}
