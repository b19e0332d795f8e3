/*
 * Runs notification work on the looper it is given. One message type loads the initial data; the
 * other applies an UpdateReq carried in msg.obj. Before an update is applied, the count of queued
 * unseen updates is lowered when that request includes the unseen bit.
 */
package com.pelvatix.bvolte.mms.transaction;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs the notifier's work on its own thread: the first load (1), updates (2).
 */
class MessagingNotification$NotifierHandler extends Handler {
    private static final int MSG_INIT = 1;
    private static final int MSG_UPDATE = 2;
    /**
     * Must equal the unseen bit used by the watcher and by UpdateReq.updated.
     */
    private static final int ID_UNSEEN = 0x02;

    final MessagingNotification notification;

    MessagingNotification$NotifierHandler(MessagingNotification notification, Looper looper) {
        super(looper);
        this.notification = notification;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_INIT:
                notification.initData();
                break;
            case MSG_UPDATE:
                synchronized (notification.lock) {
                    // a paced unseen update left the queue
                    if ((((MessagingNotification$UpdateReq) msg.obj).updated & ID_UNSEEN) != 0
                            && notification.unseenQueueLength > 0) {
                        // The count never drops below zero, and it is lowered under the same lock
                        // used for the rest of the shared state.
                        notification.unseenQueueLength--;
                    }
                }
                // update runs outside the lock.
                notification.update((MessagingNotification$UpdateReq) msg.obj);
                break;
            default:
                break;
        }
    }
}
