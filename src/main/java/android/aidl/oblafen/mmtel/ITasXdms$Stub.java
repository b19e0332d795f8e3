/*
 * Server-side half of the ITasXdms interface: an implementation subclasses this Stub and supplies
 * the twenty-four abstract methods, while onTransact decodes each incoming transaction code, reads
 * arguments from the data parcel in the order the Proxy wrote them, calls the method and writes
 * its result into the reply. asInterface is the entry point for clients holding a raw IBinder,
 * returning the local object within one process or wrapping the binder in ITasXdms$Stub$Proxy
 * otherwise. Every dispatched reply begins with the no-exception header, followed by the result
 * when the method has one.
 */
package android.aidl.oblafen.mmtel;

import android.aidl.nexos.IOblafenException;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import oblafen.mmtel.TasCDIVRule;

public abstract class ITasXdms$Stub extends Binder implements ITasXdms {
	/**
	 * Must equal the token each Proxy method writes; enforceInterface compares the two on every
	 * dispatched call.
	 */
	static final String DESCRIPTOR = "android.aidl.oblafen.mmtel.ITasXdms";
	/**
	 * Codes 1 to 24 are shared with the Proxy by name; reordering or renumbering them here alone
	 * would dispatch calls to the wrong method.
	 */
	static final int TRANSACTION_configureOIP = 1;
	static final int TRANSACTION_getOIP = 2;
	static final int TRANSACTION_configureBAOC = 3;
	static final int TRANSACTION_getBAOC = 4;
	static final int TRANSACTION_configureBAIC = 5;
	static final int TRANSACTION_getBAIC = 6;
	static final int TRANSACTION_configureBOIC = 7;
	static final int TRANSACTION_getBOIC = 8;
	static final int TRANSACTION_configureOIR = 9;
	static final int TRANSACTION_getOIR = 10;
	static final int TRANSACTION_configureTIP = 11;
	static final int TRANSACTION_getTIP = 12;
	static final int TRANSACTION_configureTIR = 13;
	static final int TRANSACTION_getTIR = 14;
	static final int TRANSACTION_addCDIVRule = 15;
	static final int TRANSACTION_removeCDIVRule = 16;
	static final int TRANSACTION_removeCDIVRuleId = 17;
	static final int TRANSACTION_removeCDIVUnknowns = 18;
	static final int TRANSACTION_getCDIVRules = 19;
	static final int TRANSACTION_getCDIVRuleByType = 20;
	static final int TRANSACTION_handleDialString = 21;
	static final int TRANSACTION_getCw = 22;
	static final int TRANSACTION_configureCw = 23;
	static final int TRANSACTION_fetchDoc = 24;

	public ITasXdms$Stub() {
		// Lets queryLocalInterface on this binder find the object, so asInterface returns it
		// directly instead of a Proxy in the same process.
		attachInterface(this, DESCRIPTOR);
	}

	public static ITasXdms asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		// A local interface of another type registered under this descriptor fails the instanceof
		// check and gets a Proxy instead.
		if (iin != null && iin instanceof ITasXdms) {
			return (ITasXdms) iin;
		}
		return new ITasXdms$Stub$Proxy(obj);
	}

	public IBinder asBinder() {
		return this;
	}

	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
		// Answers the descriptor query with the interface name and, unlike the other cases, does
		// no token check.
		case INTERFACE_TRANSACTION:
			reply.writeString(DESCRIPTOR);
			return true;
		case TRANSACTION_configureOIP: {
			// Throws before the int is read if the caller's token differs from DESCRIPTOR.
			data.enforceInterface(DESCRIPTOR);
			int enable = data.readInt();
			configureOIP(enable);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_getOIP: {
			data.enforceInterface(DESCRIPTOR);
			int result = getOIP();
			// The header goes before the result because the Proxy calls readException before
			// readInt.
			reply.writeNoException();
			reply.writeInt(result);
			return true;
		}
		case TRANSACTION_configureBAOC: {
			data.enforceInterface(DESCRIPTOR);
			int enable = data.readInt();
			configureBAOC(enable);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_getBAOC: {
			data.enforceInterface(DESCRIPTOR);
			int result = getBAOC();
			reply.writeNoException();
			reply.writeInt(result);
			return true;
		}
		case TRANSACTION_configureBAIC: {
			data.enforceInterface(DESCRIPTOR);
			int enable = data.readInt();
			configureBAIC(enable);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_getBAIC: {
			data.enforceInterface(DESCRIPTOR);
			int result = getBAIC();
			reply.writeNoException();
			reply.writeInt(result);
			return true;
		}
		case TRANSACTION_configureBOIC: {
			data.enforceInterface(DESCRIPTOR);
			int enable = data.readInt();
			configureBOIC(enable);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_getBOIC: {
			data.enforceInterface(DESCRIPTOR);
			int result = getBOIC();
			reply.writeNoException();
			reply.writeInt(result);
			return true;
		}
		case TRANSACTION_configureOIR: {
			data.enforceInterface(DESCRIPTOR);
			int enable = data.readInt();
			configureOIR(enable);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_getOIR: {
			data.enforceInterface(DESCRIPTOR);
			int result = getOIR();
			reply.writeNoException();
			reply.writeInt(result);
			return true;
		}
		case TRANSACTION_configureTIP: {
			data.enforceInterface(DESCRIPTOR);
			int enable = data.readInt();
			configureTIP(enable);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_getTIP: {
			data.enforceInterface(DESCRIPTOR);
			int result = getTIP();
			reply.writeNoException();
			reply.writeInt(result);
			return true;
		}
		case TRANSACTION_configureTIR: {
			data.enforceInterface(DESCRIPTOR);
			int enable = data.readInt();
			configureTIR(enable);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_getTIR: {
			data.enforceInterface(DESCRIPTOR);
			int result = getTIR();
			reply.writeNoException();
			reply.writeInt(result);
			return true;
		}
		case TRANSACTION_addCDIVRule: {
			data.enforceInterface(DESCRIPTOR);
			int action = data.readInt();
			String destination = data.readString();
			// Arguments are read int then string, matching the Proxy's write order.
			IOblafenException result = addCDIVRule(action, destination);
			reply.writeNoException();
			// Writes a presence flag: for example a non-null exception becomes 1 followed by its
			// fields, and null becomes a lone 0, which the Proxy turns back into null.
			if (result != null) {
				reply.writeInt(1);
				result.writeToParcel(reply, 0);
			} else {
				reply.writeInt(0);
			}
			return true;
		}
		case TRANSACTION_removeCDIVRule: {
			data.enforceInterface(DESCRIPTOR);
			int id = data.readInt();
			IOblafenException result = removeCDIVRule(id);
			reply.writeNoException();
			if (result != null) {
				reply.writeInt(1);
				result.writeToParcel(reply, 0);
			} else {
				reply.writeInt(0);
			}
			return true;
		}
		case TRANSACTION_removeCDIVRuleId: {
			data.enforceInterface(DESCRIPTOR);
			// This variant takes the id as a string, unlike removeCDIVRule's int.
			String id = data.readString();
			IOblafenException result = removeCDIVRuleId(id);
			reply.writeNoException();
			if (result != null) {
				reply.writeInt(1);
				result.writeToParcel(reply, 0);
			} else {
				reply.writeInt(0);
			}
			return true;
		}
		case TRANSACTION_removeCDIVUnknowns: {
			data.enforceInterface(DESCRIPTOR);
			IOblafenException result = removeCDIVUnknowns();
			reply.writeNoException();
			if (result != null) {
				reply.writeInt(1);
				result.writeToParcel(reply, 0);
			} else {
				reply.writeInt(0);
			}
			return true;
		}
		case TRANSACTION_getCDIVRules: {
			data.enforceInterface(DESCRIPTOR);
			TasCDIVRule[] result = getCDIVRules();
			reply.writeNoException();
			// A null result is written as length -1, which the Proxy reads back as null; an empty
			// array is written as length 0 and stays empty.
			reply.writeTypedArray(result, 0);
			return true;
		}
		case TRANSACTION_getCDIVRuleByType: {
			data.enforceInterface(DESCRIPTOR);
			int type = data.readInt();
			TasCDIVRule result = getCDIVRuleByType(type);
			reply.writeNoException();
			// Same 1/0 presence flag as the CDIV results, applied to a single TasCDIVRule.
			if (result != null) {
				reply.writeInt(1);
				result.writeToParcel(reply, 0);
			} else {
				reply.writeInt(0);
			}
			return true;
		}
		case TRANSACTION_handleDialString: {
			data.enforceInterface(DESCRIPTOR);
			String dialString = data.readString();
			boolean result = handleDialString(dialString);
			reply.writeNoException();
			// Booleans go out as 1 or 0; the Proxy treats any nonzero int as true.
			reply.writeInt(result ? 1 : 0);
			return true;
		}
		case TRANSACTION_getCw: {
			data.enforceInterface(DESCRIPTOR);
			int result = getCw();
			reply.writeNoException();
			reply.writeInt(result);
			return true;
		}
		case TRANSACTION_configureCw: {
			data.enforceInterface(DESCRIPTOR);
			int enable = data.readInt();
			// configureCw is the only configure method with a result, so unlike the others its
			// reply carries a value after the header.
			boolean result = configureCw(enable);
			reply.writeNoException();
			reply.writeInt(result ? 1 : 0);
			return true;
		}
		case TRANSACTION_fetchDoc: {
			data.enforceInterface(DESCRIPTOR);
			boolean result = fetchDoc();
			reply.writeNoException();
			reply.writeInt(result ? 1 : 0);
			return true;
		}
		}
		// Unknown codes go to Binder's default handling, which returns false for codes it does not
		// recognise.
		return super.onTransact(code, data, reply, flags);
	}
}
