/*
 * Records that the screen went off, setting a flag on the notification.
 */
package com.pelvatix.bvolte.mms.transaction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The screen went off.
 */
class MessagingNotification$ScreenOffReceiver extends BroadcastReceiver {
    final MessagingNotification notification;

    MessagingNotification$ScreenOffReceiver(MessagingNotification notification) {
        this.notification = notification;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Set on every broadcast; the screen-on receiver clears it.
        notification.screenOff = true;
    }
}
