package com.meldevo.oblafen.chat;

import com.meldevo.oblafen.pns.PnsServiceImpl;
import com.meldevo.utils.Log;

import java.util.Iterator;
import java.util.TimerTask;

import oblafen.OblafenException;

/**
 * Runs at the earliest expiry in the push fallback queue: every queued message whose expiry has
 * passed is sent through the push notification service and dropped from the queue, and the task
 * for the next expiry is scheduled.
 */
class GCMNotificationTask extends TimerTask {

    private final RcsMessagingServiceImpl service;

    GCMNotificationTask(RcsMessagingServiceImpl service) {
        this.service = service;
    }

    @Override
    public void run() {
        long now = System.currentTimeMillis();
        // Stays 0 when no unexpired message is left; otherwise it ends as the earliest remaining
        // expiry.
        long nextExpiry = 0L;
        PnsServiceImpl pns = null;
        try {
            pns = (PnsServiceImpl) this.service.oblafenClient.getService("pns");
        } catch (OblafenException e) {
            // Without pns, expired messages are still removed and logged, but not sent.
            e.printStackTrace();
        }
        for (Iterator it = this.service.messages.values().iterator(); it.hasNext();) {
            Message message = (Message) it.next();
            // Less-or-equal, so a message expiring exactly now is sent on this run instead of
            // being rescheduled.
            if (message.expiry <= now) {
                it.remove();
                Log.logMessage(new Object[]{"RcsMessagingServiceVerizon: GCMNotificationTask: msgId=", message.messageId, ", pns=", pns});
                if (pns != null) {
                    pns.sendMessage(message.remoteUri, "text/plain", message.content);
                }
            } else if (nextExpiry == 0L || message.expiry < nextExpiry) {
                nextExpiry = message.expiry;
            }
        }

        synchronized (this.service) {
            // Cleared only if it is still this task, so a task scheduled in the meantime is kept.
            if (this.service.mGCMNotificationTask == this) {
                this.service.mGCMNotificationTask = null;
            }
        }
        this.service.scheduleNextGCMNotification(nextExpiry, false);
    }
}
