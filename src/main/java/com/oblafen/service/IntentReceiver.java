/*
 * Logs the action of each broadcast it receives and passes the intent to the IntentApiHandler it
 * was built with. OblafenService gives it the same handler that serves onStartCommand, so
 * broadcasts and start commands take one path.
 */
package com.oblafen.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meldevo.utils.Log;

public class IntentReceiver extends BroadcastReceiver {
    private final IntentApiHandler dispatcher;

    IntentReceiver(IntentApiHandler dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.log("IntentReceiver: onReceive: action=", intent.getAction());
        dispatcher.handleIntent(intent);
    }
}
