/*
 * Keeps one process-wide handler that wraps the telephony service for placing, answering, holding,
 * resuming and hanging up calls, and tracks each session's state. The constructor registers it for
 * telephony, session and call events through DeviceController, so initialize must run before
 * getInstance returns anything and release must run to unregister it. Each session event is
 * handled here first: it plays tones, refreshes notification-bar entries, completes pending divert
 * transfers and switches the proximity wake lock. The event is then passed on to screens that
 * registered through addSessionListener, which are held only by weak reference. Conference
 * participants, dialog info and ongoing file-transfer ids are also kept here, each refreshed from
 * its own callback.
 */
package com.meldevo.portal.controllers;

import com.meldevo.beam.app.BeamApp;
import aa.com.summit.beam.controllers.DialerInCallController;
import aa.com.summit.beam.controllers.NotificationBarController;
import aa.com.summit.beam.controllers.LineManager;
import aa.com.summit.beam.home.SettingsManager;
import aa.com.summit.beam.models.RemoteCallerEntry;
import aa.com.summit.beam.utils.AvatarUtils;
import com.meldevo.beam.utils.ScreenType;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.android.OblafenView;
import com.meldevo.utils.Log;
import com.meldevo.utils.SharedTimer;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.PowerManager;
import android.support.v4.app.Fragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import oblafen.OblafenException;
import oblafen.media.MediaOutput;
import oblafen.media.VideoCapture;
import oblafen.mmtel.MMtelListener;
import oblafen.mmtel.MMtelSession;
import oblafen.telephony.DialogInfo;
import oblafen.telephony.TelephonyService;
import oblafen.telephony.TelephonyServiceListener;
import oblafen.videoshare.CallListener;
import oblafen.videoshare.VideoShareService;

/**
 * In charge of handling session creation and keeping track of session states
 */
public class VoiceCallHandler implements MMtelListener, TelephonyServiceListener,
        CallListener {

    /**
     * Holds WeakReference wrappers, never the listeners themselves, so a registered screen can be
     * garbage collected without removing itself; addSessionListener, removeSessionListener and
     * getListeners all synchronize on this handler to guard the list.
     */
    private final ArrayList sessionListeners = new ArrayList(3);

    /**
     * Set only by initialize and cleared by release, so getInstance returns null before the first
     * initialize and after release.
     */
    private static VoiceCallHandler instance = null;

    private int sessionFlags = -1;

    private int transferMode = -1;

    /**
     * Sound passed to playSound when an outgoing call terminates with response code 486 or 603.
     */
    private int busyStatusCode = -1;

    private int videoMode = -1;

    /**
     * Sound played by default when a session that had been active terminates, unless a divert is
     * pending.
     */
    private int defaultStatusCode = -1;

    /**
     * Replaces defaultStatusCode as the termination sound when isBusyStatus matches the response
     * code; the value -1 turns the replacement off.
     */
    private int fallbackStatusCode = -1;

    /**
     * configure reads the custom hold-music preference only when this index is greater than -1.
     */
    private int holdMusicIndex = -1;

    /**
     * Set either by configure from preferences or directly by setHoldMusicUri; configure leaves it
     * untouched when the preference holds no URI.
     */
    private Uri holdMusicUri = null;

    /**
     * Created lazily by startProximitySensor and reset to null by stopProximitySensor, so null
     * means no wake lock is currently owned here.
     */
    private PowerManager.WakeLock proximityWakeLock;

    /**
     * Overwritten by every conference event, whatever its event code.
     */
    private String conferenceId;

    /**
     * URIs added by onConfCallEvent; only sip: or tel: URIs are added, and a URI already present
     * is not added twice.
     */
    private final ArrayList conferenceParticipants = new ArrayList();

    /**
     * Replaced as a whole by each dialog subscribe event.
     */
    private DialogInfo[] dialogInfos;

    /**
     * Cleared and refilled from the file-transfer service on every telephony state change.
     */
    private final ArrayList ongoingTransfers = new ArrayList(3);

    /**
     * Set when a diverted video call is hung up so that the next terminated event of an active
     * session skips the termination tone; that event clears it again.
     */
    private boolean divertPending;

    /**
     * Set together with divertPending on a video divert; checkSessionState clears it when video
     * retry is disabled and a new session is not terminated.
     */
    private boolean divertedVideoPending;

    /** True while the video offer being accepted is a two-way video call, false for a video share. */
    private boolean videoCallMode;

    /**
     * At most one divert transfer is tracked; a second divert before the first finishes overwrites
     * it.
     */
    private PendingTransfer pendingTransfer;

    /**
     * Each registration made here has a matching removal in unregisterListeners, so a new event
     * type added here must also be removed there.
     */
    private VoiceCallHandler(Context c) {
        DeviceController.getInstance().getListener().addTelephonyListener((TelephonyServiceListener) this);
        DeviceController.getInstance().getListener().addMmtelListener((MMtelListener) this);
        DeviceController.getInstance().getListener().addCallListener(this);
    }

    /**
     * DeviceController must already have its listener set up, because the constructor registers
     * through it immediately.
     */
    public static void initialize(Context c) {
        instance = new VoiceCallHandler(c);
    }

    public static VoiceCallHandler getInstance() {
        return instance;
    }

    /**
     * The listeners are unregistered before the reference is dropped so the released handler stops
     * receiving events; a second call does nothing because instance is already null.
     */
    public static void release() {
        if (instance != null) {
            instance.unregisterListeners();
            instance = null;
        }
    }

    private void unregisterListeners() {
        DeviceController.getInstance().getListener().removeTelephonyListener((TelephonyServiceListener) this);
        DeviceController.getInstance().getListener().removeMmtelListener((MMtelListener) this);
        DeviceController.getInstance().getListener().removeCallListener(this);
    }

    public void reset() {
    }

    /**
     * Check if a call can be made by the device.
     *
     * @return true=the call can be made, false=the call cannot be made.
     */
    public boolean canMakeCall2() {
        return getCallService().canMakeCall(null);
    }

    /**
     * @return true if the call is put on hold, false if resumed
     */
    public boolean toggleHold(MMtelSession session) {
        // Hold state is read before acting. Example: held call and canUnhold false returns true
        // (still held) and changes nothing; held call and canUnhold true is unheld and returns
        // false; an active call is held and returns true.
        boolean isOnHold = isCallOnHold2(session);
        String sessionId = session.getSessionId();
        Log.debug(new Object[]{"VoiceCallHandler: toggleHold: isCallOnHold: ", isOnHold, " sessionId: ", sessionId});
        if (isOnHold) {
            boolean canUnhold = getCallService().canUnholdCall(sessionId);
            Log.debug(new Object[]{"VoiceCallHandler: toggleHold: canUnhold: ",
                    canUnhold});
            if (!canUnhold) {
                return isOnHold;
            } else {
                getCallService().unholdCallWithId(sessionId);
            }
        } else {
            getCallService().holdCallWithId(session.getSessionId());
        }
        return !isOnHold;
    }

    /**
     * All seven settings are overwritten together on each call; only the hold-music URI depends on
     * a value read here.
     */
    public void configure(int sessionFlags,
                          int transferMode,
                          int busyStatusCode,
                          int videoMode,
                          int defaultStatusCode,
                          int holdMusicIndex,
                          int fallbackStatusCode) {
        this.sessionFlags = sessionFlags;
        this.transferMode = transferMode;
        this.busyStatusCode = busyStatusCode;
        this.videoMode = videoMode;
        this.defaultStatusCode = defaultStatusCode;
        this.holdMusicIndex = holdMusicIndex;
        this.fallbackStatusCode = fallbackStatusCode;
        // load hold music uri
        if (holdMusicIndex > -1) {
            Context context = UIController.getAppContext();
            String soundUri = PreferencesController.getPreference(context, "SETTINGS_CUSTOM_MUSIC_ON_HOLD_URI", "");
            // holdMusicUri is replaced only when the stored preference is non-empty; otherwise the
            // earlier URI stays.
            if (!soundUri.equals("")) {
                holdMusicUri = Uri.parse(soundUri);
            }
        }
    }

    public void hangUpCall(String sessionId) {
        try {
            // Any failure from the telephony service is printed and swallowed, so callers never
            // learn that the hang-up failed.
            getCallService().hangUpCallWithId(sessionId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void declineInvitation() {
        Log.debug(new Object[]{"VoiceCallHandler: declineInvitation"});
        getCallService().rejectCall();
    }

    public void acceptInvitation(boolean accepAsVoiceOnly) {
        Log.debug("VoiceCallHandler: acceptInvitation: acceptAsVoiceOnly=", accepAsVoiceOnly);

        // The voice-only flag is passed through as the second answerCall argument; the first
        // argument is fixed.
        getCallService().answerCall(false, accepAsVoiceOnly);

    }

    public void setVideoCallMode(boolean videoCallMode) {
        Log.debug("VoiceCallHandler: setVideoCallMode: videoCallMode=", videoCallMode);
        this.videoCallMode = videoCallMode;
    }

    public void acceptInvitationSilently(boolean canTerminateHandset) {
        Log.debug(new Object[]{"VoiceCallHandler: acceptInvitationSilently"});
    }

    public void hangUpForeground() {
        // hangUpSession ignores null, so with no foreground call this does nothing.
        hangUpSession(getForegroundCall2());
    }

    public void hangUpSession(MMtelSession session) {
        if (session != null) {
            getCallService().hangUpCallWithId(session.getSessionId());
        }
    }

    public MMtelSession getForegroundCall2() {
        // This and the following session getters return null or false when no telephony service is
        // available instead of failing, so UI code can call them before the client is ready.
        if (getCallService() == null) {
            return null;
        }
        return getCallService().getForegroundCall();
    }

    public MMtelSession getBackgroundCall2() {
        if (getCallService() == null) {
            return null;
        }
        return getCallService().getBackgroundCall();
    }

    public MMtelSession getRingingCall2() {
        if (getCallService() == null) {
            return null;
        }
        return getCallService().getRingingCall();
    }

    public boolean hasBackgroundCall2() {
        if (getCallService() == null) {
            return false;
        }
        return getCallService().hasBackgroundCall();
    }

    public boolean hasForegroundCall2() {
        if (getCallService() == null) {
            return false;
        }
        return getCallService().hasForegroundCall();
    }

    public MMtelSession getSessionWithId2(String id) {
        if (getCallService() == null) {
            return null;
        }
        return getCallService().getSessionWithId(id);
    }

    /**
     * Finds the foreground or background session whose remote user part matches,
     * or the first session matching the remote uri.
     */
    public MMtelSession findSessionByRemoteUri(String remoteUri) {
        // Nothing is matched when no client exists. With matchSessionByUserPart set, remoteUri
        // must equal the user part of a session URI exactly, and only the foreground then the
        // background call are tried; otherwise the suffix match of getSessionsByRemoteUri over all
        // sessions is used and its first hit returned.
        if (DeviceController.hasClient()) {
            if (BeamApp.getClientSettings().matchSessionByUserPart) {
                MMtelSession session = getCallService().getForegroundCall();
                if (session != null) {
                    try {
                        String sessionRemoteUri = session.getRemoteURI();
                        // A URI that fails to parse on one candidate is logged and the search
                        // continues with the next candidate.
                        if (remoteUri.equals(new oblafen.Uri(sessionRemoteUri).getUsername())) {
                            return session;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                session = getCallService().getBackgroundCall();
                if (session != null) {
                    try {
                        String sessionRemoteUri = session.getRemoteURI();
                        if (remoteUri.equals(new oblafen.Uri(sessionRemoteUri).getUsername())) {
                            return session;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                MMtelSession[] sessions = getSessionsByRemoteUri(remoteUri);
                if (sessions != null && sessions.length > 0) {
                    return sessions[0];
                }
            }
        }
        return null;
    }

    public static TelephonyService getCallService() {
        return DeviceController.getInstance().getTelephonyService();
    }

    public boolean isInCall() {
        boolean isInCall = false;
        // Reports false when no client exists, without touching the telephony service.
        if (DeviceController.hasClient()) {
            isInCall = getCallService().isCallInCall();
        }
        return isInCall;
    }

    public synchronized void addSessionListener(MMtelListener sessionListener) {
        // Registering the same listener object twice keeps one entry; the loop that follows only
        // logs every current entry, with cleared references showing as null.
        boolean added = addWeakListener(sessionListeners, sessionListener);
        Log.debug(new Object[]{"VoiceCallHandler: addMMtelSessionListener: -----", added, " sessionListener =", sessionListener});
        for (Iterator i = sessionListeners.iterator(); i.hasNext(); ) {
            WeakReference t = (WeakReference) i.next();
            try {
                Log.debug(new Object[]{"VoiceCallHandler: listener: ", t.get()});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.debug(new Object[]{"VoiceCallHandler: addMMtelSessionListener: -----", added, " sessionListener =", sessionListener});
    }

    public synchronized void removeSessionListener(MMtelListener sessionListener) {
        // Every entry that refers to this listener is removed, not only the first.
        boolean removed = removeWeakListener(sessionListeners, sessionListener);
        Log.debug(new Object[]{"VoiceCallHandler: removeMMtelSessionListener: ----- removed= ", removed, " sessionListener =", sessionListener});
        for (Iterator i = sessionListeners.iterator(); i.hasNext(); ) {
            WeakReference t = (WeakReference) i.next();
            try {
                Log.debug(new Object[]{"VoiceCallHandler: listener: ", t.get()});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.debug(new Object[]{"VoiceCallHandler: removeMMtelSessionListener: ----- removed= ", removed, " sessionListener =", sessionListener});
    }

    public MMtelSession createSession(String number, String subject,
                                      boolean withVideo,
                                      String extra)
            throws OblafenException {
        // Same as the five-argument overload with no additions.
        return createSession(number, subject, withVideo, extra, null);
    }

    public MMtelSession createSession(String number, String subject,
                                      boolean withVideo,
                                      String extra,
                                      String[] additions)
            throws OblafenException {
        Log.debug("VoiceCallHandler: createSession: to=", number, " subject : ", subject);
        MMtelSession session = null;
        try {
            // A session returned here is checked at once, because it may already have terminated
            // before any listener saw it.
            session = getCallService().makeCall(number, subject, withVideo, extra, additions);
            Log.debug("VoiceCallHandler: createSession: session=", session);
            if (session != null) {
                checkSessionState(session);
            }
        } catch (OblafenException e) {
            //switch to native dialer if enabled and call cannot be made over the operator network
            final BeamApp app = BeamApp.getInstance();
            // When makeCall throws and native-dialer fallback is enabled, the number is dialed
            // natively and the method returns null instead of a session; without fallback the
            // exception reaches the caller.
            if (app != null && app.isNativeDialerFallbackEnabled()) {
                Log.debug(new Object[]{"VoiceCallHandler: createSession: make call with native"});
                AvatarUtils.dialNatively(UIController.getCurrentActivity(), number);
            } else {
                throw e;
            }
        }
        return session;
    }

    public MMtelSession createVideoSession(String number, Object videoControl, String extra)
            throws OblafenException {
        Log.debug("VoiceCallHandler: createVideoSession: to=", number, ", localUri=", extra);
        TelephonyService callService = getCallService();
        // Unlike createSession there is no native-dialer fallback; an OblafenException from
        // makeVideoCall goes straight to the caller.
        MMtelSession session = callService.makeVideoCall(number, extra);
        checkSessionState(session);
        return session;
    }

    public MMtelSession createConferenceSession(String[] participants,
                                                Object videoControl,
                                                String extra) {
        Log.debug(new Object[]{"VoiceCallHandler: createVideoSession"});
        TelephonyService callService = getCallService();
        MMtelSession session = callService.createConfCall(participants, 3);
        // Same post-creation check as the other creators, so a conference that terminated at once
        // is still reported.
        checkSessionState(session);
        return session;
    }

    /**
     * @param session new session
     * @return true if the session is still valid
     */
    private boolean checkSessionState(MMtelSession session) {
        boolean isOk = false;
        // State 2 is treated as terminated, following the comment below; every other state counts
        // as a live session and yields true.
        int state = session.getState();
        switch (state) {
            case 2:
                // Since we are adding the listener and checking for the current session status, 
                // we might miss on the session terminated event while adding the listener.
                // In such cases, we make sure to handle the terminated event here.
                Log.debug(new Object[]{"VoiceCallHandler: addListenerAndCheckStatus: misssed on session terminated event"});
                // Replays the terminated transition through onSessionStateChanged so tones,
                // notifications and listeners still see it when the real event fired before the
                // session was returned.
                onSessionStateChanged(session.getSessionId(), state);
                break;
            default:
                // we need a way to notify of video state change
                // since we won't know exactly when the call launch screen bitmap 
                // will be ready and we accept the video offer
                // workaround is to stop retrying when status is not terminated
                if (!DeviceController.isVideoRetryEnabled()) {
                    // With video retry disabled, any new non-terminated session clears the flag,
                    // so it can only outlive a session creation while retry is enabled.
                    if (divertedVideoPending) {
                        divertedVideoPending = false;
                    }
                }
                isOk = true;
                break;
        }
        return isOk;
    }

    public void offerVideo(VideoCapture videoCapture, MediaOutput mediaOutput)
            throws OblafenException {
        Log.debug(new Object[]{"VoiceCallHandler: offerVideo"});
        // Video can be offered only on the foreground call; with none, an IllegalStateException is
        // thrown rather than an OblafenException.
        MMtelSession session = getForegroundCall2();
        if (session == null) {
            throw new IllegalStateException("No active session");
        }
        session.offerVideo(videoCapture, mediaOutput);
    }

    /**
     * Example: a divert records original A and new call B. B reaching state 1 hangs up A and
     * clears the record; B reaching any other non-zero state clears it without hanging up; state 0
     * keeps waiting. If A reaches state 2 first, the record is dropped so B no longer hangs up
     * anything.
     */
    private void handlePendingCallTransfers(String sessionId, int newState) {
        // in case of transfers, check if sessions match
        if (pendingTransfer != null) {
            if (sessionId.equals(pendingTransfer.newSessionId)) {
                // if transfer is completed we can now hang up 
                if (newState == 1) {
                    Log.info(new Object[]{"VoiceCallHandler: handlePendingCallTransfers: transfer completed, " +
                            "hanging up original call"});
                    getCallService().hangUpCallWithId(pendingTransfer.originalSessionId);
                }
                if (newState != 0) {
                    pendingTransfer = null;
                }
                // if original session terminated
            } else if (sessionId.equals(pendingTransfer.originalSessionId)) {
                if (newState == 2) {
                    // reset
                    pendingTransfer = null;
                }
            }
        }
    }

    @Override
    public void onSessionStateChanged(String sessionId, int newState) {
        try {
            // The session is null if the id is unknown; session-specific steps are then skipped
            // and listeners are still notified.
            MMtelSession session = getSessionWithId2(sessionId);
            Log.debug(new Object[]{
                    "VoiceCallHandler: onSessionStateChanged: newState=", newState, ", statusCode=",
                    session != null ? session.getResponseStatusCode() : null,
                    ", isIncoming=", session != null ? session.isIncoming() : null
            });

            // Any looping sound is stopped on every transition, not only on termination.
            SoundEffectController.getInstance().stopSoundInLoop(-100);
            // Transfer bookkeeping runs in its own try so a failure there cannot stop the tones
            // and listener notifications that follow.
            if (sessionId != null) {
                try {
                    handlePendingCallTransfers(sessionId, newState);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (newState == 2) {
                // The termination tone plays only for a session that had been active; a divert
                // consumes divertPending instead of playing it.
                if (session != null && session.hasBeenActive()) {
                    // don't play ending sound for a diverted session
                    if (divertPending) {
                        divertPending = false;
                    } else {
                        // play session terminated tone
                        int statusCode = session.getResponseStatusCode();
                        int terminationSound = defaultStatusCode;
                        // Example: defaultStatusCode 5, fallbackStatusCode 7, response 10001 plays
                        // 7; with fallbackStatusCode -1 the tone stays 5; any other response code
                        // also plays 5.
                        if (isBusyStatus(statusCode)) {
                            if (fallbackStatusCode != -1) {
                                terminationSound = fallbackStatusCode;
                            }
                        }
                        SoundEffectController.getInstance().playSoundOnVoiceStream(terminationSound);
                    }
                }
                // Only outgoing calls get feedback by response code: 415 and 403 post a message
                // task to the UI handler, while 486 and 603 play the busy sound and refresh state
                // directly.
                if (session != null && !session.isIncoming()) {
                    int status = session.getResponseStatusCode();
                    if ((status == 415)) {
                        UIController.getHandler().post(new ShowMessageTask(this, status));
                    } else if ((status == 486) || (status == 603)) {
                        SoundEffectController.getInstance().playSound(busyStatusCode);
                        UIController.notifyStateD();
                    } else if (status == 403) {
                        UIController.getHandler().post(new ShowReasonTask(this, session, status));
                    }
                }
                // The call left in the foreground after the termination decides what the
                // notification bar shows next.
                MMtelSession currentSession = getForegroundCall2();
                NotificationBarController noticationMgr = NotificationBarController.getInstance();
                if (currentSession != null) {

                    // handle pending notification
                    RemoteCallerEntry remoteEntry = LineManager.getInstance().getSecondaryCallModel();
                    // A waiting secondary caller entry is promoted to an on-hold or active
                    // notification, matching the remaining call's hold state, and then cleared so
                    // it is shown only once.
                    if (remoteEntry != null) {
                        if (isCallOnHold2(currentSession)) {
                            noticationMgr.showOnHoldNotification(UIController.getAppContext(), remoteEntry, isVideoCall(currentSession));
                        } else {
                            noticationMgr.showActiveCallNotification(UIController.getAppContext(), remoteEntry, isVideoCall(currentSession));
                        }
                        LineManager.getInstance().setSecondaryCallModel((RemoteCallerEntry) null);
                    }
                    final DialerInCallController inCallController = DialerInCallController.getInstance();
                    // A shown in-call dialer screen is hidden when its remote URI no longer
                    // matches the remaining call.
                    if ((inCallController.isShown())) {
                        if (!currentSession.getRemoteURI().equals(inCallController.getRemoteUri())) {
                            inCallController.setShown(false);
                        }
                    }
                } else {
                    // With no remaining foreground call the in-call notification is removed.
                    noticationMgr.clearInCallNotification(UIController.getAppContext());
                }
                noticationMgr.refreshCallStatusBar(0);

                // Feedback is considered only when enabled in client settings; any failure in this
                // block, including a probability string that does not parse as a float, is caught
                // so it cannot affect call handling.
                if ((BeamApp.getClientSettings() != null) && (BeamApp.getClientSettings().callFeedbackEnabled)) {
                    try {
                        final Context context= BeamApp.getInstance().getApplicationContext();
                        boolean isCallInCall = isInCall();
                        long duration = session.getDuration();
                        Log.info(new Object[]{"VoiceCallHandler: onSessionStateChanged: remoteuri=", session.getRemoteURI(), ", sessionId", session.getSessionId(), ", isCurrentInCall=", isCallInCall, ", duration=", duration});

                        // Only calls with a positive duration qualify, and only once no call is
                        // still in progress.
                        if ((duration > 0) && ( !isCallInCall)) {
                            try {
                                String feedbackRating = DeviceController.getInstance().getConfig("Cap.RateCallProbability");
                                boolean neverShow = PreferencesController.getBooleanPreference(context, "USER_PREF_CALL_FEEDBACK_NO_REMIND", false);
                                Log.debug(new Object[]{"VoiceCallHandler: onSessionStateChanged: callRating=", feedbackRating, "neverShow=", neverShow});

                                if ((feedbackRating != null) && (!neverShow)) {
                                    Float probability = Float.valueOf(Float.parseFloat(feedbackRating));

                                    // Example: a probability of 0.25 passes on about one
                                    // qualifying call in four, since nextFloat returns a value
                                    // from 0 up to but excluding 1.
                                    if ((new Random()).nextFloat() <= probability.floatValue()) {
                                        if (getCallService().isCallIdle()) {
                                            Log.debug(new Object[]{"VoiceCallHandler: openFeedback"});
                                        }

                                    }

                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Throwable e) {
                        // feedback should not have any effect on the applicaiton
                        e.printStackTrace();
                    }
                }
                UIController.notifyStateD();
            }
            // Registered listeners are told about every transition after the local handling above;
            // each listener runs in its own try so one failure cannot skip the rest.
            MMtelListener[] listeners = getListeners();
            for (int i = 0; i < listeners.length; i++) {
                MMtelListener listener = listeners[i];
                if (listener != null) {
                    try {
                        Log.debug(new Object[]{"VoiceCallHandler: onSessionStateChanged : listener=" + listener});
                        listener.onSessionStateChanged(sessionId, newState);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }
            // notifyStateE runs only after every listener has seen the terminated state.
            if (newState == 2) {
                UIController.notifyStateE();
            }
            // The proximity wake lock is re-evaluated on every transition, since hold, video and
            // call state may all have changed.
            updateProximitySensor();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onVideoAccepted(String sessionId) {
        // Works on a snapshot array, so a listener may add or remove listeners while being
        // notified.
        MMtelListener[] listeners = getListeners();
        for (int i = 0; i < listeners.length; i++) {
            MMtelListener listener = listeners[i];
            if (listener != null) {
                try {
                    listener.onVideoAccepted(sessionId);
                } catch (Throwable t) {
                    Log.logException(t, new String[]{"VoiceCallHandler: exception in listener"});
                }
            }
        }
    }

    @Override
    public void onVideoOffered(String sessionId, int videoMediaType) {
        // The offer is routed by what is on screen: if the video in-call fragment is not added and
        // visible, UIController switches screens and listeners are not told; only when that screen
        // is visible do the listeners receive the offer.
        Fragment videoFragment = SettingsManager.getInstance().findFragment(ScreenType.VIDEO_INCALL.name());

        boolean isVideoCallScreenVisible = false;

        if((videoFragment != null) && (videoFragment.isAdded()) && (videoFragment.isVisible())) {
            isVideoCallScreenVisible = true;
        }

        //check if we are showing video call screen
        Log.debug("VoiceCallHandler: onVideoOffered: videoMediaType=", videoMediaType,
                ", isVideoCallScreenVisible=", isVideoCallScreenVisible);

        if (!isVideoCallScreenVisible) {
            //switch to video screen
            UIController.notifySession(getSessionWithId2(sessionId), videoMediaType);

        } else {
            MMtelListener[] listeners = getListeners();
            for (int i = 0; i < listeners.length; i++) {
                MMtelListener listener = listeners[i];
                if (listener != null) {
                    try {
                        listener.onVideoOffered(sessionId, videoMediaType);
                    } catch (Throwable t) {
                        Log.logException(t, new String[]{"VoiceCallHandler: exception in listener"});
                    }
                }
            }
        }
    }

    @Override
    public void onVideoRejected(String sessionId) {
        MMtelListener[] listeners = getListeners();
        for (int i = 0; i < listeners.length; i++) {
            MMtelListener listener = listeners[i];
            try {
                listener.onVideoRejected(sessionId);
            } catch (Throwable t) {
                Log.logException(t, new String[]{"VoiceCallHandler: exception in listener"});
            }
        }
    }

    @Override
    public void onVideoRemoved(String sessionId, int videoMediaType) {
        MMtelListener[] listeners = getListeners();
        for (int i = 0; i < listeners.length; i++) {
            MMtelListener listener = listeners[i];
            if (listener != null) {
                try {
                    listener.onVideoRemoved(sessionId, videoMediaType);
                } catch (Throwable t) {
                    Log.logException(t, new String[]{"VoiceCallHandler: exception in listener"});
                }
            }
        }
    }

    @Override
    public void onCallHealthChanged(String sessionId, int callHealthState) {
        MMtelListener[] listeners = getListeners();
        for (int i = 0; i < listeners.length; i++) {
            MMtelListener listener = listeners[i];
            if (listener != null) {
                try {
                    listener.onCallHealthChanged(sessionId, callHealthState);
                } catch (Throwable t) {
                    Log.logException(t, new String[]{"VoiceCallHandler: exception in listener"});
                }

            }
        }
    }

    @Override
    public void onCallPropertiesChanged(String sessionId) {

        Log.debug(new Object[]{"VoiceCallHandler", " : onCallPropertiesChanged"});

        MMtelListener[] listeners = getListeners();
        for (int i = 0; i < listeners.length; i++) {
            MMtelListener listener = listeners[i];
            if (listener != null) {
                try {
                    listener.onCallPropertiesChanged(sessionId);
                } catch (Throwable t) {
                    Log.logException(t, new String[]{"VoiceCallHandler: exception in listener"});
                }
            }
        }

        // After the listeners, the notification bar is recomputed from the foreground call: audio
        // calls count as held via isCallOnHold2, video calls via isVideoOnHold.
        MMtelSession session = getForegroundCall2();
        boolean isHolded = false;
        boolean isVideoCall = isVideoCall(session);
        
        if((session != null) && (!isVideoCall) && (isCallOnHold2(session))){
        	isHolded = true;
        }
        
        boolean isVideoHolded = false;
        if((session != null) && (isVideoCall) && getCallService().isVideoOnHold(session.getSessionId(), false)) {
            isVideoHolded = true;
        }        	

        // check if notification bar needs update
        RemoteCallerEntry remoteEntry = LineManager.getInstance().getCallModel();
        if (remoteEntry != null) {
            final NotificationBarController noticationMgr = NotificationBarController.getInstance();
            // Example: a video call whose video is on hold shows the on-hold notification; an
            // unheld audio call, or no foreground call at all, shows the active notification.
            // Nothing is shown when there is no call model.
            if (!isHolded && !isVideoHolded) {
                noticationMgr.showActiveCallNotification(UIController.getAppContext(), remoteEntry, isVideoCall);
            } else {
                noticationMgr.showOnHoldNotification(UIController.getAppContext(), remoteEntry, isVideoCall);
            }
        }

    }

    /**
     * Snapshots the weak list under the lock; slots whose referents were collected stay null, so
     * every caller must skip null entries. Cleared references are not pruned from sessionListeners
     * here.
     */
    private synchronized MMtelListener[] getListeners() {
        int size = sessionListeners.size();
        MMtelListener[] lst = new MMtelListener[sessionListeners.size()];
        for (int i = 0; i < size; i++) {
            try {
                MMtelListener listener = (MMtelListener) ((WeakReference) sessionListeners.get(i)).get();
                if (listener != null) {
                    lst[i] = listener;
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return lst;
    }

    @Override
    public void onRttReceivedEvent(String sessionId, String rttMessage) {
    }

    @Override
    public void onTelephonyStateChanged(int telState) {
        Log.debug(new Object[]{"VoiceCallHandler: onTelephonyStateChanged: state=", telState});

        // The ongoing file-transfer list is refreshed on every telephony state change before
        // anything else.
        loadOngoingFileTransfers();

        final TelephonyService callService = getCallService();
        // An idle service means no call remains, so the in-call notification is removed.
        if (callService.isCallIdle()) {
            NotificationBarController noticationMgr = NotificationBarController.getInstance();
            if (noticationMgr != null) {
                noticationMgr.clearInCallNotification(UIController.getAppContext());
            }

        }
        // For a ringing call, an existing foreground call leads to notifyStateC; otherwise the
        // ringing caller's URI is handed to notifyString.
        if (callService.isCallRinging()) {

            final DeviceController dc = DeviceController.getInstance();

            final TelephonyService ts = dc.getTelephonyService();
            // Check pending call sessions
            MMtelSession session = ts.getRingingCall();
            if (ts.hasForegroundCall()) {
                UIController.notifyStateC();
            } else {
                UIController.notifyString(session.getRemoteURI());
            }
        } else if (getCallService().isCallIdle()) {
            SoundEffectController.getInstance().stopSoundInLoop(-100);
        }
        // The screen lock held for a call is released once the service is idle.
        if (getCallService().isCallIdle()) {
            UIController.releaseScreenLock();
        }
        updateProximitySensor();
    }

    /**
     * Returns false when both the incoming and outgoing video-share states are 2, and also when
     * reading them fails; any other combination returns true.
     */
    private boolean hasActiveCall() {
        try {
            VideoShareService videoShareService = DeviceController.getInstance().getVideoShareService();
            if ((videoShareService.getIncomingState() == 2) && (videoShareService.getOutgoingState() == 2)) {
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The proximity lock is wanted only during a call whose foreground session is not video, is in
     * state 1, and for which hasActiveCall returns false; every other case releases it.
     */
    private void updateProximitySensor() {
        try {
            boolean isProximitySensorEnabled = false;
            if (getCallService().isCallInCall()) {
                MMtelSession session = getForegroundCall2();
                if (session != null) {
                    boolean isVideo = isVideoCall(session);
                    int state = session.getState();
                    isProximitySensorEnabled = !isVideo && (state == 1) && !hasActiveCall();
                }
            }
            if (isProximitySensorEnabled) {
                startProximitySensor();
            } else {
                stopProximitySensor();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void acceptVideoOffer(MMtelSession session, VideoCapture videoCapture, MediaOutput mediaOutput)
            throws OblafenException {
        // The third argument is always true here; callers cannot change it.
        session.acceptVideoOffer(videoCapture, mediaOutput, true);
    }

    public boolean isVideoCall(MMtelSession session) {
        boolean isVideoCall = false;
        try {
            if ((session != null)) {
                // Any non-zero video media type counts as video; a null session or a failure
                // reading the type gives false.
                isVideoCall = session.getVideoMediaType() != 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isVideoCall;
    }

    /**
     * Without a client this returns false; with a client the session must be non-null, since its
     * id is read without a check.
     */
    public boolean isCallOnHold2(MMtelSession session) {
        if (DeviceController.hasClient()) {
            return getCallService().isCallOnHold(session.getSessionId());
        } else {
            return false;
        }
    }

    /**
     * Returns null when remoteUri is null or has no user part, otherwise an array that may be
     * empty. User parts match when the longer one ends with the shorter.
     */
    public MMtelSession[] getSessionsByRemoteUri(String remoteUri) {
        Log.debug(new Object[]{"VoiceCallHandler: getAllSessionWithRemoteUri: remoteUri =", remoteUri});
        MMtelSession[] result = null;
        if (remoteUri != null) {
            String userPart = new oblafen.Uri(remoteUri).getUsername();
            if (userPart != null) {
                String[] sessionIds = DeviceController.getInstance().getTelephonyService().getAllIds();
                Log.debug(new Object[]{"VoiceCallHandler: getAllSessionWithRemoteUri: sessionIds =", sessionIds == null ? 0 : sessionIds.length});

                ArrayList<MMtelSession> foundSessions = new ArrayList<MMtelSession>();
                for (String sessionId : sessionIds) {
                    MMtelSession session = DeviceController.getInstance().getTelephonyService().getSessionWithId(sessionId);
                    if (session != null) {
                        try {
                            String sessionRemoteUri = session.getRemoteURI();
                            Log.debug(new Object[]{"VoiceCallHandler: getAllSessionWithRemoteUri: session.getRemoteURI()= ", sessionRemoteUri});
                            String sessionUserPart = new oblafen.Uri(sessionRemoteUri).getUsername();
                            String longer = null;
                            String shorter = null;
                            // Example: "5551234" against a session user part "+15551234" matches
                            // because the longer ends with the shorter; with equal lengths the
                            // test reduces to exact equality.
                            if (sessionUserPart.length() > userPart.length()) {
                                longer = sessionUserPart;
                                shorter = userPart;
                            } else if (sessionUserPart.length() < userPart.length()) {
                                longer = userPart;
                                shorter = sessionUserPart;
                            } else {
                                longer = sessionUserPart;
                                shorter = userPart;
                            }
                            if (longer.endsWith(shorter)) {
                                foundSessions.add(session);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                result = foundSessions.toArray(new MMtelSession[foundSessions.size()]);
                Log.debug(new Object[]{"VoiceCallHandler: getAllSessionWithRemoteUri: result =", result == null ? 0 : result.length});
            }
        }
        return result;
    }

    /**
     * Resume a given call if possible
     */
    public boolean resumeCall(MMtelSession session) {
        // Audio hold is checked before video hold, and only one unhold is attempted; false is
        // returned when neither is held or the unhold fails.
        boolean result = false;
        String sessionId = session.getSessionId();
        if (isCallOnHold2(session)) {
            result = getCallService().unholdCallWithId(sessionId);
        } else if (getCallService().isVideoOnHold(sessionId, false)) {
            result = getCallService().unholdVideoCallWithId(sessionId);
        }
        return result;
    }

    /**
     * Request answering of an incoming call as a regular telephony call.
     */
    public void answerRegularCall() {
        // Does nothing without a telephony service, and any failure is printed and swallowed.
        try {
            TelephonyService service = getCallService();
            if (service != null) {
                service.answerAsRegularCall();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void loadOngoingFileTransfers() {
        try {
            // The list is cleared first, so a failure while fetching leaves it empty, or partly
            // filled, rather than holding the previous ids.
            ongoingTransfers.clear();
            String[] sessionIds = DeviceController.getInstance().getFt2Service().getOngoingFileTransferList();
            for (String sessionId : sessionIds) {
                ongoingTransfers.add(sessionId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCallDiverted(String ruri, String sessionId, String targetUri) {
        try {
            final Activity activity = UIController.getCurrentActivity();
            TelephonyService callService = getCallService();
            MMtelSession session = callService.getSessionWithId(sessionId);
            String localUri = session.getLocalURI();
            boolean isVideoCall = isVideoCall(session);
            Log.info(new Object[]{"VoiceCallHandler: onCallDiverted: originalUri=", ruri, ", originalSessionId=", sessionId, " localUri=", localUri, ", isVideoCall=", isVideoCall});
            if (isVideoCall) {
                // The video path runs only when an activity is in front; without one the diverted
                // call is left alone.
                if (activity != null) {
                    // Both flags are set before the hang-up so the terminated event that follows
                    // skips the termination tone.
                    divertPending = true;
                    divertedVideoPending = true;
                    callService.hangUpCallWithId(sessionId);
                    // Depending on client settings, DivertHangupTask runs on the shared timer
                    // after 1000 ms, or NoopTask is posted to the UI thread at once.
                    if (BeamApp.getClientSettings().useDelayedDivertHandling) {
                        SharedTimer.getTimer().schedule(new DivertHangupTask(this), 1000L);
                    } else {
                        activity.runOnUiThread(new NoopTask(this));
                    }
                }
            } else {
                // The new call reuses the original session's local URI as its extra argument and
                // carries no subject and no video.
                MMtelSession newSession = createSession(targetUri, null, false, localUri);
                if (newSession != null) {
                    PendingTransfer transfer = new PendingTransfer();
                    transfer.newSessionId = newSession.getSessionId();
                    transfer.originalSessionId = sessionId;
                    // Recorded only when a session was created; a native-dialer fallback returns
                    // null and leaves no pending transfer.
                    pendingTransfer = transfer;
                    if (activity instanceof OblafenView) {
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRemoteCallStateChanged() {
        Log.info(new Object[]{"VoiceCallHandler: onRemoteCallStateChanged"});
        UIController.notifyStateE();
    }

    @Override
    public void onCallReplaced() {
        final Activity activity = UIController.getCurrentActivity();
        if (activity instanceof OblafenView) {
        }
    }

    @Override
    public void onConfCallEvent(String conferenceId, int event, String remoteUri, String status) {
        this.conferenceId = conferenceId;
        // Event 0 adds the URI and event 2 removes it; other event codes only update conferenceId.
        if (event == 0) {
            if ((remoteUri != null)
                    && (remoteUri.startsWith("sip:") || remoteUri.startsWith("tel:"))
                    && !conferenceParticipants.contains(remoteUri)) {
                conferenceParticipants.add(remoteUri);
            }
        } else if (event == 2) {
            conferenceParticipants.remove(remoteUri);
        }
        final Activity activity = UIController.getCurrentActivity();
        if (activity instanceof OblafenView) {
        }
    }

    @Override
    public void onDialogSubscribeEvent(DialogInfo[] dialogInfos) {
        Log.info(new Object[]{"VoiceCallHandler: onDialogSubscribeEvent:"});
        // The array reference is kept as passed, not copied.
        this.dialogInfos = dialogInfos;
    }

    /**
     * Creates the proximity screen-off wake lock on first use. Android wake locks are reference
     * counted by default, so the isHeld check keeps repeated calls from stacking acquisitions that
     * a single release would not undo.
     */
    private void startProximitySensor() {
        try {
            final boolean isProximitySensorEnabled = true;
            Log.info(new Object[]{"VoiceCallHandler: startProximitySensor: isProximitySensorEnabled=", isProximitySensorEnabled, ", mProximityWakeLock=", proximityWakeLock});
            if (isProximitySensorEnabled) {
                if (proximityWakeLock == null) {
                    PowerManager pm = (PowerManager) UIController.getAppContext().getSystemService(Context.POWER_SERVICE);
                    proximityWakeLock = pm.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "VoiceCallHandler");
                }
                if (!proximityWakeLock.isHeld()) {
                    Log.info(new Object[]{"VoiceCallHandler: startProximitySensor: acquire"});
                    proximityWakeLock.acquire();
                }
                Log.info(new Object[]{"VoiceCallHandler: startProximitySensor: wakeLockAcquired"});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The reference is cleared in finally, so even when release throws the next start creates a
     * fresh lock.
     */
    private void stopProximitySensor() {
        try {
            if (proximityWakeLock != null) {
                Log.info(new Object[]{"VoiceCallHandler: stopProximitySensor"});
                proximityWakeLock.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            proximityWakeLock = null;
        }
    }

    @Override
    public void onVideoShareStateChanged(boolean incomingOrOutgoing, int state) {
        // A video-share change can flip hasActiveCall, so the proximity lock is re-evaluated.
        updateProximitySensor();
    }

    @Override
    public void onCallHealthChanged(int i) {

    }

    @Override
    public void onRemoteIsRecording(boolean b) {

    }

    // status codes that select the fallback termination sound
    public static boolean isBusyStatus(int status) {
        // Only these two values select fallbackStatusCode in onSessionStateChanged; every other
        // code keeps the default termination sound.
        return (status == 10001) || (status == -10);
    }

    @Override
    public void onDialStringResult(boolean success, String useOperatorRaw) {
        Log.debug(new Object[]{"VoiceCallHandler: onDialStringResult: success=", success, " message=", useOperatorRaw});
    }

    /**
     * Overrides whatever configure loaded from preferences, until the next configure call that
     * finds a stored URI.
     */
    public void setHoldMusicUri(Uri uri) {
        holdMusicUri = uri;
    }

    /**
     * Compares by identity, not equals, and returns true only when a new reference was appended;
     * cleared references met while scanning are left in place.
     */
    private boolean addWeakListener(List list, Object t) {
        Log.debug(new Object[]{"Util: add:"});
        boolean exists = false;
        Iterator i = list.iterator();
        while (i.hasNext()) {
            WeakReference reference = (WeakReference) i.next();
            Object obj = reference.get();
            Log.debug(new Object[]{"Util: add: t = ", obj});

            if (obj == t) {
                exists = true;
                break;
            }
        }

        if (!exists) {
            list.add(new WeakReference(t));
        }
        return !exists;
    }

    /**
     * Walks backwards so remove(i) never shifts an entry that has not been checked yet; every
     * matching entry is removed, and true is returned if at least one was.
     */
    private boolean removeWeakListener(List list, Object t) {
        Log.debug(new Object[]{"Util: remove:"});
        boolean exists = false;
        for (int i = list.size() - 1; i >= 0; i--) {
            Object obj = ((WeakReference) list.get(i)).get();
            Log.debug(new Object[]{"Util: remove: t = ", obj});
            if (obj == t) {
                list.remove(i);
                exists = true;
            }
        }
        return exists;
    }

}
