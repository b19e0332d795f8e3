/*
 * Receives parsed incoming SIP; a non-null reply or true claims the message.
 */
package com.meldevo.android.verizon.ims.api.controllers;

public interface SipTrafficListener {
    SipMessage onSipRequest(SipMessage message);
    boolean onSipResponse(SipMessage message);
}
