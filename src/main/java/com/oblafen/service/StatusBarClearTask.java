/*
 * Timer task that cancels notification 6565651, the id under which StatusBarHandler posts its
 * reconnecting notice, and so removes that notice from the status bar.
 */
package com.oblafen.service;

import android.app.NotificationManager;

import java.util.TimerTask;

class StatusBarClearTask extends TimerTask {
    final StatusBarHandler statusBarHandler;

    StatusBarClearTask(StatusBarHandler statusBarHandler) {
        this.statusBarHandler = statusBarHandler;
    }

    @Override
    public void run() {
        NotificationManager noman = (NotificationManager) statusBarHandler.service.getSystemService(statusBarHandler.service.NOTIFICATION_SERVICE);
        noman.cancel(6565651);
    }
}
