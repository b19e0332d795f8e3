/*
 * Receives call events for one SIP media call and forwards them to a TelephonyServiceVerizon under
 * the sessionId and uri held here. Most callbacks call the superclass handler, then refresh the
 * service state and notify its callbacks or listeners. The busy, ended and unrecoverable-error
 * paths report the end and remove the session by id, so setSessionId must run before events
 * arrive. An auto-accepted change request leaves a DelayedChangeRequestTask that runs on the next
 * establishment and is dropped on any error.
 */
package com.meldevo.android.verizon.ims.api.listener;

import android.util.Log;

import com.meldevo.android.verizon.ims.api.service.TelephonyServiceVerizon;

import oblafen.mmtel.MMtelSession;
import oblafen.telephony.TelephonyServiceListener;

import verizon.net.sip.SipMediaCall;
import verizon.net.sip.SipProfile;

public class SipMediaCallListener extends SipMediaCall.Listener {

    private static final String TAG = "SipMediaCallListener";
    /**
     * Call type treated like type 0: on establishment or change it starts audio only.
     */
    private static final int CALL_TYPE_CONF_CALL = 5;
    /**
     * Mode values handed to DelayedChangeRequestTask: 0 makes it report video removed with 2, and
     * 1 makes it report with 3.
     */
    private static final int CHANGE_MODE_RECEIVE_ONLY = 0;
    private static final int CHANGE_MODE_SEND_RECEIVE = 1;
    private String sessionId;
    private String uri;
    /**
     * Set by onChangeRequest after it accepts a change. onCallEstablished runs and clears it, and
     * onError clears it without running it. While it is set, an unknown error does not end the
     * call.
     */
    private DelayedChangeRequestTask delayedChangeRequestTask;
    private final TelephonyServiceVerizon telephonyService;
    /**
     * Set under this listener's lock by onCallEnded and never reset, so isOnCallEndedInvoked tells
     * whether the end was seen at least once.
     */
    private boolean onCallEndedInvoked;

    /**
     * A null service is rejected because every callback dereferences it. uri may be null here and
     * replaced later through setUri.
     */
    public SipMediaCallListener(final TelephonyServiceVerizon telephonyService, final String uri) {
        if (telephonyService == null) {
            throw new IllegalArgumentException("You must provide a TelephonyServiceVerizon");
        }
        this.telephonyService = telephonyService;
        this.uri = uri;
    }

    @Override
    public void onCallBusy(SipMediaCall mediaCall) {
        Log.d(TAG, "onCallBusy");
        super.onCallBusy(mediaCall);
        // The session is removed and the state refreshed in finally, so a failing end notification
        // still cleans up. A busy call is never reported as missed.
        try {
            telephonyService.onCallEnded(uri, sessionId, 0, false);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            telephonyService.removeAndCloseSessionById(sessionId);
            telephonyService.refreshTelephonyServiceState();
        }
        telephonyService.stopRingToneOutgoing();
    }

    @Override
    public void onCallEnded(SipMediaCall mediaCall) {
        Log.d(TAG, "onCallEnded");
        super.onCallEnded(mediaCall);
        // Holds this listener's lock while it sets the flag and tears down the session. The
        // outgoing ring tone is stopped only after the lock is released.
        synchronized (this) {
            onCallEndedInvoked = true;
            try {
                MMtelSession session = telephonyService.getSessionWithId(sessionId);
                // Missed only when a session exists, never became active and was incoming. For
                // example, an incoming call ended before answer gives true, and an unanswered
                // outgoing call gives false.
                final boolean missed =
                        (session != null && !session.hasBeenActive() && session.isIncoming()) ? true : false;
                telephonyService.onCallEnded(uri, sessionId, 0, missed);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                telephonyService.removeAndCloseSessionById(sessionId);
                telephonyService.refreshTelephonyServiceState();
            }
        }
        telephonyService.stopRingToneOutgoing();
    }

    @Override
    public void onCallEstablished(SipMediaCall mediaCall) {
        Log.d(TAG, "onCallEstablished: callType=" + mediaCall.getCallType());
        super.onCallEstablished(mediaCall);

        // If there is a pending task to be run => do-it
        if (delayedChangeRequestTask != null) {
            // The pending task runs before media starts and before the callbacks hear of
            // establishment, so its video-removed report comes first.
            delayedChangeRequestTask.run();
            delayedChangeRequestTask = null;
        }

        // Types 0 and 5 start audio only, and type 2 starts full media. Any other type starts
        // nothing but still refreshes and notifies.
        if (mediaCall.getCallType() == 0) {
            Log.d(TAG, "onCallEstablished: getCallType: AUDIO_CALL");
            mediaCall.startAudio();
        } else if (mediaCall.getCallType() == CALL_TYPE_CONF_CALL) {
            Log.d(TAG, "onCallEstablished: getCallType: CONF_CALL");
            mediaCall.startAudio();
        } else if (mediaCall.getCallType() == 2) {
            Log.d(TAG, "onCallEstablished: getCallType: VIDEO_CALL");
            mediaCall.startMedia();
        }
        telephonyService.refreshTelephonyServiceState();
        telephonyService.getTelephonyServiceCallbacks().onCallEstablished(uri, sessionId, 0, 0);
        telephonyService.stopRingToneOutgoing();
    }

    @Override
    public void onCallHeld(SipMediaCall mediaCall, boolean locally) {
        Log.d(TAG, "onCallHeld: heldLocally=" + locally);
        super.onCallHeld(mediaCall, locally);
        telephonyService.refreshTelephonyServiceState();
        // Only a local hold is also reported to the service itself. A remote hold goes to the
        // callbacks alone.
        if (locally) {
            telephonyService.onCallLocallyOnHold(uri, sessionId);
            telephonyService.getTelephonyServiceCallbacks().onCallLocallyOnHold(uri, sessionId);
        } else {
            telephonyService.getTelephonyServiceCallbacks().onCallRemoteOnHold(uri, sessionId);
        }
    }

    @Override
    public void onCallResumed(SipMediaCall mediaCall, boolean locally) {
        Log.d(TAG, "onCallResumed: resumedLocally=" + locally);
        super.onCallResumed(mediaCall, locally);
        telephonyService.refreshTelephonyServiceState();
        // As with hold, only a local resume is reported to the service as well as to the
        // callbacks.
        if (locally) {
            telephonyService.onCallLocallyOffHold(uri, sessionId);
            telephonyService.getTelephonyServiceCallbacks().onCallLocallyOffHold(uri, sessionId);
        } else {
            telephonyService.getTelephonyServiceCallbacks().onCallRemoteOffHold(uri, sessionId);
        }
    }

    @Override
    public void onCalling(SipMediaCall mediaCall) {
        // Everything, including the superclass handler, is wrapped, so an exception is printed and
        // does not propagate. A null call is tolerated in the logging branch.
        try {
            if (mediaCall == null) {
                Log.d(TAG, "onCalling: sessionId=null");
            } else {
                final String newCallId = mediaCall.getCallId();
                Log.d(TAG, "onCalling: sessionId=" + sessionId + ", newCallId=" + newCallId);
            }

            super.onCalling(mediaCall);
            telephonyService.refreshTelephonyServiceState();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onChanged(SipMediaCall mediaCall) {
        Log.d(TAG, "onChanged");
        super.onChanged(mediaCall);
        // Uses the same type mapping as onCallEstablished, but does not refresh, notify or run a
        // pending task.
        if (mediaCall.getCallType() == 0) {
            Log.d(TAG, "onChanged: AUDIO_CALL");
            mediaCall.startAudio();
        } else if (mediaCall.getCallType() == CALL_TYPE_CONF_CALL) {
            Log.d(TAG, "onChanged: CONF_CALL");
            mediaCall.startAudio();
        } else if (mediaCall.getCallType() == 2) {
            Log.d(TAG, "onChanged: VIDEO");
            mediaCall.startMedia();
        }
    }

    @Override
    public void onError(SipMediaCall mediaCall, int errorCode, String message) {
        Log.d(TAG, "onError: errorCode=" + errorCode + ", errorMessage=" + message);
        Log.d(TAG, "onError: delayedChangeRequestTask=" + delayedChangeRequestTask);
        super.onError(mediaCall, errorCode, message);

        // Errors 1110 and 700 are reported as a rejected video offer and leave the call up.
        if (errorCode == 1110 || errorCode == 700) {
            telephonyService.onCallVideoOfferRejected(sessionId);

        } else if (errorCode == 1105 && mediaCall != null && mediaCall.getCallType() == CALL_TYPE_CONF_CALL) {
            Log.d(TAG, "onError: ignore error, it is received because adding a participant in a conference has failed.");

        } else if (delayedChangeRequestTask == null) {
            if (mediaCall != null) {
                Log.d(TAG, "onError: unknown error, endCall");
                // endCall failures are caught so the failure is still reported and the session
                // removed.
                try {
                    mediaCall.endCall();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            // The callbacks hear the failure with its code before the service records the end with
            // that code and the session is removed.
            telephonyService.refreshTelephonyServiceState();
            telephonyService.getTelephonyServiceCallbacks().onCallFailedWithReason(uri, sessionId, errorCode, message);
            telephonyService.onCallEnded(uri, sessionId, errorCode, false);
            telephonyService.removeAndCloseSessionById(sessionId);
        }
        // Cleared on every path, so a task that was pending when any error arrived is never run.
        delayedChangeRequestTask = null;
        telephonyService.stopRingToneOutgoing();
    }

    @Override
    public void onReadyToCall(SipMediaCall mediaCall) {
        Log.d(TAG, "onReadyToCall");
        super.onReadyToCall(mediaCall);
        telephonyService.refreshTelephonyServiceState();
    }

    @Override
    public void onRinging(SipMediaCall mediaCall, SipProfile caller) {
        Log.d(TAG, "onRinging");
        super.onRinging(mediaCall, caller);

        if (mediaCall.getPeerProfile() != null && mediaCall.getPeerProfile()[0] != null) {
            Log.d(TAG, "onRinging call uri=" + mediaCall.getPeerProfile()[0].getUriString());
        }
        Log.d(TAG, "onRinging: getCallType=" + mediaCall.getCallType());
        telephonyService.refreshTelephonyServiceState();
    }

    @Override
    public void onRingingBack(SipMediaCall mediaCall) {
        Log.d(TAG, "onRingingBack");
        super.onRingingBack(mediaCall);
        telephonyService.refreshTelephonyServiceState();
        // Only ringing back starts the outgoing tone. The established, busy, ended and error paths
        // stop it.
        telephonyService.startRingToneOutgoing();
    }

    /**
     * Fired when media stream direction changes
     */
    @Override
    public void onChangeRequest(SipMediaCall mediaCall, int requestedChangeMode) {
        Log.d(TAG, "onChangeRequest: type=" + requestedChangeMode + ", callType=" + mediaCall.getCallType());
        super.onChangeRequest(mediaCall, requestedChangeMode);
        // The reaction depends on the current type and the requested mode. A request for mode 2
        // from type 0 or 1 is passed to the service as a video offer with 3 and is not accepted
        // here. A downgrade from type 2 or 3 is accepted at once with the configured timeout and
        // leaves a pending task.
        if (mediaCall.getCallType() == 0) {
            if (requestedChangeMode == 2) {
                Log.d(TAG, "onChangeRequest: from AUDIO_CALL to VIDEO_CALL");
                telephonyService.onCallVideoOffered(null, sessionId, 3);
            } else {
                Log.d(TAG,
                        "onChangeRequest: from AUDIO_CALL to VIDEO_CALL not possible please change to VIDEO_SHARE first");
            }
        } else if (mediaCall.getCallType() == 2) {
            if (requestedChangeMode == 0) {
                Log.d(TAG,
                        "onChangeRequest: from VIDEO_CALL to AUDIO_CALL not possible please change to VIDEO_SHARE or INBOUND_ONLY_VIDEO_CALL first");
                Log.d(TAG, "onChangeRequest: transition from 1-way incoming to voice only");
                // From a two-way video call, mode 0 queues a mode 1 task, so the next
                // establishment reports video removed with 3.
                mediaCall.acceptChangeRequest(
                        telephonyService.getConfigurationVerizon().getTimeOutAcceptChangeRequest());
                Log.d(TAG, "onChangeRequest: delayedChangeRequestTask set for downgrade to audio_call");
                delayedChangeRequestTask = new DelayedChangeRequestTask(telephonyService, CHANGE_MODE_SEND_RECEIVE, sessionId);
            } else if (requestedChangeMode == 1
                    || requestedChangeMode == 3) {
                Log.d(TAG,
                        "onChangeRequest: from VIDEO_CALL to " + (1
                                == requestedChangeMode ? "VIDEO_SHARE" : "INBOUND_ONLY_VIDEO_CALL"));
                Log.d(TAG, "onChangeRequest: auto-accept change request");
                // Modes 1 and 3 queue mode 0 instead, so the later report carries 2.
                mediaCall.acceptChangeRequest(
                        telephonyService.getConfigurationVerizon().getTimeOutAcceptChangeRequest());
                Log.d(TAG, "onChangeRequest: delayedChangeRequestTask set for stop sharing");
                delayedChangeRequestTask = new DelayedChangeRequestTask(telephonyService, CHANGE_MODE_RECEIVE_ONLY, sessionId);
            }
        } else if (mediaCall.getCallType() == 1) {
            if (requestedChangeMode == 2) {
                Log.d(TAG, "onChangeRequest: video offer from VIDEO_SHARE to VIDEO_CALL");
                telephonyService.onCallVideoOffered(null, sessionId, 3);
            }
        } else if (mediaCall.getCallType() == 3) {
            // From type 3 only mode 0 is handled, and it queues the same mode 1 task as the type 2
            // downgrade.
            if (requestedChangeMode == 0) {
                Log.d(TAG, "onChangeRequest: transition from 1-way incoming to voice only");
                mediaCall.acceptChangeRequest(
                        telephonyService.getConfigurationVerizon().getTimeOutAcceptChangeRequest());
                Log.d(TAG, "onChangeRequest: delayedChangeRequestTask set for downgrade to audio_call");
                delayedChangeRequestTask = new DelayedChangeRequestTask(telephonyService, CHANGE_MODE_SEND_RECEIVE, sessionId);
            }
        }
        telephonyService.refreshTelephonyServiceState();
    }

    @Override
    public void onVideoAvailable(SipMediaCall mediaCall) {
        Log.d(TAG, "onVideoAvailable");
        super.onVideoAvailable(mediaCall);
        telephonyService.refreshTelephonyServiceState();
    }

    @Override
    public void onVideoHeld(SipMediaCall mediaCall) {
        Log.d(TAG, "onVideoHeld");
        super.onVideoHeld(mediaCall);
        telephonyService.refreshTelephonyServiceState();
    }

    @Override
    public void onVideoResumed(SipMediaCall mediaCall) {
        Log.d(TAG, "onVideoResumed");
        super.onVideoResumed(mediaCall);
        telephonyService.refreshTelephonyServiceState();
    }

    @Override
    public void onConferenceEvent(SipMediaCall conferenceMediaCall, String event, SipProfile participant) {
        Log.d(TAG, "onConferenceEvent");
        super.onConferenceEvent(conferenceMediaCall, event, participant);
        Log.d(TAG, "onConferenceEvent: event=" + event + " for participant " + participant.getUriString());
        TelephonyServiceListener[] listeners = telephonyService.getTelephonyListeners();

        for (TelephonyServiceListener listener : listeners) {
            // Each listener gets the fixed arguments null, -1, null and null. The event text and
            // participant reach only the log, which dereferences participant.
            listener.onConfCallEvent(null, -1, null, null);
        }
        telephonyService.refreshTelephonyServiceState();
    }

    //<editor-fold defaultstate="collapsed" desc="Getters and Setters">
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public boolean isOnCallEndedInvoked() {
        return onCallEndedInvoked;
    }
    //</editor-fold>
}
