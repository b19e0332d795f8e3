/*
 * Marshals ITelephonyService calls to a remote telephony service. Each method writes the interface
 * token and its arguments into a Parcel, performs a synchronous transact with the matching
 * ITelephonyService$Stub code, rethrows any exception the remote side recorded, reads the result,
 * and recycles both parcels in finally. Results that are remote objects (IMMTelSession, ITasXdms,
 * IBroadworksSca, IBroadworksFeatures) come back as binders and are wrapped by their own
 * Stub.asInterface, so later calls on them are separate transactions. The receiving side must read
 * the arguments in exactly the order they are written here.
 */
package android.aidl.oblafen.telephony;

import android.aidl.oblafen.mmtel.IMMTelSession;
import android.aidl.oblafen.mmtel.IMMTelSession$Stub;
import android.aidl.oblafen.mmtel.IMMTelSessionListener;
import android.aidl.oblafen.mmtel.ITasXdms;
import android.aidl.oblafen.mmtel.ITasXdms$Stub;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.Surface;

import oblafen.telephony.DialogInfo;

/**
 * Package-private, so code outside this package reaches it only through the ITelephonyService
 * interface.
 */
class ITelephonyService$Stub$Proxy implements ITelephonyService {
	/**
	 * Handle to the remote service; every method transacts on it and asBinder returns it.
	 */
	private final IBinder mRemote;

	ITelephonyService$Stub$Proxy(IBinder remote) {
		mRemote = remote;
	}

	public IBinder asBinder() {
		return mRemote;
	}

	public boolean hasRtt(String sessionId) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			// The token comes first so the remote enforceInterface can reject parcels meant for
			// other interfaces.
			data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
			data.writeString(sessionId);
			// Flags 0 makes the call synchronous: the calling thread blocks until the reply parcel
			// is filled.
			mRemote.transact(ITelephonyService$Stub.TRANSACTION_hasRtt, data, reply, 0);
			// readException comes before the result so a remote failure is rethrown here rather
			// than being misread as data.
			reply.readException();
			// Booleans come back as ints: a reply of 1 gives true, 0 gives false, and any other
			// nonzero value also counts as true.
			return reply.readInt() != 0;
		} finally {
			// Recycled in finally so the pooled parcels are released even when transact or
			// readException throws.
			reply.recycle();
			data.recycle();
		}
	}

	public boolean sendRttTyped(String sessionId, String text) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
			// Session id first, then text; the remote side reads two strings in that order.
			data.writeString(sessionId);
			data.writeString(text);
			mRemote.transact(ITelephonyService$Stub.TRANSACTION_sendRttTyped, data, reply, 0);
			reply.readException();
			return reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public int getCallState() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
			mRemote.transact(ITelephonyService$Stub.TRANSACTION_getCallState, data, reply, 0);
			reply.readException();
			// The state is the raw int the service wrote; no mapping happens in this proxy.
			return reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public IMMTelSession getForegroundCall() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
			mRemote.transact(ITelephonyService$Stub.TRANSACTION_getForegroundCall, data, reply, 0);
			reply.readException();
			// The session comes back as a binder and is wrapped by IMMTelSession$Stub.asInterface,
			// so calls on the returned session are transactions of their own.
			return IMMTelSession$Stub.asInterface(reply.readStrongBinder());
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public IMMTelSession getBackgroundCall() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
			mRemote.transact(ITelephonyService$Stub.TRANSACTION_getBackgroundCall, data, reply, 0);
			reply.readException();
			// Same request shape and binder wrapping as getForegroundCall, differing only in the
			// transaction code.
			return IMMTelSession$Stub.asInterface(reply.readStrongBinder());
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public IMMTelSession getRingingCall() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
			mRemote.transact(ITelephonyService$Stub.TRANSACTION_getRingingCall, data, reply, 0);
			reply.readException();
			// Also the same shape as getForegroundCall; only the transaction code selects the
			// ringing call.
			return IMMTelSession$Stub.asInterface(reply.readStrongBinder());
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public IMMTelSession getSessionWithId(String sessionId) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
			// The lookup happens remotely by id string, and whatever binder the service returns is
			// wrapped as an IMMTelSession.
			data.writeString(sessionId);
			mRemote.transact(ITelephonyService$Stub.TRANSACTION_getSessionWithId, data, reply, 0);
			reply.readException();
			return IMMTelSession$Stub.asInterface(reply.readStrongBinder());
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public String[] getAllIds() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
			mRemote.transact(ITelephonyService$Stub.TRANSACTION_getAllIds, data, reply, 0);
			reply.readException();
			// createStringArray yields null when the service wrote a null array, so callers should
			// handle null as well as an empty array.
			return reply.createStringArray();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * hasBackgroundCall, hasRingingCall and hasForegroundCall each send only the token and decode
	 * the reply int as nonzero-is-true.
	 */
	public boolean hasBackgroundCall() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
			mRemote.transact(ITelephonyService$Stub.TRANSACTION_hasBackgroundCall, data, reply, 0);
			reply.readException();
			return reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public boolean hasRingingCall() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
			mRemote.transact(ITelephonyService$Stub.TRANSACTION_hasRingingCall, data, reply, 0);
			reply.readException();
			return reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public boolean hasForegroundCall() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
			mRemote.transact(ITelephonyService$Stub.TRANSACTION_hasForegroundCall, data, reply, 0);
			reply.readException();
			return reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public boolean canMakeCall(String destAddress) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
			// Only the destination address is sent; the boolean comes from the service's int
			// reply.
			data.writeString(destAddress);
			mRemote.transact(ITelephonyService$Stub.TRANSACTION_canMakeCall, data, reply, 0);
			reply.readException();
			return reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public boolean canUnholdCall(String sessionId) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
			// Sends the session id alone; compare unholdCallWithId, which uses the same argument
			// but its own transaction code.
			data.writeString(sessionId);
			mRemote.transact(ITelephonyService$Stub.TRANSACTION_canUnholdCall, data, reply, 0);
			reply.readException();
			return reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public IMMTelSession makeCall(String destAddress, String tag, boolean isConference, String subject, String[] contacts) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
			// Writes five arguments in a fixed order: destination, tag, conference flag as 1 or 0,
			// subject, then contacts as a length-prefixed array. For example, makeCall("x", null,
			// true, "s", {"a","b"}) writes the token, "x", a null string, 1, "s", then 2 followed
			// by "a" and "b".
			data.writeString(destAddress);
			data.writeString(tag);
			data.writeInt(isConference ? 1 : 0);
			data.writeString(subject);
			data.writeStringArray(contacts);
			mRemote.transact(ITelephonyService$Stub.TRANSACTION_makeCall, data, reply, 0);
			reply.readException();
			// The new call's session binder, wrapped so further control of the call goes through
			// it.
			return IMMTelSession$Stub.asInterface(reply.readStrongBinder());
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void answerAsRegularCall() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
			// The request names no call: only the token is sent before transact.
			mRemote.transact(ITelephonyService$Stub.TRANSACTION_answerAsRegularCall, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public IMMTelSession makeVideoCall(String destAddress, String subject) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
			// Destination first, then subject, both as strings; there is no tag, conference flag
			// or contacts array as in makeCall.
			data.writeString(destAddress);
			data.writeString(subject);
			mRemote.transact(ITelephonyService$Stub.TRANSACTION_makeVideoCall, data, reply, 0);
			reply.readException();
			return IMMTelSession$Stub.asInterface(reply.readStrongBinder());
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void answerCall(boolean audioOnly, boolean speakerEnabled) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
			// Two booleans in order, audioOnly then speakerEnabled, each as 1 or 0; swapping these
			// writes would swap their meaning on the remote side.
			data.writeInt(audioOnly ? 1 : 0);
			data.writeInt(speakerEnabled ? 1 : 0);
			mRemote.transact(ITelephonyService$Stub.TRANSACTION_answerCall, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void answerCallWithVideoMode(boolean speakerEnabled, int mode) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
			// The speaker flag as 1 or 0 comes first, followed by the mode int passed through
			// unchanged.
			data.writeInt(speakerEnabled ? 1 : 0);
			data.writeInt(mode);
			mRemote.transact(ITelephonyService$Stub.TRANSACTION_answerCallWithVideoMode, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void takeMediaCall(Intent intent) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
			// A presence flag precedes the Intent: 1 then the Intent's parcel form, or 0 alone for
			// null.
			if (intent != null) {
				data.writeInt(1);
				intent.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			mRemote.transact(ITelephonyService$Stub.TRANSACTION_takeMediaCall, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void rejectCall() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
			// Like answerAsRegularCall, the request names no session; hangUpCallWithId, by
			// contrast, sends one.
			mRemote.transact(ITelephonyService$Stub.TRANSACTION_rejectCall, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void hangUpCallWithId(String sessionId) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
			// Only the session id is sent, and nothing is read beyond the exception header.
			data.writeString(sessionId);
			mRemote.transact(ITelephonyService$Stub.TRANSACTION_hangUpCallWithId, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * holdCallWithId, unholdCallWithId and their video counterparts share one shape: a session id
	 * string in, a nonzero-is-true int out, differing only by transaction code.
	 */
	public boolean holdCallWithId(String sessionId) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
			data.writeString(sessionId);
			mRemote.transact(ITelephonyService$Stub.TRANSACTION_holdCallWithId, data, reply, 0);
			reply.readException();
			return reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public boolean unholdCallWithId(String sessionId) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
			data.writeString(sessionId);
			mRemote.transact(ITelephonyService$Stub.TRANSACTION_unholdCallWithId, data, reply, 0);
			reply.readException();
			return reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public boolean holdVideoCallWithId(String sessionId) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
			data.writeString(sessionId);
			mRemote.transact(ITelephonyService$Stub.TRANSACTION_holdVideoCallWithId, data, reply, 0);
			reply.readException();
			return reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public boolean unholdVideoCallWithId(String sessionId) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
			data.writeString(sessionId);
			mRemote.transact(ITelephonyService$Stub.TRANSACTION_unholdVideoCallWithId, data, reply, 0);
			reply.readException();
			return reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public boolean isVideoOnHold(String sessionId, boolean b) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
			data.writeString(sessionId);
			// The second argument is sent as 1 or 0 right after the session id.
			data.writeInt(b ? 1 : 0);
			mRemote.transact(ITelephonyService$Stub.TRANSACTION_isVideoOnHold, data, reply, 0);
			reply.readException();
			return reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public boolean isCallOnHold(String sessionId) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
			// The result is decoded the same way as the other boolean queries: a reply int of 0
			// means false, anything else true.
			data.writeString(sessionId);
			mRemote.transact(ITelephonyService$Stub.TRANSACTION_isCallOnHold, data, reply, 0);
			reply.readException();
			return reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void addTelephonyServiceListener(ITelephonyServiceListener telephonyServiceListener) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
			// Only the listener's binder is sent; a null listener becomes a null binder.
			data.writeStrongBinder(telephonyServiceListener != null ? telephonyServiceListener.asBinder() : null);
			mRemote.transact(ITelephonyService$Stub.TRANSACTION_addTelephonyServiceListener, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void removeTelephonyServiceListener(ITelephonyServiceListener telephonyServiceListener) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
			// Sends the listener's binder under a separate removal code; the argument is encoded
			// exactly as in addTelephonyServiceListener.
			data.writeStrongBinder(telephonyServiceListener != null ? telephonyServiceListener.asBinder() : null);
			mRemote.transact(ITelephonyService$Stub.TRANSACTION_removeTelephonyServiceListener, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public int getCallPrivacy() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
			mRemote.transact(ITelephonyService$Stub.TRANSACTION_getCallPrivacy, data, reply, 0);
			reply.readException();
			// The privacy setting comes back as a raw int, in the same form setCallPrivacy sends.
			return reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void setCallPrivacy(int privacy) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
			// The privacy value is written as a plain int with no range check in this proxy.
			data.writeInt(privacy);
			mRemote.transact(ITelephonyService$Stub.TRANSACTION_setCallPrivacy, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public boolean acceptVideoOffer(String sessionId) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
			// The boolean result is the service's int reply, decoded as nonzero-is-true.
			data.writeString(sessionId);
			mRemote.transact(ITelephonyService$Stub.TRANSACTION_acceptVideoOffer, data, reply, 0);
			reply.readException();
			return reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public boolean removeVideo(String sessionId) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
			// removeVideo, cancelOutgoingOffer and rejectVideoOffer send the same single session
			// id; only removeVideo reads a result back.
			data.writeString(sessionId);
			mRemote.transact(ITelephonyService$Stub.TRANSACTION_removeVideo, data, reply, 0);
			reply.readException();
			return reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void cancelOutgoingOffer(String sessionId) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
			// No result is read beyond the exception header, so a caller learns of failure only
			// through a thrown exception.
			data.writeString(sessionId);
			mRemote.transact(ITelephonyService$Stub.TRANSACTION_cancelOutgoingOffer, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void rejectVideoOffer(String sessionId) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
			data.writeString(sessionId);
			mRemote.transact(ITelephonyService$Stub.TRANSACTION_rejectVideoOffer, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void setSpeakerMode(boolean enabled) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
			// The speaker state is sent as 1 or 0.
			data.writeInt(enabled ? 1 : 0);
			mRemote.transact(ITelephonyService$Stub.TRANSACTION_setSpeakerMode, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public boolean canMergeCall(String source, String target) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
			// Source then target session ids; canMergeCall and mergeCall write them in the same
			// order, so a check and the merge that follows it refer to the same pair.
			data.writeString(source);
			data.writeString(target);
			mRemote.transact(ITelephonyService$Stub.TRANSACTION_canMergeCall, data, reply, 0);
			reply.readException();
			return reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public IMMTelSession mergeCall(String source, String target) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
			data.writeString(source);
			data.writeString(target);
			mRemote.transact(ITelephonyService$Stub.TRANSACTION_mergeCall, data, reply, 0);
			reply.readException();
			// The merged call's session binder, wrapped like the other returned sessions.
			return IMMTelSession$Stub.asInterface(reply.readStrongBinder());
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public boolean addToConferenceCall(String callId, String dialogId) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
			// Call id first, then dialog id.
			data.writeString(callId);
			data.writeString(dialogId);
			mRemote.transact(ITelephonyService$Stub.TRANSACTION_addToConferenceCall, data, reply, 0);
			reply.readException();
			return reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public String[] getParticipants(String confId) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
			data.writeString(confId);
			mRemote.transact(ITelephonyService$Stub.TRANSACTION_getParticipants, data, reply, 0);
			reply.readException();
			// Participants as strings; null if the service wrote a null array.
			return reply.createStringArray();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void dropConfParticipant(String confId, String lineId) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
			// Conference id first, then line id, both as strings.
			data.writeString(confId);
			data.writeString(lineId);
			mRemote.transact(ITelephonyService$Stub.TRANSACTION_dropConfParticipant, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public boolean isConferenceCall(String sessionId) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
			// Another session-id query decoded as nonzero-is-true.
			data.writeString(sessionId);
			mRemote.transact(ITelephonyService$Stub.TRANSACTION_isConferenceCall, data, reply, 0);
			reply.readException();
			return reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public ITasXdms getTasXdms() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
			mRemote.transact(ITelephonyService$Stub.TRANSACTION_getTasXdms, data, reply, 0);
			reply.readException();
			// The returned binder is wrapped by ITasXdms$Stub.asInterface; calls on it go over
			// that binder, not over mRemote.
			return ITasXdms$Stub.asInterface(reply.readStrongBinder());
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public boolean forwardCall(String sessionId, String dialedno, boolean onCancel) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
			data.writeString(sessionId);
			data.writeString(dialedno);
			// onCancel travels as 1 or 0 after the session id and the dialed number.
			data.writeInt(onCancel ? 1 : 0);
			mRemote.transact(ITelephonyService$Stub.TRANSACTION_forwardCall, data, reply, 0);
			reply.readException();
			return reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public boolean addLineToCallGroup(String sessionId, String callgroup) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
			data.writeString(sessionId);
			// Session id first, then call group name.
			data.writeString(callgroup);
			mRemote.transact(ITelephonyService$Stub.TRANSACTION_addLineToCallGroup, data, reply, 0);
			reply.readException();
			return reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public boolean removeLineFromCallGroup(String sessionId) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
			// Only the session id is sent; no group name is needed to remove a line.
			data.writeString(sessionId);
			mRemote.transact(ITelephonyService$Stub.TRANSACTION_removeLineFromCallGroup, data, reply, 0);
			reply.readException();
			return reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * getCallGroupLines, getCallGroupLabels and getCallGroupOngoingCalls are three separate
	 * transactions, so arrays fetched one after another can reflect different moments if the group
	 * changes in between.
	 */
	public String[] getCallGroupLines() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
			mRemote.transact(ITelephonyService$Stub.TRANSACTION_getCallGroupLines, data, reply, 0);
			reply.readException();
			return reply.createStringArray();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public String[] getCallGroupLabels() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
			mRemote.transact(ITelephonyService$Stub.TRANSACTION_getCallGroupLabels, data, reply, 0);
			reply.readException();
			return reply.createStringArray();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public String[] getCallGroupOngoingCalls() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
			mRemote.transact(ITelephonyService$Stub.TRANSACTION_getCallGroupOngoingCalls, data, reply, 0);
			reply.readException();
			return reply.createStringArray();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public IMMTelSession pullCall(String sessionId) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
			data.writeString(sessionId);
			mRemote.transact(ITelephonyService$Stub.TRANSACTION_pullCall, data, reply, 0);
			reply.readException();
			// The pulled call's session binder, wrapped for further calls.
			return IMMTelSession$Stub.asInterface(reply.readStrongBinder());
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public IMMTelSession pullCallFromDialog(String dialogId) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
			// Same shape as pullCall, but keyed by a dialog id string instead of a session id.
			data.writeString(dialogId);
			mRemote.transact(ITelephonyService$Stub.TRANSACTION_pullCallFromDialog, data, reply, 0);
			reply.readException();
			return IMMTelSession$Stub.asInterface(reply.readStrongBinder());
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public IBroadworksSca getBroadworksSca() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
			mRemote.transact(ITelephonyService$Stub.TRANSACTION_getBroadworksSca, data, reply, 0);
			reply.readException();
			// Wrapped by IBroadworksSca$Stub.asInterface from this package, like the other
			// returned interfaces.
			return IBroadworksSca$Stub.asInterface(reply.readStrongBinder());
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public IBroadworksFeatures getBroadworksFeatures() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
			mRemote.transact(ITelephonyService$Stub.TRANSACTION_getBroadworksFeatures, data, reply, 0);
			reply.readException();
			// Wrapped by IBroadworksFeatures$Stub.asInterface; later feature calls travel over the
			// returned binder.
			return IBroadworksFeatures$Stub.asInterface(reply.readStrongBinder());
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void setAudioGain(int gain) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
			// The gain is written as a plain int with no range check in this proxy.
			data.writeInt(gain);
			mRemote.transact(ITelephonyService$Stub.TRANSACTION_setAudioGain, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public int getAudioGain() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
			mRemote.transact(ITelephonyService$Stub.TRANSACTION_getAudioGain, data, reply, 0);
			reply.readException();
			// Returns the gain as the raw int the service wrote.
			return reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public IMMTelSession createConfCall(String[] contacts, int profileTime) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
			// The contacts array comes first (length-prefixed by writeStringArray), then
			// profileTime as an int.
			data.writeStringArray(contacts);
			data.writeInt(profileTime);
			mRemote.transact(ITelephonyService$Stub.TRANSACTION_createConfCall, data, reply, 0);
			reply.readException();
			return IMMTelSession$Stub.asInterface(reply.readStrongBinder());
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public DialogInfo[] getDialogInfos() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
			mRemote.transact(ITelephonyService$Stub.TRANSACTION_getDialogInfos, data, reply, 0);
			reply.readException();
			// createTypedArray reads a count, then a presence marker and a DialogInfo.CREATOR
			// build for each element; a null array from the service comes back as null.
			return (DialogInfo[]) reply.createTypedArray(DialogInfo.CREATOR);
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public boolean handleDialString(String dialString) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
			// The dial string is sent unchanged as a single string argument.
			data.writeString(dialString);
			mRemote.transact(ITelephonyService$Stub.TRANSACTION_handleDialString, data, reply, 0);
			reply.readException();
			return reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public boolean isVoiceToVideoUpgradePossible(String sessionId) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
			// A session-id query decoded as nonzero-is-true, like isConferenceCall.
			data.writeString(sessionId);
			mRemote.transact(ITelephonyService$Stub.TRANSACTION_isVoiceToVideoUpgradePossible, data, reply, 0);
			reply.readException();
			return reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public int getCodecSource(int type) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
			// The codec type goes out as an int, and the reply is the raw int source value.
			data.writeInt(type);
			mRemote.transact(ITelephonyService$Stub.TRANSACTION_getCodecSource, data, reply, 0);
			reply.readException();
			return reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public boolean giveCodecOwnershipToStack(int type, String codecName) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
			// Type first, then codec name; the reply int is decoded as nonzero-is-true.
			data.writeInt(type);
			data.writeString(codecName);
			mRemote.transact(ITelephonyService$Stub.TRANSACTION_giveCodecOwnershipToStack, data, reply, 0);
			reply.readException();
			return reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * isCSCallActive, isCallInCall, isCallIdle and isCallRinging each cost a separate transaction,
	 * so reading several in a row can observe different moments of the call state.
	 */
	public boolean isCSCallActive() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
			mRemote.transact(ITelephonyService$Stub.TRANSACTION_isCSCallActive, data, reply, 0);
			reply.readException();
			return reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public boolean isCallInCall() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
			mRemote.transact(ITelephonyService$Stub.TRANSACTION_isCallInCall, data, reply, 0);
			reply.readException();
			return reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public boolean isCallIdle() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
			mRemote.transact(ITelephonyService$Stub.TRANSACTION_isCallIdle, data, reply, 0);
			reply.readException();
			return reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public boolean isCallRinging() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
			mRemote.transact(ITelephonyService$Stub.TRANSACTION_isCallRinging, data, reply, 0);
			reply.readException();
			return reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void prepareVideo(String sessionId, Surface local, Surface remote) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
			data.writeString(sessionId);
			// Each Surface has its own presence flag: local is written first as 1 plus its data or
			// 0, then remote the same way. For example, prepareVideo(id, null, s) writes the id,
			// 0, 1 and then s; the receiver must read the pairs in this order.
			if (local != null) {
				data.writeInt(1);
				local.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			if (remote != null) {
				data.writeInt(1);
				remote.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			mRemote.transact(ITelephonyService$Stub.TRANSACTION_prepareVideo, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void addMMtelListener(IMMTelSessionListener listener) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
			// Sends the listener's binder; a null listener goes as a null binder.
			data.writeStrongBinder(listener != null ? listener.asBinder() : null);
			mRemote.transact(ITelephonyService$Stub.TRANSACTION_addMMtelListener, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void removeMMtelServiceListener(IMMTelSessionListener listener) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
			data.writeStrongBinder(listener != null ? listener.asBinder() : null);
			// Removal uses its own transaction code but encodes the listener exactly as
			// addMMtelListener does.
			mRemote.transact(ITelephonyService$Stub.TRANSACTION_removeMMtelServiceListener, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void setDisplaySurface(Surface surface) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
			// Writes the presence flag and then the Surface's parcel form, or 0 alone for null.
			if (surface != null) {
				data.writeInt(1);
				surface.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			mRemote.transact(ITelephonyService$Stub.TRANSACTION_setDisplaySurface, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void setCameraSurface(int cameraId, Surface surface) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
			// The camera id is written before the surface's presence flag, so the receiver reads
			// the int first.
			data.writeInt(cameraId);
			if (surface != null) {
				data.writeInt(1);
				surface.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			mRemote.transact(ITelephonyService$Stub.TRANSACTION_setCameraSurface, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void offerVideo(String sessionId) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
			// Only the session id is sent; no result follows the exception header.
			data.writeString(sessionId);
			mRemote.transact(ITelephonyService$Stub.TRANSACTION_offerVideo, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
