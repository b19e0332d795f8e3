/*
 * Sorts unseen message items by time, newest first.
 */
package com.pelvatix.bvolte.mms.transaction;

import com.pelvatix.bvolte.mms.db.MessageItem;

import java.util.Comparator;

/**
 * Orders the unseen messages newest first.
 */
class MessagingNotification$NewestFirstComparator implements Comparator {
    final MessagingNotification notification;

    MessagingNotification$NewestFirstComparator(MessagingNotification notification) {
        this.notification = notification;
    }

    public int compare(Object a, Object b) {
        // The arguments are swapped to reverse the order; for example, times 200 and 100 sort as
        // 200 then 100.
        return Long.compare(((MessageItem) b).time, ((MessageItem) a).time);
    }
}
