/*
 * Client-side half of the shared call appearance interface. Each method writes the interface token
 * and its arguments, calls transact with a code from 1 to 6, checks the reply for a remote
 * exception and decodes the result. Listeners are sent as binders, the current appearance comes
 * back behind an int presence marker, and a barged call comes back as a binder wrapped into an
 * IMMTelSession. Codes and field order must stay in step with IBroadworksSca$Stub.onTransact.
 */
package android.aidl.oblafen.telephony;

import android.aidl.oblafen.mmtel.IMMTelSession;
import android.aidl.oblafen.mmtel.IMMTelSession$Stub;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class IBroadworksSca$Stub$Proxy implements IBroadworksSca {
	private IBinder mRemote;

	IBroadworksSca$Stub$Proxy(IBinder remote) {
		this.mRemote = remote;
	}

	public IBinder asBinder() {
		return this.mRemote;
	}

	public String getInterfaceDescriptor() {
		return "android.aidl.oblafen.telephony.IBroadworksSca";
	}

	public void addScaListener(IBroadworksScaListener l) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken("android.aidl.oblafen.telephony.IBroadworksSca");
			// A null listener goes out as a null binder rather than failing here.
			IBinder _arg = l != null ? l.asBinder() : null;
			_data.writeStrongBinder(_arg);
			// Code 1 is addScaListener on the stub side. removeListener below uses code 2 with the
			// same payload.
			this.mRemote.transact(1, _data, _reply, 0);
			_reply.readException();
		} finally {
			_reply.recycle();
			_data.recycle();
		}

	}

	public void removeListener(IBroadworksScaListener l) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken("android.aidl.oblafen.telephony.IBroadworksSca");
			IBinder _arg = l != null ? l.asBinder() : null;
			_data.writeStrongBinder(_arg);
			this.mRemote.transact(2, _data, _reply, 0);
			_reply.readException();
		} finally {
			_reply.recycle();
			_data.recycle();
		}

	}

	public ISharedCallAppearance getCurrentAppearance() throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		ISharedCallAppearance _result;
		try {
			_data.writeInterfaceToken("android.aidl.oblafen.telephony.IBroadworksSca");
			this.mRemote.transact(3, _data, _reply, 0);
			_reply.readException();
			// The server writes 1 before a present appearance and 0 for null, so a 0 here yields
			// null without reading further.
			if (_reply.readInt() != 0) {
				// CREATOR is a raw Creator returning Object, hence the cast.
				_result = (ISharedCallAppearance) ISharedCallAppearance.CREATOR.createFromParcel(_reply);
			} else {
				_result = null;
			}
		} finally {
			_reply.recycle();
			_data.recycle();
		}

		return _result;
	}

	public IMMTelSession bargeOrRetrieveCall(String uri, int line) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		IMMTelSession _result;
		try {
			_data.writeInterfaceToken("android.aidl.oblafen.telephony.IBroadworksSca");
			_data.writeString(uri);
			// Written as uri then line, the order in which the stub reads them.
			_data.writeInt(line);
			this.mRemote.transact(4, _data, _reply, 0);
			_reply.readException();
			// The reply holds a binder for the session, which IMMTelSession$Stub.asInterface wraps
			// for use on this side.
			_result = IMMTelSession$Stub.asInterface(_reply.readStrongBinder());
		} finally {
			_reply.recycle();
			_data.recycle();
		}

		return _result;
	}

	public int getScaLineIndex(String uri) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		int _result;
		try {
			_data.writeInterfaceToken("android.aidl.oblafen.telephony.IBroadworksSca");
			_data.writeString(uri);
			this.mRemote.transact(5, _data, _reply, 0);
			_reply.readException();
			// The index is returned exactly as the server sent it, with no range check on this
			// side.
			_result = _reply.readInt();
		} finally {
			_reply.recycle();
			_data.recycle();
		}

		return _result;
	}

	public boolean isScaNotifyEnabled() throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		boolean _result;
		try {
			_data.writeInterfaceToken("android.aidl.oblafen.telephony.IBroadworksSca");
			this.mRemote.transact(6, _data, _reply, 0);
			_reply.readException();
			// Any nonzero int reads as true.
			_result = _reply.readInt() != 0;
		} finally {
			_reply.recycle();
			_data.recycle();
		}

		return _result;
	}
}
