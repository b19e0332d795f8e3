package com.meldevo.android.verizon.ims.api.controllers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meldevo.utils.Log;

/**
 * Target of the PendingIntent that SipTrafficController gives the phone's SipDialog
 * ("com.pelvatix.v4b.receiver.SIP_DIALOG"). The SIP traffic itself reaches the app through the
 * dialog's listener, so the broadcast is only logged.
 */
public class SipDialogReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Null-checked so that a missing intent still logs a line, with action null, rather than
        // throwing here.
        Log.log("SipDialogReceiver: onReceive: action=", intent == null ? null : intent.getAction());
        Log.logIntent(intent);
    }
}
