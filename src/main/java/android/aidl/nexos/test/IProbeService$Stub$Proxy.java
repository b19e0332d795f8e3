/*
 * Client-side marshaller for the probe test interface. Each of its ten calls puts the interface
 * token and any argument into a pooled Parcel and sends it through the wrapped IBinder under the
 * matching IProbeService$Stub transaction code. It then unpacks the reply.
 * IProbeService$Stub.onTransact reads the same fields in the same order, so a change on one side
 * must be made on the other. All ten calls follow the same obtain, write, transact, readException,
 * read, recycle sequence, and no state is kept beyond the remote reference.
 */
package android.aidl.nexos.test;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class IProbeService$Stub$Proxy implements IProbeService {
	/**
	 * Binder of the service. asBinder hands it back unchanged, so the proxy can be passed on, or
	 * compared, as that binder.
	 */
	private final IBinder mRemote;

	IProbeService$Stub$Proxy(IBinder remote) {
		mRemote = remote;
	}

	public IBinder asBinder() {
		return mRemote;
	}

	/**
	 * Booleans travel as an int, 1 or 0, and any nonzero reply value reads as true.
	 */
	public boolean isTestClosed() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			// The token must equal IProbeService$Stub.DESCRIPTOR, or the stub's enforceInterface
			// throws SecurityException before the method runs.
			data.writeInterfaceToken("android.aidl.nexos.test.IProbeService");
			// Flags 0 makes this a two-way call: the thread blocks until the service has run the
			// method and filled the reply.
			mRemote.transact(IProbeService$Stub.TRANSACTION_isTestClosed, data, reply, 0);
			// Rethrows any exception the service wrote in place of its no-exception marker. It
			// must run before the result is read, because that marker comes first in the reply.
			reply.readException();
			return reply.readInt() != 0;
		} finally {
			// Recycling in finally returns both parcels to the pool even when transact or
			// readException throws.
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Nothing is returned, but the call still waits for the reply, so a failure on the service
	 * side reaches the caller through readException.
	 */
	public void closeTestCase() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.nexos.test.IProbeService");
			mRemote.transact(IProbeService$Stub.TRANSACTION_closeTestCase, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public boolean isTestDone() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.nexos.test.IProbeService");
			mRemote.transact(IProbeService$Stub.TRANSACTION_isTestDone, data, reply, 0);
			reply.readException();
			return reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public boolean isTestRunning() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.nexos.test.IProbeService");
			mRemote.transact(IProbeService$Stub.TRANSACTION_isTestRunning, data, reply, 0);
			reply.readException();
			return reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public boolean isTestAborted() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.nexos.test.IProbeService");
			mRemote.transact(IProbeService$Stub.TRANSACTION_isTestAborted, data, reply, 0);
			reply.readException();
			return reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * A null s is written as a null string. A null array from the service comes back from
	 * createStringArray as null, not as an empty array.
	 */
	public String[] parseXMLtest(String s) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.nexos.test.IProbeService");
			data.writeString(s);
			mRemote.transact(IProbeService$Stub.TRANSACTION_parseXMLtest, data, reply, 0);
			reply.readException();
			return reply.createStringArray();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * readString yields null when the service returned null.
	 */
	public String getXMLFileName() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.nexos.test.IProbeService");
			mRemote.transact(IProbeService$Stub.TRANSACTION_getXMLFileName, data, reply, 0);
			reply.readException();
			return reply.readString();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public String getXMLFilePath() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.nexos.test.IProbeService");
			mRemote.transact(IProbeService$Stub.TRANSACTION_getXMLFilePath, data, reply, 0);
			reply.readException();
			return reply.readString();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void stopTestCaseExecution() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.nexos.test.IProbeService");
			mRemote.transact(IProbeService$Stub.TRANSACTION_stopTestCaseExecution, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public String[] getJsonTestResults() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.nexos.test.IProbeService");
			mRemote.transact(IProbeService$Stub.TRANSACTION_getJsonTestResults, data, reply, 0);
			reply.readException();
			return reply.createStringArray();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
