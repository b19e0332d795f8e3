package com.pelvatix.bvolte.mms.transaction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The screen went off.
 */
class MessagingNotification$1 extends BroadcastReceiver {
    final MessagingNotification notification;

    MessagingNotification$1(MessagingNotification notification) {
        this.notification = notification;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only sets the flag, which the notifier reads later; nothing is redrawn here.
        notification.screenOff = true;
    }
}
