/*
 * Refreshes all messaging notifications whenever it receives a broadcast, without blocking the
 * receiver.
 */
package com.pelvatix.bvolte.mms.transaction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Driving mode was switched: the notifications are brought up to date.
 */
class MessagingNotification$DrivingModeReceiver extends BroadcastReceiver {
    final MessagingNotification notification;

    MessagingNotification$DrivingModeReceiver(MessagingNotification notification) {
        this.notification = notification;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // nonBlockingUpdateAll is used, so onReceive returns at once.
        notification.nonBlockingUpdateAll();
    }
}
