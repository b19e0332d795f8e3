/*
 * Client-side Binder proxy that turns each listener callback into a synchronous transaction on the
 * wrapped IBinder. Every method obtains a request and a reply Parcel, writes the interface token
 * and then its arguments in parameter order, and transacts with flags 0, so the caller blocks
 * until the remote side returns. Any exception the remote side wrote into the reply is rethrown
 * here. Both parcels are recycled in finally blocks, so they return to the pool even when transact
 * or readException throws.
 */
package android.aidl.oblafen.telephony;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import oblafen.telephony.DialogInfo;

class ITelephonyServiceListener$Stub$Proxy implements ITelephonyServiceListener {
	/**
	 * Every callback is sent through this binder, and asBinder hands back the same object.
	 */
	private final IBinder mRemote;

	ITelephonyServiceListener$Stub$Proxy(IBinder remote) {
		mRemote = remote;
	}

	public IBinder asBinder() {
		return mRemote;
	}

	public void onTelephonyStateChanged(int state) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			// The token goes first so that the receiving side can check the interface descriptor
			// before it reads any arguments.
			data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyServiceListener");
			data.writeInt(state);
			// Flags 0 make this a two-way call, so a reply parcel is filled and this thread waits
			// for it.
			mRemote.transact(ITelephonyServiceListener$Stub.TRANSACTION_onTelephonyStateChanged, data, reply, 0);
			// Rethrows an exception that the remote implementation recorded in the reply; if there
			// is none, the method simply returns.
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void onCallDiverted(String sessionId, String uriDivert, String divertType) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyServiceListener");
			// The receiving side must read these three strings in the same order, because the
			// parcel carries no field names.
			data.writeString(sessionId);
			data.writeString(uriDivert);
			data.writeString(divertType);
			mRemote.transact(ITelephonyServiceListener$Stub.TRANSACTION_onCallDiverted, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void onRemoteCallStateChanged() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyServiceListener");
			// This call has no arguments, so the parcel holds only the token.
			mRemote.transact(ITelephonyServiceListener$Stub.TRANSACTION_onRemoteCallStateChanged, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void onCallReplaced() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyServiceListener");
			mRemote.transact(ITelephonyServiceListener$Stub.TRANSACTION_onCallReplaced, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void onDialogSubscribeEvent(DialogInfo[] dialogInfos) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyServiceListener");
			// Writes the array length first, or -1 when the array is null, and then writes each
			// element through its own writeToParcel with flags 0.
			data.writeTypedArray(dialogInfos, 0);
			mRemote.transact(ITelephonyServiceListener$Stub.TRANSACTION_onDialogSubscribeEvent, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void onConfCallEvent(String sessionId, int event, String address, String displayText) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyServiceListener");
			data.writeString(sessionId);
			// The int sits between the strings, so reordering these writes would shift every later
			// read on the remote side.
			data.writeInt(event);
			data.writeString(address);
			data.writeString(displayText);
			mRemote.transact(ITelephonyServiceListener$Stub.TRANSACTION_onConfCallEvent, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void onRttReceivedEvent(String sessionId, String text) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyServiceListener");
			data.writeString(sessionId);
			data.writeString(text);
			mRemote.transact(ITelephonyServiceListener$Stub.TRANSACTION_onRttReceivedEvent, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void onDialStringResult(boolean success, String dialString) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyServiceListener");
			// The boolean is sent as an int: true becomes 1 and false becomes 0.
			data.writeInt(success ? 1 : 0);
			data.writeString(dialString);
			mRemote.transact(ITelephonyServiceListener$Stub.TRANSACTION_onDialStringResult, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
