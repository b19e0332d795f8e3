package com.meldevo.oblafen.chat;

import com.meldevo.utils.Log;

/**
 * Sends the messages stored while offline, then the pending IMDN notifications. The running flag
 * keeps a second flush from being scheduled while this one runs.
 */
class SendQueuedMessagesAndNotificationsTask implements Runnable {

    private final RcsMessagingServiceImpl service;

    SendQueuedMessagesAndNotificationsTask(RcsMessagingServiceImpl service) {
        this.service = service;
    }

    @Override
    public void run() {
        // The flag is set on the running thread itself, so it is still false between scheduling
        // and start.
        this.service.isDeferredThreadRunning = true;
        try {
            Log.logMessage("RcsMessagingServiceVerizon: SendQueuedMessagesAndNotificationsTask: start");
            this.service.sendQueuedMessages();
            this.service.sendQueuedIMDNNotifications();
        } finally {
            this.service.isDeferredThreadRunning = false;
        }
    }
}
