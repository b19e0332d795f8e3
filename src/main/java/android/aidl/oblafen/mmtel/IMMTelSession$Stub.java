/*
 * Receives incoming binder transactions for an MMTel session interface and turns each into a call
 * on the abstract IMMTelSession methods that a subclass implements. asInterface is the client-side
 * entry point: it returns the local object when the binder lives in this process, and a proxy
 * otherwise. onTransact reads arguments from the data parcel in a fixed order for each code, calls
 * the method, then writes a no-exception header followed by the result, so the sending side must
 * write and read in that same order. The constructor registers the descriptor that both paths rely
 * on.
 */
package android.aidl.oblafen.mmtel;

import android.aidl.nexos.IOblafenException;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IMMTelSession$Stub extends Binder implements IMMTelSession {
    /**
     * Interface token that callers write at the start of every request parcel and that
     * enforceInterface checks. It is also the key for queryLocalInterface and the answer to the
     * interface query, so changing it breaks both ends unless they change together.
     */
    private static final String DESCRIPTOR = "android.aidl.oblafen.mmtel.IMMTelSession";
    /**
     * Transaction codes that the switch in onTransact matches by literal value. A constant here
     * and its case must stay equal, and the calling side must send the same numbers; for example,
     * getState is 1 on both.
     */
    static final int TRANSACTION_acceptVideoOffer = 21;
    static final int TRANSACTION_endDTMF = 29;
    static final int TRANSACTION_getActiveTimestamp = 17;
    static final int TRANSACTION_getAudioCodec = 27;
    static final int TRANSACTION_getAudioMediaType = 16;
    static final int TRANSACTION_getCallHealth = 7;
    static final int TRANSACTION_getCallPrivacy = 30;
    static final int TRANSACTION_getDebugStats = 33;
    static final int TRANSACTION_getDuration = 8;
    static final int TRANSACTION_getLocalURI = 10;
    static final int TRANSACTION_getOfferedCodecs = 32;
    static final int TRANSACTION_getRemoteDisplayName = 11;
    static final int TRANSACTION_getRemoteURI = 9;
    static final int TRANSACTION_getResponseReason = 5;
    static final int TRANSACTION_getResponseStatusCode = 4;
    static final int TRANSACTION_getSessionId = 2;
    static final int TRANSACTION_getState = 1;
    static final int TRANSACTION_getSubject = 6;
    static final int TRANSACTION_getVideoCodec = 26;
    static final int TRANSACTION_getVideoMediaType = 15;
    static final int TRANSACTION_hasBeenActive = 31;
    static final int TRANSACTION_isIncoming = 3;
    static final int TRANSACTION_isMuteEnabled = 25;
    static final int TRANSACTION_isRemoteOnHold = 23;
    static final int TRANSACTION_isSpeakerOn = 12;
    static final int TRANSACTION_isVideoActive = 14;
    static final int TRANSACTION_offerVideo = 19;
    static final int TRANSACTION_rejectVideoOffer = 22;
    static final int TRANSACTION_removeVideo = 20;
    static final int TRANSACTION_setMuteEnabled = 24;
    static final int TRANSACTION_setSpeaker = 13;
    static final int TRANSACTION_setVideoOut = 18;
    static final int TRANSACTION_startDTMF = 28;

    /**
     * Returns null for a null binder. If queryLocalInterface finds an IMMTelSession registered
     * under DESCRIPTOR, as it does when the binder is a Stub in this process, calls go straight to
     * that object with no parceling. Any other binder is wrapped in IMMTelSession$Stub$Proxy.
     */
    public static IMMTelSession asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
        if (queryLocalInterface == null || !(queryLocalInterface instanceof IMMTelSession)) {
            return new IMMTelSession$Stub$Proxy(iBinder);
        }
        return (IMMTelSession) queryLocalInterface;
    }

    /**
     * Each known code first runs enforceInterface, which throws SecurityException when the
     * request's token is not DESCRIPTOR, before any argument is read. Returning true marks the
     * transaction as handled.
     */
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case 1:
                data.enforceInterface(DESCRIPTOR);
                int state = getState();
                reply.writeNoException();
                reply.writeInt(state);
                return true;
            case 2:
                data.enforceInterface(DESCRIPTOR);
                String sessionId = getSessionId();
                reply.writeNoException();
                reply.writeString(sessionId);
                return true;
            case 3:
                data.enforceInterface(DESCRIPTOR);
                boolean isIncoming = isIncoming();
                reply.writeNoException();
                // Booleans travel as ints: 1 for true and 0 for false. The reading side treats any
                // nonzero value as true, as in setSpeaker below.
                reply.writeInt(isIncoming ? 1 : 0);
                return true;
            case 4:
                data.enforceInterface(DESCRIPTOR);
                int responseStatusCode = getResponseStatusCode();
                reply.writeNoException();
                reply.writeInt(responseStatusCode);
                return true;
            case 5:
                data.enforceInterface(DESCRIPTOR);
                String responseReason = getResponseReason();
                reply.writeNoException();
                reply.writeString(responseReason);
                return true;
            case 6:
                data.enforceInterface(DESCRIPTOR);
                String subject = getSubject();
                reply.writeNoException();
                reply.writeString(subject);
                return true;
            case 7:
                data.enforceInterface(DESCRIPTOR);
                int callHealth = getCallHealth();
                reply.writeNoException();
                reply.writeInt(callHealth);
                return true;
            case 8:
                data.enforceInterface(DESCRIPTOR);
                // Longs go out with writeLong as a full 64-bit value, so the reader must use
                // readLong rather than readInt.
                long duration = getDuration();
                reply.writeNoException();
                reply.writeLong(duration);
                return true;
            case 9:
                data.enforceInterface(DESCRIPTOR);
                String remoteURI = getRemoteURI();
                reply.writeNoException();
                reply.writeString(remoteURI);
                return true;
            case 10:
                data.enforceInterface(DESCRIPTOR);
                String localURI = getLocalURI();
                reply.writeNoException();
                reply.writeString(localURI);
                return true;
            case 11:
                data.enforceInterface(DESCRIPTOR);
                String remoteDisplayName = getRemoteDisplayName();
                reply.writeNoException();
                reply.writeString(remoteDisplayName);
                return true;
            case 12:
                data.enforceInterface(DESCRIPTOR);
                boolean isSpeakerOn = isSpeakerOn();
                reply.writeNoException();
                reply.writeInt(isSpeakerOn ? 1 : 0);
                return true;
            case 13:
                data.enforceInterface(DESCRIPTOR);
                // A sent value of 0 turns the speaker off, and any other value, such as 1 or 2,
                // turns it on.
                setSpeaker(data.readInt() != 0);
                reply.writeNoException();
                return true;
            case 14:
                data.enforceInterface(DESCRIPTOR);
                boolean isVideoActive = isVideoActive();
                reply.writeNoException();
                reply.writeInt(isVideoActive ? 1 : 0);
                return true;
            case 15:
                data.enforceInterface(DESCRIPTOR);
                int videoMediaType = getVideoMediaType();
                reply.writeNoException();
                reply.writeInt(videoMediaType);
                return true;
            case 16:
                data.enforceInterface(DESCRIPTOR);
                int audioMediaType = getAudioMediaType();
                reply.writeNoException();
                reply.writeInt(audioMediaType);
                return true;
            case 17:
                data.enforceInterface(DESCRIPTOR);
                long activeTimestamp = getActiveTimestamp();
                reply.writeNoException();
                reply.writeLong(activeTimestamp);
                return true;
            case 18:
                data.enforceInterface(DESCRIPTOR);
                // Takes no arguments, and the reply holds only the no-exception header.
                setVideoOut();
                reply.writeNoException();
                return true;
            case 19:
                data.enforceInterface(DESCRIPTOR);
                // Java evaluates arguments left to right, so the first int read becomes useVideoIn
                // and the second useVideoOut, and the sender must write them in that order. The
                // reply is the no-exception header, then either 1 followed by the parceled
                // IOblafenException, or just 0 when the call returned null for success.
                IOblafenException offerVideo = offerVideo(data.readInt() != 0, data.readInt() != 0);
                reply.writeNoException();
                if (offerVideo != null) {
                    reply.writeInt(1);
                    // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, which marks the object
                    // as a return value.
                    offerVideo.writeToParcel(reply, 1);
                    return true;
                }
                reply.writeInt(0);
                return true;
            case 20:
                data.enforceInterface(DESCRIPTOR);
                removeVideo();
                reply.writeNoException();
                return true;
            case 21:
                data.enforceInterface(DESCRIPTOR);
                // Three ints are read in order as useVideoIn, useVideoOut and immediateActive; for
                // example, 1, 0, 1 calls acceptVideoOffer(true, false, true). The reply uses the
                // same null-or-flag-plus-parcel shape as offerVideo.
                IOblafenException acceptVideoOffer = acceptVideoOffer(data.readInt() != 0, data.readInt() != 0, data.readInt() != 0);
                reply.writeNoException();
                if (acceptVideoOffer != null) {
                    reply.writeInt(1);
                    acceptVideoOffer.writeToParcel(reply, 1);
                    return true;
                }
                reply.writeInt(0);
                return true;
            case 22:
                data.enforceInterface(DESCRIPTOR);
                rejectVideoOffer();
                reply.writeNoException();
                return true;
            case 23:
                data.enforceInterface(DESCRIPTOR);
                boolean isRemoteOnHold = isRemoteOnHold();
                reply.writeNoException();
                reply.writeInt(isRemoteOnHold ? 1 : 0);
                return true;
            case 24:
                data.enforceInterface(DESCRIPTOR);
                setMuteEnabled(data.readInt() != 0);
                reply.writeNoException();
                return true;
            case 25:
                data.enforceInterface(DESCRIPTOR);
                boolean isMuteEnabled = isMuteEnabled();
                reply.writeNoException();
                reply.writeInt(isMuteEnabled ? 1 : 0);
                return true;
            case 26:
                data.enforceInterface(DESCRIPTOR);
                String videoCodec = getVideoCodec(data.readInt() != 0);
                reply.writeNoException();
                reply.writeString(videoCodec);
                return true;
            case 27:
                data.enforceInterface(DESCRIPTOR);
                String audioCodec = getAudioCodec(data.readInt() != 0);
                reply.writeNoException();
                reply.writeString(audioCodec);
                return true;
            case 28:
                data.enforceInterface(DESCRIPTOR);
                // The digit is passed on as the raw int with no range check here, and errors come
                // back in the same null-or-flag-plus-parcel shape as offerVideo.
                IOblafenException startDTMF = startDTMF(data.readInt());
                reply.writeNoException();
                if (startDTMF != null) {
                    reply.writeInt(1);
                    startDTMF.writeToParcel(reply, 1);
                    return true;
                }
                reply.writeInt(0);
                return true;
            case 29:
                data.enforceInterface(DESCRIPTOR);
                IOblafenException endDTMF = endDTMF();
                reply.writeNoException();
                if (endDTMF != null) {
                    reply.writeInt(1);
                    endDTMF.writeToParcel(reply, 1);
                    return true;
                }
                reply.writeInt(0);
                return true;
            case 30:
                data.enforceInterface(DESCRIPTOR);
                int callPrivacy = getCallPrivacy();
                reply.writeNoException();
                reply.writeInt(callPrivacy);
                return true;
            case 31:
                data.enforceInterface(DESCRIPTOR);
                boolean hasBeenActive = hasBeenActive();
                reply.writeNoException();
                reply.writeInt(hasBeenActive ? 1 : 0);
                return true;
            case 32:
                data.enforceInterface(DESCRIPTOR);
                // Arguments are read in order: a boolean int, then a string, which is null if the
                // sender wrote null. The returned array is written with writeStringArray whether
                // or not it is null.
                String[] offeredCodecs = getOfferedCodecs(data.readInt() != 0, data.readString());
                reply.writeNoException();
                reply.writeStringArray(offeredCodecs);
                return true;
            case 33:
                data.enforceInterface(DESCRIPTOR);
                String debugStats = getDebugStats();
                reply.writeNoException();
                reply.writeString(debugStats);
                return true;
            // Matches IBinder.INTERFACE_TRANSACTION, the standard query for a binder's interface
            // name. It is answered with DESCRIPTOR alone, without enforceInterface or an exception
            // header.
            case 1598968902:
                reply.writeString(DESCRIPTOR);
                return true;
            default:
                // Unknown codes fall through to Binder, which handles its own built-in
                // transactions and otherwise returns false.
                return super.onTransact(code, data, reply, flags);
        }
    }

    /**
     * The stub is its own binder, so the object that handles calls and the binder handed to other
     * processes are the same instance.
     */
    public IBinder asBinder() {
        return this;
    }

    /**
     * attachInterface makes queryLocalInterface(DESCRIPTOR) on this binder return this object,
     * which is what lets asInterface skip the proxy for callers in the same process.
     */
    public IMMTelSession$Stub() {
        attachInterface(this, DESCRIPTOR);
    }
}
