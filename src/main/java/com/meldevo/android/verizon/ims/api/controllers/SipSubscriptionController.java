/*
 * Keeps SIP event subscriptions alive over the shared traffic controller and reports their NOTIFY
 * traffic to listeners. createSubscription sends a SUBSCRIBE to the local URI, records the message
 * that the send returns in subscriptionList, and schedules a repeating refresh at a third of the
 * expiry. stopSubscription cancels that refresh and sends a copy with Expires 0. Incoming requests
 * and responses arrive through the traffic listener callbacks and are matched to a subscription by
 * dialog; they drive state changes and onNotify callbacks. When registration state 2 follows state
 * 3, every recorded subscription is sent again one second later.
 */
package com.meldevo.android.verizon.ims.api.controllers;

import oblafen.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.meldevo.utils.RepeatableTask;
import com.meldevo.utils.SharedTimer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;
import java.util.Vector;

public class SipSubscriptionController implements SipManagerRegistrationStateListener, SipTrafficListener {
    static final String TAG = SipSubscriptionController.class.getSimpleName();

    /**
     * The list of Events that we handle at the V4B layer.
     */
    private static final String[] V4B_EVENTS = new String[]{
            "call-info",
            "message-summary",
            "as-feature-event",
            "x-broadworks-device-list"
    };

    /**
     * Registered SipSubscriptionListener objects, kept free of duplicates by addListener;
     * listenersArray caches a snapshot of them that add and remove reset to null so getListeners
     * rebuilds it.
     */
    private final Vector listeners = new Vector(3);
    private SipSubscriptionListener[] listenersArray;

    private final SipManagerController sipMgrController;
    private final SipTrafficController sipTrafficController;

    /**
     * SipSubscription entries in the order they were added; onSipRequest and onSipResponse search
     * it to route traffic, and retrySubscription rebuilds it.
     */
    private final Vector subscriptionList = new Vector(3);
    /**
     * One SubscribeRefreshTask for each subscription that got a refresh schedule, kept so
     * cancelRefresh and cancelAllRefreshTasks can stop them.
     */
    private final Vector refreshTasks = new Vector(3);

    /**
     * Set when registration state 3 is reported and cleared by the next state 2, so subscriptions
     * are resent only after that transition and only once for each transition.
     */
    private boolean needToResubscribeOnRegister;

    /**
     * Registers itself with both controllers, so traffic and registration callbacks can arrive as
     * soon as construction finishes.
     */
    SipSubscriptionController(SipManagerController controller, SipTrafficController trafficController) {
        this.sipMgrController = controller;
        this.sipTrafficController = trafficController;
        trafficController.addListener(this);
        controller.addRegistrationListener(this);
    }

    public void terminate() {
        Log.d(TAG, "SipSubscriptionController: terminate");
        subscriptionList.clear();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onRegistrationStateChanged(int newState) {
        Log.d(TAG, "SipSubscriptionController: onRegistrationStateChanged: state=" + newState);
        if (newState == 3) {
            Log.d(TAG, "SipSubscriptionController: onRegistrationStateChanged: set flag to re-establish the subscribe on next registration");
            needToResubscribeOnRegister = true;
        } else if (newState == 2) {
            // registered: re-establish the subscriptions after a short delay
            Log.d(TAG, "SipSubscriptionController: onRegistrationStateChanged: registered, needToResubscribeOnRegister="+needToResubscribeOnRegister);
            if (needToResubscribeOnRegister) {
                needToResubscribeOnRegister = false;
                // The retry runs on the shared timer one second later rather than on the callback
                // thread, and any exception it throws is only printed.
                SharedTimer.getTimer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            retrySubscription();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }, 1000);
            }
        }
    }

    /**
     * All refresh tasks are cancelled first because createSubscription schedules a new one for
     * each success. The list is copied to an array and cleared because createSubscription appends
     * each success to it, and a failure puts its old entry back so the next retry tries it again.
     * Only the event and the expiry carry over into the new SUBSCRIBE.
     */
    final void retrySubscription() {
        cancelAllRefreshTasks();
        int len = subscriptionList.size();
        Log.d(TAG, "SipSubscriptionController: retrySubscription: subscribe list size=" + len);
        if (len > 0) {
            SipSubscription[] subscriptionsAsArray = (SipSubscription[])subscriptionList.toArray(new SipSubscription[len]);
            subscriptionList.clear();
            for (SipSubscription subscription : subscriptionsAsArray) {
                SipSubscription newSubscription;
                try {
                    Log.d(TAG, "SipSubscriptionController: retrySubscription: re-establish subscription to: " + subscription.event);
                    newSubscription = createSubscription(subscription.event, subscription.expires);
                } catch (Throwable tr) {
                    tr.printStackTrace();
                    newSubscription = null;
                }
                if (newSubscription == null) {
                    Log.d(TAG, "SipSubscriptionController: retrySubscription: failed to re-subscribe to: " + subscription.event);
                    subscriptionList.add(subscription);
                }
            }
        }
    }

    private void cancelAllRefreshTasks() {
        Log.d(TAG, "SipSubscriptionController: cancelAllRefreshTasks");
        if (refreshTasks != null) {
            // Each task is cancelled before the vector is cleared, so none of the old periodic
            // refreshes fire again.
            for (Object o : refreshTasks) {
                SubscribeRefreshTask task = (SubscribeRefreshTask)o;
                task.cancel();
            }
            refreshTasks.clear();
        }
    }

    private void cancelRefresh(String event) {
        Log.d(TAG, "SipSubscriptionController: cancelRefresh: event=" + event);
        // Walks backwards so removing an element does not shift one not yet visited; every task
        // for the event is cancelled, matched without regard to case.
        for (int i = refreshTasks.size()-1; i > -1; --i) {
            SubscribeRefreshTask task = (SubscribeRefreshTask)refreshTasks.get(i);
            if (task != null && task.isForEvent(event)) {
                task.cancel();
                refreshTasks.remove(task);
            }
        }
    }

    /**
     * Returns true only when an unsubscribe went out and sendSipMessage returned a message; a null
     * or empty event, or one with no recorded subscription, returns false and sends nothing.
     */
    public boolean stopSubscription(String event) {
        Log.d(TAG, "stopSubscription: event=" + event);
        if (!TextUtils.isEmpty(event)) {
            // The refresh task holds its own reference to the subscription, so removing the list
            // entry alone would not stop its periodic SUBSCRIBEs.
            cancelRefresh(event);
            SipSubscription sipSubscription = removeSubscription(event);
            Log.d(TAG, "stopSubscription: subscription="+sipSubscription);
            if (sipSubscription != null) {
                // unsubscribe by sending a refresh with "Expires: 0"
                SipMessage request = sipTrafficController.createRequestRefresh(sipSubscription.request);
                request.addHeader("Expires", "0");
                SipMessage result = sipTrafficController.sendSipMessage(request);
                Log.d(TAG, "stopSubscription: unsubscribe sent: " + (result != null));
                return result != null;
            }
        }
        return false;
    }

    private SipSubscription removeSubscription(String event) {
        // Searches from the end and removes only the first match it finds, ignoring case; if the
        // same event was subscribed more than once, the other entries stay.
        for (int i = subscriptionList.size()-1; i>-1; --i) {
            SipSubscription subscription = (SipSubscription)subscriptionList.get(i);
            if (subscription != null && event.equalsIgnoreCase(subscription.event)) {
                subscriptionList.remove(subscription);
                return subscription;
            }
        }
        return null;
    }

    /**
     * Wraps the expiry, the value sent in the Expires header, into a new header map.
     */
    public SipSubscription createSubscription(String event, int expires) {
        HashMap headers = new HashMap();
        headers.put("Expires", String.valueOf(expires));
        return createSubscription(event, headers);
    }

    /**
     * Returns the new SipSubscription, or null when there is no local URI or sendSipMessage
     * returns null; only a successful send adds the entry to subscriptionList and schedules its
     * refresh.
     */
    public SipSubscription createSubscription(String event, Map headers) {
        Log.d(TAG, "createSubscription: event=" + event);
        Uri fromUri = sipMgrController.getLocalUri();
        if (fromUri == null) {
            Log.d(TAG, "createSubscription: localUri is null, abort");
            return null;
        }
        // The SUBSCRIBE targets the local URI itself, so createRequest uses that URI as both the
        // request URI and To.
        SipMessage subscribeMsg = sipTrafficController.createRequest("SUBSCRIBE", fromUri);
        subscribeMsg.addHeader("Event", event);
        // With no Expires entry, 3600 is used and also written into the caller's map. With a null
        // map, 3600 still sets the refresh schedule, but no Expires header is added to the
        // message.
        String expires = headers != null ? (String)headers.get("Expires") : null;
        if (expires == null) {
            expires = "3600";
            if (headers != null) {
                headers.put("Expires", "3600");
            }
        }

        String key;
        String value;
        if (headers != null) {
            Set set = headers.keySet();
            Iterator i = set.iterator();
            // Every map entry, Expires included, becomes a header; keys and values must be Strings
            // or the casts throw.
            while (i.hasNext()) {
                key = (String)i.next();
                value = (String)headers.get(key);
                Log.d(TAG, "createSubscription: extra header: " + key + ": " + value);
                subscribeMsg.addHeader(key, value);
            }
        }

        // The returned message becomes the subscription's request: onSipResponse matches responses
        // against it, and refreshes and the unsubscribe are cloned from it.
        SipMessage sentRequest = sipTrafficController.sendSipMessage(subscribeMsg);
        Log.d(TAG, "createSubscription: sentRequest=" + (sentRequest == null ? "null" : "success"));
        SipSubscription subscription = null;
        if (sentRequest != null) {
            subscription = new SipSubscription();
            subscription.event = event;
            subscription.request = sentRequest;
            // Expires must be a decimal integer string, or parseInt throws.
            subscription.expires = Integer.parseInt(expires);
            // The caller's map is stored by reference, so later changes to it show up here.
            subscription.extraHeaders = headers;
            subscriptionList.add(subscription);
            scheduleSubscribeRefreshTask(subscription);
        }
        return subscription;
    }

    private void scheduleSubscribeRefreshTask(SipSubscription subscription) {
        // The period is a third of the expiry, using integer division before the conversion to
        // milliseconds: 3600 gives 1,200,000 ms, and any expiry below 3 gives 0, so no refresh is
        // scheduled. The task then repeats at that same period.
        long timeToRefresh = subscription.expires / 3 * 1000;
        Log.d(TAG, "scheduleSubscribeRefreshTask: event=" + subscription.event + ", delay=" + timeToRefresh);
        if (timeToRefresh > 0) {
            SubscribeRefreshTask task = new SubscribeRefreshTask(sipTrafficController, subscription);
            refreshTasks.add(task);
            // Scheduled on the manager controller's timer, not on SharedTimer.
            sipMgrController.getTimer().schedule(task, timeToRefresh, timeToRefresh);
        }
    }

    /**
     * Duplicates are ignored; dropping the cached array makes the next dispatch see the change.
     */
    public void addListener(SipSubscriptionListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            listenersArray = null;
        }
    }

    public void removeListener(SipSubscriptionListener listener) {
        listeners.remove(listener);
        listenersArray = null;
    }

    /**
     * Dispatch loops iterate this snapshot, so a listener added or removed during a callback takes
     * effect from the next dispatch.
     */
    private SipSubscriptionListener[] getListeners() {
        if (listenersArray == null) {
            listenersArray = (SipSubscriptionListener[])listeners.toArray(new SipSubscriptionListener[listeners.size()]);
        }
        return listenersArray;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public SipMessage onSipRequest(SipMessage message) {
        // first, check to see if this request is for a current subscription
        Iterator iterator = subscriptionList.iterator();
        // The first subscription whose dialog matches takes the request, and its result is
        // returned as is; a non-NOTIFY in that dialog therefore returns null and skips the default
        // handling below.
        while (iterator.hasNext()) {
            SipSubscription subscription = (SipSubscription)iterator.next();
            boolean isForSubscription = subscription.isRequestInDialog(message);
            Log.d(TAG, "onSipRequest: event=" + subscription.event + ", isRequestInDialog=" + isForSubscription);
            if (isForSubscription) {
                return processRequestInDialog(subscription, message);
            }
        }

        // otherwise, if we know what V4B does for certain events, do it here.
        if ("NOTIFY".equalsIgnoreCase(message.getMethod())) {
            String event = message.getHeaderValue("Event");
            Log.d(TAG, "onSipReceived: default handling for event: " + event);
            // Such a NOTIFY is only acknowledged; listeners are not told about it.
            if (isV4bEvent(event)) {
                Log.d(TAG, "onSipReceived: create default 200 OK response");
                // A non-null return stops SipTrafficController from offering the request to
                // further listeners, and it sends this as the reply.
                return sipTrafficController.createResponse(message, 200, "OK");
            }
        }

        // otherwise, nobody wanted to answer; return null
        return null;
    }

    /**
     * Whether the V4B layer handles the specified SIP Event itself.
     *
     * @param event The event being checked.
     *
     * @return Return TRUE if this event is handled at the V4B level, FALSE if otherwise.
     */
    private boolean isV4bEvent(String event) {
        // The comparison ignores case, and a null event never matches.
        boolean found = false;

        for (String item : V4B_EVENTS) {
            if (item.equalsIgnoreCase(event)) {
                found = true;
                break;
            }
        }

        return found;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onSipResponse(SipMessage message) {
        // first, check to see if we have a subscription waiting on this response
        Iterator iterator = subscriptionList.iterator();
        // Returning true stops SipTrafficController from offering the response to further traffic
        // listeners; only subscriptions still in the list can claim it.
        while (iterator.hasNext()) {
            SipSubscription subscription = (SipSubscription)iterator.next();
            if (subscription.request.isResponseMatchingRequest(message)) {
                processSubscribeResponse(subscription, message);
                return true;
            }
        }

        // no subscription requesting a response for this message
        return false;
    }

    /**
     * Returns null for anything other than NOTIFY, compared with case, which leaves the request
     * unanswered. For a NOTIFY, listeners hear of a state change only when Subscription-State
     * moves to active (state 1) or terminated (state 2) from another state. onNotify fires for
     * every NOTIFY, with null type and content when there is no body, and a 200 OK with an Allow
     * header is returned.
     */
    private SipMessage processRequestInDialog(SipSubscription subscription, SipMessage request) {
        SipMessage response = null;
        // only support NOTIFY requests.
        if ("NOTIFY".equals(request.method)) {
            // acquire state
            boolean active = request.hasHeaderAttribute("Subscription-State", "active");
            boolean terminated = request.hasHeaderAttribute("Subscription-State", "terminated");
            // update state if changed
            if (active && subscription.getState() != 1) {
                setSubscriptionStateAndFireEvent(subscription, 1);
            } else if (terminated && subscription.getState() != 2) {
                setSubscriptionStateAndFireEvent(subscription, 2);
            }

            // check to see if there is content
            String contentType = null;
            String content = null;
            if (request.hasContent()) {
                content = request.bodyStr;
                contentType = request.getHeaderValue("Content-Type");
            }
            fireOnNotifyEvent(subscription, request, contentType, content);

            // send the OK response
            response = sipTrafficController.createResponse(request, 200, "OK");
            response.addHeader("Allow", "NOTIFY,SUBSCRIBE");
        }
        return response;
    }

    /**
     * Keeps the response with the highest code seen so far: 100 then 200 stores the 200, and a
     * later 180 does not replace it. Any code of 400 or above sets state 2 and notifies listeners
     * each time, even if the state was already 2.
     */
    private void processSubscribeResponse(SipSubscription subscription, SipMessage response) {
        int code = response.getResponseCode();
        if (subscription.response == null || subscription.response.getResponseCode() <= code) {
            subscription.response = response;
        }

        // an error response terminates the subscription
        if (code > 399) {
            setSubscriptionStateAndFireEvent(subscription, 2);
        }
    }

    /**
     * The state is stored before listeners are called so they read the new value; a listener that
     * throws is printed, and the rest are still called.
     */
    private void setSubscriptionStateAndFireEvent(SipSubscription subscription, int state) {
        Log.d(TAG, "setSubscriptionStateAndFireEvent: state=" + state);
        subscription.state = state;
        SipSubscriptionListener[] listeners = getListeners();
        for (SipSubscriptionListener listener : listeners) {
            try {
                listener.onSubscriptionStateChanged(subscription, subscription.state);
            } catch (Throwable tr) {
                tr.printStackTrace();
            }
        }
    }

    /**
     * Each listener gets onNotify in turn; an exception is printed and does not stop the others.
     */
    private void fireOnNotifyEvent(SipSubscription subscription,
                                   SipMessage request,
                                   String contentType,
                                   String content) {
        Log.d(TAG, "fireOnNotifyEvent: event=" + subscription.event + ", contentType=" + contentType);
        for (SipSubscriptionListener listener : getListeners()) {
            try {
                Log.d(TAG, "fireOnNotifyEvent: event="+subscription.event+", listener: " + listener.getClass().getSimpleName());
                listener.onNotify(subscription, request, contentType, content);
            } catch (Throwable tr) {
                tr.printStackTrace();
            }
        }
    }

    /**
     * Sends a SUBSCRIBE message that refreshes this SipSubscription.
     *
     * @param subscription  The SipSubscription that defines the request values.
     *
     * @return TRUE if the message was successfully sent, FALSE if otherwise.
     */
    private boolean sendSubscribeRefresh(SipSubscription subscription) {
        return sendSubscribeRefresh(subscription, null, null);
    }

    /**
     * Sends a SUBSCRIBE message that refreshes this SipSubscription, and also allows the caller to set
     * the content and extra headers of the SUBSCRIBE message.
     *
     * @param subscription  The SipSubscription that defines the request values.
     * @param content       The (optional) content to add to this refresh message.
     * @param extraHeaders  The (optional) extra Message headers to add to this refresh message.
     *
     * @return TRUE if the message was successfully sent, FALSE if otherwise.
     */
    public boolean sendSubscribeRefresh(SipSubscription subscription,
                                        String content,
                                        Map extraHeaders) {
        // The refresh copies the last sent request, so each success moves the CSeq on by one from
        // the one before, for example 5000, 5001, 5002.
        SipMessage requestRefresh = sipTrafficController.createRequestRefresh(subscription.request);
        Log.d(TAG, "SubscribeRefreshTask: requestRefresh ="+requestRefresh);

        boolean result = false;
        // The content always replaces the cloned body, so null content sends the refresh without
        // the earlier body.
        if (requestRefresh != null) {
            // add the content if there is any
            requestRefresh.bodyStr = content;

            // add the extra request headers
            if (extraHeaders != null) {
                Iterator iterator = extraHeaders.keySet().iterator();
                while (iterator.hasNext()) {
                    String headerName = (String)iterator.next();
                    String headerValue = (String)extraHeaders.get(headerName);
                    requestRefresh.addHeader(headerName, headerValue);
                }
            }

            SipMessage sentRequest = sipTrafficController.sendSipMessage(requestRefresh);
            if (sentRequest == null) {
                Log.d(TAG, "SubscribeRefreshTask: sentRequest == null");
            } else {
                Log.d(TAG, "SubscribeRefreshTask: sentRequest success");
                // Storing the sent message makes the next refresh or the unsubscribe clone from
                // this one.
                subscription.request = sentRequest;
                result = true;
            }
        }

        return result;
    }

    /**
     * Repeating timer task that resends one subscription's SUBSCRIBE through the same
     * clone-and-send steps as sendSubscribeRefresh, but without content or extra headers, so the
     * cloned body is kept. It holds the subscription object itself, so the request it updates is
     * the one the controller's list and stopSubscription see.
     */
    static class SubscribeRefreshTask extends RepeatableTask {
        private final SipTrafficController sipTrafficController;
        private final SipSubscription subscription;

        SubscribeRefreshTask(SipTrafficController trafficController,
                             SipSubscription subscription)
        {
            this.sipTrafficController = trafficController;
            this.subscription = subscription;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void run() {
            try {
                Log.d(SipSubscriptionController.TAG, "SubscribeRefreshTask: refreshing subscription: " + subscription.event);
                SipMessage requestRefresh = sipTrafficController.createRequestRefresh(subscription.request);
                SipMessage sentRequest = sipTrafficController.sendSipMessage(requestRefresh);
                if (sentRequest == null) {
                    Log.d(SipSubscriptionController.TAG, "SubscribeRefreshTask: sentRequest == null");
                } else {
                    Log.d(SipSubscriptionController.TAG, "SubscribeRefreshTask: sentRequest success");
                    subscription.request = sentRequest;
                }
            } catch (Exception ex) {
                // Any exception in a refresh is only printed.
                ex.printStackTrace();
            }
        }

        public boolean isForEvent(String event) {
            // Ignores case; a null event never matches.
            return event != null && event.equalsIgnoreCase(subscription.event);
        }
    }
}
