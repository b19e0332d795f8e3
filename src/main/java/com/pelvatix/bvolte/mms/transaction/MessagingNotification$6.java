package com.pelvatix.bvolte.mms.transaction;

import com.pelvatix.bvolte.mms.db.MessageItem;

import java.util.Comparator;

/**
 * Orders the unseen messages newest first.
 */
class MessagingNotification$6 implements Comparator {
    final MessagingNotification notification;

    MessagingNotification$6(MessagingNotification notification) {
        this.notification = notification;
    }

    public int compare(Object a, Object b) {
        // Comparing b before a puts the newest first. Long.compare keeps large time differences
        // from overflowing an int result.
        return Long.compare(((MessageItem) b).time, ((MessageItem) a).time);
    }
}
