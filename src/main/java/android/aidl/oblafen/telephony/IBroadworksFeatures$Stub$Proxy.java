/*
 * Client-side half of the call-forward binder interface. Each method writes the interface token
 * and its arguments into a Parcel, calls transact with a fixed code, and decodes the reply. The
 * codes and the write order must match the switch in IBroadworksFeatures$Stub.onTransact, which
 * reads the same fields in the same order.
 */
package android.aidl.oblafen.telephony;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class IBroadworksFeatures$Stub$Proxy implements IBroadworksFeatures {
	/**
	 * Binder for the remote object. Every call goes through it, and asBinder hands it back.
	 */
	private IBinder mRemote;

	IBroadworksFeatures$Stub$Proxy(IBinder remote) {
		mRemote = remote;
	}

	public IBinder asBinder() {
		return mRemote;
	}

	public String getInterfaceDescriptor() {
		return "android.aidl.oblafen.telephony.IBroadworksFeatures";
	}

	public String getCallForwardProperty(String featureProperty, String uid)
			throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		String _result;
		try {
			_data.writeInterfaceToken("android.aidl.oblafen.telephony.IBroadworksFeatures");
			_data.writeString(featureProperty);
			_data.writeString(uid);
			// Flags 0 makes this a blocking two-way call. readException then rethrows any
			// exception the far side reported, before the result is read.
			mRemote.transact(1, _data, _reply, 0);
			_reply.readException();
			_result = _reply.readString();
		} finally {
			// Both parcels go back to the pool in finally, so a failed transact does not leak
			// them.
			_reply.recycle();
			_data.recycle();
		}
		return _result;
	}

	public boolean setCallForward(String forwardToPhoneNumber, boolean enable, String uid)
			throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		boolean _result;
		try {
			_data.writeInterfaceToken("android.aidl.oblafen.telephony.IBroadworksFeatures");
			_data.writeString(forwardToPhoneNumber);
			// The boolean travels as an int, true as 1 and false as 0. The reply is decoded the
			// same way, so any nonzero reply counts as true.
			_data.writeInt(enable ? 1 : 0);
			_data.writeString(uid);
			mRemote.transact(2, _data, _reply, 0);
			_reply.readException();
			_result = _reply.readInt() != 0;
		} finally {
			_reply.recycle();
			_data.recycle();
		}
		return _result;
	}
}
