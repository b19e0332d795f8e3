/*
 * Records that the screen came on, clearing the flag the screen-off receiver sets.
 */
package com.pelvatix.bvolte.mms.transaction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The screen came on.
 */
class MessagingNotification$ScreenOnReceiver extends BroadcastReceiver {
    final MessagingNotification notification;

    MessagingNotification$ScreenOnReceiver(MessagingNotification notification) {
        this.notification = notification;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cleared on every broadcast received.
        notification.screenOff = false;
    }
}
