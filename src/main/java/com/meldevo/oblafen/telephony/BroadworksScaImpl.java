/*
 * Keeps the current shared call appearance, a set of call lines numbered 1 to 3, and passes every
 * change to registered ScaListener objects. The appearance is updated in two ways. onScaChanged
 * replaces it wholesale and fills in call ids and URIs from local sessions, and the subscribe
 * callbacks set isScaNotifyEnabled. While that flag is false, session, property and telephony
 * events from the telephony service build the appearance locally, and the used line indexes are
 * pushed to the native side. The class loader runs nativeInit, the constructor creates the native
 * peer, and release deletes it.
 */
package com.meldevo.oblafen.telephony;

import android.aidl.oblafen.telephony.IBroadworksLine;
import android.aidl.oblafen.telephony.ISharedCallAppearance;

import com.meldevo.oblafen.buddylist.BuddyListServiceImpl;
import com.meldevo.oblafen.mmtel.MMtelSessionImpl;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import oblafen.OblafenException;
import oblafen.OblafenClient;
import oblafen.history.HistoryService;
import oblafen.mmtel.MMtelListener;
import oblafen.mmtel.MMtelSession;
import oblafen.telephony.SharedCallAppearanceController;
import oblafen.telephony.DialogInfo;
import oblafen.telephony.EnhancedCallLogHandler;
import oblafen.telephony.ScaListener;
import oblafen.telephony.TelephonyServiceListener;

public class BroadworksScaImpl
        implements MMtelListener, SharedCallAppearanceController, TelephonyServiceListener {

    /**
     * True only after a successful subscribe and until it fails, terminates or the connection
     * drops; while false, line states are derived here from local call events.
     */
    private boolean isScaNotifyEnabled;
    /**
     * Raw list kept free of duplicates; adding and snapshotting both hold this object's monitor.
     */
    private final ArrayList scaListeners = new ArrayList();

    /**
     * Starts as an empty appearance in the constructor; onScaChanged swaps in a new object, while
     * onSessionStateChanged swaps its lines array for a resized copy.
     */
    private ISharedCallAppearance currentSca = null;
    private BuddyListServiceImpl buddyListService = null;
    private TelephonyServiceImpl telephonyService = null;

    /**
     * Line indexes run from 1 to this value, and it is also the length of the array sent by
     * nativeSetCurrentUsedLineIndex.
     */
    private static final int MAX_NUMBER_OF_LINES = 3;
    private static final boolean IS_ENHANCED_CALL_LOG_ENABLED = true;
    private EnhancedCallLogHandler enhancedCallLogHandler;
    private long peer;

    /**
     * Only the not-connected state clears the flag; no connection state sets it again, so it stays
     * false until the next successful subscribe.
     */
    public void onConnectionStateChanged(int state) {
        Log.logMessage("TelephonyServiceImpl: onConnectionStateChanged: connectionState=",state);
        // 2: not connected
        if (state == 2) {
            this.isScaNotifyEnabled = false;
        }
    }

    @Override
    public boolean isScaNotifyEnabled() {
        Log.log("BroadworksScaImpl: isScaNotifyEnabled: ", isScaNotifyEnabled);
        return isScaNotifyEnabled;
    }

    /**
     * The native peer is created before any service lookup. A OblafenException from a lookup is
     * printed, and any service fields not yet assigned stay null.
     */
    BroadworksScaImpl(OblafenClient oblafenService) {
        // Runs before the try block, so the peer exists even when a service lookup below throws.
        nativeNew(oblafenService);

        try {
            // An empty, non-null lines array lets line lookups and the array copy in
            // onSessionStateChanged work before any notification arrives.
            if (currentSca == null) {
                Log.logMessage("BroadworksScaImpl: currentSca init");
                currentSca = new ISharedCallAppearance();
                currentSca.lines = new IBroadworksLine[0];
            }

            buddyListService = (BuddyListServiceImpl) oblafenService.getService("buddylist");
            telephonyService = (TelephonyServiceImpl) oblafenService.getService("telephony");
            HistoryService history = (HistoryService) oblafenService.getService("history");

            // Events are subscribed only when the config value is "1"; otherwise this object gets
            // no session or telephony events from the telephony service.
            if ("1".equals(oblafenService.getConfig("MMtel.SCA"))) {
                telephonyService.addMMtelSessionListener(this);
                telephonyService.addTelephonyServiceListener(this);
            }

            // The constant is true, so the handler is built unless a lookup threw first; it then
            // stays null and onScaChanged skips it.
            if (IS_ENHANCED_CALL_LOG_ENABLED) {
                enhancedCallLogHandler = new EnhancedCallLogHandler(history, telephonyService);
            }
        } catch (OblafenException e) {
            e.printStackTrace();
        }
    }

    /**
     * Frees only the native peer; the listener registrations made in the constructor are not
     * removed here.
     */
    void release() {
        Log.log("BroadworksScaImpl: release");

        nativeDelete();
    }

    @Override
    synchronized public void addScaListener(ScaListener listener) {
        if (!scaListeners.contains(listener)) {
            scaListeners.add(listener);
        }
    }

    /**
     * Removes one occurrence; a listener that was never added is ignored.
     */
    public void removeListener(ScaListener listener) {
        scaListeners.remove(listener);
    }

    @Override
    public ISharedCallAppearance getCurrentAppearance() {
        return currentSca;
    }

    @Override
    public MMtelSessionImpl bargeOrRetrieveCall(String uri, int lineIndex) {
        Log.log("BroadworksScaImpl: bargeOrRetrieveCall: localUri=", uri, " lineIndex=", lineIndex);

        HashMap headers = new HashMap();

        IBroadworksLine line = getLineForIndex(lineIndex);

        boolean addPcomHeader = false;
        if (line != null) {
            Log.log("BroadworksScaImpl: bargeOrRetrieveCall: line.appearanceState=", line.appearanceState);

            // 6: line on hold
            if (line.appearanceState == 6) {
                addPcomHeader = true;
            }
        }

        Log.log("BroadworksScaImpl: bargeOrRetrieveCall: addPcomHeader=", addPcomHeader);

        if (addPcomHeader) {
            headers.put("p-com.enabletranscoding", "true");
        }

        MMtelSessionImpl session = nativeBargeOrRetrieveCall(uri, lineIndex, headers);

        if (session == null) {
            Log.log("BroadworksScaImpl: bargeOrRetrieveCall: ERROR: session is null");
            return null;
        } else {
            // The session gets the buddy list and telephony services before it is handed to the
            // caller.
            session.initSession(false, buddyListService, telephonyService);
            return session;
        }
    }

    /**
     * Returns the lowest index from 1 to 3 with no line; for example, lines at 1 and 3 give 2, and
     * all three in use give -1.
     */
    public int getFirstAvailableLine() {
        for (int i = 1; i < MAX_NUMBER_OF_LINES + 1; i++) {
            if (getLineForIndex(i) == null) {
                return i;
            }
        }
        return -1;
    }


    /**
     * Linear search returning the first line with this index, or null when there is no appearance,
     * no lines array or no match.
     */
    private IBroadworksLine getLineForIndex(int lineIndex) {
        if (currentSca != null && currentSca.lines != null) {
            for (IBroadworksLine line : currentSca.lines) {
                if (line.lineIndex == lineIndex) {
                    return line;
                }
            }
        }
        return null;
    }

    /**
     * Asks the native side for the line index of every known call and returns the first call id
     * that matches, or null if none does.
     */
    private String getScaLineCallId(int lineIndex) {
        String[] callIds = telephonyService.getAllIds();

        for (String callId : callIds) {
            if (getScaLineIndex(callId) == lineIndex) {
                return callId;
            }
        }

        return null;
    }

    @Override
    public int getScaLineIndex(String callId) {
        int lineIndex = nativeGetScaLineIndex(callId);
        Log.logMessage("BroadworksScaImpl: getScaLineIndex: callId=", callId, " lineIndex=", lineIndex);
        return lineIndex;
    }

    /**
     * callId must not be null, since equals is called on it; the scan holds the same lock on
     * currentSca as onSessionStateChanged.
     */
    private IBroadworksLine getLineWithCallId(String callId) {
        IBroadworksLine line = null;

        if (currentSca != null && currentSca.lines != null) {
            synchronized (currentSca) {
                for (IBroadworksLine item : currentSca.lines) {
                    if (callId.equals(item.callId)) {
                        line = item;
                        break;
                    }
                }
            }
        }

        return line;
    }

    /**
     * Each line's callId is overwritten from the local calls mapped to its index, and its uri is
     * taken from that session when one exists; an exception on one line is printed and the loop
     * moves on. The enhanced call log runs before the listeners, so both see the filled-in lines.
     */
    private void onScaChanged(ISharedCallAppearance sca) {
        Log.logMessage("BroadworksScaImpl: onScaChanged");
        currentSca = sca;

        for (int i = 0; i < sca.lines.length; i++) {
            try {
                IBroadworksLine line = sca.lines[i];
                line.callId = getScaLineCallId(line.lineIndex);

                if (line.callId != null) {
                    MMtelSession session = telephonyService.getSessionWithId(line.callId);
                    if (session != null) {
                        line.uri = session.getRemoteURI();
                    }
                }
                Log.logMessage("BroadworksScaImpl: onScaChanged: line #", i, " uri=", sca.lines[i].uri, " " +
                        "state=", sca.lines[i].appearanceState, " callId=", line.callId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (enhancedCallLogHandler != null) {
            try {
                enhancedCallLogHandler.onScaChanged(sca);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        fireOnScaChanged(sca);
        Log.logMessage("BroadworksScaImpl: onScaChanged: done");
    }

    /**
     * The three subscribe callbacks only toggle the flag that decides whether local call events
     * rebuild the appearance.
     */
    private void onScaSubscribeSuccessful() {
        Log.logMessage("BroadworksScaImpl: onScaSubscribeSuccessful: done");
        isScaNotifyEnabled = true;
    }

    private void onScaSubscribeFailed() {
        Log.logMessage("BroadworksScaImpl: onScaSubscribeFailed: done");
        isScaNotifyEnabled = false;
    }

    private void onScaSubscribeTerminated() {
        Log.logMessage("BroadworksScaImpl: onScaSubscribeTerminated: done");
        isScaNotifyEnabled = false;
    }

    /**
     * Iterates a snapshot, so listeners may add or remove listeners while being notified; a
     * Throwable from one listener is printed and the rest still run.
     */
    private void fireOnScaChanged(ISharedCallAppearance sca) {
        for (ScaListener l : getListeners()) {
            Log.logMessage("BroadworksScaImpl: fireOnScaChanged: l=", l);
            try {
                l.onScaChanged(sca);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    private synchronized ScaListener[] getListeners() {
        return (ScaListener[]) scaListeners.toArray(new ScaListener[scaListeners.size()]);
    }

    @Override
    public void onSessionStateChanged(String sessionId, int newState) {
        Log.logMessage("BroadworksScaImpl: onSessionStateChanged: isScaNotifyEnabled=", isScaNotifyEnabled);

        if (!isScaNotifyEnabled) {
            if (currentSca == null) {
                currentSca = new ISharedCallAppearance();
                currentSca.lines = new IBroadworksLine[0];
            }

            synchronized (currentSca) {
                // An unknown session returns without notifying anyone.
                MMtelSession session = telephonyService.getSessionWithId(sessionId);
                if (session == null) {
                    return;
                }

                String callId = session.getSessionId();

                Log.log("BroadworksScaImpl: onSessionStateChanged: callId=", callId, ", newState=", newState);

                int lineIndex = getScaLineIndex(callId);

                IBroadworksLine l = getLineForIndex(lineIndex);

                Log.log("BroadworksScaImpl: onSessionStateChanged: callId=", callId, ", lineIndex=", lineIndex, ", line=", l);

                if (l == null) {
                    l = getLineWithCallId(callId);
                    if (l != null) {
                        lineIndex = l.lineIndex;
                    }
                }

                // 0: session initializing
                if (lineIndex < 1 && newState == 0 && currentSca != null && currentSca.lines != null) {
                    Log.log("BroadworksScaImpl: onSessionStateChanged: STATE_INITIALIZING, no line index yet for incoming call");
                    int firstAvailableLine = getFirstAvailableLine();
                    Log.log("BroadworksScaImpl: onSessionStateChanged: STATE_INITIALIZING, firstAvailableLine=", firstAvailableLine);

                    lineIndex = firstAvailableLine;
                }

                // Covers a native index below 1 with no free line, where getFirstAvailableLine
                // gave -1.
                if (lineIndex < 1) {
                    Log.log("BroadworksScaImpl: onSessionStateChanged: unknown line, ignore");
                    return;
                }

                // 2: session closed
                if (l == null) {
                    // An unknown line is appended unless the call is closing; closing an unknown
                    // line changes nothing but still notifies listeners.
                    if (newState != 2) {
                        l = new IBroadworksLine();
                        l.uri = session.getRemoteURI();
                        l.callId = callId;
                        l.lineIndex = lineIndex;
                        l.appearanceState = getLineApperanceState(newState);

                        // The array grows by one through a copy, so any caller still holding the
                        // old array keeps an unchanged snapshot.
                        int lindex = currentSca.lines.length;
                        IBroadworksLine[] lines = new IBroadworksLine[lindex + 1];
                        System.arraycopy(currentSca.lines, 0, lines, 0, lindex);
                        lines[lindex] = l;

                        currentSca.lines = lines;
                    }
                } else {
                    // Closing removes the matched line by identity and keeps the others in their
                    // order.
                    if (newState == 2) {
                        if (currentSca.lines.length > 0) {
                            ArrayList<IBroadworksLine> slines = new ArrayList<IBroadworksLine>(currentSca.lines.length - 1);
                            for (IBroadworksLine line : currentSca.lines) {
                                if (line != l) {
                                    slines.add(line);
                                }
                            }

                            currentSca.lines = slines.toArray(new IBroadworksLine[slines.size()]);
                        }
                    } else {
                        // Any other state only updates the appearance state through
                        // getLineApperanceState.
                        l.appearanceState = getLineApperanceState(newState);
                    }
                }
            }

            // This logging and everything below run outside the lock on currentSca.
            for (int i = 0; i < currentSca.lines.length; i++) {
                Log.logMessage("BroadworksScaImpl: onSessionStateChanged: line #", i, " uri=",
                        currentSca.lines[i].uri, " state=", currentSca.lines[i].appearanceState);
            }

            // For example, lines with indexes 3 and 1 send [3, 1, 0]; unused slots stay 0.
            nativeSetCurrentUsedLineIndex(getLineIndexArray());


            fireOnScaChanged(currentSca);
        }
    }

   /**
    * Indexes follow the order of the lines array, not index order.
    */
   private int[] getLineIndexArray() {
        int[] lineIndexArray = new int[MAX_NUMBER_OF_LINES];
        if (currentSca != null && currentSca.lines != null) {
            for (int i =0; i < currentSca.lines.length; i++) {
                lineIndexArray[i] = currentSca.lines[i].lineIndex;
            }
        }
        return lineIndexArray;
    }

    // Maps a session state to a line appearance state (1 idle, 3 alerting, 5 active)
    private int getLineApperanceState(int callState) {
        // The default of 1 means state 2 and any unknown state map to idle; for example, state 0
        // gives 3 and state 10 gives 5.
        int result = 1;

        switch (callState) {
            case 0:
            case 3: {
                result = 3;
                break;
            }

            case 1:
            case 10:
            case 11: {
                result = 5;
                break;
            }

            case 2: {
                break;
            }

            default: {
                Log.log("BroadworksScaImpl: getLineApperanceState: unknown state: " +
                        "sessionState=", callState);
                break;
            }
        }

        return result;
    }

    @Override
    public void onCallPropertiesChanged(String sessionId) {
        Log.logMessage("BroadworksScaImpl: onCallPropertiesChanged: isScaNotifyEnabled=", isScaNotifyEnabled);

        if (!isScaNotifyEnabled) {
            if (currentSca != null) {
                MMtelSession session = telephonyService.getSessionWithId(sessionId);
                if (session == null) {
                    return;
                }

                boolean isHeld = telephonyService.isCallOnHold(sessionId);

                IBroadworksLine line = getLineWithCallId(sessionId);

                if (line != null) {
                    // 6: on hold, 5: active
                    if (isHeld) {
                        line.appearanceState = 6;
                    } else {
                        line.appearanceState = 5;
                    }

                    fireOnScaChanged(currentSca);
                }
            }
        }
    }

    @Override
    public void onTelephonyStateChanged(int newState) {
        Log.logMessage("BroadworksScaImpl: onTelephonyStateChanged: newState=",newState,", isScaNotifyEnabled=",isScaNotifyEnabled);
        if (!isScaNotifyEnabled) {
            if (telephonyService.isCallRinging()) {
                MMtelSession session = telephonyService.getRingingCall();

                if (session != null) {
                    onSessionStateChanged(session.getSessionId(), 0);
                }
            }
        }
    }

    /**
     * The remaining callbacks do nothing here; the appearance depends only on session state, call
     * properties and telephony state.
     */
    @Override
    public void onCallDiverted(String sessionId, String oldUri, String newUri) {
    }

    @Override
    public void onConfCallEvent(String sessionId, int action, String uri, String displayName) {
    }

    @Override
    public void onDialogSubscribeEvent(DialogInfo[] dialogInfos) {
    }

    @Override
    public void onRemoteCallStateChanged() {
    }

    @Override
    public void onCallReplaced() {
    }

    @Override
    public void onVideoOffered(String sessionId, int mediaType) {
    }

    @Override
    public void onVideoAccepted(String sessionId) {
    }

    @Override
    public void onVideoRejected(String sessionId) {
    }

    @Override
    public void onVideoRemoved(String sessionId, int mediaType) {
    }

    @Override
    public void onCallHealthChanged(String sessionId, int health) {
    }

    @Override
    public void onRttReceivedEvent(String sessionId, String rttText) {
    }

    @Override
    public void onDialStringResult(boolean searchedForContacts, String callId) {
    }

    /**
     * Native bindings; nativeInit runs once when the class loads, from the static block below.
     */
    private native static boolean nativeInit();
    private native MMtelSessionImpl nativeBargeOrRetrieveCall(String uri, int lineIndex, Map headers);
    private native void nativeNew(Object oblafenService);
    private native void nativeDelete();
    private native int nativeGetScaLineIndex(String callId);
    private native void nativeSetCurrentUsedLineIndex(int[] lineIndexArray);

    static {
        nativeInit();
    }
}
