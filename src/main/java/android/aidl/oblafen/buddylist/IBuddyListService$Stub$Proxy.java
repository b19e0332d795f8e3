/*
 * Client-side proxy for the buddy-list service: each method packs its arguments into a pooled
 * Parcel, performs one synchronous transaction on the service binder and unpacks the result from
 * the reply. The order is the same for every call: interface token, then arguments in declaration
 * order, then transact with the method's TRANSACTION_ code from IBuddyListService$Stub, then
 * readException, and last the return value. Nullable Parcelable arguments and results travel
 * behind an int presence marker and booleans as 1/0 ints. Lists and arrays travel as typed
 * containers rebuilt with IBuddy.CREATOR, Watcher.CREATOR or Uri.CREATOR. addBuddyListListener
 * hands a listener binder to the service, so the service can reach the client through
 * IBuddyListListener.
 */
package android.aidl.oblafen.buddylist;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;
import java.util.Map;
import oblafen.Uri;
import oblafen.buddylist.Watcher;

/**
 * Holds only the remote handle, so calls from several threads each use their own parcels and share
 * nothing else.
 */
class IBuddyListService$Stub$Proxy implements IBuddyListService {
	/**
	 * Remote service binder. asBinder returns it, so this proxy can be handed on in other binder
	 * calls.
	 */
	private final IBinder mRemote;

	IBuddyListService$Stub$Proxy(IBinder remote) {
		mRemote = remote;
	}

	public IBinder asBinder() {
		return mRemote;
	}

	/**
	 * Blocks until the service replies. The list is built from the reply before the finally block
	 * recycles it, so it stays valid afterwards. A -1 length in the reply yields null rather than
	 * an empty list.
	 */
	public List getIBuddyList() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		// Both parcels are recycled in finally whether transact, readException or unmarshalling
		// throws, and return values are read from the reply before that happens.
		try {
			// The token names IBuddyListService and always comes before the arguments, so a
			// receiver that checks it reads it first.
			data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
			// Flag 0 makes the call two-way: this thread waits until the reply has arrived.
			mRemote.transact(IBuddyListService$Stub.TRANSACTION_getIBuddyList, data, reply, 0);
			// Rethrows an exception the service recorded in the reply. It has to run before the
			// return value is read, because the exception header comes first in the reply.
			reply.readException();
			return reply.createTypedArrayList(IBuddy.CREATOR);
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public List getSnasList() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
			mRemote.transact(IBuddyListService$Stub.TRANSACTION_getSnasList, data, reply, 0);
			reply.readException();
			return reply.createTypedArrayList(IBuddy.CREATOR);
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public boolean isBuddyListAvailable() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
			mRemote.transact(IBuddyListService$Stub.TRANSACTION_isBuddyListAvailable, data, reply, 0);
			reply.readException();
			// The service's answer is a single int, and any non-zero value reads as true.
			return reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public Uri getMyselfUri() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
			mRemote.transact(IBuddyListService$Stub.TRANSACTION_getMyselfUri, data, reply, 0);
			reply.readException();
			// Result presence marker: 0 yields null; otherwise the Uri fields follow and
			// Uri.CREATOR rebuilds a fresh object in this process.
			return reply.readInt() != 0 ? (Uri) Uri.CREATOR.createFromParcel(reply) : null;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public String getBuddyListFailureReason() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
			mRemote.transact(IBuddyListService$Stub.TRANSACTION_getBuddyListFailureReason, data, reply, 0);
			reply.readException();
			return reply.readString();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Sends token, pMode, pUri, pDisplayName and pAccessMode in that order.
	 */
	public IBuddy addBuddy(int pMode, String pUri, String pDisplayName, int pAccessMode) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
			data.writeInt(pMode);
			data.writeString(pUri);
			data.writeString(pDisplayName);
			data.writeInt(pAccessMode);
			mRemote.transact(IBuddyListService$Stub.TRANSACTION_addBuddy, data, reply, 0);
			reply.readException();
			// A 0 marker in the reply gives null, so addBuddy can return without a buddy and
			// callers need a null check.
			return reply.readInt() != 0 ? (IBuddy) IBuddy.CREATOR.createFromParcel(reply) : null;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void removeBuddy(String pUri) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
			data.writeString(pUri);
			mRemote.transact(IBuddyListService$Stub.TRANSACTION_removeBuddy, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public IBuddy getMyself() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
			mRemote.transact(IBuddyListService$Stub.TRANSACTION_getMyself, data, reply, 0);
			reply.readException();
			// Same marker scheme as addBuddy. A fresh IBuddy is built from the reply on every
			// call, so two calls return distinct objects.
			return reply.readInt() != 0 ? (IBuddy) IBuddy.CREATOR.createFromParcel(reply) : null;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Both flags become ints: getBuddy(u, true, false) sends token, u, 1, 0.
	 */
	public IBuddy getBuddy(String pUri, boolean pIncludeFriendOfFriend, boolean pOffline) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
			data.writeString(pUri);
			data.writeInt(pIncludeFriendOfFriend ? 1 : 0);
			data.writeInt(pOffline ? 1 : 0);
			mRemote.transact(IBuddyListService$Stub.TRANSACTION_getBuddy, data, reply, 0);
			reply.readException();
			return reply.readInt() != 0 ? (IBuddy) IBuddy.CREATOR.createFromParcel(reply) : null;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * pFreetext may be null. writeString encodes null apart from an empty string, so the service
	 * reads null rather than empty text.
	 */
	public void publishMyPresence(int pPresence, String pFreetext, int pMediaCaps) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
			data.writeInt(pPresence);
			data.writeString(pFreetext);
			data.writeInt(pMediaCaps);
			mRemote.transact(IBuddyListService$Stub.TRANSACTION_publishMyPresence, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void publishMyPresenceAsIs() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
			mRemote.transact(IBuddyListService$Stub.TRANSACTION_publishMyPresenceAsIs, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * The idle time goes as a 64-bit long after the flag. setUserIdle(true, 300000L) writes token,
	 * 1, 300000, so the receiving side has to read an int before a long.
	 */
	public void setUserIdle(boolean pUserIdle, long pUserIdleTime) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
			data.writeInt(pUserIdle ? 1 : 0);
			data.writeLong(pUserIdleTime);
			mRemote.transact(IBuddyListService$Stub.TRANSACTION_setUserIdle, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void startHyperAvailability() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
			mRemote.transact(IBuddyListService$Stub.TRANSACTION_startHyperAvailability, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void subscribeToContacts(boolean pNotify) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
			data.writeInt(pNotify ? 1 : 0);
			mRemote.transact(IBuddyListService$Stub.TRANSACTION_subscribeToContacts, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void subscribeExplicitly(String pUri) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
			data.writeString(pUri);
			mRemote.transact(IBuddyListService$Stub.TRANSACTION_subscribeExplicitly, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public IBuddy getBuddyInfo(String pUri) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
			data.writeString(pUri);
			mRemote.transact(IBuddyListService$Stub.TRANSACTION_getBuddyInfo, data, reply, 0);
			reply.readException();
			// Differs from getBuddy only in what it sends: pUri alone, with no flags.
			return reply.readInt() != 0 ? (IBuddy) IBuddy.CREATOR.createFromParcel(reply) : null;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void addBuddyListListener(IBuddyListListener pListener) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
			// Passes the listener's binder, not a copy. For a local IBuddyListListener$Stub the
			// service gets a reference back into this process, and its calls arrive in that stub's
			// onTransact. A null listener is sent as a null binder.
			data.writeStrongBinder(pListener != null ? pListener.asBinder() : null);
			mRemote.transact(IBuddyListService$Stub.TRANSACTION_addBuddyListListener, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void removeBuddyListListener(IBuddyListListener pListener) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
			// For a listener that is an IBuddyListListener$Stub, asBinder returns the object
			// itself, so passing the listener that was added sends the same binder used at
			// registration.
			data.writeStrongBinder(pListener != null ? pListener.asBinder() : null);
			mRemote.transact(IBuddyListService$Stub.TRANSACTION_removeBuddyListListener, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void requestSNContactList() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
			mRemote.transact(IBuddyListService$Stub.TRANSACTION_requestSNContactList, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void submitSNContactList(List pContacts) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
			// Each contact is flattened with its own writeToParcel behind a per-element marker,
			// and a null list goes as length -1.
			data.writeTypedList(pContacts);
			mRemote.transact(IBuddyListService$Stub.TRANSACTION_submitSNContactList, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public int postSNCommand(String pCommand) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
			data.writeString(pCommand);
			mRemote.transact(IBuddyListService$Stub.TRANSACTION_postSNCommand, data, reply, 0);
			reply.readException();
			// Returns the int the service wrote after the exception header; the proxy gives it no
			// further meaning.
			return reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Two strings, pFile then pType, and the reply is a single int handed back unchanged.
	 */
	public int postSNFile(String pFile, String pType) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
			data.writeString(pFile);
			data.writeString(pType);
			mRemote.transact(IBuddyListService$Stub.TRANSACTION_postSNFile, data, reply, 0);
			reply.readException();
			return reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public int getBuddyPermissions(String pUri) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
			data.writeString(pUri);
			mRemote.transact(IBuddyListService$Stub.TRANSACTION_getBuddyPermissions, data, reply, 0);
			reply.readException();
			return reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Pairs with getBuddyPermissions: it sends the same pUri string, here followed by the int
	 * mode.
	 */
	public void setBuddyPermissions(String pUri, int pMode) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
			data.writeString(pUri);
			data.writeInt(pMode);
			mRemote.transact(IBuddyListService$Stub.TRANSACTION_setBuddyPermissions, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void updateMyself(IBuddy pBuddy) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
			// Presence marker for the argument: 1 followed by the IBuddy's own fields, or only 0
			// when pBuddy is null.
			if (pBuddy != null) {
				data.writeInt(1);
				pBuddy.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			mRemote.transact(IBuddyListService$Stub.TRANSACTION_updateMyself, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public String[] getBuddiesWithPermissions(int pMode) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
			data.writeInt(pMode);
			mRemote.transact(IBuddyListService$Stub.TRANSACTION_getBuddiesWithPermissions, data, reply, 0);
			reply.readException();
			// createStringArray returns null when the service wrote a null array; otherwise it
			// returns a new array of the strings.
			return reply.createStringArray();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public Watcher[] getWatcherList() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
			mRemote.transact(IBuddyListService$Stub.TRANSACTION_getWatcherList, data, reply, 0);
			reply.readException();
			// Watchers are rebuilt one by one with Watcher.CREATOR, and the cast narrows the
			// generic array.
			return (Watcher[]) reply.createTypedArray(Watcher.CREATOR);
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Returns nothing, yet still blocks until the service has replied, because the transaction
	 * flag is 0 rather than FLAG_ONEWAY.
	 */
	public void discoverServiceCaps(Uri uri) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
			if (uri != null) {
				data.writeInt(1);
				uri.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			mRemote.transact(IBuddyListService$Stub.TRANSACTION_discoverServiceCaps, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void discoverServiceCapsWithUid(Uri uri, String cString) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
			if (uri != null) {
				data.writeInt(1);
				uri.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			// cString follows the Uri block, so with a null uri the parcel is token, 0, cString.
			data.writeString(cString);
			mRemote.transact(IBuddyListService$Stub.TRANSACTION_discoverServiceCapsWithUid, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Same wire layout as discoverServiceCapsWithUid; only the transaction code tells the two
	 * calls apart.
	 */
	public void discoverServiceCapsMethod(Uri uri, String cString) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
			if (uri != null) {
				data.writeInt(1);
				uri.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			data.writeString(cString);
			mRemote.transact(IBuddyListService$Stub.TRANSACTION_discoverServiceCapsMethod, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void setIndividualCaps(String pUri, int pCaps, int pSecCaps) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
			data.writeString(pUri);
			data.writeInt(pCaps);
			data.writeInt(pSecCaps);
			mRemote.transact(IBuddyListService$Stub.TRANSACTION_setIndividualCaps, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void loadServiceCaps(Uri uri) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
			if (uri != null) {
				data.writeInt(1);
				uri.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			mRemote.transact(IBuddyListService$Stub.TRANSACTION_loadServiceCaps, data, reply, 0);
			reply.readException();
			// In-out argument: after the exception header the reply carries a marker. A non-zero
			// marker means updated Uri fields follow, and readFromParcel writes them into the
			// caller's own uri object instead of returning a new one.
			if (reply.readInt() != 0) {
				uri.readFromParcel(reply);
			}
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * pUir is sent unchanged, and a reply marker of 0 yields null.
	 */
	public Uri getCachedUri(String pUir) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
			data.writeString(pUir);
			mRemote.transact(IBuddyListService$Stub.TRANSACTION_getCachedUri, data, reply, 0);
			reply.readException();
			return reply.readInt() != 0 ? (Uri) Uri.CREATOR.createFromParcel(reply) : null;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * capabilities is sent as a plain int. The reply is a typed Uri array, or null when the
	 * service wrote length -1.
	 */
	public Uri[] getCapableUris(int capabilities) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
			data.writeInt(capabilities);
			mRemote.transact(IBuddyListService$Stub.TRANSACTION_getCapableUris, data, reply, 0);
			reply.readException();
			return (Uri[]) reply.createTypedArray(Uri.CREATOR);
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void notifyActivityStarted(int pActivityId, String pActivityText) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
			data.writeInt(pActivityId);
			data.writeString(pActivityText);
			mRemote.transact(IBuddyListService$Stub.TRANSACTION_notifyActivityStarted, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Same layout as notifyActivityStarted: id, then text.
	 */
	public void notifyActivityStopped(int pActivityId, String pActivityText) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
			data.writeInt(pActivityId);
			data.writeString(pActivityText);
			mRemote.transact(IBuddyListService$Stub.TRANSACTION_notifyActivityStopped, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void publishVolteSetting(String pRegId) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
			// pRegId may be null; a null string is encoded apart from an empty one and read back
			// as null.
			data.writeString(pRegId);
			mRemote.transact(IBuddyListService$Stub.TRANSACTION_publishVolteSetting, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public int getMyVideoCaps() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
			mRemote.transact(IBuddyListService$Stub.TRANSACTION_getMyVideoCaps, data, reply, 0);
			reply.readException();
			return reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public Uri[] getCapabilities(Uri[] uriArr) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
			// The whole uriArr goes out as a typed array with flag 0, and a separate array comes
			// back, so the elements of uriArr are not updated from the reply.
			data.writeTypedArray(uriArr, 0);
			mRemote.transact(IBuddyListService$Stub.TRANSACTION_getCapabilities, data, reply, 0);
			reply.readException();
			return (Uri[]) reply.createTypedArray(Uri.CREATOR);
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void discoverUserNetwork(Uri uri) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
			// Same nullable-Uri layout as discoverServiceCaps; nothing is read back after the
			// exception header.
			if (uri != null) {
				data.writeInt(1);
				uri.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			mRemote.transact(IBuddyListService$Stub.TRANSACTION_discoverUserNetwork, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * The Uri argument goes behind a presence marker, and the boolean result comes back as a
	 * non-zero int.
	 */
	public boolean hasDiscoveryUserNetworkResult(Uri pUri) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
			if (pUri != null) {
				data.writeInt(1);
				pUri.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			mRemote.transact(IBuddyListService$Stub.TRANSACTION_hasDiscoveryUserNetworkResult, data, reply, 0);
			reply.readException();
			return reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public String getMccForUri(Uri pUri) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
			if (pUri != null) {
				data.writeInt(1);
				pUri.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			mRemote.transact(IBuddyListService$Stub.TRANSACTION_getMccForUri, data, reply, 0);
			reply.readException();
			// The result string is null if the service wrote a null string.
			return reply.readString();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Shares its wire layout with hasDiscoveryUserNetworkResult; only the transaction code
	 * differs.
	 */
	public boolean isSameNetwork(Uri pUri) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
			if (pUri != null) {
				data.writeInt(1);
				pUri.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			mRemote.transact(IBuddyListService$Stub.TRANSACTION_isSameNetwork, data, reply, 0);
			reply.readException();
			return reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void setPresenceDisplayName(String pDisplayName) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
			data.writeString(pDisplayName);
			mRemote.transact(IBuddyListService$Stub.TRANSACTION_setPresenceDisplayName, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void resetBuddies() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
			// Like the other calls without arguments, this writes only the token and reads only
			// the exception header.
			mRemote.transact(IBuddyListService$Stub.TRANSACTION_resetBuddies, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void subscribeToPollList() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
			mRemote.transact(IBuddyListService$Stub.TRANSACTION_subscribeToPollList, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public Map getSocialNetworkIdentities(String pUri) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
			data.writeString(pUri);
			mRemote.transact(IBuddyListService$Stub.TRANSACTION_getSocialNetworkIdentities, data, reply, 0);
			reply.readException();
			// readHashMap needs a class loader to rebuild any Parcelable or Serializable values in
			// the map. The proxy's own loader is used, so those classes have to be visible to it.
			// The result is a new HashMap built from the reply.
			return reply.readHashMap(getClass().getClassLoader());
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public int getNewXdmsRequestId() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
			mRemote.transact(IBuddyListService$Stub.TRANSACTION_getNewXdmsRequestId, data, reply, 0);
			reply.readException();
			// The proxy keeps no record of issued ids; each call is a fresh round trip that
			// returns the service's int.
			return reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public String[] getUidsWithCaps(int capabilities) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
			data.writeInt(capabilities);
			mRemote.transact(IBuddyListService$Stub.TRANSACTION_getUidsWithCaps, data, reply, 0);
			reply.readException();
			// Same decoding as getBuddiesWithPermissions: null when the service wrote a null
			// array.
			return reply.createStringArray();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public boolean isVideoCallingServiceProvisioned() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
			mRemote.transact(IBuddyListService$Stub.TRANSACTION_isVideoCallingServiceProvisioned, data, reply, 0);
			// Sends nothing beyond the token, and the boolean comes back as a non-zero int.
			reply.readException();
			return reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public int getVideoCallingServiceState(Uri pUri) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
			if (pUri != null) {
				data.writeInt(1);
				pUri.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			mRemote.transact(IBuddyListService$Stub.TRANSACTION_getVideoCallingServiceState, data, reply, 0);
			reply.readException();
			// The reply is laid out as exception header, int result, marker, then Uri fields. The
			// result has to be read before the marker, or the marker would be taken as the result.
			int result = reply.readInt();
			// As in loadServiceCaps, a non-zero marker overwrites the caller's pUri in place
			// before result is returned.
			if (reply.readInt() != 0) {
				pUri.readFromParcel(reply);
			}
			return result;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
