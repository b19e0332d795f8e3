package com.pelvatix.bvolte.mms.transaction;

import android.app.PendingIntent;

/**
 * The messages of one favourite contact, as Samsung's people extras of a notification list them.
 */
class MessagingNotification$SamsungExtras {
    String number;
    String description;
    String subtitle;
    long threadId;
    /**
     * Holds a single time, which toString prints as time.
     */
    long timestamps;
    int count;
    PendingIntent pendintIntent;

    @Override
    public String toString() {
        // Logs only the fields that identify the entry; the texts and the intent are left out.
        return "{number = " + number + ", threadId = " + threadId + ", count = " + count + ", time = " + timestamps + "}";
    }
}
