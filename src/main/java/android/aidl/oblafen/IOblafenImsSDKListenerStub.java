/*
 * Receiving end of the listener callbacks. A client subclasses it and registers it, and onTransact
 * turns each incoming request into a call on the subclass's onServiceShutdown,
 * onOblafenServiceFailure or onOblafenServiceStateChanged. asInterface gives the local object
 * within the same process and an IOblafenImsSDKListenerStubProxy otherwise.
 */
package android.aidl.oblafen;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IOblafenImsSDKListenerStub extends Binder
implements IOblafenImsSDKListener {

	static final String DESCRIPTOR = "android.aidl.oblafen.IOblafenImsSDKListener";

	/**
	 * Codes count up from IBinder.FIRST_CALL_TRANSACTION in declaration order. The proxy sends
	 * these same constants.
	 */
	static final int TRANSACTION_onServiceShutdown = IBinder.FIRST_CALL_TRANSACTION + 0;
	static final int TRANSACTION_onOblafenServiceFailure = IBinder.FIRST_CALL_TRANSACTION + 1;
	static final int TRANSACTION_onOblafenServiceStateChanged = IBinder.FIRST_CALL_TRANSACTION + 2;

	public IOblafenImsSDKListenerStub()
	{
		// Lets queryLocalInterface return this object, so that in-process callers bypass
		// marshalling.
		attachInterface(this, DESCRIPTOR);
	}

	public static IOblafenImsSDKListener asInterface(IBinder obj)
	{
		if (obj == null)
		{
			return null;
		}

		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		// A binder with no matching local interface falls through to a proxy.
		if (iin != null && (iin instanceof IOblafenImsSDKListener))
		{
			return (IOblafenImsSDKListener) iin;
		}
		return new IOblafenImsSDKListenerStubProxy(obj);
	}

	@Override
	public IBinder asBinder()
	{
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
	{
		switch (code) {

		// Answers descriptor queries, with no token check.
		case INTERFACE_TRANSACTION:
			reply.writeString(DESCRIPTOR);
			return true;

		case TRANSACTION_onServiceShutdown:
		{
			data.enforceInterface(DESCRIPTOR);
			onServiceShutdown();
			reply.writeNoException();
			return true;
		}

		case TRANSACTION_onOblafenServiceFailure:
		{
			data.enforceInterface(DESCRIPTOR);
			// Read in the order the proxy writes them: what, extra, then message.
			int what = data.readInt();
			int extra = data.readInt();
			String message = data.readString();
			onOblafenServiceFailure(what, extra, message);
			reply.writeNoException();
			return true;
		}

		case TRANSACTION_onOblafenServiceStateChanged:
		{
			data.enforceInterface(DESCRIPTOR);
			int state = data.readInt();
			// Called on the binder thread that received the transaction.
			onOblafenServiceStateChanged(state);
			reply.writeNoException();
			return true;
		}

		// Unknown codes go to Binder's default handling.
		default:
			return super.onTransact(code, data, reply, flags);
		}
	}
}
