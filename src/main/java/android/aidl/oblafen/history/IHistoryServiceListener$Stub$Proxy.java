/*
 * Proxy used when the history listener lives in another process. Each method parcels its entry
 * behind a presence flag and runs a blocking transaction with the matching code from the stub. It
 * then reads back any exception, plus the boolean answer in the case of a new entry.
 */
package android.aidl.oblafen.history;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import oblafen.history.GroupChatEntry;
import oblafen.history.HistoryEntry;

class IHistoryServiceListener$Stub$Proxy implements IHistoryServiceListener {
	private final IBinder mRemote;

	IHistoryServiceListener$Stub$Proxy(IBinder remote) {
		mRemote = remote;
	}

	public IBinder asBinder() {
		return mRemote;
	}

	public boolean onNewHistoryEntry(HistoryEntry entry) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.history.IHistoryServiceListener");
			// Writes 1 followed by the entry's fields, or just 0 for null. The stub reads this
			// flag to decide whether to rebuild the entry through CREATOR.
			if (entry != null) {
				data.writeInt(1);
				entry.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			mRemote.transact(IHistoryServiceListener$Stub.TRANSACTION_onNewHistoryEntry, data, reply, 0);
			// readException must come before readInt, because the stub writes the no-exception
			// marker first and the result after it.
			reply.readException();
			return reply.readInt() != 0;
		} finally {
			// Both parcels return to the pool in finally, even when transact or readException
			// throws.
			reply.recycle();
			data.recycle();
		}
	}

	public void onHistoryEntryUpdated(HistoryEntry entry) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.history.IHistoryServiceListener");
			if (entry != null) {
				data.writeInt(1);
				entry.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			mRemote.transact(IHistoryServiceListener$Stub.TRANSACTION_onHistoryEntryUpdated, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void onGroupChatEntryUpdated(GroupChatEntry entry) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.history.IHistoryServiceListener");
			if (entry != null) {
				data.writeInt(1);
				entry.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			mRemote.transact(IHistoryServiceListener$Stub.TRANSACTION_onGroupChatEntryUpdated, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
