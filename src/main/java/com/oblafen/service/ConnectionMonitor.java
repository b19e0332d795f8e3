/*
 * Handles three broadcast actions. A connectivity change tells the client from ClientSession to
 * re-evaluate its connection, the "com.meldevo.beam.stat" action uploads pending statistics, and
 * media eject stops tracing on the API controller. Every branch first checks that its target
 * exists.
 */
package com.oblafen.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.oblafen.service.listeners.ClientSession;
import com.oblafen.service.statistics.StatisticsController;
import com.meldevo.utils.Log;

import oblafen.OblafenClient;

public class ConnectionMonitor extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Any Throwable from handling, including the one a null action causes at the equals
            // call below, is printed instead of being thrown into the broadcast dispatcher.
            handleReceive(context, intent);
            
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void handleReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.logMessage("ConnectionMonitor: onReceive: action=", action);
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            // The network info is only logged; the client is notified with -1 whatever it
            // contains.
            NetworkInfo info = (NetworkInfo)intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            Log.logMessage("ConnectionMonitor: onReceive: EXTRA_NETWORK_INFO=", info);
            OblafenClient client = ClientSession.getClient();
            if (client != null) {
                client.notifyConnectionChanged(-1);
                Log.logMessage("ConnectionMonitor: onReceive: notifyConnectionChanged invoked");
            }
        } else if ("com.meldevo.beam.stat".equals(action)) {
            // Needs only the context, so statistics are uploaded even when no client or controller
            // exists.
            StatisticsController.uploadPendingStats(context);

        } else if (Intent.ACTION_MEDIA_EJECT.equals(action)) {
            OblafenApiController controller = OblafenApiController.getInstance();
            if (controller != null) {
                controller.stopTracing();
            }
        }
    }
}
