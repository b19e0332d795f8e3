/*
 * Receives subscription events: each in-dialog NOTIFY with its optional body and content type, and
 * each subscription state change.
 */
package com.meldevo.android.verizon.ims.api.controllers;

public interface SipSubscriptionListener {
    void onNotify(SipSubscription subscription,
                  SipMessage request,
                  String requestContentType,
                  String requestContent);
    
    void onSubscriptionStateChanged(SipSubscription subscription,
                                    int subscriptionState);
}
