/*
 * Defines the binder contract for file transfer with four operations. Stub is the service side:
 * its onTransact unpacks Parcels and calls the abstract methods. Proxy is the client side: it
 * packs arguments into Parcels and calls transact. Both sides must agree on each transaction code
 * and on the order in which fields are written and read. The descriptor token written first is
 * checked by enforceInterface. Sessions and listeners cross as strong binders and are rewrapped
 * with the matching Stub.asInterface, and null travels as a null binder.
 */
package android.aidl.oblafen.ft;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IFileTransferService extends IInterface {
	void setListener(final IFileTransferServiceListener listener) throws RemoteException;

	IFileTransferSession sendFile(final String remote, final String file, final boolean clear)
			throws RemoteException;

	List getOngoingFileTransferIDs() throws RemoteException;

	IFileTransferSession getFileTransferSession(final String id) throws RemoteException;

	public static abstract class Stub extends Binder implements IFileTransferService {
		private static final String DESCRIPTOR = "android.aidl.oblafen.ft.IFileTransferService";
		/**
		 * Codes are consecutive from FIRST_CALL_TRANSACTION, for example setListener is
		 * FIRST_CALL_TRANSACTION + 3; onTransact and Proxy share these constants, so a peer built
		 * with different numbers would dispatch to the wrong method.
		 */
		static final int TRANSACTION_sendFile = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_getOngoingFileTransferIDs = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_getFileTransferSession = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_setListener = IBinder.FIRST_CALL_TRANSACTION + 3;

		public Stub() {
			// Registering this object under DESCRIPTOR is what lets queryLocalInterface in
			// asInterface hand it back directly to callers in the same process.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns null for a null binder, the local object itself when it lives in this process
		 * (no Parcel marshalling), and otherwise a Proxy that marshals every call.
		 */
		public static IFileTransferService asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof IFileTransferService) {
				return (IFileTransferService) iin;
			}
			return new Proxy(binder);
		}

		public IBinder asBinder() {
			return this;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			final String DESCRIPTOR = "android.aidl.oblafen.ft.IFileTransferService";
			boolean result = true;
			switch (code) {
			// The framework's descriptor query is answered without enforceInterface, since the
			// caller sends no token.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
			break;
			}

			case TRANSACTION_sendFile: {
				data.enforceInterface(DESCRIPTOR);
				final String destination = data.readString();
				final String file = data.readString();
				// The boolean travels as an int, so any nonzero value reads as true, matching the
				// 1 or 0 that Proxy writes.
				final boolean conference = 0 != data.readInt();

				final IFileTransferSession session = sendFile(destination,file,conference);

				// writeNoException must precede the result, because the Proxy calls readException
				// before readStrongBinder and the fields would otherwise misalign.
				reply.writeNoException();
				// A null session is sent as a null binder, which Proxy's asInterface turns back
				// into null.
				reply.writeStrongBinder(session != null ? session.asBinder() : null);
			break;
			}

			case TRANSACTION_getOngoingFileTransferIDs: {
				data.enforceInterface(DESCRIPTOR);
				final List list = getOngoingFileTransferIDs();

				reply.writeNoException();
				// Written as a string list and read by Proxy with createStringArrayList, so the
				// client receives an ArrayList of String.
				reply.writeStringList(list);
				break;
			}

			case TRANSACTION_getFileTransferSession: {
				data.enforceInterface(DESCRIPTOR);
				final String id = data.readString();
				final IFileTransferSession session = getFileTransferSession(id);

				reply.writeNoException();
				reply.writeStrongBinder(session != null ? session.asBinder() : null);
				break;
			}

			case TRANSACTION_setListener: {
				data.enforceInterface(DESCRIPTOR);
				// Rewraps the listener binder: within one process this yields the listener object
				// itself, otherwise a proxy that calls back across processes.
				final IFileTransferServiceListener listener = IFileTransferServiceListener$Stub.asInterface(data
						.readStrongBinder());

				setListener(listener);

				reply.writeNoException();
				break;
			}

			default: {
				// Unrecognised codes go to Binder.onTransact, which handles the framework's own
				// codes and returns false for the rest.
				result = super.onTransact(code, data, reply, flags);
			}
			}
			return result;

		}

		static class Proxy implements IFileTransferService {
			private IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			public IBinder asBinder() {
				return remote;
			}

			public String getInterfaceDescriptor() {
				return "android.aidl.oblafen.ft.IFileTransferService";
			}

			public IFileTransferSession sendFile(final String destination, final String file, final boolean conference)
					throws RemoteException {
				// Parcels come from a pool and are recycled in the finally block even when
				// transact or readException throws; the result is read out before recycling.
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				IFileTransferSession result;
				try {
					data.writeInterfaceToken("android.aidl.oblafen.ft.IFileTransferService");
					data.writeString(destination);
					data.writeString(file);
					data.writeInt(conference ? 1 : 0);
					// Flags 0 makes this a two-way call that blocks until the service has written
					// its reply.
					remote.transact(Stub.TRANSACTION_sendFile, data, reply, 0);
					// Rethrows any exception recorded in the reply before the result is read.
					reply.readException();
					result = IFileTransferSession$Stub.asInterface(reply.readStrongBinder());
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			public List getOngoingFileTransferIDs() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				List result;
				try {
					data.writeInterfaceToken("android.aidl.oblafen.ft.IFileTransferService");
					remote.transact(Stub.TRANSACTION_getOngoingFileTransferIDs, data, reply, 0);
					reply.readException();
					result = reply.createStringArrayList();
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			public IFileTransferSession getFileTransferSession(final String id) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				IFileTransferSession result;
				try {
					data.writeInterfaceToken("android.aidl.oblafen.ft.IFileTransferService");
					data.writeString(id);
					remote.transact(Stub.TRANSACTION_getFileTransferSession, data, reply, 0);
					reply.readException();
					result = IFileTransferSession$Stub.asInterface(reply.readStrongBinder());
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			public void setListener(final IFileTransferServiceListener listener) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("android.aidl.oblafen.ft.IFileTransferService");
					// A null listener is sent as a null binder, and the Stub's asInterface then
					// passes null to setListener.
					data.writeStrongBinder((listener != null ? listener.asBinder() : null));
					remote.transact(Stub.TRANSACTION_setListener, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

		}

	}
}
