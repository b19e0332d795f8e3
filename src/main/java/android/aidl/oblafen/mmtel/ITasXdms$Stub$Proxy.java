/*
 * Client-side half of the ITasXdms binder interface: every method writes the interface token and
 * its arguments into a pooled Parcel, makes a blocking transact with the matching ITasXdms$Stub
 * code, checks the reply for a remote exception and only then reads any result. The configure and
 * get methods move plain ints, the CDIV calls return either null or an IOblafenException read from
 * the reply, and rule queries come back as TasCDIVRule objects rebuilt through their CREATOR.
 * Argument and result order must mirror ITasXdms$Stub.onTransact exactly, since parcels carry no
 * field names.
 */
package android.aidl.oblafen.mmtel;

import android.aidl.nexos.IOblafenException;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import oblafen.mmtel.TasCDIVRule;

class ITasXdms$Stub$Proxy implements ITasXdms {
	/**
	 * Binder for the remote ITasXdms object; asBinder returns it so callers can pass the
	 * connection on.
	 */
	private final IBinder mRemote;

	ITasXdms$Stub$Proxy(IBinder remote) {
		mRemote = remote;
	}

	public IBinder asBinder() {
		return mRemote;
	}

	public void configureOIP(int enable) throws RemoteException {
		// Obtained from the shared Parcel pool; the finally block recycles both whether the call
		// returns or throws.
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			// Must precede the arguments: the Stub's enforceInterface reads and checks this token
			// first.
			data.writeInterfaceToken("android.aidl.oblafen.mmtel.ITasXdms");
			data.writeInt(enable);
			// Flag 0 makes this a two-way call, so it waits for the remote configureOIP to finish
			// and for any exception to be written back.
			mRemote.transact(ITasXdms$Stub.TRANSACTION_configureOIP, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public int getOIP() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.mmtel.ITasXdms");
			// No arguments follow the token; the remote getter needs only the transaction code.
			mRemote.transact(ITasXdms$Stub.TRANSACTION_getOIP, data, reply, 0);
			// Must run before readInt: the reply starts with an exception header, so reading the
			// int first would return the header instead of the value.
			reply.readException();
			// The int is returned exactly as the remote getter produced it; no mapping to enabled
			// or disabled happens in this class.
			return reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void configureBAOC(int enable) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.mmtel.ITasXdms");
			// Same int-in, nothing-back layout as configureOIP; each of the seven configure and
			// get pairs differs only in its transaction code.
			data.writeInt(enable);
			mRemote.transact(ITasXdms$Stub.TRANSACTION_configureBAOC, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public int getBAOC() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.mmtel.ITasXdms");
			mRemote.transact(ITasXdms$Stub.TRANSACTION_getBAOC, data, reply, 0);
			reply.readException();
			return reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void configureBAIC(int enable) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.mmtel.ITasXdms");
			data.writeInt(enable);
			mRemote.transact(ITasXdms$Stub.TRANSACTION_configureBAIC, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public int getBAIC() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.mmtel.ITasXdms");
			mRemote.transact(ITasXdms$Stub.TRANSACTION_getBAIC, data, reply, 0);
			reply.readException();
			return reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void configureBOIC(int enable) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.mmtel.ITasXdms");
			data.writeInt(enable);
			mRemote.transact(ITasXdms$Stub.TRANSACTION_configureBOIC, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public int getBOIC() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.mmtel.ITasXdms");
			mRemote.transact(ITasXdms$Stub.TRANSACTION_getBOIC, data, reply, 0);
			reply.readException();
			return reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void configureOIR(int enable) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.mmtel.ITasXdms");
			data.writeInt(enable);
			mRemote.transact(ITasXdms$Stub.TRANSACTION_configureOIR, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public int getOIR() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.mmtel.ITasXdms");
			mRemote.transact(ITasXdms$Stub.TRANSACTION_getOIR, data, reply, 0);
			reply.readException();
			return reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void configureTIP(int enable) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.mmtel.ITasXdms");
			data.writeInt(enable);
			mRemote.transact(ITasXdms$Stub.TRANSACTION_configureTIP, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public int getTIP() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.mmtel.ITasXdms");
			mRemote.transact(ITasXdms$Stub.TRANSACTION_getTIP, data, reply, 0);
			reply.readException();
			return reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void configureTIR(int enable) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.mmtel.ITasXdms");
			data.writeInt(enable);
			mRemote.transact(ITasXdms$Stub.TRANSACTION_configureTIR, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public int getTIR() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.mmtel.ITasXdms");
			mRemote.transact(ITasXdms$Stub.TRANSACTION_getTIR, data, reply, 0);
			reply.readException();
			return reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public IOblafenException addCDIVRule(int action, String destination) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.mmtel.ITasXdms");
			// Action first, then destination; the Stub reads them in that same order.
			data.writeInt(action);
			data.writeString(destination);
			mRemote.transact(ITasXdms$Stub.TRANSACTION_addCDIVRule, data, reply, 0);
			reply.readException();
			// The Stub writes 1 and then the exception's fields, or 0 alone; so a flag of 0 gives
			// null and any nonzero flag rebuilds an IOblafenException from the rest of the reply.
			return reply.readInt() != 0 ? (IOblafenException) IOblafenException.CREATOR.createFromParcel(reply) : null;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public IOblafenException removeCDIVRule(int id) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.mmtel.ITasXdms");
			// The id goes out as an int here, whereas removeCDIVRuleId sends a string id under its
			// own code 17; the two are not interchangeable.
			data.writeInt(id);
			mRemote.transact(ITasXdms$Stub.TRANSACTION_removeCDIVRule, data, reply, 0);
			reply.readException();
			return reply.readInt() != 0 ? (IOblafenException) IOblafenException.CREATOR.createFromParcel(reply) : null;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public IOblafenException removeCDIVRuleId(String id) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.mmtel.ITasXdms");
			data.writeString(id);
			mRemote.transact(ITasXdms$Stub.TRANSACTION_removeCDIVRuleId, data, reply, 0);
			reply.readException();
			return reply.readInt() != 0 ? (IOblafenException) IOblafenException.CREATOR.createFromParcel(reply) : null;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public IOblafenException removeCDIVUnknowns() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.mmtel.ITasXdms");
			// Carries no arguments; the reply uses the same presence flag as addCDIVRule.
			mRemote.transact(ITasXdms$Stub.TRANSACTION_removeCDIVUnknowns, data, reply, 0);
			reply.readException();
			return reply.readInt() != 0 ? (IOblafenException) IOblafenException.CREATOR.createFromParcel(reply) : null;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public TasCDIVRule[] getCDIVRules() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.mmtel.ITasXdms");
			mRemote.transact(ITasXdms$Stub.TRANSACTION_getCDIVRules, data, reply, 0);
			reply.readException();
			// createTypedArray reads a length and then each element through TasCDIVRule.CREATOR;
			// if the Stub wrote a null array the length is -1 and this returns null rather than an
			// empty array.
			return (TasCDIVRule[]) reply.createTypedArray(TasCDIVRule.CREATOR);
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public TasCDIVRule getCDIVRuleByType(int type) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.mmtel.ITasXdms");
			// No range check happens here; the type is passed to the remote side unchanged.
			data.writeInt(type);
			mRemote.transact(ITasXdms$Stub.TRANSACTION_getCDIVRuleByType, data, reply, 0);
			reply.readException();
			// Uses the same 1/0 presence flag as the CDIV results, so a null from the remote
			// getCDIVRuleByType arrives here as null.
			return reply.readInt() != 0 ? (TasCDIVRule) TasCDIVRule.CREATOR.createFromParcel(reply) : null;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public boolean handleDialString(String dialString) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.mmtel.ITasXdms");
			data.writeString(dialString);
			mRemote.transact(ITasXdms$Stub.TRANSACTION_handleDialString, data, reply, 0);
			reply.readException();
			// Booleans travel as ints: the Stub writes 1 for true and 0 for false, and any nonzero
			// value reads as true here.
			return reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public int getCw() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.mmtel.ITasXdms");
			mRemote.transact(ITasXdms$Stub.TRANSACTION_getCw, data, reply, 0);
			reply.readException();
			// Returned as a raw int, unlike configureCw, whose result is a boolean.
			return reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public boolean configureCw(int enable) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.mmtel.ITasXdms");
			data.writeInt(enable);
			mRemote.transact(ITasXdms$Stub.TRANSACTION_configureCw, data, reply, 0);
			reply.readException();
			// Unlike the other configure methods, this one returns the remote boolean result
			// rather than nothing.
			return reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public boolean fetchDoc() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.mmtel.ITasXdms");
			// Sends only the token and code; the boolean result uses the same 1/0 encoding as
			// handleDialString.
			mRemote.transact(ITasXdms$Stub.TRANSACTION_fetchDoc, data, reply, 0);
			reply.readException();
			return reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
