/*
 * Holds one SIP subscription's state, request, stored response, event name, extra headers and
 * expires value. It decides whether an incoming request belongs to the same dialog by comparing
 * its Call-ID and From/To tags with the stored response.
 */
package com.meldevo.android.verizon.ims.api.controllers;

import java.util.Map;

public class SipSubscription {
    public static final int STATE_UNKNOWN = -1;

    public static final int STATE_INITIAL = 0;
    public static final int STATE_ACTIVE = 1;
    public static final int STATE_TERMINATED = 2;

    /**
     * Starts as STATE_INITIAL; it is package-private, and getState is the only public read.
     */
    int state = STATE_INITIAL;

    SipMessage request;
    /**
     * isRequestInDialog compares incoming requests against this; while it is null every request
     * counts as outside the dialog.
     */
    SipMessage response;
    String event;
    Map extraHeaders;
    int expires;

    public int getState() {
        return state;
    }

    public String getEvent() {
        return event;
    }

    /**
     * Compares events ignoring case; false when either subscription or s1's event is null.
     */
    public static boolean isSameEvent(SipSubscription s1, SipSubscription s2) {
        if (s1 != null && s2 != null) {
            return s1.event != null && s1.event.equalsIgnoreCase(s2.event);
        }
        return false;
    }

    boolean isRequestInDialog(SipMessage request) {
        if (response != null && request != null && !request.isResponse) {
            boolean b1 = false;
            boolean b2 = false;

            String callIdResponse = response.getHeaderValue(SipMessage.HEADER_CALL_ID);
            String callidRequest = request.getHeaderValue(SipMessage.HEADER_CALL_ID);

            if (callIdResponse == null || !callIdResponse.equals(callidRequest)) {
                return false;
            }

            String fromTagResponse = response.getHeaderAttribute(SipMessage.HEADER_FROM, "tag");
            String toTagResponse = response.getHeaderAttribute(SipMessage.HEADER_TO, "tag");

            String fromTagRequest = request.getHeaderAttribute(SipMessage.HEADER_FROM, "tag");
            String toTagRequest = request.getHeaderAttribute(SipMessage.HEADER_TO, "tag");

            // Tags are compared crosswise so a request from either side matches. With stored From
            // tag a and To tag b, a request with From tag b and To tag a passes. Both stored tags
            // must be present.
            if (fromTagResponse != null && (fromTagResponse.equals(fromTagRequest) || fromTagResponse.equals(toTagRequest))) {
                b1 = true;
            }
            if (toTagResponse != null && (toTagResponse.equals(toTagRequest) || toTagResponse.equals(fromTagRequest))) {
                b2 = true;
            }

            return b1 && b2;
        }
        return false;
    }


}
