/*
 * Client side of a Binder interface for audio control, used when the service object lives in
 * another process. Each method writes the interface token and any arguments into a pooled Parcel,
 * sends a numbered transaction through the remote IBinder, rethrows any exception the remote side
 * reported, then reads the result from the reply Parcel. The numbers 1 to 11 and the token string
 * must match the Stub's TRANSACTION_ constants and DESCRIPTOR, or the receiving side dispatches to
 * the wrong method or rejects the call. Both parcels are recycled in finally blocks, so they go
 * back to the pool even when transact or readException throws.
 */
package android.aidl.oblafen.audio;

import android.os.Parcel;

class IAudioManagerService$Stub$Proxy implements IAudioManagerService {
	/**
	 * Binder all transactions go through; asBinder hands it back so the proxy can be passed on as
	 * a plain IBinder.
	 */
	private android.os.IBinder mRemote;

	IAudioManagerService$Stub$Proxy(android.os.IBinder remote) {
		mRemote = remote;
	}

	public android.os.IBinder asBinder() {
		return mRemote;
	}

	/**
	 * Must equal the Stub's DESCRIPTOR, the same string every method writes as its interface
	 * token.
	 */
	public java.lang.String getInterfaceDescriptor() {
		return "android.aidl.oblafen.audio.IAudioManagerService";
	}

	public void resetAudioMode() throws android.os.RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			// The receiving side's enforceInterface checks this token before reading anything
			// else, so it must be written first.
			_data.writeInterfaceToken("android.aidl.oblafen.audio.IAudioManagerService");
			// Code 1 selects the Stub's TRANSACTION_resetAudioMode case; flags 0 makes the call
			// block until the reply is filled.
			mRemote.transact(1, _data, _reply, 0);
			// The reply starts with the header the Stub writes through writeNoException; reading
			// it here rethrows a remote failure before any result is read.
			_reply.readException();
		} finally {
			// Recycling in finally keeps the pool balanced even when transact or readException
			// throws.
			_reply.recycle();
			_data.recycle();
		}
	}

	public boolean setAudioMode(int cmd) throws android.os.RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();

		boolean result;
		try {
			_data.writeInterfaceToken("android.aidl.oblafen.audio.IAudioManagerService");
			// Argument order must match the Stub, which reads this int right after enforcing the
			// token.
			_data.writeInt(cmd);
			mRemote.transact(2, _data, _reply, 0);
			_reply.readException();
			// Booleans travel as ints: the Stub writes 1 or 0, and any nonzero value reads as
			// true, so 1 gives true and 0 gives false.
			result = 0 != _reply.readInt();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
		return result;
	}

	public int getAudioMode() throws android.os.RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();

		int result;
		try {
			_data.writeInterfaceToken("android.aidl.oblafen.audio.IAudioManagerService");
			mRemote.transact(3, _data, _reply, 0);
			_reply.readException();
			// The int is read as sent, with no range check on this side.
			result = _reply.readInt();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
		return result;
	}

	public boolean hasFailed() throws android.os.RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();

		boolean result;
		try {
			_data.writeInterfaceToken("android.aidl.oblafen.audio.IAudioManagerService");
			mRemote.transact(4, _data, _reply, 0);
			_reply.readException();
			result = 0 != _reply.readInt();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
		return result;
	}

	public void setFailed(boolean failed) throws android.os.RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken("android.aidl.oblafen.audio.IAudioManagerService");
			// Encoded as 1 or 0; the Stub turns any nonzero int back into true.
			_data.writeInt((failed ? 1 : 0));
			mRemote.transact(5, _data, _reply, 0);
			_reply.readException();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	public boolean isBluetoothEnabled() throws android.os.RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();

		boolean result;
		try {
			_data.writeInterfaceToken("android.aidl.oblafen.audio.IAudioManagerService");
			mRemote.transact(6, _data, _reply, 0);
			_reply.readException();
			result = 0 != _reply.readInt();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
		return result;
	}

	public boolean isBluetoothHeadsetAudioOn() throws android.os.RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();

		boolean result;
		try {
			_data.writeInterfaceToken("android.aidl.oblafen.audio.IAudioManagerService");
			mRemote.transact(7, _data, _reply, 0);
			_reply.readException();
			result = 0 != _reply.readInt();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
		return result;
	}

	public void resetMuteMode() throws android.os.RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken("android.aidl.oblafen.audio.IAudioManagerService");
			mRemote.transact(8, _data, _reply, 0);
			_reply.readException();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	public void toggleMute() throws android.os.RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken("android.aidl.oblafen.audio.IAudioManagerService");
			// Takes no arguments and returns nothing, so only the exception header is read from
			// the reply.
			mRemote.transact(9, _data, _reply, 0);
			_reply.readException();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	public boolean isMuted() throws android.os.RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();

		boolean result;
		try {
			_data.writeInterfaceToken("android.aidl.oblafen.audio.IAudioManagerService");
			mRemote.transact(10, _data, _reply, 0);
			_reply.readException();
			result = 0 != _reply.readInt();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
		return result;
	}

	public int getAudioStreamType() throws android.os.RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();

		int result;
		try {
			_data.writeInterfaceToken("android.aidl.oblafen.audio.IAudioManagerService");
			mRemote.transact(11, _data, _reply, 0);
			_reply.readException();
			result = _reply.readInt();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
		return result;
	}
}
