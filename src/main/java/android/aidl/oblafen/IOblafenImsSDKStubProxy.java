/*
 * Turns each IOblafenImsSDK call into a two-way binder transaction on the wrapped IBinder. Every
 * call obtains two pooled parcels, writes the interface token and any arguments, and transacts
 * with the code from IOblafenImsSDKStub. It then rethrows any remote exception, reads the result
 * and recycles both parcels in finally. Booleans come back as ints, text as possibly null strings,
 * the client object as a binder, and ClientVersion as a flag followed by its parcelled fields. No
 * state is shared between calls beyond the remote reference.
 */
package android.aidl.oblafen;

import android.aidl.nexos.IOblafenClient;
import android.aidl.nexos.IOblafenClient$Stub;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import oblafen.utils.ClientVersion;

/**
 * Client side of IOblafenImsSDK: marshals each call in the order IOblafenImsSDKStub.onTransact
 * reads it, under the same transaction code.
 */
class IOblafenImsSDKStubProxy implements IOblafenImsSDK {

	/**
	 * Written as the first token of every request. A receiver that calls enforceInterface rejects
	 * any other value with SecurityException.
	 */
	private static final String DESCRIPTOR = "android.aidl.oblafen.IOblafenImsSDK";

	/**
	 * Binder of the service. asBinder returns it, so the proxy can be passed across processes as
	 * that binder.
	 */
	private final IBinder remote;

	/**
	 * Holds the binder only: no transaction happens until a method is called.
	 */
	IOblafenImsSDKStubProxy(IBinder remote)
	{
		this.remote = remote;
	}

	@Override
	public IBinder asBinder()
	{
		return remote;
	}

	@Override
	public int getServiceState() throws RemoteException
	{
		// The two parcels are taken from the shared pool and must be recycled exactly once, which
		// the finally block ensures.
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			// Flags 0 makes the calling thread block until the service has filled the reply.
			remote.transact(IOblafenImsSDKStub.TRANSACTION_getServiceState, data, reply, 0);
			// Must come before readInt because the reply begins with the exception header. With no
			// exception that header is 0, so reading the value first would return 0 instead of the
			// state.
			reply.readException();
			// Returned as a raw int; the proxy does no range check or mapping.
			return reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public IOblafenClient getOblafenClient() throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			remote.transact(IOblafenImsSDKStub.TRANSACTION_getOblafenClient, data, reply, 0);
			reply.readException();
			// The reply holds only a binder, which IOblafenClient$Stub.asInterface turns into the
			// interface the caller uses.
			return IOblafenClient$Stub.asInterface(reply.readStrongBinder());
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void addListener(IOblafenImsSDKListener listener) throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			// Sends the listener's binder, so the service can call back on it across processes. A
			// null listener is sent as a null binder rather than failing here.
			data.writeStrongBinder(listener != null ? listener.asBinder() : null);
			remote.transact(IOblafenImsSDKStub.TRANSACTION_addListener, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void removeListener(IOblafenImsSDKListener listener) throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			// Passing the same listener object as to addListener sends the same binder for
			// removal.
			data.writeStrongBinder(listener != null ? listener.asBinder() : null);
			remote.transact(IOblafenImsSDKStub.TRANSACTION_removeListener, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public boolean isStubMode() throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			remote.transact(IOblafenImsSDKStub.TRANSACTION_isStubMode, data, reply, 0);
			reply.readException();
			// Booleans arrive as an int, and any nonzero value counts as true.
			return reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public boolean isStartupComplete() throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			remote.transact(IOblafenImsSDKStub.TRANSACTION_isStartupComplete, data, reply, 0);
			reply.readException();
			return reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public int getStartupFaultId() throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			remote.transact(IOblafenImsSDKStub.TRANSACTION_getStartupFaultId, data, reply, 0);
			reply.readException();
			// The fault id is returned as read, with no mapping here.
			return reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public String getStartupFaultInfo() throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			remote.transact(IOblafenImsSDKStub.TRANSACTION_getStartupFaultInfo, data, reply, 0);
			reply.readException();
			// readString returns null when the service wrote null.
			return reply.readString();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public boolean isProvisioned() throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			remote.transact(IOblafenImsSDKStub.TRANSACTION_isProvisioned, data, reply, 0);
			reply.readException();
			return reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public int getProvisioningFaultId() throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			remote.transact(IOblafenImsSDKStub.TRANSACTION_getProvisioningFaultId, data, reply, 0);
			reply.readException();
			return reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public String getProvisioningFaultInfo() throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			remote.transact(IOblafenImsSDKStub.TRANSACTION_getProvisioningFaultInfo, data, reply, 0);
			reply.readException();
			// Like the other text queries, this can return null.
			return reply.readString();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public String getProvisioningErrorTitle() throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			remote.transact(IOblafenImsSDKStub.TRANSACTION_getProvisioningErrorTitle, data, reply, 0);
			reply.readException();
			return reply.readString();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public String getProvisioningErrorMessage() throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			remote.transact(IOblafenImsSDKStub.TRANSACTION_getProvisioningErrorMessage, data, reply, 0);
			reply.readException();
			return reply.readString();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public boolean isRegistered() throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			remote.transact(IOblafenImsSDKStub.TRANSACTION_isRegistered, data, reply, 0);
			reply.readException();
			return reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public int getRegistrationFaultId() throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			remote.transact(IOblafenImsSDKStub.TRANSACTION_getRegistrationFaultId, data, reply, 0);
			reply.readException();
			return reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public String getRegistrationFaultInfo() throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			remote.transact(IOblafenImsSDKStub.TRANSACTION_getRegistrationFaultInfo, data, reply, 0);
			reply.readException();
			return reply.readString();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public boolean isServiceReady() throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			remote.transact(IOblafenImsSDKStub.TRANSACTION_isServiceReady, data, reply, 0);
			reply.readException();
			return reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public ClientVersion getClientVersion() throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			remote.transact(IOblafenImsSDKStub.TRANSACTION_getClientVersion, data, reply, 0);
			reply.readException();
			// A leading int flags presence. 0 means null; any other value means a ClientVersion
			// follows and is built by ClientVersion.CREATOR from the rest of the reply. For
			// example, a reply of header 0 then flag 0 yields null without touching CREATOR.
			return reply.readInt() != 0 ? (ClientVersion) ClientVersion.CREATOR.createFromParcel(reply) : null;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void retryStartup() throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			// Nothing is read back, but the call still blocks for the reply, so an exception on
			// the service side is rethrown here.
			remote.transact(IOblafenImsSDKStub.TRANSACTION_retryStartup, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void retryProvisioning(String argsToReuse) throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			// argsToReuse is the only argument, and a null is written as a null string.
			data.writeString(argsToReuse);
			remote.transact(IOblafenImsSDKStub.TRANSACTION_retryProvisioning, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void retryProvisioningWithPinForgotten() throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			// Carries no arguments: only the token and the transaction code identify the request.
			remote.transact(IOblafenImsSDKStub.TRANSACTION_retryProvisioningWithPinForgotten, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void retryRegistration() throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			remote.transact(IOblafenImsSDKStub.TRANSACTION_retryRegistration, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public int getProvisioningDebugErrorCode() throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			remote.transact(IOblafenImsSDKStub.TRANSACTION_getProvisioningDebugErrorCode, data, reply, 0);
			reply.readException();
			// A plain int, passed through unchanged like the other error codes.
			return reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public int getRegistrationDebugErrorCode() throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			remote.transact(IOblafenImsSDKStub.TRANSACTION_getRegistrationDebugErrorCode, data, reply, 0);
			reply.readException();
			return reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void restartProvisioningWithUrl(String serviceId) throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			// serviceId is sent as the only argument.
			data.writeString(serviceId);
			remote.transact(IOblafenImsSDKStub.TRANSACTION_restartProvisioningWithUrl, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public boolean triggerRegistration() throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			remote.transact(IOblafenImsSDKStub.TRANSACTION_triggerRegistration, data, reply, 0);
			reply.readException();
			// The result is read as an int, where nonzero means true.
			return reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public boolean triggerUnregistration() throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			remote.transact(IOblafenImsSDKStub.TRANSACTION_triggerUnregistration, data, reply, 0);
			reply.readException();
			return reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void retryProvisioningWithCredentials(String userName, String password, String pin) throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			// The parcel carries no field names, only positions, so swapping two of these writes
			// swaps the values the receiver sees.
			data.writeString(userName);
			data.writeString(password);
			data.writeString(pin);
			remote.transact(IOblafenImsSDKStub.TRANSACTION_retryProvisioningWithCredentials, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public int getRegistrationSipErrorCode() throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			remote.transact(IOblafenImsSDKStub.TRANSACTION_getRegistrationSipErrorCode, data, reply, 0);
			reply.readException();
			// The error code is passed through as a raw int.
			return reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public String getRegistrationWarning() throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			remote.transact(IOblafenImsSDKStub.TRANSACTION_getRegistrationWarning, data, reply, 0);
			reply.readException();
			// Null when the service wrote no warning string.
			return reply.readString();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
