/*
 * Sends the three listener callbacks to a listener in another process. Each is a two-way
 * transaction on the wrapped binder, using the descriptor and codes from
 * IOblafenImsSDKListenerStub.
 */
package android.aidl.oblafen;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class IOblafenImsSDKListenerStubProxy implements IOblafenImsSDKListener {

	private final IBinder remote;

	IOblafenImsSDKListenerStubProxy(IBinder remote)
	{
		this.remote = remote;
	}

	@Override
	public IBinder asBinder()
	{
		return remote;
	}

	/**
	 * Flags 0 means the sender blocks until the listener's method returns, and a failure there
	 * comes back through readException.
	 */
	@Override
	public void onServiceShutdown() throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(IOblafenImsSDKListenerStub.DESCRIPTOR);
			remote.transact(IOblafenImsSDKListenerStub.TRANSACTION_onServiceShutdown, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void onOblafenServiceFailure(int what, int extra, String message) throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			// Each request starts with the token the stub enforces. Without it, enforceInterface
			// throws SecurityException.
			data.writeInterfaceToken(IOblafenImsSDKListenerStub.DESCRIPTOR);
			// The stub reads what, extra and message in this order.
			data.writeInt(what);
			data.writeInt(extra);
			data.writeString(message);
			remote.transact(IOblafenImsSDKListenerStub.TRANSACTION_onOblafenServiceFailure, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void onOblafenServiceStateChanged(int state) throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(IOblafenImsSDKListenerStub.DESCRIPTOR);
			// The state int is passed through as is.
			data.writeInt(state);
			remote.transact(IOblafenImsSDKListenerStub.TRANSACTION_onOblafenServiceStateChanged, data, reply, 0);
			reply.readException();
		} finally {
			// Recycled in finally even when the transaction fails.
			reply.recycle();
			data.recycle();
		}
	}
}
