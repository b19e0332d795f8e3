/*
 * Receives Binder transactions for the telephony service interface and turns each one into a call
 * on an abstract method that a concrete subclass implements. A client gets an ITelephonyService
 * through asInterface, which returns the local object when caller and service share a process and
 * otherwise wraps the binder in a proxy. onTransact picks the method by transaction code, reads
 * the arguments back in the order they were written, invokes the method, and writes a no-exception
 * header followed by the result. Booleans travel as the ints 1 or 0, nullable parcelables as a
 * presence int followed by the body, and interface results as strong binders or null. The codes,
 * argument order and descriptor string form a contract that both sides of the connection must
 * share exactly.
 */
package android.aidl.oblafen.telephony;

import android.aidl.oblafen.mmtel.IMMTelSession;
import android.aidl.oblafen.mmtel.IMMTelSessionListener$Stub;
import android.aidl.oblafen.mmtel.ITasXdms;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.Surface;

import oblafen.telephony.DialogInfo;

/**
 * Subclasses supply every ITelephonyService method; this class only adds the Binder plumbing. A
 * remote call reaches a subclass method through onTransact, on the Binder thread that delivered
 * the transaction. A local caller that got this object back from asInterface calls the methods
 * directly and never passes through onTransact.
 */
public abstract class ITelephonyService$Stub extends Binder implements ITelephonyService
{
    /**
     * Interface token that identifies this contract. The same literal is repeated in the
     * constructor, in asInterface, in the descriptor reply and in every enforceInterface call, so
     * a change here has to be made in every copy to keep caller and service matched.
     */
    private static final String DESCRIPTOR = "android.aidl.oblafen.telephony.ITelephonyService";
    /**
     * Transaction codes, one per interface method, covering 1 through 71 with each number used
     * once. These values lie in the range Binder reserves for user calls, which starts at 1. The
     * switch in onTransact matches literal case labels equal to these constants, so renumbering a
     * method means changing both the constant and its case label, and any caller must send the
     * same number.
     */
    static final int TRANSACTION_acceptVideoOffer = 32;
    static final int TRANSACTION_addLineToCallGroup = 45;
    static final int TRANSACTION_addMMtelListener = 67;
    static final int TRANSACTION_addTelephonyServiceListener = 28;
    static final int TRANSACTION_addToConferenceCall = 39;
    static final int TRANSACTION_answerAsRegularCall = 15;
    static final int TRANSACTION_answerCall = 17;
    static final int TRANSACTION_answerCallWithVideoMode = 18;
    static final int TRANSACTION_canMakeCall = 12;
    static final int TRANSACTION_canMergeCall = 37;
    static final int TRANSACTION_canUnholdCall = 13;
    static final int TRANSACTION_cancelOutgoingOffer = 34;
    static final int TRANSACTION_createConfCall = 56;
    static final int TRANSACTION_dropConfParticipant = 41;
    static final int TRANSACTION_forwardCall = 44;
    static final int TRANSACTION_getAllIds = 8;
    static final int TRANSACTION_getAudioGain = 55;
    static final int TRANSACTION_getBackgroundCall = 5;
    static final int TRANSACTION_getBroadworksFeatures = 53;
    static final int TRANSACTION_getBroadworksSca = 52;
    static final int TRANSACTION_getCallGroupLabels = 48;
    static final int TRANSACTION_getCallGroupLines = 47;
    static final int TRANSACTION_getCallGroupOngoingCalls = 49;
    static final int TRANSACTION_getCallPrivacy = 30;
    static final int TRANSACTION_getCallState = 3;
    static final int TRANSACTION_getCodecSource = 60;
    static final int TRANSACTION_getDialogInfos = 57;
    static final int TRANSACTION_getForegroundCall = 4;
    static final int TRANSACTION_getParticipants = 40;
    static final int TRANSACTION_getRingingCall = 6;
    static final int TRANSACTION_getSessionWithId = 7;
    static final int TRANSACTION_getTasXdms = 43;
    static final int TRANSACTION_giveCodecOwnershipToStack = 61;
    static final int TRANSACTION_handleDialString = 58;
    static final int TRANSACTION_hangUpCallWithId = 21;
    static final int TRANSACTION_hasBackgroundCall = 9;
    static final int TRANSACTION_hasForegroundCall = 11;
    static final int TRANSACTION_hasRingingCall = 10;
    static final int TRANSACTION_hasRtt = 1;
    static final int TRANSACTION_holdCallWithId = 22;
    static final int TRANSACTION_holdVideoCallWithId = 24;
    static final int TRANSACTION_isCSCallActive = 62;
    static final int TRANSACTION_isCallIdle = 64;
    static final int TRANSACTION_isCallInCall = 63;
    static final int TRANSACTION_isCallOnHold = 27;
    static final int TRANSACTION_isCallRinging = 65;
    static final int TRANSACTION_isConferenceCall = 42;
    static final int TRANSACTION_isVideoOnHold = 26;
    static final int TRANSACTION_isVoiceToVideoUpgradePossible = 59;
    static final int TRANSACTION_makeCall = 14;
    static final int TRANSACTION_makeVideoCall = 16;
    static final int TRANSACTION_mergeCall = 38;
    static final int TRANSACTION_offerVideo = 71;
    static final int TRANSACTION_prepareVideo = 66;
    static final int TRANSACTION_pullCall = 50;
    static final int TRANSACTION_pullCallFromDialog = 51;
    static final int TRANSACTION_rejectCall = 20;
    static final int TRANSACTION_rejectVideoOffer = 35;
    static final int TRANSACTION_removeLineFromCallGroup = 46;
    static final int TRANSACTION_removeMMtelServiceListener = 68;
    static final int TRANSACTION_removeTelephonyServiceListener = 29;
    static final int TRANSACTION_removeVideo = 33;
    static final int TRANSACTION_sendRttTyped = 2;
    static final int TRANSACTION_setAudioGain = 54;
    static final int TRANSACTION_setCallPrivacy = 31;
    static final int TRANSACTION_setCameraSurface = 70;
    static final int TRANSACTION_setDisplaySurface = 69;
    static final int TRANSACTION_setSpeakerMode = 36;
    static final int TRANSACTION_takeMediaCall = 19;
    static final int TRANSACTION_unholdCallWithId = 23;
    static final int TRANSACTION_unholdVideoCallWithId = 25;
    
    /**
     * Registering this object with its descriptor lets queryLocalInterface on this binder hand
     * back the object itself, which is what allows asInterface to skip marshalling for in-process
     * callers.
     */
    public ITelephonyService$Stub() {
        this.attachInterface(this, "android.aidl.oblafen.telephony.ITelephonyService");
    }
    
    /**
     * Converts a raw binder, such as one received from bindService or read from a parcel, into the
     * interface type. Example: passing this stub's own binder returns the stub itself, while a
     * binder for a service in another process yields a new proxy that forwards each call as a
     * transaction.
     */
    public static ITelephonyService asInterface(final IBinder binder) {
        ITelephonyService telephonyService;
        // A null binder gives a null service rather than a proxy wrapping nothing, so callers must
        // check the result before use.
        if (binder == null) {
            telephonyService = null;
        }
        else {
            // queryLocalInterface returns a non-null object only when the binder lives in this
            // process and was attached under the same descriptor. The instanceof check guards
            // against an object registered under that descriptor that does not implement this
            // interface.
            final IInterface queryLocalInterface = binder.queryLocalInterface("android.aidl.oblafen.telephony.ITelephonyService");
            if (queryLocalInterface != null && queryLocalInterface instanceof ITelephonyService) {
                telephonyService = (ITelephonyService)queryLocalInterface;
            }
            else {
                // Reached for remote binders. Each call creates a fresh proxy, so two calls with
                // the same binder give distinct wrapper objects over one underlying binder.
                telephonyService = new ITelephonyService$Stub$Proxy(binder);
            }
        }
        return telephonyService;
    }
    
    /**
     * Returns this object, because the stub is itself the Binder. This is what gets written into a
     * parcel when the service is passed to another process.
     */
    public IBinder asBinder() {
        return this;
    }
    
    /**
     * Dispatches one incoming transaction. It returns true when the code was recognised here or by
     * the Binder base class, and false otherwise. The flags are only forwarded to the base class.
     * For the one-way case the caller does not wait for the reply, but every branch below still
     * writes one.
     */
    public boolean onTransact(final int code, final Parcel parcel, final Parcel reply, final int flags) throws RemoteException {
        // Stays true for every code this interface knows. Only the default branch can change it,
        // to whatever the base class reports.
        boolean handled = true;
        switch (code) {
            default: {
                // Codes outside 1 to 71, other than the descriptor query, go to Binder.onTransact.
                // The base class handles the framework's standard codes and returns false for
                // anything it does not know.
                handled = super.onTransact(code, parcel, reply, flags);
                break;
            }
            // This is the framework's interface-descriptor query. It replies with the bare
            // descriptor string and no exception header, because that query expects only the
            // string.
            case 1598968902: {
                reply.writeString("android.aidl.oblafen.telephony.ITelephonyService");
                break;
            }
            case 1: {
                // Checks that the caller wrote this interface's token first. A mismatch throws a
                // SecurityException before any argument is read, so a parcel built for another
                // interface never reaches the implementation.
                parcel.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                final boolean hasRtt = this.hasRtt(parcel.readString());
                // The exception header must come before the result: the caller reads the header
                // first, then the payload. If the implementation throws, control leaves onTransact
                // before this line, so no header or payload is written by this branch.
                reply.writeNoException();
                int result;
                // A boolean becomes 1 for true and 0 for false. The caller side maps any non-zero
                // int back to true.
                if (hasRtt) {
                    result = 1;
                }
                else {
                    result = 0;
                }
                reply.writeInt(result);
                break;
            }
            case 2: {
                parcel.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                final boolean sendRttTyped = this.sendRttTyped(parcel.readString(), parcel.readString());
                reply.writeNoException();
                int result;
                if (sendRttTyped) {
                    result = 1;
                }
                else {
                    result = 0;
                }
                reply.writeInt(result);
                break;
            }
            case 3: {
                parcel.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                // The state is sent as the raw int the implementation returns. Its meaning is
                // decided only by the implementation and its callers; nothing here checks the
                // range.
                final int callState = this.getCallState();
                reply.writeNoException();
                reply.writeInt(callState);
                break;
            }
            case 4: {
                parcel.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                final IMMTelSession foregroundCall = this.getForegroundCall();
                reply.writeNoException();
                IBinder binder;
                // An absent foreground call is sent as a null binder, so the caller gets null
                // rather than an error. A present session crosses as its binder, and the caller
                // can keep calling it directly afterwards.
                if (foregroundCall != null) {
                    binder = foregroundCall.asBinder();
                }
                else {
                    binder = null;
                }
                reply.writeStrongBinder(binder);
                break;
            }
            case 5: {
                parcel.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                final IMMTelSession backgroundCall = this.getBackgroundCall();
                reply.writeNoException();
                IBinder binder;
                if (backgroundCall != null) {
                    binder = backgroundCall.asBinder();
                }
                else {
                    binder = null;
                }
                reply.writeStrongBinder(binder);
                break;
            }
            case 6: {
                parcel.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                final IMMTelSession ringingCall = this.getRingingCall();
                reply.writeNoException();
                IBinder binder;
                if (ringingCall != null) {
                    binder = ringingCall.asBinder();
                }
                else {
                    binder = null;
                }
                reply.writeStrongBinder(binder);
                break;
            }
            case 7: {
                parcel.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                // The id string is passed on unchecked; a null id arrives as null. Whether an
                // unknown id gives null is up to the implementation, and this branch forwards null
                // as a null binder.
                final IMMTelSession sessionWithId = this.getSessionWithId(parcel.readString());
                reply.writeNoException();
                IBinder binder;
                if (sessionWithId != null) {
                    binder = sessionWithId.asBinder();
                }
                else {
                    binder = null;
                }
                reply.writeStrongBinder(binder);
                break;
            }
            case 8: {
                parcel.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                final String[] allIds = this.getAllIds();
                reply.writeNoException();
                // The array is written as a length followed by the strings. A null array is
                // written with length -1, so the caller reads it back as null rather than as an
                // empty array.
                reply.writeStringArray(allIds);
                break;
            }
            case 9: {
                parcel.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                final boolean hasBackgroundCall = this.hasBackgroundCall();
                reply.writeNoException();
                int result;
                if (hasBackgroundCall) {
                    result = 1;
                }
                else {
                    result = 0;
                }
                reply.writeInt(result);
                break;
            }
            case 10: {
                parcel.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                final boolean hasRingingCall = this.hasRingingCall();
                reply.writeNoException();
                int result;
                if (hasRingingCall) {
                    result = 1;
                }
                else {
                    result = 0;
                }
                reply.writeInt(result);
                break;
            }
            case 11: {
                parcel.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                final boolean hasForegroundCall = this.hasForegroundCall();
                reply.writeNoException();
                int result;
                if (hasForegroundCall) {
                    result = 1;
                }
                else {
                    result = 0;
                }
                reply.writeInt(result);
                break;
            }
            case 12: {
                parcel.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                final boolean canMakeCall = this.canMakeCall(parcel.readString());
                reply.writeNoException();
                int result;
                if (canMakeCall) {
                    result = 1;
                }
                else {
                    result = 0;
                }
                reply.writeInt(result);
                break;
            }
            case 13: {
                parcel.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                final boolean canUnholdCall = this.canUnholdCall(parcel.readString());
                reply.writeNoException();
                int result;
                if (canUnholdCall) {
                    result = 1;
                }
                else {
                    result = 0;
                }
                reply.writeInt(result);
                break;
            }
            case 14: {
                parcel.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                // Java evaluates arguments left to right, so the parcel is read in the order
                // string, string, boolean as int, string, string array. Example: a caller writing
                // "a", "b", 1, "c" and a two-item array gets makeCall("a", "b", true, "c", that
                // array). Reordering these reads would shift every later value.
                final IMMTelSession makeCall = this.makeCall(parcel.readString(), parcel.readString(), parcel.readInt() != 0, parcel.readString(), parcel.createStringArray());
                reply.writeNoException();
                IBinder binder;
                if (makeCall != null) {
                    binder = makeCall.asBinder();
                }
                else {
                    binder = null;
                }
                reply.writeStrongBinder(binder);
                break;
            }
            case 15: {
                parcel.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                // A void call: only the exception header is sent back, and the caller reads
                // nothing further.
                this.answerAsRegularCall();
                reply.writeNoException();
                break;
            }
            case 16: {
                parcel.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                final IMMTelSession makeVideoCall = this.makeVideoCall(parcel.readString(), parcel.readString());
                reply.writeNoException();
                IBinder binder;
                if (makeVideoCall != null) {
                    binder = makeVideoCall.asBinder();
                }
                else {
                    binder = null;
                }
                reply.writeStrongBinder(binder);
                break;
            }
            case 17: {
                parcel.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                // Two booleans, each read as an int where any non-zero value means true. The first
                // read becomes the first parameter.
                this.answerCall(parcel.readInt() != 0, parcel.readInt() != 0);
                reply.writeNoException();
                break;
            }
            case 18: {
                parcel.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                // The boolean is read first and the video mode int second. The mode is passed
                // through without range checks.
                this.answerCallWithVideoMode(parcel.readInt() != 0, parcel.readInt());
                reply.writeNoException();
                break;
            }
            case 19: {
                parcel.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                Intent intent;
                // A leading 0 means the caller sent no Intent and takes no body bytes; any other
                // value means an Intent follows and is rebuilt through its CREATOR. Skipping this
                // presence int would make the Intent read start one int early.
                if (parcel.readInt() != 0) {
                    intent = Intent.CREATOR.createFromParcel(parcel);
                }
                else {
                    intent = null;
                }
                this.takeMediaCall(intent);
                reply.writeNoException();
                break;
            }
            case 20: {
                parcel.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                this.rejectCall();
                reply.writeNoException();
                break;
            }
            case 21: {
                parcel.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                // Hanging up sends back no status. The caller learns of failure only through an
                // exception or through listener callbacks, if the implementation issues any.
                this.hangUpCallWithId(parcel.readString());
                reply.writeNoException();
                break;
            }
            case 22: {
                parcel.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                final boolean holdCallWithId = this.holdCallWithId(parcel.readString());
                reply.writeNoException();
                int result;
                if (holdCallWithId) {
                    result = 1;
                }
                else {
                    result = 0;
                }
                reply.writeInt(result);
                break;
            }
            case 23: {
                parcel.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                final boolean unholdCallWithId = this.unholdCallWithId(parcel.readString());
                reply.writeNoException();
                int result;
                if (unholdCallWithId) {
                    result = 1;
                }
                else {
                    result = 0;
                }
                reply.writeInt(result);
                break;
            }
            case 24: {
                parcel.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                final boolean holdVideoCallWithId = this.holdVideoCallWithId(parcel.readString());
                reply.writeNoException();
                int result;
                if (holdVideoCallWithId) {
                    result = 1;
                }
                else {
                    result = 0;
                }
                reply.writeInt(result);
                break;
            }
            case 25: {
                parcel.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                final boolean unholdVideoCallWithId = this.unholdVideoCallWithId(parcel.readString());
                reply.writeNoException();
                int result;
                if (unholdVideoCallWithId) {
                    result = 1;
                }
                else {
                    result = 0;
                }
                reply.writeInt(result);
                break;
            }
            case 26: {
                parcel.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                // The call id string is read before the boolean flag, matching the parameter order
                // of isVideoOnHold.
                final boolean videoOnHold = this.isVideoOnHold(parcel.readString(), parcel.readInt() != 0);
                reply.writeNoException();
                int result;
                if (videoOnHold) {
                    result = 1;
                }
                else {
                    result = 0;
                }
                reply.writeInt(result);
                break;
            }
            case 27: {
                parcel.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                final boolean callOnHold = this.isCallOnHold(parcel.readString());
                reply.writeNoException();
                int result;
                if (callOnHold) {
                    result = 1;
                }
                else {
                    result = 0;
                }
                reply.writeInt(result);
                break;
            }
            case 28: {
                parcel.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                // The listener arrives as a binder and is wrapped through the listener stub's
                // asInterface before registration. The implementation receives whatever that call
                // returns, including for a null binder.
                this.addTelephonyServiceListener(ITelephonyServiceListener$Stub.asInterface(parcel.readStrongBinder()));
                reply.writeNoException();
                break;
            }
            case 29: {
                parcel.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                this.removeTelephonyServiceListener(ITelephonyServiceListener$Stub.asInterface(parcel.readStrongBinder()));
                reply.writeNoException();
                break;
            }
            case 30: {
                parcel.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                final int callPrivacy = this.getCallPrivacy();
                reply.writeNoException();
                reply.writeInt(callPrivacy);
                break;
            }
            case 31: {
                parcel.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                // Privacy is set from a raw int that mirrors what getCallPrivacy returns. No
                // validation happens here.
                this.setCallPrivacy(parcel.readInt());
                reply.writeNoException();
                break;
            }
            case 32: {
                parcel.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                final boolean acceptVideoOffer = this.acceptVideoOffer(parcel.readString());
                reply.writeNoException();
                int result;
                if (acceptVideoOffer) {
                    result = 1;
                }
                else {
                    result = 0;
                }
                reply.writeInt(result);
                break;
            }
            case 33: {
                parcel.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                final boolean removeVideo = this.removeVideo(parcel.readString());
                reply.writeNoException();
                int result;
                if (removeVideo) {
                    result = 1;
                }
                else {
                    result = 0;
                }
                reply.writeInt(result);
                break;
            }
            case 34: {
                parcel.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                this.cancelOutgoingOffer(parcel.readString());
                reply.writeNoException();
                break;
            }
            case 35: {
                parcel.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                this.rejectVideoOffer(parcel.readString());
                reply.writeNoException();
                break;
            }
            case 36: {
                parcel.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                // Only the speaker flag is read; any non-zero int turns speaker mode on.
                this.setSpeakerMode(parcel.readInt() != 0);
                reply.writeNoException();
                break;
            }
            case 37: {
                parcel.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                final boolean canMergeCall = this.canMergeCall(parcel.readString(), parcel.readString());
                reply.writeNoException();
                int result;
                if (canMergeCall) {
                    result = 1;
                }
                else {
                    result = 0;
                }
                reply.writeInt(result);
                break;
            }
            case 38: {
                parcel.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                // Reads the two call ids in order and returns the merged session as a binder, or
                // null when the implementation returns none.
                final IMMTelSession mergeCall = this.mergeCall(parcel.readString(), parcel.readString());
                reply.writeNoException();
                IBinder binder;
                if (mergeCall != null) {
                    binder = mergeCall.asBinder();
                }
                else {
                    binder = null;
                }
                reply.writeStrongBinder(binder);
                break;
            }
            case 39: {
                parcel.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                final boolean addToConferenceCall = this.addToConferenceCall(parcel.readString(), parcel.readString());
                reply.writeNoException();
                int result;
                if (addToConferenceCall) {
                    result = 1;
                }
                else {
                    result = 0;
                }
                reply.writeInt(result);
                break;
            }
            case 40: {
                parcel.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                // Reads one call id and replies with the participant list, using the same
                // length-prefixed encoding as above, where a null list becomes -1.
                final String[] participants = this.getParticipants(parcel.readString());
                reply.writeNoException();
                reply.writeStringArray(participants);
                break;
            }
            case 41: {
                parcel.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                this.dropConfParticipant(parcel.readString(), parcel.readString());
                reply.writeNoException();
                break;
            }
            case 42: {
                parcel.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                final boolean conferenceCall = this.isConferenceCall(parcel.readString());
                reply.writeNoException();
                int result;
                if (conferenceCall) {
                    result = 1;
                }
                else {
                    result = 0;
                }
                reply.writeInt(result);
                break;
            }
            case 43: {
                parcel.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                // Hands back a separate remote interface, so the caller can reach that object
                // directly without going through this service again.
                final ITasXdms tasXdms = this.getTasXdms();
                reply.writeNoException();
                IBinder binder;
                if (tasXdms != null) {
                    binder = tasXdms.asBinder();
                }
                else {
                    binder = null;
                }
                reply.writeStrongBinder(binder);
                break;
            }
            case 44: {
                parcel.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                // The two strings are read before the boolean, matching the order of the
                // forwardCall parameters.
                final boolean forwardCall = this.forwardCall(parcel.readString(), parcel.readString(), parcel.readInt() != 0);
                reply.writeNoException();
                int result;
                if (forwardCall) {
                    result = 1;
                }
                else {
                    result = 0;
                }
                reply.writeInt(result);
                break;
            }
            case 45: {
                parcel.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                final boolean addLineToCallGroup = this.addLineToCallGroup(parcel.readString(), parcel.readString());
                reply.writeNoException();
                int result;
                if (addLineToCallGroup) {
                    result = 1;
                }
                else {
                    result = 0;
                }
                reply.writeInt(result);
                break;
            }
            case 46: {
                parcel.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                final boolean removeLineFromCallGroup = this.removeLineFromCallGroup(parcel.readString());
                reply.writeNoException();
                int result;
                if (removeLineFromCallGroup) {
                    result = 1;
                }
                else {
                    result = 0;
                }
                reply.writeInt(result);
                break;
            }
            case 47: {
                parcel.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                // Takes no arguments beyond the token and replies with a string array that may be
                // null.
                final String[] callGroupLines = this.getCallGroupLines();
                reply.writeNoException();
                reply.writeStringArray(callGroupLines);
                break;
            }
            case 48: {
                parcel.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                final String[] callGroupLabels = this.getCallGroupLabels();
                reply.writeNoException();
                reply.writeStringArray(callGroupLabels);
                break;
            }
            case 49: {
                parcel.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                final String[] callGroupOngoingCalls = this.getCallGroupOngoingCalls();
                reply.writeNoException();
                reply.writeStringArray(callGroupOngoingCalls);
                break;
            }
            case 50: {
                parcel.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                final IMMTelSession pullCall = this.pullCall(parcel.readString());
                reply.writeNoException();
                IBinder binder;
                if (pullCall != null) {
                    binder = pullCall.asBinder();
                }
                else {
                    binder = null;
                }
                reply.writeStrongBinder(binder);
                break;
            }
            case 51: {
                parcel.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                final IMMTelSession pullCallFromDialog = this.pullCallFromDialog(parcel.readString());
                reply.writeNoException();
                IBinder binder;
                if (pullCallFromDialog != null) {
                    binder = pullCallFromDialog.asBinder();
                }
                else {
                    binder = null;
                }
                reply.writeStrongBinder(binder);
                break;
            }
            case 52: {
                parcel.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                // The result is an interface, so only its binder crosses the process boundary and
                // later calls go straight to it. A null result reaches the caller as null.
                final IBroadworksSca broadworksSca = this.getBroadworksSca();
                reply.writeNoException();
                IBinder binder;
                if (broadworksSca != null) {
                    binder = broadworksSca.asBinder();
                }
                else {
                    binder = null;
                }
                reply.writeStrongBinder(binder);
                break;
            }
            case 53: {
                parcel.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                final IBroadworksFeatures broadworksFeatures = this.getBroadworksFeatures();
                reply.writeNoException();
                IBinder binder;
                if (broadworksFeatures != null) {
                    binder = broadworksFeatures.asBinder();
                }
                else {
                    binder = null;
                }
                reply.writeStrongBinder(binder);
                break;
            }
            case 54: {
                parcel.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                this.setAudioGain(parcel.readInt());
                reply.writeNoException();
                break;
            }
            case 55: {
                parcel.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                final int audioGain = this.getAudioGain();
                reply.writeNoException();
                reply.writeInt(audioGain);
                break;
            }
            case 56: {
                parcel.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                // createStringArray reads the participant list first, and a stored length of -1
                // yields null. The int that follows is read after the whole array, so the array's
                // length prefix decides where that int starts.
                final IMMTelSession confCall = this.createConfCall(parcel.createStringArray(), parcel.readInt());
                reply.writeNoException();
                IBinder binder;
                if (confCall != null) {
                    binder = confCall.asBinder();
                }
                else {
                    binder = null;
                }
                reply.writeStrongBinder(binder);
                break;
            }
            case 57: {
                parcel.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                final DialogInfo[] dialogInfos = this.getDialogInfos();
                reply.writeNoException();
                // Writes a length, then for each element a presence marker and its contents. The
                // flag value 1 marks these as return values, which lets each DialogInfo tailor
                // what it writes. A null array is encoded as length -1.
                reply.writeTypedArray(dialogInfos, 1);
                break;
            }
            case 58: {
                parcel.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                final boolean handleDialString = this.handleDialString(parcel.readString());
                reply.writeNoException();
                int result;
                if (handleDialString) {
                    result = 1;
                }
                else {
                    result = 0;
                }
                reply.writeInt(result);
                break;
            }
            case 59: {
                parcel.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                final boolean voiceToVideoUpgradePossible = this.isVoiceToVideoUpgradePossible(parcel.readString());
                reply.writeNoException();
                int result;
                if (voiceToVideoUpgradePossible) {
                    result = 1;
                }
                else {
                    result = 0;
                }
                reply.writeInt(result);
                break;
            }
            case 60: {
                parcel.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                // Both the argument and the result are plain ints passed through unchanged.
                final int codecSource = this.getCodecSource(parcel.readInt());
                reply.writeNoException();
                reply.writeInt(codecSource);
                break;
            }
            case 61: {
                parcel.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                // The int is read before the string, matching the parameter order of
                // giveCodecOwnershipToStack. The boolean reply is encoded as 1 or 0.
                final boolean giveCodecOwnershipToStack = this.giveCodecOwnershipToStack(parcel.readInt(), parcel.readString());
                reply.writeNoException();
                int result;
                if (giveCodecOwnershipToStack) {
                    result = 1;
                }
                else {
                    result = 0;
                }
                reply.writeInt(result);
                break;
            }
            case 62: {
                parcel.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                final boolean csCallActive = this.isCSCallActive();
                reply.writeNoException();
                int result;
                if (csCallActive) {
                    result = 1;
                }
                else {
                    result = 0;
                }
                reply.writeInt(result);
                break;
            }
            case 63: {
                parcel.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                final boolean callInCall = this.isCallInCall();
                reply.writeNoException();
                int result;
                if (callInCall) {
                    result = 1;
                }
                else {
                    result = 0;
                }
                reply.writeInt(result);
                break;
            }
            case 64: {
                parcel.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                final boolean callIdle = this.isCallIdle();
                reply.writeNoException();
                int result;
                if (callIdle) {
                    result = 1;
                }
                else {
                    result = 0;
                }
                reply.writeInt(result);
                break;
            }
            case 65: {
                parcel.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                final boolean callRinging = this.isCallRinging();
                reply.writeNoException();
                int result;
                if (callRinging) {
                    result = 1;
                }
                else {
                    result = 0;
                }
                reply.writeInt(result);
                break;
            }
            case 66: {
                parcel.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                // The call id comes first, then the display surface, then the camera surface, each
                // surface preceded by its own presence int. Example: a caller sending id, 0, 1,
                // camera-surface data gets prepareVideo(id, null, that surface).
                final String callId = parcel.readString();
                Surface displaySurface;
                if (parcel.readInt() != 0) {
                    displaySurface = Surface.CREATOR.createFromParcel(parcel);
                }
                else {
                    displaySurface = null;
                }
                Surface cameraSurface;
                if (parcel.readInt() != 0) {
                    cameraSurface = Surface.CREATOR.createFromParcel(parcel);
                }
                else {
                    cameraSurface = null;
                }
                this.prepareVideo(callId, displaySurface, cameraSurface);
                reply.writeNoException();
                break;
            }
            case 67: {
                parcel.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                // Registers a session listener. The binder is wrapped by the listener stub's
                // asInterface, as for the telephony listeners above.
                this.addMMtelListener(IMMTelSessionListener$Stub.asInterface(parcel.readStrongBinder()));
                reply.writeNoException();
                break;
            }
            case 68: {
                parcel.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                this.removeMMtelServiceListener(IMMTelSessionListener$Stub.asInterface(parcel.readStrongBinder()));
                reply.writeNoException();
                break;
            }
            case 69: {
                parcel.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                Surface displaySurface;
                // A presence int of 0 means no display surface, and null is passed on. Any other
                // value means a Surface follows.
                if (parcel.readInt() != 0) {
                    displaySurface = Surface.CREATOR.createFromParcel(parcel);
                }
                else {
                    displaySurface = null;
                }
                this.setDisplaySurface(displaySurface);
                reply.writeNoException();
                break;
            }
            case 70: {
                parcel.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                // The camera id int is read before the surface presence marker, so it must be the
                // first value the caller writes after the token.
                final int cameraId = parcel.readInt();
                Surface cameraSurface;
                if (parcel.readInt() != 0) {
                    cameraSurface = Surface.CREATOR.createFromParcel(parcel);
                }
                else {
                    cameraSurface = null;
                }
                this.setCameraSurface(cameraId, cameraSurface);
                reply.writeNoException();
                break;
            }
            case 71: {
                parcel.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                // Reads one call id and returns nothing but the exception header.
                this.offerVideo(parcel.readString());
                reply.writeNoException();
                break;
            }
        }
        // True for every known code. For other codes it is the base class's answer, and false
        // tells the Binder framework the transaction was not handled.
        return handled;
    }
}
