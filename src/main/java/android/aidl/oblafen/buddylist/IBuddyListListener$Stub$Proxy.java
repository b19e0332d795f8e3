/*
 * Client side of the buddy-list listener channel: each method turns one callback into a single
 * synchronous binder transaction on the wrapped IBinder, and that transaction is decoded by
 * IBuddyListListener$Stub.onTransact in the listener's process. Every method follows the same
 * order. It obtains two pooled parcels, writes the interface token and then the arguments,
 * transacts with the matching TRANSACTION_ code, and calls readException so a failure raised on
 * the far side is rethrown here. The argument order in each method mirrors the reads in the stub's
 * matching case, so the two files have to change together.
 */
package android.aidl.oblafen.buddylist;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;
import oblafen.Uri;
import oblafen.buddylist.Watcher;

/**
 * Created by IBuddyListListener$Stub.asInterface when queryLocalInterface finds no local object.
 * Apart from the remote handle it keeps no state, so one proxy can carry any number of calls.
 */
class IBuddyListListener$Stub$Proxy implements IBuddyListListener {
	/**
	 * Remote binder handle. asBinder also returns it, so the proxy can itself be passed on in
	 * other binder calls.
	 */
	private final IBinder mRemote;

	IBuddyListListener$Stub$Proxy(IBinder remote) {
		mRemote = remote;
	}

	public IBinder asBinder() {
		return mRemote;
	}

	/**
	 * A null buddies list travels as a -1 length and reaches the stub as a null list. Otherwise
	 * each element is flattened through its own writeToParcel and rebuilt there with
	 * IBuddy.CREATOR.
	 */
	public void onBuddiesChanged(List buddies) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			// The token has to be the first thing in the parcel, because enforceInterface on the
			// stub side reads it before any argument and rejects a mismatched descriptor.
			data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListListener");
			data.writeTypedList(buddies);
			// Flag 0 makes this a two-way call: the thread blocks until the listener's onTransact
			// has run the callback and written its reply.
			mRemote.transact(IBuddyListListener$Stub.TRANSACTION_onBuddiesChanged, data, reply, 0);
			// Consumes the header that writeNoException left in the reply, or rethrows the
			// exception the far side recorded. A dead peer shows up earlier, as a RemoteException
			// from transact.
			reply.readException();
		} finally {
			// Runs even when transact or readException throws, so both parcels go back to the
			// pool; neither may be touched after recycle.
			reply.recycle();
			data.recycle();
		}
	}

	public void onIBuddyListUpdated() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListListener");
			mRemote.transact(IBuddyListListener$Stub.TRANSACTION_onIBuddyListUpdated, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void onGotPresenceFromHardstate() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListListener");
			mRemote.transact(IBuddyListListener$Stub.TRANSACTION_onGotPresenceFromHardstate, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void onRequestSNContactListFailed() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListListener");
			mRemote.transact(IBuddyListListener$Stub.TRANSACTION_onRequestSNContactListFailed, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void onSNCmdFailure(int reason, String text) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListListener");
			data.writeInt(reason);
			data.writeString(text);
			mRemote.transact(IBuddyListListener$Stub.TRANSACTION_onSNCmdFailure, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void onSNCmdResponse(int responseCode, String responseText, String uri) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListListener");
			data.writeInt(responseCode);
			data.writeString(responseText);
			data.writeString(uri);
			mRemote.transact(IBuddyListListener$Stub.TRANSACTION_onSNCmdResponse, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void onSNContactList(List buddies) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListListener");
			data.writeTypedList(buddies);
			mRemote.transact(IBuddyListListener$Stub.TRANSACTION_onSNContactList, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void onSnsEvent(int type, int subtype, String uri) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListListener");
			data.writeInt(type);
			data.writeInt(subtype);
			data.writeString(uri);
			mRemote.transact(IBuddyListListener$Stub.TRANSACTION_onSnsEvent, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void onSubmitSNContactList(boolean success) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListListener");
			// Booleans travel as ints, and the stub treats any non-zero value as true.
			data.writeInt(success ? 1 : 0);
			mRemote.transact(IBuddyListListener$Stub.TRANSACTION_onSubmitSNContactList, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void onWatcherUpdate(Watcher[] watchers) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListListener");
			// Flag 0 means plain serialisation rather than PARCELABLE_WRITE_RETURN_VALUE. A null
			// array is sent as length -1 and read back as null by createTypedArray.
			data.writeTypedArray(watchers, 0);
			mRemote.transact(IBuddyListListener$Stub.TRANSACTION_onWatcherUpdate, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void onServiceCapsUpdated(boolean success, Uri uid, int caps) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListListener");
			data.writeInt(success ? 1 : 0);
			// Presence marker for the nullable Uri. For onServiceCapsUpdated(true, null, 5) the
			// parcel holds token, 1, 0, 5, and the stub reads the marker 0 as uid = null before
			// taking 5 as caps.
			if (uid != null) {
				data.writeInt(1);
				uid.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			data.writeInt(caps);
			mRemote.transact(IBuddyListListener$Stub.TRANSACTION_onServiceCapsUpdated, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void onDiscoverUserNetworkFinished(String uid, boolean success, boolean isSameNetwork, String mcc) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListListener");
			data.writeString(uid);
			data.writeInt(success ? 1 : 0);
			// The four fields go as string, int, int, string. Swapping these two boolean ints
			// would silently swap success and isSameNetwork on the receiving side.
			data.writeInt(isSameNetwork ? 1 : 0);
			data.writeString(mcc);
			mRemote.transact(IBuddyListListener$Stub.TRANSACTION_onDiscoverUserNetworkFinished, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void onConfigurationChanged() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListListener");
			mRemote.transact(IBuddyListListener$Stub.TRANSACTION_onConfigurationChanged, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void onXdmsOperationResult(int requestId, boolean isSuccessful) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListListener");
			data.writeInt(requestId);
			data.writeInt(isSuccessful ? 1 : 0);
			mRemote.transact(IBuddyListListener$Stub.TRANSACTION_onXdmsOperationResult, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
