/*
 * Waits for the message store's load to finish and then asks for every notification to be
 * refreshed. Progress and partial-load callbacks are ignored.
 */
package com.pelvatix.bvolte.mms.transaction;

import com.pelvatix.bvolte.mms.db.MessageStoreLoadListener;

import java.util.Collection;

/**
 * Once the message store has loaded the phone's messages, the notifications are built again from
 * it.
 */
class MessagingNotification$LoadListener implements MessageStoreLoadListener {
    final MessagingNotification notification;

    MessagingNotification$LoadListener(MessagingNotification notification) {
        this.notification = notification;
    }

    /**
     * Start, progress and partial results are ignored; only the finished load changes the
     * notifications.
     */
    public void onStarted(boolean onLoadBegin) {
    }

    public void threadsLoadedProgress(int totalThreads, int unreadCount) {
    }

    public void onThreadsLoaded(Collection newThreadIds) {
    }

    public void onMessagesLoaded(Collection newMessageIds, int numMessages, int numUnread) {
    }

    /**
     * Runs once the full load is done, so the notifications reflect every loaded thread.
     */
    public void onLoadComplete() {
        notification.nonBlockingUpdateAll();
    }
}
