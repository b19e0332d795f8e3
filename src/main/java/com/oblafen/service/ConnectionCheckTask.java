/*
 * Timer task that reads the session client's connection state and writes the result into the
 * StatusBarHandler that created it. With state 6 it marks the handler connected and then either
 * refreshes the status bar or posts the reconnecting notice; any other state clears the flag. Any
 * exception, including one from a null client, is printed and dropped.
 */
package com.oblafen.service;

import com.oblafen.service.listeners.ClientSession;
import com.meldevo.utils.Log;

import java.util.TimerTask;

import oblafen.OblafenClient;

class ConnectionCheckTask extends TimerTask {
    /**
     * Shared with the handler: the task reads showServiceNotification from it and writes connected
     * into it.
     */
    final StatusBarHandler statusBarHandler;

    ConnectionCheckTask(StatusBarHandler statusBarHandler) {
        this.statusBarHandler = statusBarHandler;
    }

    @Override
    public void run() {
        try {
            OblafenClient oblafen = ClientSession.getClient();
            int ceckState = oblafen.getConnectionState();
            Log.logMessage("StatusBarHandler: timerTask connectionState=", ceckState , ", currentShowServiceNotificationStatusValue=" ,statusBarHandler.showServiceNotification);
            if (ceckState == 6) {
                statusBarHandler.connected = true;
                if(statusBarHandler.showServiceNotification){
                    statusBarHandler.refreshStatusBar();
                } else{
                    // Show the reconnecting notification when the service notification is off.
                    statusBarHandler.notifyReconnectingIssue();
                }

            }
            else {
                statusBarHandler.connected = false;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
