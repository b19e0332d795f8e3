/*
 * Implements the remote telephony interface by forwarding each call to a TelephonyService fixed at
 * construction, and relays that service's events back to remote clients. The constructor registers
 * two adapters with the service; when an event fires, the matching adapter takes a synchronized
 * snapshot of its client list and calls each remote listener in turn, removing any whose process
 * has died. The two client lists are guarded by the binder's own monitor through the add, remove
 * and snapshot methods. Session-returning methods wrap each MMtelSession in a new
 * IMMTelSessionBinder and map a null session to null, and the call-creating methods also turn
 * failures into a null result.
 */
package android.aidl.oblafen.telephony;

import android.aidl.oblafen.mmtel.IMMTelSession;
import android.aidl.oblafen.mmtel.IMMTelSessionBinder;
import android.aidl.oblafen.mmtel.IMMTelSessionListener;
import android.aidl.oblafen.mmtel.ITasXdms;
import android.aidl.oblafen.mmtel.ITasXdmsBinder;
import android.content.Intent;
import android.os.DeadObjectException;
import android.os.RemoteException;
import android.view.Surface;

import java.util.ArrayList;

import oblafen.OblafenException;
import oblafen.mmtel.MMtelListener;
import oblafen.mmtel.MMtelSession;
import oblafen.telephony.DialogInfo;
import oblafen.telephony.TelephonyService;
import oblafen.telephony.TelephonyServiceListener;

public class ITelephonyServiceBinder extends ITelephonyService$Stub {
    /**
     * Remote telephony-state listeners, without duplicates; read only through getListeners, so
     * event delivery iterates a copy and can remove entries during the loop.
     */
    private final ArrayList iListeners = new ArrayList(3);
    /**
     * Remote session listeners, kept under the same rules as iListeners and fed by
     * MMTelSessionListenerImpl.
     */
    private final ArrayList iMMtelListeners = new ArrayList(3);
    /**
     * Target of every interface method; both adapters are registered on it in the constructor.
     */
    private final TelephonyService service;

    /**
     * Adapter registered with the service that fans each telephony event out to every remote
     * ITelephonyServiceListener. Each method snapshots the list, calls each listener in turn,
     * drops a listener on DeadObjectException, and only logs other RemoteExceptions so that
     * listener stays registered.
     */
    class TelephonyServiceListenerImpl implements TelephonyServiceListener {
        final ITelephonyServiceBinder binder;

        TelephonyServiceListenerImpl(ITelephonyServiceBinder iTelephonyServiceBinder) {
            this.binder = iTelephonyServiceBinder;
        }

        @Override // oblafen.telephony.TelephonyServiceListener
        public void onTelephonyStateChanged(int stateChangeReason) {
            // Iterating a snapshot lets removeTelephonyServiceListener change iListeners mid-loop
            // without a ConcurrentModificationException, and the monitor is released before the
            // remote calls run, so a slow client does not block add or remove.
            ITelephonyServiceListener[] listeners = this.binder.getListeners();
            int count = listeners.length;
            for (int i = 0; i < count; i++) {
                ITelephonyServiceListener listener = listeners[i];
                try {
                    listener.onTelephonyStateChanged(stateChangeReason);
                } catch (DeadObjectException e) {
                    // DeadObjectException means the client process is gone, so the listener is
                    // removed; otherwise every later event would retry it. One failed listener
                    // does not stop delivery to the rest.
                    e.printStackTrace();
                    this.binder.removeTelephonyServiceListener(listener);
                } catch (RemoteException e2) {
                    // Any other remote failure is only logged; the listener is tried again on the
                    // next event.
                    e2.printStackTrace();
                }
            }
        }

        @Override // oblafen.telephony.TelephonyServiceListener
        public void onCallDiverted(String sessionId, String uriDivert, String divertType) {
            // Same delivery steps as onTelephonyStateChanged; the three strings reach each
            // listener unchanged.
            ITelephonyServiceListener[] listeners = this.binder.getListeners();
            int count = listeners.length;
            for (int i = 0; i < count; i++) {
                ITelephonyServiceListener listener = listeners[i];
                try {
                    listener.onCallDiverted(sessionId, uriDivert, divertType);
                } catch (DeadObjectException e) {
                    e.printStackTrace();
                    this.binder.removeTelephonyServiceListener(listener);
                } catch (RemoteException e2) {
                    e2.printStackTrace();
                }
            }
        }

        @Override // oblafen.telephony.TelephonyServiceListener
        public void onRemoteCallStateChanged() {
            ITelephonyServiceListener[] listeners = this.binder.getListeners();
            int count = listeners.length;
            for (int i = 0; i < count; i++) {
                ITelephonyServiceListener listener = listeners[i];
                try {
                    listener.onRemoteCallStateChanged();
                } catch (DeadObjectException e) {
                    e.printStackTrace();
                    this.binder.removeTelephonyServiceListener(listener);
                } catch (RemoteException e2) {
                    e2.printStackTrace();
                }
            }
        }

        @Override // oblafen.telephony.TelephonyServiceListener
        public void onCallReplaced() {
            ITelephonyServiceListener[] listeners = this.binder.getListeners();
            int count = listeners.length;
            for (int i = 0; i < count; i++) {
                ITelephonyServiceListener listener = listeners[i];
                try {
                    listener.onCallReplaced();
                } catch (DeadObjectException e) {
                    e.printStackTrace();
                    this.binder.removeTelephonyServiceListener(listener);
                } catch (RemoteException e2) {
                    e2.printStackTrace();
                }
            }
        }

        @Override // oblafen.telephony.TelephonyServiceListener
        public void onDialogSubscribeEvent(DialogInfo[] dialogInfos) {
            // The same DialogInfo array is handed to every listener in the snapshot.
            ITelephonyServiceListener[] listeners = this.binder.getListeners();
            int count = listeners.length;
            for (int i = 0; i < count; i++) {
                ITelephonyServiceListener listener = listeners[i];
                try {
                    listener.onDialogSubscribeEvent(dialogInfos);
                } catch (DeadObjectException e) {
                    e.printStackTrace();
                    this.binder.removeTelephonyServiceListener(listener);
                } catch (RemoteException e2) {
                    e2.printStackTrace();
                }
            }
        }

        @Override // oblafen.telephony.TelephonyServiceListener
        public void onConfCallEvent(String sessionId, int event, String address, String displayText) {
            ITelephonyServiceListener[] listeners = this.binder.getListeners();
            int count = listeners.length;
            for (int i = 0; i < count; i++) {
                ITelephonyServiceListener listener = listeners[i];
                try {
                    listener.onConfCallEvent(sessionId, event, address, displayText);
                } catch (DeadObjectException e) {
                    e.printStackTrace();
                    this.binder.removeTelephonyServiceListener(listener);
                } catch (RemoteException e2) {
                    e2.printStackTrace();
                }
            }
        }

        @Override // oblafen.telephony.TelephonyServiceListener
        public void onRttReceivedEvent(String sessionId, String text) {
            // Text is delivered per listener in snapshot order; a listener removed in this loop
            // misses this and later events.
            ITelephonyServiceListener[] listeners = this.binder.getListeners();
            int count = listeners.length;
            for (int i = 0; i < count; i++) {
                ITelephonyServiceListener listener = listeners[i];
                try {
                    listener.onRttReceivedEvent(sessionId, text);
                } catch (DeadObjectException e) {
                    e.printStackTrace();
                    this.binder.removeTelephonyServiceListener(listener);
                } catch (RemoteException e2) {
                    e2.printStackTrace();
                }
            }
        }

        @Override // oblafen.telephony.TelephonyServiceListener
        public void onDialStringResult(boolean success, String dialString) {
            ITelephonyServiceListener[] listeners = this.binder.getListeners();
            int count = listeners.length;
            for (int i = 0; i < count; i++) {
                ITelephonyServiceListener listener = listeners[i];
                try {
                    listener.onDialStringResult(success, dialString);
                } catch (DeadObjectException e) {
                    e.printStackTrace();
                    this.binder.removeTelephonyServiceListener(listener);
                } catch (RemoteException e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * Adapter for session events, using the same fan-out as TelephonyServiceListenerImpl over
     * getMMtelListeners. It catches Exception instead of RemoteException, so an unchecked
     * exception from one listener call is logged rather than reaching the service.
     */
    class MMTelSessionListenerImpl implements MMtelListener {
        final ITelephonyServiceBinder binder;

        MMTelSessionListenerImpl(ITelephonyServiceBinder iTelephonyServiceBinder) {
            this.binder = iTelephonyServiceBinder;
        }

        @Override // oblafen.mmtel.MMtelListener
        public void onSessionStateChanged(String id, int state) {
            IMMTelSessionListener[] listeners = this.binder.getMMtelListeners();
            int count = listeners.length;
            for (int i = 0; i < count; i++) {
                IMMTelSessionListener listener = listeners[i];
                try {
                    listener.onSessionStateChanged(id, state);
                } catch (DeadObjectException e) {
                    e.printStackTrace();
                    this.binder.removeMMtelServiceListener(listener);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }

        @Override // oblafen.mmtel.MMtelListener
        public void onVideoAccepted(String id) {
            IMMTelSessionListener[] listeners = this.binder.getMMtelListeners();
            int count = listeners.length;
            for (int i = 0; i < count; i++) {
                IMMTelSessionListener listener = listeners[i];
                try {
                    listener.onVideoAccepted(id);
                } catch (DeadObjectException e) {
                    e.printStackTrace();
                    this.binder.removeMMtelServiceListener(listener);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }

        @Override // oblafen.mmtel.MMtelListener
        public void onVideoOffered(String id, int direction) {
            IMMTelSessionListener[] listeners = this.binder.getMMtelListeners();
            int count = listeners.length;
            for (int i = 0; i < count; i++) {
                IMMTelSessionListener listener = listeners[i];
                try {
                    listener.onVideoOffered(id, direction);
                } catch (DeadObjectException e) {
                    e.printStackTrace();
                    this.binder.removeMMtelServiceListener(listener);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }

        @Override // oblafen.mmtel.MMtelListener
        public void onVideoRejected(String id) {
            IMMTelSessionListener[] listeners = this.binder.getMMtelListeners();
            int count = listeners.length;
            for (int i = 0; i < count; i++) {
                IMMTelSessionListener listener = listeners[i];
                try {
                    listener.onVideoRejected(id);
                } catch (DeadObjectException e) {
                    e.printStackTrace();
                    this.binder.removeMMtelServiceListener(listener);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }

        @Override // oblafen.mmtel.MMtelListener
        public void onVideoRemoved(String id, int reason) {
            IMMTelSessionListener[] listeners = this.binder.getMMtelListeners();
            int count = listeners.length;
            for (int i = 0; i < count; i++) {
                IMMTelSessionListener listener = listeners[i];
                try {
                    listener.onVideoRemoved(id, reason);
                } catch (DeadObjectException e) {
                    e.printStackTrace();
                    this.binder.removeMMtelServiceListener(listener);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }

        @Override // oblafen.mmtel.MMtelListener
        public void onCallHealthChanged(String id, int callHealth) {
            IMMTelSessionListener[] listeners = this.binder.getMMtelListeners();
            int count = listeners.length;
            for (int i = 0; i < count; i++) {
                IMMTelSessionListener listener = listeners[i];
                try {
                    // The service-side onCallHealthChanged is delivered to clients under the name
                    // onCallHealth.
                    listener.onCallHealth(id, callHealth);
                } catch (DeadObjectException e) {
                    e.printStackTrace();
                    this.binder.removeMMtelServiceListener(listener);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }

        @Override // oblafen.mmtel.MMtelListener
        public void onCallPropertiesChanged(String sessionId) {
            IMMTelSessionListener[] listeners = this.binder.getMMtelListeners();
            int count = listeners.length;
            for (int i = 0; i < count; i++) {
                IMMTelSessionListener listener = listeners[i];
                try {
                    listener.onCallPropertiesChanged(sessionId);
                } catch (DeadObjectException e) {
                    e.printStackTrace();
                    this.binder.removeMMtelServiceListener(listener);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * Both adapters are registered before the constructor returns, so events reach the client
     * lists as soon as the binder exists, even before any client has registered.
     */
    public ITelephonyServiceBinder(TelephonyService service2) {
        this.service = service2;
        service2.addTelephonyServiceListener(new TelephonyServiceListenerImpl(this));
        service2.addMMtelSessionListener(new MMTelSessionListenerImpl(this));
    }

    @Override
    public IMMTelSession makeCall(String dstString, String nameString, boolean anNum, String global, String[] msisdn) {
        IMMTelSession session = null;
        try {
            MMtelSession mmtelUtility = this.service.makeCall(dstString, nameString, anNum, global, msisdn);
            if (mmtelUtility == null) {
                return null;
            }
            session = new IMMTelSessionBinder(mmtelUtility);
            return session;
        } catch (Exception e) {
            e.printStackTrace();
            return session;
        }
    }

    @Override
    public IMMTelSession makeVideoCall(String dstString, String nameString) {
        try {
            MMtelSession mmtelUtility = this.service.makeVideoCall(dstString, nameString);
            if (mmtelUtility == null) {
                return null;
            }
            return new IMMTelSessionBinder(mmtelUtility);
        } catch (OblafenException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public synchronized void addTelephonyServiceListener(ITelephonyServiceListener iTelephonyServiceListener) {
        if (!this.iListeners.contains(iTelephonyServiceListener)) {
            this.iListeners.add(iTelephonyServiceListener);
        }
    }

    @Override
    public synchronized void removeTelephonyServiceListener(ITelephonyServiceListener iTelephonyServiceListener) {
        // Removes the first equal entry; removing an unregistered listener changes nothing. The
        // adapter also calls this when delivery hits DeadObjectException.
        this.iListeners.remove(iTelephonyServiceListener);
    }

    /**
     * Copies the list under the monitor, so the copy never reflects a half-finished add or remove;
     * an empty list gives an empty array and the delivery loop does nothing.
     */
    final synchronized ITelephonyServiceListener[] getListeners() {
        return (ITelephonyServiceListener[]) this.iListeners.toArray(new ITelephonyServiceListener[this.iListeners.size()]);
    }

    @Override
    public synchronized void addMMtelListener(IMMTelSessionListener listener) {
        if (!this.iMMtelListeners.contains(listener)) {
            this.iMMtelListeners.add(listener);
        }
    }

    @Override
    public synchronized void removeMMtelServiceListener(IMMTelSessionListener listener) {
        this.iMMtelListeners.remove(listener);
    }

    final synchronized IMMTelSessionListener[] getMMtelListeners() {
        // Snapshot read by MMTelSessionListenerImpl, with the same copy behavior as getListeners.
        return (IMMTelSessionListener[]) this.iMMtelListeners.toArray(new IMMTelSessionListener[this.iMMtelListeners.size()]);
    }

    @Override
    public void answerCall(boolean audioOnly, boolean speakerEnabled) {
        // The service's answerCall overload with an int mode is reached only through
        // answerCallWithVideoMode.
        this.service.answerCall(audioOnly, speakerEnabled);
    }

    @Override
    public void hangUpCallWithId(String sessionId) {
        this.service.hangUpCallWithId(sessionId);
    }

    @Override
    public boolean canMakeCall(String destAddress) {
        return this.service.canMakeCall(destAddress);
    }

    @Override
    public IMMTelSession getBackgroundCall() {
        // A null session from the service becomes null; otherwise each call builds a new wrapper,
        // so two calls for the same call return different objects.
        MMtelSession session = this.service.getBackgroundCall();
        if (session == null) {
            return null;
        }
        return new IMMTelSessionBinder(session);
    }

    @Override
    public IMMTelSession pullCall(String sessionId) {
        // Same null-or-new-wrapper rule as getBackgroundCall.
        MMtelSession session = this.service.pullCall(sessionId);
        if (session == null) {
            return null;
        }
        return new IMMTelSessionBinder(session);
    }

    @Override
    public IMMTelSession pullCallFromDialog(String dialogId) {
        MMtelSession session = this.service.pullCallFromDialog(dialogId);
        if (session == null) {
            return null;
        }
        return new IMMTelSessionBinder(session);
    }

    @Override
    public IMMTelSession getForegroundCall() {
        MMtelSession session = this.service.getForegroundCall();
        if (session == null) {
            return null;
        }
        return new IMMTelSessionBinder(session);
    }

    @Override
    public IMMTelSession getRingingCall() {
        MMtelSession session = this.service.getRingingCall();
        if (session == null) {
            return null;
        }
        return new IMMTelSessionBinder(session);
    }

    /**
     * Reuses old when it already wraps a session with the same id, otherwise wraps session anew; a
     * null session gives null whatever old is. Example: old wraps id A and session has id A, so
     * old is returned; if session has id B, a new wrapper for B is returned.
     */
    private IMMTelSessionBinder createIMMTelSession(MMtelSession session, IMMTelSessionBinder old) {
        if (session == null) {
            old = null;
        } else if (old == null || !old.getSessionId().equals(session.getSessionId())) {
            old = new IMMTelSessionBinder(session);
        }
        return old;
    }

    @Override
    public boolean hasBackgroundCall() {
        return this.service.hasBackgroundCall();
    }

    @Override
    public boolean hasForegroundCall() {
        return this.service.hasForegroundCall();
    }

    @Override
    public boolean hasRingingCall() {
        return this.service.hasRingingCall();
    }

    @Override
    public IMMTelSession getSessionWithId(String sessionId) {
        // Same null-or-new-wrapper rule, for a session looked up by id.
        MMtelSession session = this.service.getSessionWithId(sessionId);
        if (session == null) {
            return null;
        }
        return new IMMTelSessionBinder(session);
    }

    @Override
    public String[] getAllIds() {
        return this.service.getAllIds();
    }

    @Override
    public void rejectCall() {
        this.service.rejectCall();
    }

    @Override
    public boolean holdCallWithId(String sessionId) {
        return this.service.holdCallWithId(sessionId);
    }

    @Override
    public boolean unholdCallWithId(String sessionId) {
        return this.service.unholdCallWithId(sessionId);
    }

    @Override
    public int getCallState() {
        return this.service.getCallState();
    }

    @Override
    public boolean isCallOnHold(String sessionId) {
        return this.service.isCallOnHold(sessionId);
    }

    @Override
    public int getCallPrivacy() {
        return this.service.getCallPrivacy();
    }

    @Override
    public void setCallPrivacy(int privacy) {
        this.service.setCallPrivacy(privacy);
    }

    @Override
    public boolean acceptVideoOffer(String sessionId) {
        return this.service.acceptVideoOffer(sessionId);
    }

    @Override
    public boolean removeVideo(String sessionId) {
        return this.service.removeVideo(sessionId);
    }

    @Override
    public boolean holdVideoCallWithId(String sessionId) {
        return this.service.holdVideoCallWithId(sessionId);
    }

    @Override
    public boolean isVideoOnHold(String sessionId, boolean remoteHold) {
        return this.service.isVideoOnHold(sessionId, remoteHold);
    }

    @Override
    public boolean unholdVideoCallWithId(String sessionId) {
        return this.service.unholdVideoCallWithId(sessionId);
    }

    @Override
    public void cancelOutgoingOffer(String sessionId) {
        this.service.cancelOutgoingOffer(sessionId);
    }

    @Override
    public void rejectVideoOffer(String sessionId) {
        this.service.rejectVideoOffer(sessionId);
    }

    @Override
    public boolean canUnholdCall(String sessionId) {
        return this.service.canUnholdCall(sessionId);
    }

    @Override
    public void setSpeakerMode(boolean enabled) {
        this.service.setSpeakerMode(enabled);
    }

    @Override
    public void answerAsRegularCall() {
        this.service.answerAsRegularCall();
    }

    @Override
    public boolean canMergeCall(String sessionId, String telephoneidPart) {
        return this.service.canMergeCall(sessionId, telephoneidPart);
    }

    @Override
    public IMMTelSession mergeCall(String sessionId, String telephoneidPart) {
        try {
            // Any Exception from the merge or the wrapper is logged and becomes null, the same
            // result as when the service returns no merged session.
            MMtelSession mmtelUtility = this.service.mergeCall(sessionId, telephoneidPart);
            if (mmtelUtility == null) {
                return null;
            }
            return new IMMTelSessionBinder(mmtelUtility);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean addToConferenceCall(String callId, String dialogId) {
        return this.service.addToConferenceCall(callId, dialogId);
    }

    @Override
    public String[] getParticipants(String confId) {
        return this.service.getParticipants(confId);
    }

    @Override
    public void dropConfParticipant(String confId, String lineId) {
        this.service.dropConfParticipant(confId, lineId);
    }

    @Override
    public boolean isConferenceCall(String sessionId) {
        return this.service.isConferenceCall(sessionId);
    }

    @Override
    public ITasXdms getTasXdms() {
        // Each call wraps the service's current object in a new binder; nothing is cached between
        // calls.
        return new ITasXdmsBinder(this.service.getTasXdms());
    }

    @Override
    public boolean forwardCall(String sessionId, String dialedno, boolean onCancel) {
        return this.service.forwardCall(sessionId, dialedno, onCancel);
    }

    @Override
    public boolean addLineToCallGroup(String sessionId, String callgroup) {
        return this.service.addLineToCallGroup(sessionId, callgroup);
    }

    @Override
    public String[] getCallGroupLines() {
        return this.service.getCallGroupLines();
    }

    @Override
    public String[] getCallGroupLabels() {
        return this.service.getCallGroupLabels();
    }

    @Override
    public boolean removeLineFromCallGroup(String sessionId) {
        return this.service.removeLineFromCallGroup(sessionId);
    }

    @Override
    public String[] getCallGroupOngoingCalls() {
        return this.service.getCallGroupOngoingCalls();
    }

    @Override
    public IBroadworksSca getBroadworksSca() {
        // Same one-new-wrapper-per-call behavior as getTasXdms; getBroadworksFeatures below
        // follows it too.
        return new IBroadworksScaBinder(this.service.getBroadworksSca());
    }

    @Override
    public IBroadworksFeatures getBroadworksFeatures() {
        return new IBroadworksFeaturesBinder(this.service.getBroadworksFeatures());
    }

    @Override
    public void answerCallWithVideoMode(boolean speakerEnabled, int videoMode) {
        // Routes to the service's answerCall overload with an int mode rather than
        // answerCall(boolean, boolean); speakerEnabled stays the first argument.
        this.service.answerCall(speakerEnabled, videoMode);
    }

    @Override
    public void takeMediaCall(Intent mediaEventIntent) {
        this.service.takeMediaCall(mediaEventIntent);
    }

    @Override
    public void setAudioGain(int gain) {
        this.service.setAudioGain(gain);
    }

    @Override
    public int getAudioGain() {
        return this.service.getAudioGain();
    }

    @Override
    public IMMTelSession createConfCall(String[] addresses, int profileTime) {
        try {
            // Same failure rule as makeCall and mergeCall: an exception or a missing session gives
            // null.
            MMtelSession mmtelUtility = this.service.createConfCall(addresses, profileTime);
            if (mmtelUtility == null) {
                return null;
            }
            return new IMMTelSessionBinder(mmtelUtility);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean hasRtt(String sessionId) {
        return this.service.hasRtt(sessionId);
    }

    @Override
    public boolean sendRttTyped(String sessionId, String text) {
        return this.service.sendRttTyped(sessionId, text);
    }

    @Override
    public DialogInfo[] getDialogInfos() {
        return this.service.getDialogInfos();
    }

    @Override
    public boolean handleDialString(String dialString) {
        return this.service.handleDialString(dialString);
    }

    @Override
    public boolean isVoiceToVideoUpgradePossible(String sessionId) {
        return this.service.isVoiceToVideoUpgradePossible(sessionId);
    }

    @Override
    public int getCodecSource(int codecType) {
        return this.service.getCodecSource(codecType);
    }

    @Override
    public boolean giveCodecOwnershipToStack(int codecType, String codecName) {
        return this.service.giveCodecOwnershipToStack(codecType, codecName);
    }

    @Override
    public boolean isCSCallActive() {
        return this.service.isCSCallActive();
    }

    @Override
    public boolean isCallInCall() {
        return this.service.isCallInCall();
    }

    @Override
    public boolean isCallIdle() {
        return this.service.isCallIdle();
    }

    @Override
    public boolean isCallRinging() {
        return this.service.isCallRinging();
    }

    @Override
    public void prepareVideo(String sessionId, Surface local, Surface remote) {
        // The interface's prepareVideo maps to the service's prepareVideoViews; the session id and
        // both surfaces pass through unchanged.
        this.service.prepareVideoViews(sessionId, local, remote);
    }

    @Override
    public void setDisplaySurface(Surface remote) {
        // Sets only the remote surface; the local one is given per camera through
        // setCameraSurface.
        this.service.setDisplaySurface(remote);
    }

    @Override
    public void setCameraSurface(int cameraId, Surface local) {
        this.service.setCameraSurface(cameraId, local);
    }

    @Override
    public void offerVideo(String sessionId) {
        this.service.offerVideo(sessionId);
    }
}
