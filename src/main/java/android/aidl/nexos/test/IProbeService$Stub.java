/*
 * Service-side dispatcher for the probe test interface. onTransact checks the interface token,
 * reads any argument and calls the abstract method that a subclass such as IProbeServiceBinder
 * supplies. It then writes a no-exception marker followed by the result. asInterface works the
 * other way for callers: it hands back the local object when the binder lives in the same process
 * and an IProbeService$Stub$Proxy otherwise. The proxy sends these same transaction codes, so both
 * classes must change together.
 */
package android.aidl.nexos.test;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IProbeService$Stub extends Binder implements IProbeService {
	/**
	 * Registered by the constructor, and required as the first token of every incoming call
	 * request.
	 */
	static final String DESCRIPTOR = "android.aidl.nexos.test.IProbeService";
	/**
	 * Codes start at 1, the value of IBinder.FIRST_CALL_TRANSACTION. The proxy sends these same
	 * constants, which is what keeps the two sides in step.
	 */
	static final int TRANSACTION_isTestClosed = 1;
	static final int TRANSACTION_closeTestCase = 2;
	static final int TRANSACTION_isTestDone = 3;
	static final int TRANSACTION_isTestRunning = 4;
	static final int TRANSACTION_isTestAborted = 5;
	static final int TRANSACTION_parseXMLtest = 6;
	static final int TRANSACTION_getXMLFileName = 7;
	static final int TRANSACTION_getXMLFilePath = 8;
	static final int TRANSACTION_stopTestCaseExecution = 9;
	static final int TRANSACTION_getJsonTestResults = 10;

	public IProbeService$Stub() {
		// Makes queryLocalInterface on this binder return this object, which is what lets
		// asInterface skip marshalling within one process.
		attachInterface(this, DESCRIPTOR);
	}

	public static IProbeService asInterface(IBinder obj) {
		// A null binder yields null rather than a proxy.
		if (obj == null) {
			return null;
		}
		// Only a binder with this descriptor attached returns a local interface. A binder from
		// another process returns null here and gets wrapped in a proxy.
		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		if (iin != null && iin instanceof IProbeService) {
			return (IProbeService) iin;
		}
		return new IProbeService$Stub$Proxy(obj);
	}

	public IBinder asBinder() {
		return this;
	}

	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
		// Answers descriptor queries with the interface name. No token check is made for this
		// code.
		case INTERFACE_TRANSACTION:
			reply.writeString(DESCRIPTOR);
			return true;
		case TRANSACTION_isTestClosed: {
			// Throws SecurityException if the caller's token differs from DESCRIPTOR, so the
			// method below never runs for a mismatched request.
			data.enforceInterface(DESCRIPTOR);
			boolean result = isTestClosed();
			// The marker goes before the result because the proxy calls readException before
			// reading the value.
			reply.writeNoException();
			reply.writeInt(result ? 1 : 0);
			return true;
		}
		case TRANSACTION_closeTestCase: {
			data.enforceInterface(DESCRIPTOR);
			closeTestCase();
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_isTestDone: {
			data.enforceInterface(DESCRIPTOR);
			boolean result = isTestDone();
			reply.writeNoException();
			reply.writeInt(result ? 1 : 0);
			return true;
		}
		case TRANSACTION_isTestRunning: {
			data.enforceInterface(DESCRIPTOR);
			boolean result = isTestRunning();
			reply.writeNoException();
			reply.writeInt(result ? 1 : 0);
			return true;
		}
		case TRANSACTION_isTestAborted: {
			data.enforceInterface(DESCRIPTOR);
			boolean result = isTestAborted();
			reply.writeNoException();
			reply.writeInt(result ? 1 : 0);
			return true;
		}
		case TRANSACTION_parseXMLtest: {
			data.enforceInterface(DESCRIPTOR);
			// Read after the token, in the order the proxy writes it.
			String s = data.readString();
			String[] result = parseXMLtest(s);
			reply.writeNoException();
			reply.writeStringArray(result);
			return true;
		}
		case TRANSACTION_getXMLFileName: {
			data.enforceInterface(DESCRIPTOR);
			String result = getXMLFileName();
			reply.writeNoException();
			reply.writeString(result);
			return true;
		}
		case TRANSACTION_getXMLFilePath: {
			data.enforceInterface(DESCRIPTOR);
			String result = getXMLFilePath();
			reply.writeNoException();
			reply.writeString(result);
			return true;
		}
		case TRANSACTION_stopTestCaseExecution: {
			data.enforceInterface(DESCRIPTOR);
			stopTestCaseExecution();
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_getJsonTestResults: {
			data.enforceInterface(DESCRIPTOR);
			String[] result = getJsonTestResults();
			reply.writeNoException();
			reply.writeStringArray(result);
			return true;
		}
		}
		// Any other code goes to Binder's default handling.
		return super.onTransact(code, data, reply, flags);
	}
}
