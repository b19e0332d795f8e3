/*
 * Forwards every SIP message from the dialog to StubServiceSticky.processSipMessage, passing the
 * service as the context. Any Throwable, including a failure while parsing, is printed rather than
 * thrown back to the caller.
 */
package com.meldevo.beam.service;

import com.meldevo.utils.Log;

import verizon.net.sip.SipDialog;

class SipDialogListener extends SipDialog.Listener {
    final StubServiceSticky service;
    SipDialogListener(StubServiceSticky service) {
        this.service = service;
    }

    @Override
    public void onSipReceived(String sipMessage) {
        try {
            final boolean USE_SIP_DIALOG_LISTENER = true;
            Log.log("StubService: onSipReceived: sipMessage: see below: USE_SIP_DIALOG_LISTENER=", USE_SIP_DIALOG_LISTENER);
            Log.log(sipMessage);

            service.processSipMessage(service, sipMessage);
        }  catch (Throwable ex) {
            ex.printStackTrace();
        }
    }
}
