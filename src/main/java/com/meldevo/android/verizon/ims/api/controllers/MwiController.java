/*
 * Keeps one SIP subscription to the message-summary event and turns its NOTIFY bodies into an
 * MwiEvent for registered listeners. The constructor hooks into registration and subscription
 * callbacks, and a registration state of 2 starts the subscription. NOTIFYs update the stored body
 * and the parsed event. Any subscription state other than 1 clears the subscription, body and
 * event, so the next registration can subscribe again. Listeners are told of both event changes
 * and subscription state changes.
 */
package com.meldevo.android.verizon.ims.api.controllers;

import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class MwiController implements SipManagerRegistrationStateListener,
        SipSubscriptionListener {
    private static final String TAG = MwiController.class.getSimpleName();

    public static final String EVENT_MESSAGE_SUMMARY = "message-summary";
    /**
     * addListener rejects duplicates. Firing iterates over an array copy, so listeners may add or
     * remove themselves while being notified.
     */
    private final Vector listeners = new Vector(3);
    private final SipSubscriptionController sipSubscriptionController;
    private String lastNotifyBody;
    private MwiEvent mwiEvent;
    private SipSubscription mwiSubscription;

    public MwiController(SipManagerController sipManagerController,
            SipTrafficController sipTrafficController,
            SipSubscriptionController sipSubscriptionController) {
        sipManagerController.addRegistrationListener(this);
        this.sipSubscriptionController = sipSubscriptionController;
        sipSubscriptionController.addListener(this);
    }

    public void addListener(MwiControllerListener l) {
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void removeListener(MwiControllerListener l) {
        listeners.remove(l);
    }

    private MwiControllerListener[] getListeners() {
        return (MwiControllerListener[]) listeners
                .toArray(new MwiControllerListener[listeners.size()]);
    }

    /**
     * notified by Reg Manager
     */
    public void onRegistrationStateChanged(int newState) {
        Log.d(TAG, "MWIController: onRegistrationStateChanged: state=" + newState);

        // 2: registration connected
        if (newState == 2) {
            subscribeToMwi();
        }
    }

    /**
     * Raw body of the latest matching NOTIFY, kept even when it does not parse into an event.
     */
    public String getLastNotifyBody() {
        return lastNotifyBody;
    }

    public MwiEvent getMwiEvent() {
        return mwiEvent;
    }

    public int getSubscriptionState() {
        // -1 means no subscription is held.
        return (mwiSubscription == null) ? -1 : mwiSubscription.state;
    }

    public void subscribeToMwi() {
        // Only one subscription is kept; repeated registration callbacks create no other until a
        // non-active state clears this field.
        if (mwiSubscription == null) {
            final Map headers = new HashMap();
            headers.put("Expires", "3600");
            headers.put("Accept", "application/simple-message-summary");
            mwiSubscription = sipSubscriptionController.createSubscription(
                    EVENT_MESSAGE_SUMMARY, headers);
            Log.d(TAG, "subscribeToMwi: mwiSubscription=" + mwiSubscription);
        } else {
            Log.d(TAG, "subscribeToMwi: ignore, subscribe already set");
        }
    }

    public void onSubscriptionStateChanged(SipSubscription subscription, int newState) {
        // Callbacks for other events are ignored; the incoming object replaces the stored one so
        // its state stays current.
        if (SipSubscription.isSameEvent(subscription, mwiSubscription)) {
            mwiSubscription = subscription;
            Log.d(TAG, "onSubscriptionStateChanged: state=" + newState);

            // any state other than an active dialog (1) drops the subscription
            if (newState != 1) {
                // When a subscription was passed in, listeners get onMWINotify with getMwiEvent
                // and getLastNotifyBody already null, before the state change callback below.
                if (mwiSubscription != null) {
                    mwiSubscription = null;
                    lastNotifyBody = null;
                    mwiEvent = null;
                    fireMwiNotify();
                }
            }

            fireMwiSubscriptionChanged(newState);
        }
    }

    public void onNotify(SipSubscription subscription, SipMessage message, String eventType,
                         String body) {
        if (SipSubscription.isSameEvent(subscription, mwiSubscription)) {
            mwiSubscription = subscription;
            lastNotifyBody = body;
            Log.d(TAG, "onNotify: notifyBody=" + body);
            // An empty or missing body clears the event instead of parsing it; parse can also
            // return null on bad input.
            if (TextUtils.isEmpty(body)) {
                mwiEvent = null;
            } else {
                mwiEvent = MwiEvent.parse(body);
            }
            fireMwiNotify();
        }
    }

    private void fireMwiNotify() {
        final MwiControllerListener currentListeners[] = getListeners();
        final int count = currentListeners.length;
        int index = 0;
        do {
            if (index >= count)
                break;
            MwiControllerListener l = currentListeners[index];
            // Each listener is isolated: an exception is printed and the loop goes on to the next
            // one.
            try {
                l.onMWINotify();
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
            index++;
        } while (true);
    }

    private void fireMwiSubscriptionChanged(int newState) {
        final MwiControllerListener currentListeners[] = getListeners();
        final int count = currentListeners.length;
        int index = 0;
        do {
            if (index >= count)
                break;
            MwiControllerListener l = currentListeners[index];
            try {
                l.onMwiSubscriptionStateChanged(newState);
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
            index++;
        } while (true);
    }
}
