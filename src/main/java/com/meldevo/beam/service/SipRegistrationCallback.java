/*
 * Receives SIP registration callbacks for the dialog that StubServiceSticky opens. It only logs
 * each event and ignores the arguments, so registration outcomes change no state here.
 */
package com.meldevo.beam.service;

import android.net.sip.SipRegistrationListener;

import com.meldevo.utils.Log;

class SipRegistrationCallback implements SipRegistrationListener {
    final StubServiceSticky service;

    SipRegistrationCallback(StubServiceSticky service) {
        this.service = service;
    }

    @Override
    public void onRegistering(String paramString) {
        Log.log("StubService: onRegistering");
    }

    @Override
    public void onRegistrationDone(String paramString, long paramInt) {
        Log.log("StubService: onRegistrationDone");
    }

    @Override
    public void onRegistrationFailed(String paramString1, int paramInt, String paramString2) {
        Log.log("StubService: onRegistrationFailed");
    }
}
