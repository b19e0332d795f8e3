/*
 * Receives load progress: a start signal, running thread and unread counts, the ids of newly
 * loaded threads and messages, and completion.
 */
package com.pelvatix.bvolte.mms.db;

import java.util.Collection;

public interface MessageStoreLoadListener {
    void onStarted(boolean onLoadBegin);
    void threadsLoadedProgress(int totalThreads, int unreadCount);
    void onThreadsLoaded(final Collection newThreadIds);
    void onMessagesLoaded(final Collection newMessageIds, final int numMessages, final int numUnread);
    void onLoadComplete();
}
