/*
 * Receives telephony callbacks on the listener's side of a Binder connection. onTransact checks
 * the interface token on each incoming Parcel, reads the arguments in a fixed order and calls the
 * matching abstract ITelephonyServiceListener method, which a subclass implements. asInterface
 * returns the local object when the binder lives in the same process. Otherwise it returns an
 * ITelephonyServiceListener$Stub$Proxy that wraps the remote binder.
 */
package android.aidl.oblafen.telephony;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import oblafen.telephony.DialogInfo;

public abstract class ITelephonyServiceListener$Stub extends Binder implements ITelephonyServiceListener {
	/**
	 * Interface token. enforceInterface checks it on every call, and it is returned for
	 * INTERFACE_TRANSACTION, so a sender that writes a different string has its call rejected.
	 */
	static final String DESCRIPTOR = "android.aidl.oblafen.telephony.ITelephonyServiceListener";
	/**
	 * Transaction codes 1 to 8, one per callback. A sender must use the same numbers and the same
	 * argument order, or onTransact decodes the wrong fields.
	 */
	static final int TRANSACTION_onTelephonyStateChanged = 1;
	static final int TRANSACTION_onCallDiverted = 2;
	static final int TRANSACTION_onRemoteCallStateChanged = 3;
	static final int TRANSACTION_onCallReplaced = 4;
	static final int TRANSACTION_onDialogSubscribeEvent = 5;
	static final int TRANSACTION_onConfCallEvent = 6;
	static final int TRANSACTION_onRttReceivedEvent = 7;
	static final int TRANSACTION_onDialStringResult = 8;

	public ITelephonyServiceListener$Stub() {
		// Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface can
		// find it without a Parcel round trip.
		attachInterface(this, DESCRIPTOR);
	}

	public static ITelephonyServiceListener asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		if (iin != null && iin instanceof ITelephonyServiceListener) {
			return (ITelephonyServiceListener) iin;
		}
		// A binder from another process, or one registered under another descriptor, is wrapped in
		// a proxy that marshals each call.
		return new ITelephonyServiceListener$Stub$Proxy(obj);
	}

	public IBinder asBinder() {
		return this;
	}

	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
		case INTERFACE_TRANSACTION:
			reply.writeString(DESCRIPTOR);
			return true;
		case TRANSACTION_onTelephonyStateChanged: {
			data.enforceInterface(DESCRIPTOR);
			int state = data.readInt();
			onTelephonyStateChanged(state);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onCallDiverted: {
			data.enforceInterface(DESCRIPTOR);
			String sessionId = data.readString();
			String uriDivert = data.readString();
			String divertType = data.readString();
			onCallDiverted(sessionId, uriDivert, divertType);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onRemoteCallStateChanged: {
			data.enforceInterface(DESCRIPTOR);
			onRemoteCallStateChanged();
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onCallReplaced: {
			data.enforceInterface(DESCRIPTOR);
			onCallReplaced();
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onDialogSubscribeEvent: {
			data.enforceInterface(DESCRIPTOR);
			// Parcel.createTypedArray yields null when the sender wrote a null array, so
			// dialogInfos may be null as well as empty.
			DialogInfo[] dialogInfos = (DialogInfo[]) data.createTypedArray(DialogInfo.CREATOR);
			onDialogSubscribeEvent(dialogInfos);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onConfCallEvent: {
			data.enforceInterface(DESCRIPTOR);
			String sessionId = data.readString();
			int event = data.readInt();
			String address = data.readString();
			String displayText = data.readString();
			onConfCallEvent(sessionId, event, address, displayText);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onRttReceivedEvent: {
			data.enforceInterface(DESCRIPTOR);
			String sessionId = data.readString();
			String text = data.readString();
			onRttReceivedEvent(sessionId, text);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onDialStringResult: {
			data.enforceInterface(DESCRIPTOR);
			// Any nonzero int decodes as true.
			boolean success = data.readInt() != 0;
			String dialString = data.readString();
			onDialStringResult(success, dialString);
			reply.writeNoException();
			return true;
		}
		}
		// Codes other than 1 to 8 and INTERFACE_TRANSACTION go to Binder.onTransact.
		return super.onTransact(code, data, reply, flags);
	}
}
