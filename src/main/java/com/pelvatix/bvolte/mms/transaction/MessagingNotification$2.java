package com.pelvatix.bvolte.mms.transaction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The screen came on.
 */
class MessagingNotification$2 extends BroadcastReceiver {
    final MessagingNotification notification;

    MessagingNotification$2(MessagingNotification notification) {
        this.notification = notification;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Clears the flag that was set when the screen went off; nothing else changes.
        notification.screenOff = false;
    }
}
