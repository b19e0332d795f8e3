package com.meldevo.android.verizon.ims.api.controllers;

import oblafen.Uri;
import android.content.Context;
import android.net.sip.SipRegistrationListener;
import android.text.TextUtils;

import com.meldevo.android.verizon.ims.api.OblafenClientVerizon;
import com.meldevo.utils.Log;

import java.util.List;
import java.util.Timer;
import java.util.Vector;

import verizon.net.sip.SipManager;

/**
 * Owns the phone's SipManager and the SIP controllers built on it. The local URI and the
 * registration state come from the SipManager's REGISTER response and registration callbacks;
 * state changes are passed on to the registration listeners (0 not registered, 1 registering,
 * 2 registered, 3 registration failed or lost).
 */
public class SipManagerController {
    private static final String TAG = "SipManagerController";

    /**
     * Whether the registered user is provisioned for V4B.
     */
    public enum USER_V4B_STATE {
        V4B,
        NONV4B
    }

    private final Context context;
    /**
     * Holds SipManagerRegistrationStateListener objects. Vector methods are synchronized, and
     * addRegistrationListener keeps each listener at most once.
     */
    private final Vector registrationListeners = new Vector(8);
    /**
     * One instance for the controller's whole life; it only calls back into this controller.
     */
    private final RegistrationListenerImpl registrationListener = new RegistrationListenerImpl(this);
    /**
     * A daemon timer, so it never keeps the process alive. After release cancels it, it accepts no
     * new tasks.
     */
    private final Timer timer = new Timer(TAG, true);

    private final SipTrafficController sipTrafficController;
    private final SipSubscriptionController sipSubscriptionController;
    private final CallTrackerController callTracker;
    private final MwiController mwiController;
    private final SharedCallAppearanceController sharedCallAppearanceController;
    private final BroadworksAsFeatureController mBroadworksAsFeatureController;
    private final BroadworksDeviceListController broadworksDeviceListController;

    private SipManager sipManager;
    private Uri localUri;
    /**
     * Stays 0 until the first state change; the values are listed in the class comment.
     */
    private int registrationState = 0;

    private SipManagerController(OblafenClientVerizon client, Context context) {
        this.context = context;
        // Later controllers look the earlier ones up through this object, so the order matters.
        sipTrafficController = new SipTrafficController(this);
        sipSubscriptionController = new SipSubscriptionController(this, sipTrafficController);
        callTracker = new CallTrackerController(sipTrafficController);
        mwiController = new MwiController(this, sipTrafficController, sipSubscriptionController);
        sharedCallAppearanceController = new SharedCallAppearanceController(client, this, sipTrafficController, sipSubscriptionController);
        mBroadworksAsFeatureController = new BroadworksAsFeatureController(this);
        broadworksDeviceListController = new BroadworksDeviceListController(this);
    }

    public static SipManagerController createNewInstance(OblafenClientVerizon client, Context context) {
        return new SipManagerController(client, context);
    }

    /**
     * Reads the REGISTER response the phone already holds, then opens the SIP dialog, which needs
     * the local URI taken from that response.
     */
    public void instantiateSipManager() {
        Log.log(TAG, ": instantiateSipManager");
        sipManager = SipManager.newInstance(context);
        // This runs before registerSipDialog because the dialog needs the localUri set here. State
        // 2 is set only after the dialog is registered. A phone not yet registered stays at 0
        // until the registration callbacks report.
        boolean isRegistered = readRegisterResponse();
        sipTrafficController.registerSipDialog();
        if (isRegistered) {
            setRegistrationState(2);
        }
    }

    /**
     * A 200 answer to REGISTER sets the local URI from P-Associated-URI: the identity named "V4B",
     * else the first one. Returns true when such an answer was found.
     */
    final boolean readRegisterResponse() {
        String response = sipManager == null ? null : sipManager.getRegisterResponse();
        Log.log(TAG, ": readRegisterResponse: response=", response);
        SipMessage msg = SipMessage.parse(response);
        // Only a 200 counts. A missing or unparseable answer returns false and leaves localUri as
        // it was.
        if (msg == null || msg.getResponseCode() != 200) {
            return false;
        }
        String cseq = msg.getHeaderValue(SipMessage.HEADER_CSEQ);
        String associatedUris = msg.getHeaderValue(SipMessage.HEADER_P_ASSOCIATED_URI);
        // The CSeq must name REGISTER, so a 200 to some other request is not taken as the
        // registration answer. With no P-Associated-URI there is nothing to choose from.
        if (cseq == null || !cseq.contains(SipMessage.METHOD_REGISTER) || TextUtils.isEmpty(associatedUris)) {
            return false;
        }
        Uri found = null;
        List uris = SipMessage.safeSplit(associatedUris, ',');
        for (Object o : uris) {
            Uri uri = new Uri(((String) o).trim());
            // The first entry is kept unless a later entry has display name V4B, ignoring case and
            // surrounding spaces. With several V4B entries the last one wins. Example: for entries
            // a, b, c where only b is named V4B, b is chosen.
            if (found == null || (uri.displayName != null && "V4B".equalsIgnoreCase(uri.displayName.trim()))) {
                found = uri;
            }
        }
        // If the split yields no entries, found stays null, localUri is cleared and false is
        // returned.
        localUri = found;
        Log.log(TAG, ": readRegisterResponse: localUri=", localUri);
        return localUri != null;
    }

    /**
     * The listener list is copied first. A listener may therefore add listeners while being told,
     * and one that throws does not stop the rest.
     */
    final void setRegistrationState(int newState) {
        Log.log(TAG, ": setRegistrationState: ", registrationState, " -> ", newState);
        registrationState = newState;
        SipManagerRegistrationStateListener[] listeners = (SipManagerRegistrationStateListener[]) registrationListeners
                .toArray(new SipManagerRegistrationStateListener[registrationListeners.size()]);
        for (SipManagerRegistrationStateListener l : listeners) {
            try {
                l.onRegistrationStateChanged(newState);
            } catch (Throwable tr) {
                tr.printStackTrace();
            }
        }
    }

    public void addRegistrationListener(SipManagerRegistrationStateListener listener) {
        // Adding the same listener twice has no effect, so it is told once per change.
        if (!registrationListeners.contains(listener)) {
            registrationListeners.add(listener);
        }
    }

    public int getRegistrationState() {
        return registrationState;
    }

    public Uri getLocalUri() {
        return localUri;
    }

    public Context getContext() {
        return context;
    }

    public SipManager getSipManager() {
        return sipManager;
    }

    public RegistrationListenerImpl getRegistrationListener() {
        return registrationListener;
    }

    public Timer getTimer() {
        return timer;
    }

    public SipSubscriptionController getSipSubscriptionController() {
        return sipSubscriptionController;
    }

    public CallTrackerController getCallTracker() {
        return callTracker;
    }

    public MwiController getMwiController() {
        return mwiController;
    }

    public SharedCallAppearanceController getSharedCallAppearanceController() {
        return sharedCallAppearanceController;
    }

    public BroadworksAsFeatureController getmBroadworksAsFeatureController() {
        return mBroadworksAsFeatureController;
    }

    /**
     * Sends a REFER in the dialog of callInfo, asking the remote party to call referTo. With
     * replaceCallInfo (consultative transfer) the Refer-To carries a Replaces for that dialog.
     * Returns true when the REFER got a 2xx answer.
     */
    public boolean transferCall(Uri referTo, CallInfo callInfo, CallInfo replaceCallInfo) {
        // No transfer before a local URI is known, meaning no 200 to REGISTER has been read yet,
        // or without a call.
        if (localUri == null || callInfo == null) {
            return false;
        }
        String remoteUri = callInfo.getRemoteUri();
        // The REFER goes to the remote Contact when one is known, else to the remote URI. To and
        // From carry the dialog's tags so the REFER falls within that dialog.
        String target = callInfo.getRemoteContactHeader() != null
                ? Uri.extractSipUri(callInfo.getRemoteContactHeader()) : remoteUri;
        SipMessage refer = sipTrafficController.createRequest(SipMessage.METHOD_REFER, new Uri(target));
        refer.addHeader(SipMessage.HEADER_CALL_ID, callInfo.callId);
        refer.addHeader(SipMessage.HEADER_TO, "<" + remoteUri + ">"
                + (callInfo.remoteTag == null ? "" : ";tag=" + callInfo.remoteTag));
        refer.addHeader(SipMessage.HEADER_FROM, localUri.getValueSeparated()
                + (callInfo.localTag == null ? "" : ";tag=" + callInfo.localTag));
        String referToValue = referTo.getValue();
        // Example: call id c, remote tag r and local tag l give
        // ?Replaces=c%3Bto-tag%3Dr%3Bfrom-tag%3Dl. The ';' and '=' are escaped as %3B and %3D
        // because they sit inside a URI header.
        if (replaceCallInfo != null) {
            // The tags are those of the replaced dialog as its remote party (the target) sees it.
            referToValue += "?Replaces=" + replaceCallInfo.callId
                    + "%3Bto-tag%3D" + replaceCallInfo.remoteTag
                    + "%3Bfrom-tag%3D" + replaceCallInfo.localTag;
        }
        refer.addHeader("Refer-To", "<" + referToValue + ">");
        refer.addHeader("Referred-By", localUri.getValueSeparated());
        SipMessage response = sipTrafficController.sendSipMessage(refer);
        // -1 stands for no response object, so a missing answer returns false, as a non-2xx answer
        // does.
        int code = response == null ? -1 : response.getResponseCode();
        Log.log(TAG, ": transferCall: referTo=", referToValue, ", response=", code);
        return code >= 200 && code < 300;
    }

    /**
     * The timer cancelled here cannot be restarted. Subscriptions end before the traffic
     * controller they were built on, and listeners and sipManager are dropped last.
     */
    public void release() {
        Log.log(TAG, ": release");
        timer.cancel();
        sipSubscriptionController.terminate();
        sipTrafficController.terminate();
        registrationListeners.clear();
        sipManager = null;
    }

    /**
     * Registration callbacks of the phone's SipManager, given with the SIP dialog.
     */
    public static class RegistrationListenerImpl implements SipRegistrationListener {
        private final SipManagerController controller;

        RegistrationListenerImpl(SipManagerController controller) {
            this.controller = controller;
        }

        @Override
        public void onRegistering(String localProfileUri) {
            controller.setRegistrationState(1);
        }

        @Override
        public void onRegistrationDone(String localProfileUri, long expiryTime) {
            // The local URI is re-read from the new REGISTER answer before listeners hear state 2,
            // so they can already use getLocalUri. The result is ignored: state 2 is set even when
            // no 200 was found.
            controller.readRegisterResponse();
            controller.setRegistrationState(2);
        }

        @Override
        public void onRegistrationFailed(String localProfileUri, int errorCode, String errorMessage) {
            Log.log(TAG, ": onRegistrationFailed: errorCode=", errorCode, ", errorMessage=", errorMessage);
            // errorCode and errorMessage are only logged; listeners see just state 3.
            controller.setRegistrationState(3);
        }
    }
}
