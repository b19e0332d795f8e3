/*
 * Declares the cross-process interface for call control: placing, answering, holding, merging and
 * forwarding calls, conference and call-group handling, video and real-time text, codec ownership,
 * audio settings, and registration of state and session listeners. Every method declares
 * RemoteException because the interface extends IInterface and its calls travel over binder.
 * ITelephonyServiceBinder implements it in process by forwarding each call to a TelephonyService
 * and wrapping returned sessions in IMMTelSessionBinder objects. Listeners registered here receive
 * the events that service raises.
 */
package android.aidl.oblafen.telephony;

import android.aidl.oblafen.mmtel.IMMTelSession;
import android.aidl.oblafen.mmtel.IMMTelSessionListener;
import android.aidl.oblafen.mmtel.ITasXdms;
import android.content.Intent;
import android.os.IInterface;
import android.os.RemoteException;
import android.view.Surface;

import oblafen.telephony.DialogInfo;

public interface ITelephonyService extends IInterface {
    public void hangUpCallWithId(String sessionId) throws RemoteException;

    public void answerCall(boolean audioOnly, boolean speakerEnabled) throws RemoteException;

    public boolean canMakeCall(String destAddress) throws RemoteException;

    /**
     * The session getters (background, foreground, ringing, pulled, by id) return null when the
     * service has no matching session; otherwise each call builds a new wrapper, so two calls for
     * one call give different objects.
     */
    public IMMTelSession getBackgroundCall() throws RemoteException;

    public IMMTelSession pullCall(String sessionId) throws RemoteException;

    public IMMTelSession pullCallFromDialog(String dialogId) throws RemoteException;

    public IMMTelSession getForegroundCall() throws RemoteException;

    public IMMTelSession getRingingCall() throws RemoteException;

    public boolean hasBackgroundCall() throws RemoteException;

    public boolean hasForegroundCall() throws RemoteException;

    public boolean hasRingingCall() throws RemoteException;

    public IMMTelSession getSessionWithId(String sessionId) throws RemoteException;

    public String[] getAllIds() throws RemoteException;

    /**
     * Returns null both when the service creates no session and when it throws any exception; the
     * binder passes the arguments through in this same order.
     */
    public IMMTelSession makeCall(String destAddress, String tag, boolean isConference, String subject, String[] contacts) throws RemoteException;

    /**
     * Returns null when no session is created or the service raises OblafenException.
     */
    public IMMTelSession makeVideoCall(String destAddress, String subject) throws RemoteException;

    public void rejectCall() throws RemoteException;

    public boolean holdCallWithId(String sessionId) throws RemoteException;

    public boolean unholdCallWithId(String sessionId) throws RemoteException;

    public int getCallState() throws RemoteException;

    public boolean isCallOnHold(String sessionId) throws RemoteException;

    public int getCallPrivacy() throws RemoteException;

    public void setCallPrivacy(int privacy) throws RemoteException;

    public boolean acceptVideoOffer(String sessionId) throws RemoteException;

    public boolean removeVideo(String sessionId) throws RemoteException;

    public boolean holdVideoCallWithId(String sessionId) throws RemoteException;

    /**
     * The binder passes b to the service unchanged as its remoteHold argument.
     */
    public boolean isVideoOnHold(String sessionId, boolean b) throws RemoteException;

    public boolean unholdVideoCallWithId(String sessionId) throws RemoteException;

    public void cancelOutgoingOffer(String sessionId) throws RemoteException;

    public void rejectVideoOffer(String sessionId) throws RemoteException;

    public boolean canUnholdCall(String sessionId) throws RemoteException;

    public void setSpeakerMode(boolean enabled) throws RemoteException;

    public void answerAsRegularCall() throws RemoteException;

    public boolean canMergeCall(String source, String target) throws RemoteException;

    public IMMTelSession mergeCall(String source, String target) throws RemoteException;

    public boolean addToConferenceCall(String callId, String dialogId) throws RemoteException;

    public String[] getParticipants(String confId) throws RemoteException;

    public void dropConfParticipant(String confId, String lineId) throws RemoteException;

    public boolean isConferenceCall(String sessionId) throws RemoteException;

    /**
     * Registering a listener that is already present has no effect; a listener whose process has
     * died is dropped when an event delivery to it fails with DeadObjectException.
     */
    public void addTelephonyServiceListener(ITelephonyServiceListener telephonyServiceListener) throws RemoteException;

    public void removeTelephonyServiceListener(ITelephonyServiceListener telephonyServiceListener) throws RemoteException;

    /**
     * Same duplicate and dead-listener rules as addTelephonyServiceListener, kept in a separate
     * list that receives session events.
     */
    public void addMMtelListener(IMMTelSessionListener listener) throws RemoteException;

    public void removeMMtelServiceListener(IMMTelSessionListener listener) throws RemoteException;

    /**
     * Each call returns a new wrapper around the service's object; getBroadworksSca and
     * getBroadworksFeatures behave the same way.
     */
    public ITasXdms getTasXdms() throws RemoteException;

    public boolean forwardCall(String sessionId, String dialedno, boolean onCancel) throws RemoteException;

    public boolean addLineToCallGroup(String sessionId, String callgroup) throws RemoteException;

    public String[] getCallGroupLines() throws RemoteException;

    public String[] getCallGroupLabels() throws RemoteException;

    public boolean removeLineFromCallGroup(String sessionId) throws RemoteException;

    public String[] getCallGroupOngoingCalls() throws RemoteException;

    public IBroadworksSca getBroadworksSca() throws RemoteException;

    public IBroadworksFeatures getBroadworksFeatures() throws RemoteException;

    /**
     * The binder routes this to the service's answerCall overload that takes an int mode, not to
     * answerCall(boolean, boolean).
     */
    public void answerCallWithVideoMode(boolean speakerEnabled, int mode) throws RemoteException;

    public void takeMediaCall(Intent intent) throws RemoteException;

    public void setAudioGain(int gain) throws RemoteException;

    public int getAudioGain() throws RemoteException;

    /**
     * Returns null when the service gives no session or throws; mergeCall follows the same rule.
     */
    public IMMTelSession createConfCall(String[] contacts, int profileTime) throws RemoteException;

    public boolean hasRtt(String sessionId) throws RemoteException;

    public boolean sendRttTyped(String sessionId, String text) throws RemoteException;

    public DialogInfo[] getDialogInfos() throws RemoteException;

    public boolean handleDialString(String dialString) throws RemoteException;

    public boolean isVoiceToVideoUpgradePossible(String sessionId) throws RemoteException;

    public int getCodecSource(int type) throws RemoteException;

    public boolean giveCodecOwnershipToStack(int type, String codecName) throws RemoteException;

    public boolean isCSCallActive() throws RemoteException;

    public boolean isCallInCall() throws RemoteException;

    public boolean isCallIdle() throws RemoteException;

    public boolean isCallRinging() throws RemoteException;

    public void offerVideo(String sessionId) throws RemoteException;

    /**
     * The binder forwards this to the service's prepareVideoViews; setCameraSurface and
     * setDisplaySurface pass their surfaces straight through.
     */
    public void prepareVideo(String sessionId, Surface local, Surface remote) throws RemoteException;

    public void setCameraSurface(int cameraId, Surface surface) throws RemoteException;

    public void setDisplaySurface(Surface surface) throws RemoteException;
}
