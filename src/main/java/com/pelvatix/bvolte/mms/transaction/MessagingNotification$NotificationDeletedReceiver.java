/*
 * When it receives a broadcast, marks every thread with an unseen message as seen in the message
 * store.
 */
package com.pelvatix.bvolte.mms.transaction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.shared.util.log.core.Logger;

import java.util.ArrayList;

/**
 * The user dismissed the new-message notification: its threads count as seen.
 */
class MessagingNotification$NotificationDeletedReceiver extends BroadcastReceiver {
    final MessagingNotification notification;

    MessagingNotification$NotificationDeletedReceiver(MessagingNotification notification) {
        this.notification = notification;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ArrayList threads;
        synchronized (notification.lock) {
            // The thread ids are copied while the lock is held. The store calls then run after the
            // lock is released, and the map may change in the meantime.
            threads = new ArrayList(notification.unseenThreadMap.keySet());
        }
        Logger.debug(getClass(), "notification deleted, threads " + threads);
        for (Object threadId : threads) {
            // Null is passed for both trailing arguments; each thread is marked on its own.
            notification.msgStore.markThreadSeen((Long) threadId, null, null);
        }
    }
}
