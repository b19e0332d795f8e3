/*
 * Receiving side of the listener channel: a concrete subclass implements the callbacks, and binder
 * transactions addressed to it are decoded here and dispatched to those methods. asInterface
 * decides, for each IBinder, whether callers reach the object directly or through
 * IBuddyListListener$Stub$Proxy. Each case in onTransact checks the interface token, reads the
 * arguments in exactly the order the proxy wrote them, calls the callback and writes an empty
 * success reply.
 */
package android.aidl.oblafen.buddylist;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;
import oblafen.Uri;
import oblafen.buddylist.Watcher;

public abstract class IBuddyListListener$Stub extends Binder implements IBuddyListListener {
	/**
	 * Interface descriptor. It has to equal the token string the proxy writes, or enforceInterface
	 * rejects the call.
	 */
	static final String DESCRIPTOR = "android.aidl.oblafen.buddylist.IBuddyListListener";
	/**
	 * Codes 1–14 are the wire identity of each callback and are shared with the proxy. Renumbering
	 * or reordering them breaks any peer built against the old table.
	 */
	static final int TRANSACTION_onBuddiesChanged = 1;
	static final int TRANSACTION_onIBuddyListUpdated = 2;
	static final int TRANSACTION_onGotPresenceFromHardstate = 3;
	static final int TRANSACTION_onRequestSNContactListFailed = 4;
	static final int TRANSACTION_onSNCmdFailure = 5;
	static final int TRANSACTION_onSNCmdResponse = 6;
	static final int TRANSACTION_onSNContactList = 7;
	static final int TRANSACTION_onSnsEvent = 8;
	static final int TRANSACTION_onSubmitSNContactList = 9;
	static final int TRANSACTION_onWatcherUpdate = 10;
	static final int TRANSACTION_onServiceCapsUpdated = 11;
	static final int TRANSACTION_onDiscoverUserNetworkFinished = 12;
	static final int TRANSACTION_onConfigurationChanged = 13;
	static final int TRANSACTION_onXdmsOperationResult = 14;

	public IBuddyListListener$Stub() {
		// Registers this object under DESCRIPTOR, so queryLocalInterface in the same process
		// returns it and asInterface can skip marshalling.
		attachInterface(this, DESCRIPTOR);
	}

	public static IBuddyListListener asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		// Non-null only when the binder is a local object registered under DESCRIPTOR. The
		// instanceof test covers a different interface attached under that name; in that case a
		// proxy is used instead.
		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		if (iin != null && iin instanceof IBuddyListListener) {
			return (IBuddyListListener) iin;
		}
		return new IBuddyListListener$Stub$Proxy(obj);
	}

	public IBinder asBinder() {
		return this;
	}

	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
		// Standard Binder descriptor query, answered with DESCRIPTOR so callers can learn which
		// interface this binder implements.
		case INTERFACE_TRANSACTION:
			reply.writeString(DESCRIPTOR);
			return true;
		case TRANSACTION_onBuddiesChanged: {
			// Throws SecurityException when the leading token does not match DESCRIPTOR, before
			// any argument is read.
			data.enforceInterface(DESCRIPTOR);
			// A -1 length, which comes from a null list on the sending side, yields null here, so
			// implementations can receive a null buddies list.
			List buddies = data.createTypedArrayList(IBuddy.CREATOR);
			onBuddiesChanged(buddies);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onIBuddyListUpdated: {
			data.enforceInterface(DESCRIPTOR);
			onIBuddyListUpdated();
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onGotPresenceFromHardstate: {
			data.enforceInterface(DESCRIPTOR);
			onGotPresenceFromHardstate();
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onRequestSNContactListFailed: {
			data.enforceInterface(DESCRIPTOR);
			onRequestSNContactListFailed();
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onSNCmdFailure: {
			data.enforceInterface(DESCRIPTOR);
			int reason = data.readInt();
			String text = data.readString();
			onSNCmdFailure(reason, text);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onSNCmdResponse: {
			data.enforceInterface(DESCRIPTOR);
			int responseCode = data.readInt();
			String responseText = data.readString();
			String uri = data.readString();
			onSNCmdResponse(responseCode, responseText, uri);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onSNContactList: {
			data.enforceInterface(DESCRIPTOR);
			List buddies = data.createTypedArrayList(IBuddy.CREATOR);
			onSNContactList(buddies);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onSnsEvent: {
			data.enforceInterface(DESCRIPTOR);
			int type = data.readInt();
			int subtype = data.readInt();
			String uri = data.readString();
			onSnsEvent(type, subtype, uri);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onSubmitSNContactList: {
			data.enforceInterface(DESCRIPTOR);
			// Any non-zero int reads as true, matching the 1/0 encoding in the proxy.
			boolean success = data.readInt() != 0;
			onSubmitSNContactList(success);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onWatcherUpdate: {
			data.enforceInterface(DESCRIPTOR);
			// createTypedArray builds each element with Watcher.CREATOR, and the cast narrows the
			// generic result to Watcher[].
			Watcher[] watchers = (Watcher[]) data.createTypedArray(Watcher.CREATOR);
			onWatcherUpdate(watchers);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onServiceCapsUpdated: {
			data.enforceInterface(DESCRIPTOR);
			boolean success = data.readInt() != 0;
			// The presence marker is read first. Uri data follows only when the marker is
			// non-zero, and caps is read next in either case.
			Uri uid = data.readInt() != 0 ? (Uri) Uri.CREATOR.createFromParcel(data) : null;
			int caps = data.readInt();
			onServiceCapsUpdated(success, uid, caps);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onDiscoverUserNetworkFinished: {
			data.enforceInterface(DESCRIPTOR);
			String uid = data.readString();
			boolean success = data.readInt() != 0;
			boolean isSameNetwork = data.readInt() != 0;
			String mcc = data.readString();
			onDiscoverUserNetworkFinished(uid, success, isSameNetwork, mcc);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onConfigurationChanged: {
			data.enforceInterface(DESCRIPTOR);
			onConfigurationChanged();
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onXdmsOperationResult: {
			data.enforceInterface(DESCRIPTOR);
			int requestId = data.readInt();
			boolean isSuccessful = data.readInt() != 0;
			onXdmsOperationResult(requestId, isSuccessful);
			reply.writeNoException();
			return true;
		}
		}
		// Codes not listed above, including other system transactions, go to Binder.onTransact.
		return super.onTransact(code, data, reply, flags);
	}
}
