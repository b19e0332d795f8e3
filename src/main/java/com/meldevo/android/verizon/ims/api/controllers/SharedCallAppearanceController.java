/*
 * Manages the call-info SIP subscription for shared call appearances. It turns each NOTIFY's
 * Call-Info header into an ISharedCallAppearance whose lines carry a URI, an index, a state and
 * the id of a matching telephony session. The parsed appearance is stored as the current one and
 * pushed to ScaListener objects. Subscription state changes are forwarded to the telephony
 * service's Broadworks SCA handler, and that service is fetched lazily on first need. Registration
 * changes are only logged, so the subscription starts only when subscribeToCallInfo is called.
 */
package com.meldevo.android.verizon.ims.api.controllers;

import oblafen.Uri;
import android.aidl.oblafen.telephony.IBroadworksLine;
import android.aidl.oblafen.telephony.ISharedCallAppearance;
import android.text.TextUtils;

import com.meldevo.android.verizon.ims.api.OblafenClientVerizon;
import com.meldevo.android.verizon.ims.api.mmtel.BroadworksScaVerizon;
import com.meldevo.android.verizon.ims.api.mmtel.MMtelSessionVerizon;
import com.meldevo.android.verizon.ims.api.service.TelephonyServiceVerizon;
import com.meldevo.utils.Log;

import java.util.ArrayList;

import oblafen.OblafenException;
import oblafen.telephony.ScaListener;

public class SharedCallAppearanceController implements SipManagerRegistrationStateListener, SipSubscriptionListener {
    private static final String TAG = "SharedCallAppearanceController";
    public static final String EVENT_CALL_INFO = "call-info";
    private static final int SUB_EXPIRY = 3600;
    /**
     * Line indices handed out by getFirstAvailableLine run from 1 to this value.
     */
    private static final int MAX_NUMBER_OF_LINES = 3;
    private final ArrayList listeners = new ArrayList();
    private final SipManagerController sipManagerController;
    private final SipSubscriptionController sipSubscriptionController;
    /**
     * Null when no call-info subscription is held; getSubscriptionState then reports -1.
     */
    private SipSubscription callInfoSubscrition;
    /**
     * Cached copy of listeners. It is set to null and rebuilt on every add or remove, so firing
     * never iterates the live list.
     */
    private ScaListener listenersArray[];
    /**
     * Replaced wholesale by each NOTIFY with a non-empty Call-Info header, or by
     * setCurrentAppearance; it is not cleared when the subscription drops.
     */
    private ISharedCallAppearance currentSca;
    private TelephonyServiceVerizon telephonyService = null;
    private final OblafenClientVerizon oblafenClientVerizon;

    /**
     * Package-private; it registers for registration and subscription callbacks as soon as it is
     * built.
     */
    SharedCallAppearanceController(OblafenClientVerizon oblafenClientVerizon,
                                   SipManagerController sipManagerController,
                                   SipTrafficController sipTrafficController,
                                   SipSubscriptionController sipSubscriptionController) {
        this.oblafenClientVerizon = oblafenClientVerizon;
        this.sipSubscriptionController = sipSubscriptionController;
        this.sipManagerController = sipManagerController;
        sipManagerController.addRegistrationListener(this);
        sipSubscriptionController.addListener(this);
    }

    public void onRegistrationStateChanged(int newState) {
        Log.debug(TAG, "SharedCallAppearanceController: onRegistrationStateChanged: state=" + newState);
    }

    private void initTelephonyService() {
        try {
            // On failure the exception is printed and the field stays null, so the next caller
            // tries again.
            telephonyService = (TelephonyServiceVerizon) oblafenClientVerizon.getService("telephony");
        } catch (OblafenException ex) {
            ex.printStackTrace();
        }
    }

    public void addListener(ScaListener l) {
        Log.logMessage("SharedCallAppearanceController: addListener: l=", l);
        // Duplicate listeners are ignored and leave the cached array unchanged.
        if (!listeners.contains(l)) {
            listeners.add(l);
            listenersArray = null;
            getListeners();
        }
    }

    public void removeListener(ScaListener l) {
        Log.logMessage("SharedCallAppearanceController: removeListener: l=", l);
        listeners.remove(l);
        listenersArray = null;
        getListeners();
    }

    private ScaListener[] getListeners() {
        // Built only when the cache was invalidated; every call logs each listener.
        if (listenersArray == null)
            listenersArray = (ScaListener[]) listeners
                    .toArray(new ScaListener[listeners.size()]);
        Log.logMessage("SharedCallAppearanceController: getListeners: length=",
                listenersArray.length);
        ScaListener currentListeners[] = listenersArray;
        int count = currentListeners.length;
        for (int index = 0; index < count; index++) {
            ScaListener sal = currentListeners[index];
            Log.logMessage("SharedCallAppearanceController: getListeners: l=", sal);
        }
        return listenersArray;
    }

    public ISharedCallAppearance getCurrentAppearance() {
        return currentSca;
    }

    /**
     * Overrides the stored appearance until the next NOTIFY replaces it; getLineForIndex and
     * getFirstAvailableLine read this value.
     */
    public void setCurrentAppearance(ISharedCallAppearance sca) {
        ISharedCallAppearance appearances = sca;
        currentSca = appearances;
    }

    public int getSubscriptionState() {
        return (callInfoSubscrition != null) ? callInfoSubscrition.state
                : -1;
    }

    public void subscribeToCallInfo() {
        if (callInfoSubscrition == null) {
            // Passes SUB_EXPIRY of 3600; a second call while a subscription is held is ignored.
            callInfoSubscrition = sipSubscriptionController.createSubscription(EVENT_CALL_INFO, SUB_EXPIRY);
            Log.log(new Object[]{"SharedCallAppearanceController", ": subscribeToCallInfo: callInfoSubscrition=" + callInfoSubscrition});
        } else {
            Log.log(new Object[]{"SharedCallAppearanceController", ": subscribeToCallInfo: ignore, subscribe already set"});
            return;
        }
    }

    public void stopSubscribe() {
        if (callInfoSubscrition == null) {
            Log.log(new Object[]{"SharedCallAppearanceController", ": stopSubscribe: ignore, subscribe already stopped"});
        } else {
            // Clearing the field first means a later subscribeToCallInfo creates a new
            // subscription whatever the stop result, which is only logged.
            callInfoSubscrition = null;
            boolean result = sipSubscriptionController.stopSubscription(EVENT_CALL_INFO);
            Log.log("SharedCallAppearanceController", ": stopSubscribe: result=", Boolean.valueOf(result));
            // Reports state 2 to the Broadworks SCA handler directly; ScaListener objects are not
            // notified here.
            onNewCallInfoState(2);
        }
    }

    public void onSubscriptionStateChanged(SipSubscription subscription, int newState) {
        if (SipSubscription.isSameEvent(subscription, callInfoSubscrition)) {
            callInfoSubscrition = subscription;
            Log.log(new Object[]{"SharedCallAppearanceController", ": onSubscriptionStateChanged: state=" + newState});
            // On any state other than 1, listeners get the last known appearance again, unchanged,
            // before the state is forwarded.
            if (newState != 1 && currentSca != null)
                fireOnSharedCallAppearanceChanged(currentSca);
            onNewCallInfoState(newState);
        }
    }

    private void onNewCallInfoState(int sipState) {
        Log.log(new Object[]{"SharedCallAppearanceController", ": onNewCallInfoState: state=" + sipState});
        // Fetched on first use; the SCA handler is reached through the telephony service on each
        // call.
        if (telephonyService == null)
            initTelephonyService();
        ((BroadworksScaVerizon) telephonyService.getBroadworksSca()).onCallInfoSubscribeStateChanged(sipState);
    }

    public void onNotify(SipSubscription subscription, SipMessage message,
                         String eventType, String body) {
        // An exception raised before the new appearance is stored is printed and swallowed,
        // leaving currentSca and listeners untouched.
        try {
            com.meldevo.utils.Log.logMessage(new Object[]{"SharedCallAppearanceController", ": onNotify"});

            // Initialised before matching so getScaLineCallId can use it below.
            if (telephonyService == null) {
                initTelephonyService();
            }

            if (SipSubscription.isSameEvent(subscription, callInfoSubscrition)) {
                callInfoSubscrition = subscription;
                // The appearance data comes from the Call-Info header of the message; the body
                // argument is not read.
                String callInfo = message.getHeaderValue("Call-Info");
                com.meldevo.utils.Log.log(new Object[]{"SharedCallAppearanceController", ": onNotify: callInfo=" + callInfo});

                // A missing or empty header changes nothing and notifies no one.
                if (!TextUtils.isEmpty(callInfo)) {
                    ISharedCallAppearance sca = new ISharedCallAppearance();
                    ArrayList lines = new ArrayList();

                    // Call-Info holds comma-separated line entries with
                    // appearance-uri, appearance-index and appearance-state attributes
                    String arrayOfCallInfo[] = callInfo.split(",");
                    com.meldevo.utils.Log.log("SharedCallAppearanceController", ": onNotify: lines.length: ", arrayOfCallInfo.length);

                    for (String headerLine : arrayOfCallInfo) {
                        com.meldevo.utils.Log.log(new Object[]{"SharedCallAppearanceController", ": onNotify: header line: " + headerLine});
                        // Without an appearance-uri attribute, the attribute at position 0 of the
                        // entry is used as the URI.
                        String lineUri = SipMessage.parseHeaderAttribute(headerLine, "appearance-uri");

                        if (lineUri == null) {
                            lineUri = SipMessage.parseHeaderAttribute(headerLine, 0);
                        }

                        String lineIndex = SipMessage.parseHeaderAttribute(headerLine, "appearance-index");
                        String lineState = SipMessage.parseHeaderAttribute(headerLine, "appearance-state");
                        com.meldevo.utils.Log.log(new Object[]{"SharedCallAppearanceController", ": onNotify: uri=" + lineUri + ", index=" + lineIndex + ", state=" + lineState});

                        // HACK: ignore sca lines with ootb index=* or uri=null
                        if (lineUri == null || "*".equals(lineIndex)) {
                            continue;
                        }

                        IBroadworksLine line = new IBroadworksLine();

                        if (!TextUtils.isEmpty(lineUri)) {
                            line.uri = Uri.extractSipUri(lineUri);
                            line.networkDisplayName = Uri.extractDisplayName(lineUri);
                        }

                        // An index that does not parse is stored as -1; an empty one leaves
                        // lineIndex as the new line object has it.
                        if (!TextUtils.isEmpty(lineIndex)) {
                            try {
                                line.lineIndex = Integer.parseInt(lineIndex);
                            } catch (NumberFormatException nfe) {
                                nfe.printStackTrace();
                                Log.debug(TAG, ": onNotify: Exception parsing line index: " + lineIndex);
                                line.lineIndex = -1;
                            }
                        }

                        if (!TextUtils.isEmpty(lineState)) {
                            try {
                                // For example appearance-state=active gives 5; names outside the
                                // table give 0.
                                line.appearanceState = getAppearanceValue(lineState);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                                Log.debug(TAG, ": onNotify: Exception parsing line state: " + lineIndex);
                                line.appearanceState = 0;
                            }
                        }

                        lines.add(line);
                    }

                    // Lines keep the header's order; if every entry was skipped, listeners still
                    // get an appearance with zero lines.
                    sca.lines = new IBroadworksLine[lines.size()];
                    lines.toArray(sca.lines);
                    // Stored before call ids are resolved, so getFirstAvailableLine already sees
                    // the new lines.
                    currentSca = sca;

                    for (int i = 0; i < currentSca.lines.length; i++) {
                        // A failed lookup for one line is printed and leaves that line's callId
                        // unset, while the remaining lines are still resolved.
                        try {
                            IBroadworksLine line = currentSca.lines[i];
                            line.callId = getScaLineCallId(line);
                            Log.logMessage(TAG, ": onNotify: line #", i, " uri=",
                                    currentSca.lines[i].uri, " state=", currentSca.lines[i].appearanceState,
                                    " callId=", line.callId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    logSca(currentSca);
                    fireOnSharedCallAppearanceChanged(currentSca);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Logging only; failures are printed and never reach onNotify.
     */
    private void logSca(ISharedCallAppearance sca) {
        try {
            Log.logMessage(TAG, ": onNotify: logSca: sca=", sca);
            if (sca != null) {
                Log.logMessage(TAG, ": onNotify: logSca: sca.lines=",
                        (sca.lines == null) ? "null" : sca.lines.length);
                if (sca.lines != null) {
                    IBroadworksLine scaLines[] = sca.lines;
                    int count = scaLines.length;
                    for (int index = 0; index < count; index++) {
                        IBroadworksLine line = scaLines[index];
                        Log.logMessage(TAG, ": onNotify: logSca: sca.line: index=",
                                line.lineIndex, ", state=", line.appearanceState, ", uri=",
                                line.uri, ", callId=", line.callId);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns 0 when no session has the given id. A session with a line index of 0 or less falls
     * back to the call tracker entry for its remote URI.
     */
    public int getScaLineIndex(String callId) {
        int scaLineIndex = 0;

        if (telephonyService == null)
            initTelephonyService();
        MMtelSessionVerizon session = (MMtelSessionVerizon) telephonyService.getSessionWithId(
                callId);
        if (session != null) {
            scaLineIndex = session.getLineIndex();

            if (scaLineIndex <= 0) {
                String remoteUri = session.getRemoteURI();
                CallInfo callInfo = sipManagerController.getCallTracker().getCallInfoByUri(remoteUri);
                if (callInfo != null)
                    scaLineIndex = callInfo.getScaLineIndex();
                com.meldevo.utils.Log.debug("SharedCallAppearanceController", ": getScaLineIndex: lookup in callTracker: remoteUri=" + remoteUri + ", lineIndex=" + scaLineIndex + ", callInfo=" + callInfo);
            }
        }
        com.meldevo.utils.Log.debug("SharedCallAppearanceController", ": getScaLineIndex: callId=" + callId + ", lineIndex=" + scaLineIndex);
        return scaLineIndex;
    }

    /**
     * Resolves the session id for a line in two steps. It first looks for a session already bound
     * to that line index. Otherwise it takes the call tracker's call on that index and maps it to
     * a session by its SIP call id. In the second case the session is given the line index, so
     * getScaLineIndex can read it back from the session. Returns null when neither lookup finds a
     * session.
     */
    private String getScaLineCallId(IBroadworksLine line) {
        String callId = null;

        // telephonyService must already be set; onNotify initialises it before calling this.
        MMtelSessionVerizon telephonySession = (MMtelSessionVerizon) telephonyService.
                getSessionWithLineIndex(line.lineIndex);
        com.meldevo.utils.Log.debug("SharedCallAppearanceController", ": getScaLineCallId: line.index=" + line.lineIndex + ", session=" + telephonySession);

        if (telephonySession != null) {
            callId = telephonySession.getSessionId();
        } else {
            CallInfo callInfo = sipManagerController.getCallTracker().getCallWithLineIndex(line.lineIndex);
            com.meldevo.utils.Log.debug("SharedCallAppearanceController", ": getScaLineCallId: callInfo=" + callInfo);

            if (callInfo != null && callInfo.callId != null) {
                MMtelSessionVerizon sessionWithRealCallId = telephonyService.getSessionWithRealCallId(callInfo.callId);

                if (sessionWithRealCallId != null) {
                    sessionWithRealCallId.setLineIndex(line.lineIndex);
                    com.meldevo.utils.Log.debug("SharedCallAppearanceController", ": getScaLineCallId: found session: callId=" + callInfo.callId + ", sessionId=" + sessionWithRealCallId.getSessionId());
                    callId = sessionWithRealCallId.getSessionId();
                }
            }
        }

        return callId;
    }

    public int getFirstAvailableLine() {
        int line = -1;

        // Checks indices 1 to 3 in order. With lines at indices 1 and 3 this returns 2; with no
        // current appearance it returns 1; with all three present it returns -1. Any listed line
        // counts as taken, whatever its state.
        for (int i = 1; i < MAX_NUMBER_OF_LINES + 1; i++) {
            if (getLineForIndex(i) == null) {
                line = i;
                break;
            }
        }
        return line;
    }

    private IBroadworksLine getLineForIndex(int index) {
        // Returns the first line with a matching index, or null when there is no appearance, no
        // line array or no match.
        if (currentSca != null && currentSca.lines != null) {
            for (IBroadworksLine line : currentSca.lines) {
                if (line.lineIndex == index) {
                    return line;
                }
            }
        }

        return null;
    }

    private void fireOnSharedCallAppearanceChanged(ISharedCallAppearance sca) {
        com.meldevo.utils.Log.logMessage("SharedCallAppearanceController: fireOnSharedCallAppearanceChanged");
        // Uses the cached listener array; a listener that throws is printed, and the rest are
        // still called.
        ScaListener currentListeners[] = getListeners();
        int count = currentListeners.length;
        for (int index = 0; index < count; index++) {
            ScaListener l = currentListeners[index];
            try {
                l.onScaChanged(sca);
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }

    private int getAppearanceValue(String appearanceString) {
        // Exact, case-sensitive match of appearance-state names to 1 through 9, in the order idle,
        // seized, alerting, progressing, active, held, held-private, bridge-active, bridge-held;
        // anything else gives 0.
        return appearanceString.equals("idle") ? 1
                : ((appearanceString.equals("seized")) ? 2
                : ((appearanceString.equals("alerting")) ? 3
                : ((appearanceString.equals("progressing")) ? 4
                : ((appearanceString.equals("active")) ? 5
                : ((appearanceString.equals("held")) ? 6
                : ((appearanceString.equals("held-private")) ? 7
                : ((appearanceString.equals("bridge-active")) ? 8
                : (appearanceString.equals("bridge-held")) ? 9 : 0)))))));
    }
}
